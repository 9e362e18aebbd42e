package com.fenvalix.bsdrive.common.data;

/**
 * The server's answer to a holder serial ("auth"). A code of 0 accepts the serial; an answer that
 * could not be read keeps the refusing default.
 */
public class AuthData {
	private int mCode = -1;
	private String mMessage;
	private String mType;

	public int getCode() {
		return mCode;
	}

	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
}
