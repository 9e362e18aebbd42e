package com.fenvalix.bsdrive.common.data;

/**
 * The server's answer to the free-use run count ("rate_limit"): the runs that remain. An answer
 * that could not be read leaves no runs.
 */
public class CountData {
	private int mCode;
	private String mMessage;
	private int mCount = 0;

	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
	}
}
