package com.fenvalix.bsdrive.common.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * One wake lock for the whole app: keeps the screen and CPU on while a recording screen is open.
 * A second acquire keeps the lock that is held; a release with nothing held does nothing.
 */
public class WakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;

	public static void fullCpuWakeLock(Context context) {
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "bsdrive:wakelock");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			sCpuWakeLock.release();
		}
		sCpuWakeLock = null;
	}
}
