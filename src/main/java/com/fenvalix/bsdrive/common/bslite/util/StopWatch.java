package com.fenvalix.bsdrive.common.bslite.util;

import android.os.SystemClock;

/**
 * Measures a recording segment: the time since start while running, the stopped span after stop.
 */
public class StopWatch {
	private long mStartTime = 0;
	private long mStopTime = 0;
	private boolean mRunning = false;

	public void start() {
		mStartTime = SystemClock.elapsedRealtime();
		mRunning = true;
	}

	public void stop() {
		mStopTime = SystemClock.elapsedRealtime();
		mRunning = false;
	}

	public void reset() {
		mStartTime = 0;
		mStopTime = 0;
		mRunning = false;
	}

	public long getElapsedTimeMilli() {
		if (mRunning) {
			return SystemClock.elapsedRealtime() - mStartTime;
		}
		return mStopTime - mStartTime;
	}
}
