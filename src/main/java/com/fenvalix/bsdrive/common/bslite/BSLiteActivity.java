/*
 * Runs a driving-recorder screen around a camera Preview: checking the video toggle starts a loop
 * in which startRecz records one segment, timerRecStop stops it after mRecWholeTime minutes, and
 * stopRecz schedules the next start one second later for as long as mBBoxMode is true.
 * Accelerometer samples become a jolt score; a score above the sensitivity threshold cuts the
 * segment short to an event length. Orientation samples turn the UIView compass. Location updates
 * pass speed to the Preview and UIView and recentre the Google map, while GPS status callbacks
 * report fix state and how many satellites the fix uses. The LDWS, motion, voice and guide toggles
 * mirror stored preferences on each resume and push their state into the Preview, and dialog
 * activities report back through onActivityResult.
 */
package com.fenvalix.bsdrive.common.bslite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.bslite.camera.ExternValue;
import com.fenvalix.bsdrive.common.bslite.camera.Preview;
import com.fenvalix.bsdrive.common.bslite.help.BSLiteHelpMain;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep1;
import com.fenvalix.bsdrive.common.bslite.util.MemoryManager;
import com.fenvalix.bsdrive.common.bslite.util.StopWatch;
import com.fenvalix.bsdrive.common.db.BSDriveDBHelper;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSSoundManager;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.WakeLock;
import com.fenvalix.bsdrive.common.util.dialog.ListCheckboxDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.zaldanor.LDWS.LdwsEventHandler;
import com.zaldanor.LDWS.UIView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Iterator;

/**
 * Lifecycle order matters. onCreate binds views and registers sensor, location and battery
 * listeners. onResume reloads preferences into the toggles, creates the Preview once and may start
 * recording on its own. onPause stops a running recording, and onDestroy releases the camera, the
 * wake lock and the listeners.
 */
public class BSLiteActivity extends FragmentActivity{
	
	/**
	 * Length in milliseconds of the top-menu slide animation, used for both directions.
	 */
	private final int TRANS_ANIMATION_DURATION = 300;
	
	private Button mBtnTopRecord;
	private Button mBtnTopCall;
	private Button mBtnTopHelp;
	private Button mBtnTopConfig;

	private RelativeLayout mRelRecTimeView;
	private TextView mTxtRecTime;
	private ToggleButton mTBtnLDWS;
	private ToggleButton mTBtnMentState;
	private ToggleButton mTBtnMotion;
	private ToggleButton mTBtnVoiceRec;
	private ToggleButton mTBtnVideoRec;
	private ImageView mImgTopMenutd;
	private ImageView mImgTopMenubu;
	private LinearLayout mTopMenuLayout;
	private LinearLayout mLeftLayout;
	
	private MemoryManager mMemoryManager;

	private boolean mBLDWS;
	private boolean mBMotion;
	private boolean mBSaveVoice;
	/**
	 * Passed to MemoryManager.memoryCheck before each segment; read from PREF_REC_SPACE with a
	 * default of 1.
	 */
	private int mSaveSpace;
	
	/**
	 * Request codes for startActivityForResult; each dialog's result is handled by its own branch
	 * in onActivityResult.
	 */
	private int REQ_LDWS_NOTI_DIALOG = 0x1001;
	private int REQ_MOTION_NOTI_DIALOG = 0x1002;
	private int REQ_FIRST_RUN_DIALOG = 0x1003;
	private int REQ_GPS_DISABLE_SET_DIALOG = 0x1004;
	private int REQ_VIEW_ICON_SELECT_DIALOG = 0x1005;
	
	private int mRecVideoLen = 5;

	private SensorManager mSensorMgr = null;
	private Sensor mSensorAcc;
	private Sensor mSensorOrient;
	/**
	 * Time of the last accelerometer sample that was processed; samples that arrive 100 ms or less
	 * after it are dropped.
	 */
	private long lastTime;
	private boolean mBMenuDown;
	/**
	 * Axes of the previous processed sample. A lastX of exactly 0 counts as no earlier sample, so
	 * the first processed sample only seeds these fields.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	/**
	 * Jolt score of the latest sample, compared against mSensorValue.
	 */
	private float speed;
	private float currX;
	private float currY;
	private float currZ;
	/**
	 * Jolt threshold. initMenuState maps sensitivity levels 0 to 4 to values from 3200 down to
	 * 1800, and a lower value reacts to smaller jolts. A level outside 0 to 4 keeps the previous
	 * value.
	 */
	private float mSensorValue;
	
	//preference
	private boolean mEnableLDWS;
	private long mLatestPlayMod;
	/**
	 * Time stamp used by onLdwsEvent to throttle the LDWS sound; the starting value of 0 means the
	 * first event only sets the stamp.
	 */
	private long mLatestPlayLdws;

	/**
	 * Toggle states last applied in this activity. When one of these is true, initMenuState uses
	 * it instead of the stored preference.
	 */
	private boolean mLDWSChecked;
	private boolean mMotionChecked;
	private boolean mVRecChecked;
	/**
	 * Passed as the second argument of the toggle-related playSound calls; it always mirrors the
	 * guide toggle.
	 */
	private boolean mMuteChecked;
	private boolean mMentState;

	private GestureDetector mGesDetector;
	
	private int mRecEventTime;
	private String mStrSpeedMeasure;
	private boolean mRecordVoice;
	/**
	 * Slide distance in pixels for the top menu: 75 on a display exactly 800 px wide, otherwise
	 * 120.
	 */
	private float mTransValue;
	
	private UiSettings mMapUiSettings;
	private GoogleMap mMap;
	private FragmentManager mFm;
	private FragmentTransaction mFt;
	private Fragment mFra;
	
	/**
	 * While this is true, the next back press finishes the screen; onBackPressed and
	 * mRecBtnHandler manage it.
	 */
	private boolean mbEndEnable; // enable or disable end
	
	private int HANDLER_MSG_ENABLE_RECBTN = 0x1001;
	private int HANDLER_MSG_FIRST_RUN = 0x1002;
	private int HANDLER_MSG_PRESS_BACK = 0x1003;
	
	private final long LOCATION_MIN_TIME = 1000L;//1 sec
	private final float LOCATION_MIN_DISTANCE = 2.0f;//2 m
	/**
	 * True until this activity instance gets its first GPS fix and plays the sound for it.
	 */
	private boolean mFirstConnectGps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite);
		mMemoryManager = MemoryManager.getInstance();
		
		// This threshold is used until initMenuState replaces it in onResume.
		mSensorValue = 1000.0f;
		// Registers accelerometer, orientation, location and GPS status listeners for the whole
		// life of the activity; releaseSensor removes them in onDestroy.
		initSensor();

		mLeftLayout = (LinearLayout)findViewById(R.id.bslite_main_left);
		mTBtnLDWS = (ToggleButton)findViewById(R.id.togg_btn_ldws);
		// Each toggle gets both listeners, but the checked-change listener does the work. The
		// video toggle gets no click listener.
		mTBtnLDWS.setOnCheckedChangeListener(mCheckchangeListener);
		mTBtnLDWS.setOnClickListener(mClickListener);
		mTBtnMotion = (ToggleButton)findViewById(R.id.togg_btn_motion);
		mTBtnMotion.setOnCheckedChangeListener(mCheckchangeListener);
		mTBtnMotion.setOnClickListener(mClickListener);
		mTBtnVoiceRec = (ToggleButton)findViewById(R.id.togg_btn_voice_record);
		mTBtnVoiceRec.setOnCheckedChangeListener(mCheckchangeListener);
		mTBtnVoiceRec.setOnClickListener(mClickListener);
		mTBtnVideoRec = (ToggleButton)findViewById(R.id.togg_btn_video_record);
		mTBtnVideoRec.setOnCheckedChangeListener(mCheckchangeListener);
		mTBtnMentState = (ToggleButton)findViewById(R.id.togg_btn_voice_ment);
		mTBtnMentState.setOnCheckedChangeListener(mCheckchangeListener);
		mTBtnMentState.setOnClickListener(mClickListener);
		mRelRecTimeView = (RelativeLayout)findViewById(R.id.rel_rec_time_view);
		mTxtRecTime = (TextView)findViewById(R.id.txt_record_time);

		mTopMenuLayout = (LinearLayout)findViewById(R.id.bslite_main_top);
		mTopMenuLayout.setOnClickListener(mClickListener);
		// The top menu starts hidden with only the pull-down handle showing; mBMenuDown records
		// which of the two is out.
		mTopMenuLayout.setVisibility(View.GONE);
		mImgTopMenutd = (ImageView)findViewById(R.id.img_top_menu_top_down);
		mImgTopMenutd.setOnClickListener(mClickListener);
		mImgTopMenubu = (ImageView)findViewById(R.id.img_top_menu_botom_up);
		mImgTopMenubu.setVisibility(View.GONE);
		
		mBtnTopConfig = (Button)findViewById(R.id.btn_top_setting);
		mBtnTopConfig.setOnClickListener(mClickListener);
		mBtnTopRecord = (Button)findViewById(R.id.btn_top_record);
		mBtnTopRecord.setOnClickListener(mClickListener);
		mBtnTopCall = (Button)findViewById(R.id.btn_top_phone);
		mBtnTopCall.setOnClickListener(mClickListener);
		mBtnTopHelp = (Button)findViewById(R.id.btn_top_help);
		mBtnTopHelp.setOnClickListener(mClickListener);

		// Times the current segment for the on-screen counter.
		stopWatch = new StopWatch();
		
		// Keeps the CPU awake while the screen exists; the lock is released in onDestroy.
		WakeLock.fullCpuWakeLock(this);
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right away as well as later changes.
		registerReceiver(mBatInfoReceiver,
		        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		mSoundManager = BSSoundManager.getInstance(this);
		
		mGesDetector = new GestureDetector(BSLiteActivity.this, mGestureListener);

		mBMenuDown = false;

		// Gate for both the LDWS and motion toggles; while it is false, checking either toggle
		// opens a notice dialog instead.
		mEnableLDWS = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ENABLE, true);
		mLatestPlayMod = 0;
		mLatestPlayLdws = 0;

		mLDWSChecked = false;
		mMotionChecked = false;
		mVRecChecked = false;
		mMuteChecked = false;
		
		//get sys user type const
		int userType = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_USER_TYPE, BSConfig.USER_TYPE_HOLDER);
		
		if(userType == BSConfig.USER_TYPE_BS200) {
			//on bs200 the first back press already closes the screen
			mbEndEnable = true;
		}
		else {
			// Other user types must press back twice within 3 s, as handled in onBackPressed.
			mbEndEnable = false;
		}
				
		//apply skin (if this option is used)
		initSkin();			

		Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Only an exact width of 800 px selects the shorter slide; a width of 1280, for example,
		// gives 120.
		if(disp.getWidth() == 800) {
			mTransValue = 75;
		}
		else {
			mTransValue = 120;
		}
		
		mFirstConnectGps = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to the gesture detector, which acts only on vertical
		// flings.
		return mGesDetector.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the Preview and its camera first, then the wake lock, the battery receiver and
		// the sensor and location listeners registered in onCreate.
		mPreview.release();
		mPreview.releaseCamera();
		WakeLock.releaseCpuLock();
		unregisterReceiver(mBatInfoReceiver);		
		releaseSensor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any recording in progress and blocks queued starts through
		// mIsFinish.
		stopRecCommand();
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that queued starts work again after a pause.
		mIsFinish = false;
		// Puts the top menu back in its collapsed state, because a pause may have left it open.
		mImgTopMenutd.setVisibility(View.VISIBLE);
		mImgTopMenutd.clearAnimation();
		mTopMenuLayout.setVisibility(View.GONE);
		mBMenuDown = false;
		initMenuState();
		// Must follow initMenuState, because the first setup reads mRecWholeTime, mRecordVoice and
		// mBSaveAlways from it. Later resumes skip setup, since mPreview is already set.
		initCamera();
		
		
		// On first run, a notice opens after 500 ms through mRecBtnHandler, and its result clears
		// the flag and opens the install guide. Otherwise, if blackbox mode is stored as on, the
		// video toggle is checked after 1 s, which starts recording through mCheckchangeListener.
		boolean firstRun = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_BSLITE_FIRST_RUN, true);
		
		if(firstRun) {
			mRecBtnHandler.sendEmptyMessageDelayed(HANDLER_MSG_FIRST_RUN, 500);
		}
		else {
			if(mBBoxMode) {
				jstart_r = new Runnable() {
					@Override
					public void run() {
						mTBtnVideoRec.setChecked(true);
					}
				};
				jstartHandler.postDelayed(jstart_r, 1000);
			}
		}

		setUpMapIfNeeded();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The noti dialog reverts the toggle to off whatever its result, and its stored state with
		// it, so that the next onResume does not check it again. Unchecking calls updateLdws
		// again, which disables LDWS.
		if(requestCode == REQ_LDWS_NOTI_DIALOG) {
			BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ON, false);
			mTBtnLDWS.setChecked(false);
		}
		else if(requestCode == REQ_MOTION_NOTI_DIALOG){
			BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_MOTION_ON, false);
			mTBtnMotion.setChecked(false);
		}
		else if(requestCode == REQ_FIRST_RUN_DIALOG) {
			// This branch runs for any result code, so dismissing the first-run notice also ends
			// first-run mode and opens the install guide.
			BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_BSLITE_FIRST_RUN, false);
			Intent intent =  new Intent();
			intent.setClass(getApplicationContext(), BSLiteInstallGuideStep1.class);
			startActivity(intent);
		}
		else if(requestCode == REQ_GPS_DISABLE_SET_DIALOG && resultCode == RESULT_OK) {
			Intent gpsOptionsIntent = new Intent(
	                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        startActivity(gpsOptionsIntent);
		}
		else if(requestCode == REQ_VIEW_ICON_SELECT_DIALOG && resultCode == RESULT_OK) {
			// Stores the chosen info-view bitmask. If the extra is missing, the default sets all
			// five low bits, 0x1F = 31.
			int resValue = data.getIntExtra("check_value", 0x01|0x02|0x04|0x08|0x10);
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_INFO_VIEW_LIST, resValue);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens or closes the top menu, and the event is still passed to super.
		if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) { // menu
			if (mBMenuDown) {
				scrollUpAnimation();
			} else {
				scrollDownAnimation();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onBackPressed() {
		// The first press shows a hint, sets mbEndEnable and schedules HANDLER_MSG_PRESS_BACK to
		// clear it after 3 s, so a second press inside that window finishes the activity. For a
		// BS200 user the flag starts true, so a single press finishes it.
		if(!mbEndEnable) {
			Toast.makeText(BSLiteActivity.this, "    " + getString(R.string.one_more_back) + "    ", Toast.LENGTH_SHORT).show();
			mRecBtnHandler.sendEmptyMessageDelayed(HANDLER_MSG_PRESS_BACK, 3000);
			mbEndEnable = true;
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * The night skin applies only when both the preference (default on) and BSUtil.isNightMode()
	 * are true; otherwise the drawables stay as inflated. This runs only from onCreate, so a
	 * switch between day and night shows up only when the activity is next created.
	 */
	private void initSkin() {
		//apply skin (if this option is used)
		boolean useNightmode = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_NIGHT_MODE, true);
		boolean bNight = BSUtil.isNightMode();
		
		if(bNight && useNightmode) {
			mLeftLayout.setBackgroundResource(R.drawable.life_bg_night);
			mTBtnLDWS.setBackgroundResource(R.drawable.btn_bslite_toggle_night);
			mTBtnMotion.setBackgroundResource(R.drawable.btn_bslite_toggle_night);
			mTBtnVoiceRec.setBackgroundResource(R.drawable.btn_voice_record_toggle_night);
			mTBtnMentState.setBackgroundResource(R.drawable.btn_voice_guide_toggle_night);
			mTBtnVideoRec.setBackgroundResource(R.drawable.btn_video_record_toggle_night);
			mImgTopMenutd.setImageResource(R.drawable.top_bg2_on_night);
			mImgTopMenubu.setImageResource(R.drawable.top_bg2_night);
			mTopMenuLayout.setBackgroundResource(R.drawable.top_bg2_night);
			mBtnTopConfig.setBackgroundResource(R.drawable.btn_top_setting_night);
			mBtnTopRecord.setBackgroundResource(R.drawable.btn_top_recording_night);
			mBtnTopCall.setBackgroundResource(R.drawable.btn_top_phone_night);
			mBtnTopHelp.setBackgroundResource(R.drawable.btn_top_help_night);
		}
	}

	/**
	 * Runs on each resume and loads preferences into fields and toggles. setChecked fires
	 * mCheckchangeListener only when the state actually changes. On the first resume mPreview is
	 * still null, so updateLdws and updateMotion return at once, and initCamera then applies the
	 * states without sound.
	 */
	private void initMenuState() {
		mRelRecTimeView.setVisibility(View.INVISIBLE);
		mBLDWS = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ON, false);
		
		// A true in-memory state wins over the stored one; a false one falls back to the stored
		// preference.
		if(mLDWSChecked) {
			mTBtnLDWS.setChecked(mLDWSChecked);
		}
		else {
			mTBtnLDWS.setChecked(mBLDWS);
		}

		mBMotion = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_MOTION_ON, false);

		if(mMotionChecked) {
			mTBtnMotion.setChecked(mMotionChecked);
		}
		else {
			mTBtnMotion.setChecked(mBMotion);
		}

		mBSaveVoice = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_RECORD_ON, false);
		
		if(mVRecChecked) {
			mTBtnVoiceRec.setChecked(mVRecChecked);
		}
		else {
			mTBtnVoiceRec.setChecked(mBSaveVoice);
		}

		mBBoxMode = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_BLACKBOX_ON, false);
		mBSaveAlways = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_REC_ALWAYS, true);
		mSaveSpace = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_REC_SPACE, 1);
		mRecWholeTime = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_REC_TIME, 10);
		
		mMentState = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_MENT_ON, true);
		
		// Both branches do the same thing: the guide toggle and mMuteChecked follow the stored
		// value, which defaults to true.
		if(mMentState) {
			mTBtnMentState.setChecked(mMentState);
			mMuteChecked = mMentState;
		}
		else {
			mTBtnMentState.setChecked(mMentState);
			mMuteChecked = mMentState;
		}

		int iSens = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_SENSITIVE_LEVEL, 3);

		// Level 3, the default, gives 2000. A change of 25 in the axis sum over 120 ms scores 25 /
		// 120 * 10000, about 2083, which is above 2000 and triggers an event.
		if(iSens == 0) {
			mSensorValue = 3200.0f;
		}
		else if(iSens == 1) {
			mSensorValue = 2800.0f;
		}
		else if(iSens == 2) {
			mSensorValue = 2400.0f;
		}
		else if(iSens == 3) {
			mSensorValue = 2000.0f;
		}
		else if(iSens == 4) {
			mSensorValue = 1800.0f;
		}

		mStrSpeedMeasure = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_SPEED_MEASURE, "km/h");
		mRecordVoice = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_RECORD_ON, false);
		// Length in minutes of an event recording after a jolt; defaults to 5.
		mRecEventTime = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_AFTER_REC_TIME, 5);
	}
	
	/**
	 * Does anything only while mMap is null. If getMap returns null, setUpMap is skipped and the
	 * next resume tries again. The map fragment is shown or hidden according to PREF_VIEW_MAP,
	 * which defaults to shown.
	 */
	private void setUpMapIfNeeded() {
        if (mMap == null) {
        	mFra = getSupportFragmentManager().findFragmentById(R.id.map);
        	mFm = getSupportFragmentManager();
        	mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
            	setUpMap();
            }
            
        	boolean bShowmap = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP, true);
        	mRecordVoice = bShowmap;
        	mFt= getSupportFragmentManager().beginTransaction();
        	
        	if(!bShowmap) {
        		mFt.hide(mFra);
        		mFt.commit();
        	}
        	else {
        		mFt.show(mFra);
        		mFt.commit();
        	}
        	
        }
    }
	
	/**
	 * A stored value of 0 to 3 becomes map type 1 to 4 through the +1. A stored 4 is folded to 0,
	 * so it shows the same map as 0, type 1. The zoom and my-location buttons are hidden because
	 * onLocationChanged moves the camera instead.
	 */
	private void setUpMap() {
		int selVal = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP_TYPE, 0);
		int mapType = selVal;
		if(selVal == 4) {
			mapType = 0;
		}
		
		mMap.setMyLocationEnabled(true);
		mMap.setMapType(mapType+1);             // 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid
		mMapUiSettings = mMap.getUiSettings();
		mMapUiSettings.setZoomControlsEnabled(false);
		mMapUiSettings.setMyLocationButtonEnabled(false);
    }
	
	private void stopRecCommand() {
		mIsFinish = true;
		
		// Unchecking goes through mCheckchangeListener, which clears mBBoxMode before calling
		// stopRecz, so no next segment is scheduled.
		if(mPreview.getPreviewRunState() == Preview.STATE_REC) {
			mTBtnVideoRec.setChecked(false);
		}
	}

	/**
	 * Runs its body once, while mPreview is still null; later resumes keep the same Preview and
	 * only the toggles change its state.
	 */
	private void initCamera() {
		if(mPreview == null) {
			mPreview = (Preview) findViewById(R.id.preview);
			mUiView = (UIView) findViewById(R.id.uiView);
			mUiView.setOnTouchListener(mTouchListener);
			mPreview.setUIView(mUiView);
			mPreview.setRecordingTime(mRecVideoLen);
			mPreview.setRecVoice(mRecordVoice);
			mPreview.chkRecDir(BSUtil.BSLITE_SAVE_ROOT);
			mPreview.setEventHandler(mLdwsEventHandler);
			// This second call runs last, so mRecWholeTime is the recording time the preview keeps.
			mPreview.setRecordingTime(mRecWholeTime);
			mPreview.setSaveAlways(mBSaveAlways);
			// Applies the LDWS and motion states restored by initMenuState, without sound. A
			// checked toggle that is not allowed can still open its notice dialog from here.
			updateLdws(false);
			updateMotion(false);
		}
	}

	/**
	 * Posts a runnable that reposts itself every second and shows elapsed time over total time.
	 * For example, 75000 ms elapsed with mRecWholeTime 10 shows 01:15/10:00. It keeps running
	 * until stopRecz removes stopw_r.
	 */
	private void showTimer() {
		stopw_r = new Runnable() {
			@Override
			public void run() {
				String wholeTime = String.format("/%02d:00", mRecWholeTime);
				stopwHandler.postDelayed(this, 1000);
				long millis = stopWatch.getElapsedTimeMilli();
				final int secs = (int) (millis / 1000);
				final int mins = secs / 60;
				final int disSec = secs % 60;
				String pntSwitchTime = String.format("%02d:%02d" + wholeTime, mins, disSec);
				mTxtRecTime.setText(pntSwitchTime);
				mRelRecTimeView.invalidate();
			}
		};
		stopwHandler.postDelayed(stopw_r, 1000);
	}

	private void timerRecStop() {
		// The segment length is mRecWholeTime minutes plus 1 s of margin. For example, 10 gives
		// 601000 ms. The stop is silent (false), because the loop starts the next segment right
		// away.
		int delayRen = 60*1000*mRecWholeTime+1000;
		jstop_r = new Runnable() {
			@Override
			public void run() {
				stopRecz(false);
			}
		};
		jstopHandler.postDelayed(jstop_r, delayRen);
	}
	
	/**
	 * Replaces the segment stop with an event stop: jstop_r is removed, and jstop_evr stops
	 * recording after mRecEventTime minutes plus 1 s, counted from the jolt. For example, 5 gives
	 * 301000 ms. This stop plays the sound, and in blackbox mode the loop then continues as usual;
	 * if nothing is recording when it fires, stopRecz does nothing.
	 */
	private void timerEventRecStop() {
		jstopHandler.removeCallbacks(jstop_r);
		int delayRen = 60*1000*mRecEventTime+1000;
		jstop_evr = new Runnable() {
			@Override
			public void run() {
				stopRecz();
			}
		};
		jstopHandler.postDelayed(jstop_evr, delayRen);			
	}

	/**
	 * Schedules startRecz one second later and keeps the runnable in jstart_r, so that startRecz
	 * can remove it if it is still queued.
	 */
	private void timerRecStart() {
		jstart_r = new Runnable() {
			@Override
			public void run() {
				startRecz();
				
			}
		};
		jstartHandler.postDelayed(jstart_r, 1000);	
	}

	/**
	 * Frees space if needed, then starts one segment with its timers. The start happens only when
	 * the Preview is in STATE_END.
	 */
	private void startRecz() {
		// memoryCheck returns the name of one recorded file to remove, or null. That file is
		// deleted under the save root, and its database row is removed with it.
		String strDelFile = mMemoryManager.memoryCheck(mSaveSpace);
		
		if(strDelFile != null) {// remove
			String name = strDelFile;
			String fullPath = BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT +"/" + name;
			File file = new File(fullPath);
			file.delete();
			
			BSDriveDBHelper.getInstance(getApplicationContext()).deleteVideo(name);
		}
		
		// Recording, its timers and the next loop step only happen when isEnoughMemory() returns
		// true. Otherwise the call ends without scheduling anything.
		if(mMemoryManager.isEnoughMemory()) {
			setSaveFilename();
			// STATE_END is idle. mIsFinish is set in onPause through stopRecCommand, so a start
			// queued before the pause does nothing afterwards.
			if(mPreview.getPreviewRunState() == Preview.STATE_END  && !mIsFinish) {
				mPreview.startRec();
				// A start that failed leaves the preview idle: the toggle goes back off and
				// nothing is timed.
				if(mPreview.getPreviewRunState() != Preview.STATE_REC) {
					mTBtnVideoRec.setChecked(false);
					return;
				}
				// Feedback and timers start only after STATE_REC is confirmed: the display resets
				// to 00:00, the stop is scheduled, and the stopwatch and the once-per-second
				// display update start.
				mSoundManager.playSound(0, mMuteChecked);
				String pntSwitchTime = String.format("00:00/%02d:00", mRecWholeTime);
				mTxtRecTime.setText(pntSwitchTime);
				mRelRecTimeView.setVisibility(View.VISIBLE);
				timerRecStop();
				stopWatch.start();
				showTimer();
				try
				{
					if(jstart_r != null) {
						jstartHandler.removeCallbacks(jstart_r);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		
	}

	/**
	 * Stops a running segment with the stop sound, hides the timer, resets the stopwatch, and
	 * removes the display update and both stop runnables; when nothing is recording it does
	 * nothing. In blackbox mode it then starts the next segment one second later through
	 * timerRecStart, which is what keeps the loop going.
	 */
	private void stopRecz() {
		if(mPreview.getPreviewRunState() == Preview.STATE_REC) {
			mPreview.stopRec();
			mSoundManager.playSound(1, mMuteChecked);
			mRelRecTimeView.setVisibility(View.INVISIBLE);
			//stop 시간 리셋
			stopWatch.stop();
			stopWatch.reset();
			try
			{
				stopwHandler.removeCallbacks(stopw_r);
				jstopHandler.removeCallbacks(jstop_r);
				jstopHandler.removeCallbacks(jstop_evr);
			}
			catch(Exception e)
			{
			}
			
			if(mBBoxMode) {
				timerRecStart();
			}
		}
	}
	
	/**
	 * Same as stopRecz() except that the stop sound is optional; the segment timer passes false.
	 */
	private void stopRecz(boolean bPlaySound) {
		if(mPreview.getPreviewRunState() == Preview.STATE_REC) {
			mPreview.stopRec();
			if(bPlaySound) {
				mSoundManager.playSound(1, mMuteChecked);
			}
			mRelRecTimeView.setVisibility(View.INVISIBLE);
			//stop 시간 리셋
			stopWatch.stop();
			stopWatch.reset();
			try
			{
				stopwHandler.removeCallbacks(stopw_r);
				jstopHandler.removeCallbacks(jstop_r);
				jstopHandler.removeCallbacks(jstop_evr);
			}
			catch(Exception e)
			{
			}
			
			if(mBBoxMode) {
				timerRecStart();
			}
		}
	}

	/**
	 * Builds the name from the current time as CHA_ plus the pattern yyyy.MM.dd_HH_mm_ss and
	 * stores it in ExternValue. Two starts within the same second get the same name.
	 */
	private void setSaveFilename() {
		Long longDATE = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd_HH_mm_ss");
		Date date = new Date(longDATE);
		ExternValue.getInstance().fileNameimg = "CHA_"+dateFormat.format(date);
	}

	/**
	 * Both sensors share mAccSensorListener, which tells them apart by type. The GPS and network
	 * providers feed the same location listener, each with a 1 s and 2 m minimum.
	 */
	private void initSensor() {
		mSensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);

		mSensorAcc = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorOrient = mSensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		mSensorMgr.registerListener(mAccSensorListener, mSensorAcc, SensorManager.SENSOR_DELAY_GAME);
		mSensorMgr.registerListener(mAccSensorListener, mSensorOrient, SensorManager.SENSOR_DELAY_GAME);
	
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);      
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						                   LOCATION_MIN_TIME,
						                   LOCATION_MIN_DISTANCE,
						                   mLocationListener);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
										 LOCATION_MIN_TIME, 
										 LOCATION_MIN_DISTANCE, 
										 mLocationListener);
		
		mLocationManager.addGpsStatusListener(mGpsListener);
	}

	/**
	 * Slides the pull-down handle down by mTransValue - 1 px, after which mAniTDListener hides the
	 * handle and shows the top menu. The flag is set immediately, so a second request during the
	 * slide is ignored.
	 */
	private void scrollDownAnimation() {
		if(mBMenuDown) return;
		
		TranslateAnimation trans = new TranslateAnimation(
				 0,/*from x*/   
				 0,/*to x*/
				 0,/*from y*/
				 mTransValue-1);/*to y*/
		trans.setDuration(TRANS_ANIMATION_DURATION);
		trans.setAnimationListener(mAniTDListener);
		mImgTopMenutd.startAnimation(trans);
		mBMenuDown = true;
	}

	/**
	 * Shows the bottom-up image and slides it up by mTransValue px; mAniBUListener hides the menu
	 * when the slide starts and restores the handle when it ends.
	 */
	private void scrollUpAnimation() {
		if(!mBMenuDown) return;
		mImgTopMenubu.setVisibility(View.VISIBLE);
		TranslateAnimation trans = new TranslateAnimation(
				 0,/*from x*/   
				 0,/*to x*/
				 0,/*from y*/
				 mTransValue*-1);/*to y*/
		trans.setDuration(TRANS_ANIMATION_DURATION);
		trans.setAnimationListener(mAniBUListener);
		mImgTopMenubu.startAnimation(trans);
		mBMenuDown = false;
	}

	/**
	 * Undoes each registration made in initSensor and clears both manager fields.
	 */
	private void releaseSensor() {
		mSensorMgr.unregisterListener(mAccSensorListener, mSensorAcc);
		mSensorMgr.unregisterListener(mAccSensorListener, mSensorOrient);
		mSensorMgr = null;
		
		if(mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager.removeGpsStatusListener(mGpsListener);
			mLocationManager = null;
		}
	}
	
	/**
	 * Applies the LDWS toggle, with sounds, for the checked-change listener. Checking it while
	 * mEnableLDWS is false opens a notice instead; onActivityResult then unchecks the toggle,
	 * which calls this method again on the off branch. Does nothing before initCamera sets
	 * mPreview.
	 */
	private void updateLdws() {
		if(mPreview != null) {
			if(mTBtnLDWS.isChecked()) {
				if(!mEnableLDWS) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
					intent.putExtra("dialog_title", getString(R.string.noti));
					intent.putExtra("dialog_data_string", getString(R.string.cannot_use_ldws));
					startActivityForResult(intent, REQ_LDWS_NOTI_DIALOG);
				}
				else {
					mPreview.setEnableLdws(true);
					mLDWSChecked = true;
					mSoundManager.playSound(5, mMuteChecked);
				}
			}
			else {
				mPreview.setEnableLdws(false);
				mLDWSChecked = false;
				mSoundManager.playSound(6, mMuteChecked);
			}
		}
	}
	
	/**
	 * Same as updateLdws() except that the sounds are optional; initCamera passes false to apply
	 * the restored state quietly.
	 */
	private void updateLdws(boolean playsound) {
		if(mPreview != null) {
			if(mTBtnLDWS.isChecked()) {
				if(!mEnableLDWS) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
					intent.putExtra("dialog_title", getString(R.string.noti));
					intent.putExtra("dialog_data_string", getString(R.string.cannot_use_ldws));
					startActivityForResult(intent, REQ_LDWS_NOTI_DIALOG);
				}
				else {
					mPreview.setEnableLdws(true);
					mLDWSChecked = true;
					if(playsound) mSoundManager.playSound(5, mMuteChecked);
				}
			}
			else {
				mPreview.setEnableLdws(false);
				mLDWSChecked = false;
				if(playsound) mSoundManager.playSound(6, mMuteChecked);
			}
		}
	}
	
	/**
	 * Motion detection needs both mEnableLDWS and an enabled GPS provider. Without GPS it opens a
	 * notice with a cancel option and returns, so the toggle stays checked while the Preview is
	 * not told and mMotionChecked keeps its old value.
	 */
	private void updateMotion() {
		if(mPreview != null) {
			if(mTBtnMotion.isChecked()) {
				if(!mEnableLDWS) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
					intent.putExtra("dialog_title", getString(R.string.noti));
					intent.putExtra("dialog_data_string", getString(R.string.cannot_use_ldws));
					startActivityForResult(intent, REQ_MOTION_NOTI_DIALOG);
				}
				else {
					
					//gps check
					LocationManager locationM = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					if(!locationM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), NotiDialog.class);
						intent.putExtra("dialog_title", getString(R.string.noti));
						intent.putExtra("dialog_data_string", getString(R.string.gps_disable_noti));
						intent.putExtra("use_cancel", true);
						startActivityForResult(intent, REQ_GPS_DISABLE_SET_DIALOG);
						return;
					}
					
					mPreview.setEnableMotion(true);
					mMotionChecked = true;
					mSoundManager.playSound(7, mMuteChecked);
				}
			}
			else {
				mPreview.setEnableMotion(false);
				mMotionChecked = false;
				mSoundManager.playSound(8, mMuteChecked);
			}
		}
	}
	
	/**
	 * Same checks as updateMotion() except that the sounds are optional; initCamera passes false.
	 */
	private void updateMotion(boolean playsound) {
		if(mPreview != null) {
			if(mTBtnMotion.isChecked()) {
				if(!mEnableLDWS) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
					intent.putExtra("dialog_title", getString(R.string.noti));
					intent.putExtra("dialog_data_string", getString(R.string.cannot_use_ldws));
					startActivityForResult(intent, REQ_MOTION_NOTI_DIALOG);
				}
				else {
					//gps check
					LocationManager locationM = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					if(!locationM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), NotiDialog.class);
						intent.putExtra("dialog_title", getString(R.string.noti));
						intent.putExtra("dialog_data_string", getString(R.string.gps_disable_noti));
						intent.putExtra("use_cancel", true);
						startActivityForResult(intent, REQ_GPS_DISABLE_SET_DIALOG);
						return;
					}
					
					mPreview.setEnableMotion(true);
					mMotionChecked = true;
					if(playsound) mSoundManager.playSound(7, mMuteChecked);
				}
			}
			else {
				mPreview.setEnableMotion(false);
				mMotionChecked = false;
				if(playsound) mSoundManager.playSound(8, mMuteChecked);
			}
		}
	}
	
	//Resorce
	private StopWatch stopWatch;
	private Preview mPreview;
	private UIView mUiView;

	private BSSoundManager mSoundManager;

	//timer
	private Runnable stopw_r;
	/**
	 * Stops the current segment after mRecWholeTime minutes; removed when a jolt switches to an
	 * event stop.
	 */
	private Runnable jstop_r;
	/**
	 * Stops an event recording after mRecEventTime minutes.
	 */
	private Runnable jstop_evr;
	/**
	 * Next segment start; also holds the automatic start posted in onResume.
	 */
	private Runnable jstart_r;
	/**
	 * Separate handlers let each timer be cancelled on its own. They are created with the
	 * activity, so they post to the looper of the thread that creates it.
	 */
	private Handler stopwHandler = new Handler();
	private Handler jstopHandler = new Handler();
	private Handler jstartHandler = new Handler();

	//Blackboxmode
	private boolean mBBoxMode = false;
	private int mRecWholeTime = 20;// 분 단위
	/**
	 * Set by onPause to block startRecz, and cleared in onResume.
	 */
	private boolean mIsFinish = false;
	private boolean mBSaveAlways;
	
	/**
	 * Handles three delayed messages: re-enabling the video toggle 2 s after a change, which
	 * limits how fast it can be flipped; opening the first-run notice; and closing the back-press
	 * window.
	 */
	private Handler mRecBtnHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == HANDLER_MSG_ENABLE_RECBTN) {
				mTBtnVideoRec.setEnabled(true);
			}
			else if(msg.what == HANDLER_MSG_FIRST_RUN) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
				intent.putExtra("dialog_title", getString(R.string.noti));
				intent.putExtra("dialog_data_string", getString(R.string.install_guide_popup));
				startActivityForResult(intent, REQ_FIRST_RUN_DIALOG);
			}
			else if(msg.what == HANDLER_MSG_PRESS_BACK) {
				mbEndEnable = false;
			}
		};
	};
	
	/**
	 * A touch left of limitX opens the info-view selection dialog. limitX is 182 px, or 92 px when
	 * the view is under 720 px tall. Returning false leaves the event unconsumed.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("TOUCH", "Event: " + event +" v: " + v.getWidth() + " h : "+v.getHeight());
			float limitX = 182.0f;
			if(v.getHeight() < 720) {
				limitX = 92.0f;
			}
			if( event.getX() < limitX && event.getY() < v.getHeight()) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ListCheckboxDialog.class);
				intent.putExtra("full_screen", true);
				startActivityForResult(intent, REQ_VIEW_ICON_SELECT_DIALOG);
			}
			
			return false;
		}
	};
	
	
	// 제스처 리스너
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		// dist is start Y minus end Y. A downward fling of more than 200 px, so dist below -200,
		// opens the menu, and an upward one of more than 200 px closes it; shorter flings do
		// nothing.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float dist = e1.getY()-e2.getY();
			Log.d("gesture", "dist : "+dist +" velocityY : "+velocityY+" velocityX: "+velocityX );
			if(dist < -200) {
				scrollDownAnimation();
			}
			else if(dist > 200) {
				scrollUpAnimation();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	private SensorEventListener mAccSensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long currentTime = System.currentTimeMillis();				
				long gapOfTime = (currentTime - lastTime);
				// Processes accelerometer samples only when more than 100 ms have passed since the
				// last one processed; dropped samples do not move lastTime.
				if (gapOfTime > 100 ) {
					lastTime = currentTime;

					currX = event.values[SensorManager.DATA_X];
					currY = event.values[SensorManager.DATA_Y];
					currZ = event.values[SensorManager.DATA_Z];


					if (lastX == 0) {
						lastX = currX;
						lastY = currY;
						lastZ = currZ;
					}
					else {
						// The score is the change in the sum of the three axes, divided by elapsed
						// ms, times 10000. A change of 15 over 150 ms gives 1000, which does not
						// exceed even the starting threshold.
						speed = Math.abs(currX+currY+currZ-lastX-lastY-lastZ) / gapOfTime *10000;

						if(speed > mSensorValue) {
							// 1: event recording triggered by the g-sensor
							if(ExternValue.getInstance().type != 1) {
								ExternValue.getInstance().type = 1;
								mSoundManager.playSound(2, true);
								timerEventRecStop();
							}
						}


						lastX = currX;
						lastY = currY;
						lastZ = currZ;
					}
				}

			}
			else if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// postInvalidate schedules the compass redraw with the new azimuth.
				mUiView.setAzimuth(event.values[0]);
				mUiView.postInvalidate();
			}


		}
	};
	
	//location info
	private LocationManager mLocationManager = null;
	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// For either provider, any status other than AVAILABLE shows GPS as down.
			if(status == LocationProvider.AVAILABLE) {
				mUiView.setGpsState(true);
			}
			else {
				mUiView.setGpsState(false);
			}
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// Converts m/s to km/h and truncates, so 1.2 m/s gives 4. Values under 5 are shown as
			// 0, and any nonzero speed resets the Preview motion count.
			int speed = (int)(location.getSpeed()*3.6f);
			
			if(speed < 5) {
				speed = 0;
			}
			mPreview.setGpsSpeed(speed);
			if(speed > 0) {
				mPreview.setDrawMotionCount(0);
			}
			mUiView.setSpeed(speed);
			
			LatLng myLot = new LatLng(location.getLatitude(), location.getLongitude());
			BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP_TYPE, 0);
			
			// Recentres at zoom 14 on each update, but only once setUpMapIfNeeded has obtained a
			// map.
			if(mMap != null) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLot, 14)); // center 로
			}
		}
	};
	
	
	private GpsStatus.Listener mGpsListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STOPPED:
				mUiView.setGpsState(false);
				break;
					 
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS: 
				// Counts only the satellites used in the current fix; when there is no
				// LocationManager the count stays 0.
				int count = 0;
				
				if(mLocationManager != null) {
					GpsStatus status = mLocationManager.getGpsStatus(null);
					Iterable<GpsSatellite> sats = status.getSatellites();
					Iterator<GpsSatellite> satl = sats.iterator();
					
					while (satl.hasNext()) {
						GpsSatellite gpssat = satl.next();
						if(gpssat.usedInFix()) {
							count++;
						}
					}
				}
				
				mUiView.setGpsSatelliteCount(count);
				
				break;
			
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				mUiView.setGpsState(true);
				// The sound plays on the first fix only, not on later fixes in the same activity.
				if(mFirstConnectGps) {
					mSoundManager.playSound(14, mMuteChecked);
					mFirstConnectGps = false;
				}
				break;
			}
		}
	};

	/**
	 * Plays the guide toggle's sounds and opens the screens behind the top buttons; the other
	 * toggles act through mCheckchangeListener.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.togg_btn_ldws) {
				mTBtnLDWS.isChecked();
			}
			else if (v.getId() == R.id.togg_btn_motion) {
				// handled by the checked-change listener
			}
			else if (v.getId() == R.id.togg_btn_voice_record) {
				mTBtnVoiceRec.isChecked();
			}
			else if (v.getId() == R.id.togg_btn_voice_ment) {
				// These calls pass true instead of mMuteChecked.
				if (mTBtnMentState.isChecked()) {
					mSoundManager.playSound(11, true);
				}
				else {
					mSoundManager.playSound(12, true);
				}
			}
			else if(v.getId() == R.id.btn_top_setting) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteConfiguration.class);
				startActivity(intent);
			}			
			else if(v.getId() == R.id.btn_top_record) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteVideoListMain.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.btn_top_help) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteHelpMain.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.btn_top_phone) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteEmergencyCall.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.img_top_menu_top_down) {
				scrollDownAnimation();
			}
			else if(v.getId() == R.id.bslite_main_top) {
				scrollUpAnimation();
			}
		}
	};

	//Animation Listener
	private Animation.AnimationListener mAniTDListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) { }
		
		@Override
		public void onAnimationRepeat(Animation animation) { }
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The handle is hidden only after its slide ends, and the menu appears at the same
			// moment.
			mImgTopMenutd.setVisibility(View.GONE);
			mTopMenuLayout.setVisibility(View.VISIBLE);
		}
	};
	
	private Animation.AnimationListener mAniBUListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) { 
			// The menu hides as soon as the slide-up starts, while the bottom-up image carries the
			// motion.
			mTopMenuLayout.setVisibility(View.GONE);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) { }
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mImgTopMenutd.setVisibility(View.VISIBLE);
			mImgTopMenubu.setVisibility(View.GONE);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckchangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.togg_btn_ldws) {
				updateLdws();
			}
			else if (buttonView.getId() == R.id.togg_btn_motion) {
				updateMotion();
			}
			else if (buttonView.getId() == R.id.togg_btn_voice_record) {
				// Before initCamera, the voice toggle changes nothing but its own checked state.
				if(mPreview!= null) {
					mPreview.setRecVoice(isChecked);
					mVRecChecked = isChecked;
					if(isChecked) mSoundManager.playSound(9, mMuteChecked);
					else mSoundManager.playSound(10, mMuteChecked);
				}
				
			}
			else if (buttonView.getId() == R.id.togg_btn_voice_ment) {
				mMentState = isChecked;
				mMuteChecked = isChecked;
			}
			else if (buttonView.getId() == R.id.togg_btn_video_record) {
				// Checking requires external memory. Without it only a toast appears, and the
				// toggle stays checked while no recording starts. On success the toggle is
				// disabled, and mRecBtnHandler enables it again 2 s later.
				if(isChecked) {
					if(MemoryManager.getInstance().isExistExternalMemory()) {
						mBBoxMode = true;
						startRecz();
						mTBtnVideoRec.setEnabled(false);
						mRecBtnHandler.sendEmptyMessageDelayed(HANDLER_MSG_ENABLE_RECBTN, 2000);
					}
					else {
						Toast.makeText(BSLiteActivity.this, "메모리부족", Toast.LENGTH_SHORT).show();
					}

				}
				else {
					// mBBoxMode is cleared before stopRecz so that the stop does not schedule a
					// new segment.
					mBBoxMode = false;
					stopRecz();
					mTBtnVideoRec.setEnabled(false);
					mRecBtnHandler.sendEmptyMessageDelayed(HANDLER_MSG_ENABLE_RECBTN, 2000);
				}
			}
		}
	};

	//Battery Info
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// level defaults to 0 when the extra is missing and is passed to the UIView unchanged.
			int level = intent.getIntExtra("level", 0);
			mUiView.setBatLevel(level);
		}
	};

	//Listener declare
	private LdwsEventHandler mLdwsEventHandler = new LdwsEventHandler() {
		@Override
		public void onModEvent(int count) {
			// Plays the motion sound for a positive count, but only while the motion toggle is
			// checked.
			if(mTBtnMotion.isChecked() && count > 0) {
				mSoundManager.playSound(4, true);
			}
		}

		@Override
		public void onLdwsEvent() {
			if(mTBtnLDWS.isChecked()) {
				long current = System.currentTimeMillis();

				// Throttles LDWS alerts: the sound plays only when the previous stamp is 501 to
				// 4999 ms old. A gap of 5 s or more only resets the stamp, so after a quiet period
				// the first event is silent and a second one within 5 s sounds. Events within 500
				// ms of the stamp change nothing.
				if(current - mLatestPlayLdws > 500 && current - mLatestPlayLdws < 5000 ) {
					mSoundManager.playSound(3, true);
					mLatestPlayLdws = current;
				}
				else if(current - mLatestPlayLdws >= 5000) {
					mLatestPlayLdws = current;
				}
			}
		}
	};
}
