/*
 * Holds the name, address and paired flag of one Bluetooth device, with getters and setters only;
 * name and address start null and the paired flag starts false.
 */
package com.belronia.S_OBD.Util;

public class S_OBD_BtInfo {
	private final String TAG = "S_OBD_BtInfo";
	private String btName = null;
	private String btAddr = null;
	private Boolean btPaired = false;
	
	public S_OBD_BtInfo()
	{
		setBtPaired(false);
	}
	
	public void setBtName(String btName) {
		this.btName = btName;
	}
	
	public String getBtName() {
		return btName;
	}
	
	public void setBtAddr(String btAddr) {
		this.btAddr = btAddr;
	}
	
	public String getBtAddr() {
		return btAddr;
	}
	
	public void setBtPaired(Boolean btPaired) {
		this.btPaired = btPaired;
	}
	
	public Boolean getBtPaired() {
		return btPaired;
	}
}
