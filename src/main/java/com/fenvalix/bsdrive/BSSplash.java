/*
 * Shows the splash layout, schedules a sound one second in, then checks whether the GPS provider
 * is enabled. If GPS is off, a notice dialog is opened for a result: OK opens the location
 * settings and finishes, while any other result stores GPS as unused and continues. runStart waits
 * DELAY_TIME_MS and then routes onward. It goes to the user notice screen while that preference is
 * true, otherwise by the stored user type. The free type runs AsyncRequestRunCount, whose result
 * sets the LDWS preference and opens the ad page, and each branch that opens another screen
 * finishes this one.
 */
package com.fenvalix.bsdrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvalix.bsdrive.common.bsbox.BSBoxMain;
import com.fenvalix.bsdrive.common.bslite.BSLiteActivity;
import com.fenvalix.bsdrive.common.data.CountData;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSSoundManager;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.server.HTTPServerCommuUtil;

public class BSSplash extends Activity{
	/**
	 * Wait in runStart before routing: 5000 ms after the call.
	 */
	final long DELAY_TIME_MS = 5000;
	final int ENABLE_RUNNING_COUNT = 30;
	/**
	 * Request code that onActivityResult matches to recognise the GPS notice dialog's result.
	 */
	private int  REQ_GPS_ENABLE = 0x1001;
	
	/**
	 * DEBUG
	 */
	private final String TAG = "IntroActivity.this";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// Scheduled before the GPS check, so the sound plays on both branches.
		runSound();
		
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NotiDialog.class);
			intent.putExtra("dialog_title", getString(R.string.noti));
			intent.putExtra("dialog_data_string", getString(R.string.gps_enable));
			intent.putExtra("use_cancel", true);
			startActivityForResult(intent, REQ_GPS_ENABLE);
		}else{
			// PREF_USE_GPS is stored true only when GPS was already on at launch.
			BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_GPS, true);
			runStart();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_GPS_ENABLE) {
			// OK leaves for the location settings and finishes without calling runStart; any other
			// result code, such as a cancel, stores false and continues the normal flow.
			if (resultCode == RESULT_OK) {
				moveConfigGPS();
				finish();
			}else{
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_GPS, false);
				runStart();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Function moveConfigGPS
	 * Method 	: void
	 * @return 	: No return
	 * @see 	: Go to GPS Setting Intent. 
	 */
	private void moveConfigGPS() { 
		Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
		startActivity(gpsOptionsIntent); 
	} 

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each delivery posts its own delayed routing runnable.
		runStart();
	}

	@Override
	public void onBackPressed() {
		// Back key 막음
	}

	private void runSound() {
		final BSSoundManager smgr = BSSoundManager.getInstance(getApplicationContext());
		Handler hd = new Handler();			    
		Runnable ra = new Runnable() {
			@Override
			public void run() {
				// Sound id 13 is passed to the shared sound manager with the flag set.
				smgr.playSound(13, true);					
			}					
		};		
		hd.postDelayed(ra, 1000);		
	}
	
	private void runStart() {
		Handler hd = new Handler();			    
		Runnable ra = new Runnable() {
			@Override
			public void run() {
				Context ctx = getApplicationContext();
				Intent intent = new Intent();
				// The notice screen comes before any user-type check, and the default of true
				// sends a device with no stored value there.
				boolean bShowUserNotify = BSUtil.getBoolPreferences(ctx, BSConfig.PREF_SHOW_USER_NOTIFICATION, true);
				if(bShowUserNotify){
					intent.setClass(ctx, BSUserNotiActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				}else{
					// No stored type means free; a value matching none of the three types posts
					// nothing further and leaves the splash showing.
					int usertype = BSUtil.getIntPreferences(ctx, BSConfig.PREF_USER_TYPE, BSConfig.USER_TYPE_FREE);
					if (usertype == BSConfig.USER_TYPE_FREE) {
						TelephonyManager tmgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						String deviceId = tmgr.getDeviceId();
						AsyncRequestRunCount asreq = new AsyncRequestRunCount();
						// This branch does not finish the splash here, because onPostExecute does
						// it after the server reply.
						asreq.execute(new String[]{deviceId});
					} else if(usertype == BSConfig.USER_TYPE_HOLDER) {
						BSUtil.setBoolPreferences(ctx, BSConfig.PREF_LDWS_ENABLE, true);
						intent.setClass(ctx, BSLiteActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					} else if(usertype == BSConfig.USER_TYPE_BS200) {
						BSUtil.setBoolPreferences(ctx, BSConfig.PREF_LDWS_ENABLE, true);
						intent.setClass(ctx, BSBoxMain.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				}
			}					
		};
		hd.postDelayed(ra, DELAY_TIME_MS);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 /**
	  * Fetches the running count for params[0] on a background thread, then stores it and moves on
	  * to the ad page on the main thread.
	  */
	 public class AsyncRequestRunCount extends AsyncTask<String, Void, CountData> {
			@Override
			protected CountData doInBackground(String... params) {
				HTTPServerCommuUtil serverUtil = new HTTPServerCommuUtil();
				CountData result = serverUtil.getRunningCount(params[0]);
				
				return result;
			}

			@Override
			protected void onPostExecute(CountData result) {
				int runcount = result.getCount();
				Log.d("count", "count : " + runcount);
				
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_APP_RUN_COUNT, runcount);
				
				// A count above zero enables LDWS and anything else disables it, e.g. 3 gives true
				// and 0 gives false.
				if (runcount > 0) {
					BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ENABLE, true);
				} else {
					BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ENABLE, false);
				}
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSActionAdPage.class);
				startActivity(intent);
				finish();
			}
	 }
	
}
