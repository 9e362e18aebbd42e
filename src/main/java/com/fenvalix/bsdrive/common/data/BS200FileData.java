package com.fenvalix.bsdrive.common.data;

/**
 * One recording of the BS200 dash-cam, on the device (FTP) or downloaded. mSelect is screen state
 * only and starts as false.
 */
public class BS200FileData {
	private String mName;
	private int mDirection;
	private int mType;
	private long mSize;
	private boolean mSelect = false;

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setDirection(int mDirection) {
		this.mDirection = mDirection;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long mSize) {
		this.mSize = mSize;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean mSelect) {
		this.mSelect = mSelect;
	}
}
