package com.belronia.S_OBD.Util;

/**
 * The last request sent: its transport ("BT" or Wi-Fi), its tag ("K" OBD, "S" blackbox) and its
 * unframed payload, kept to be sent again when its answer times out.
 */
public class S_OBD_Retrans {
	private String type;
	private String tag;
	private String message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
