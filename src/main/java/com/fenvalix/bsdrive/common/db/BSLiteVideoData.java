/*
 * Holds one row of the saved-file table as filled by getVideoList, plus a selection flag that
 * starts false and is never written to the database.
 */
package com.fenvalix.bsdrive.common.db;

public class BSLiteVideoData {
	private String mName ;
	private int mType ;
	private int mIsLock ;
	private int mSize ;
	private boolean mSelect = false;

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getIsLock() {
		return mIsLock;
	}

	public void setIsLock(int mIsLock) {
		this.mIsLock = mIsLock;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int mSize) {
		this.mSize = mSize;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean mSelect) {
		this.mSelect = mSelect;
	}
}
