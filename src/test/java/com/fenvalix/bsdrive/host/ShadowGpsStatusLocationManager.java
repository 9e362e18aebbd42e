package com.fenvalix.bsdrive.host;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's GPS status calls under Robolectric. The platform still serves addGpsStatusListener,
 * removeGpsStatusListener and getGpsStatus to apps that target SDK 30 or lower (this app targets
 * 19): it turns GnssStatus callbacks into GpsStatus events and keeps the last status and time to
 * first fix. Robolectric refuses them at SDK 35 whatever the target; this does what the platform
 * does, so the GnssStatus events a test or a run simulates reach the app's GpsStatus.Listener.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	private final Map<GpsStatus.Listener, GnssStatus.Callback> adapters = new HashMap<>();
	private GnssStatus lastStatus;
	private int timeToFirstFix;

	private static void checkTarget() {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
			throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
		}
	}

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
		GnssStatus.Callback adapter = new GnssStatus.Callback() {
			@Override
			public void onStarted() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
			}

			@Override
			public void onStopped() {
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				timeToFirstFix = ttffMillis;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
			}

			@Override
			public void onSatelliteStatusChanged(GnssStatus status) {
				lastStatus = status;
				listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
		};
		adapters.put(listener, adapter);
		return registerGnssStatusCallback(adapter, new Handler(Looper.getMainLooper()));
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
		GnssStatus.Callback adapter = adapters.remove(listener);
		if (adapter != null) {
			unregisterGnssStatusCallback(adapter);
		}
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		checkTarget();
		return GpsStatus.create(lastStatus != null ? lastStatus : new GnssStatus.Builder().build(), timeToFirstFix);
	}
}
