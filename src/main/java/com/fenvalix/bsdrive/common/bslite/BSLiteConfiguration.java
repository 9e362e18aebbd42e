/*
 * Settings screen for the app, split into four tabbed panels of checkboxes and list rows. Each
 * control reads its state from preferences through BSUtil and writes every change straight back.
 * List choices are made in separate dialog activities, and their answers come back through
 * onActivityResult keyed by request code. The serial tab certifies the user one of two ways: a
 * holder serial goes to a server in an AsyncTask, while a 7-character BS200 serial drives a chain
 * of broadcasts from S_OBD_ConnectUtil (access-point list, connect state, serial check) that the
 * registered receivers answer one step at a time. Both paths end in initCerty, which records the
 * user type and serial and shows the outcome.
 */
package com.fenvalix.bsdrive.common.bslite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.data.AuthData;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.ListCheckboxDialog;
import com.fenvalix.bsdrive.common.util.dialog.ListSelectDialog;
import com.fenvalix.bsdrive.common.util.dialog.ListSelectDialog2;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.dialog.SoundSetDialog;
import com.fenvalix.bsdrive.common.util.server.HTTPServerCommuUtil;
import com.belronia.S_OBD.Util.S_OBD_ConnectUtil;

import java.util.ArrayList;
import java.util.List;

public class BSLiteConfiguration extends Activity{
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches on them to tell
	 * which dialog answered, so each must stay distinct.
	 */
	private int REQ_SELECT_SENSITIVITY = 4097;
	private int REQ_EVENT_AFTER_RECTIME = 4098;
	private int REQ_REC_TIME = 4099;
	private int REQ_SAVE_SPACE = 4100;
	private int REQ_INIT_ALL_CONFIG = 4101;
	private int REQ_CAR_INFO = 4102;
	private int REQ_SPEED_MEASURE = 4103;
	private int REQ_LIST_CHECKBOX_DIALOG = 4104;
	private int REQ_SET_WIFI_CONFIG = 4105;
	private int REQ_VIEW_MAP_TYPE = 4112;
	
	private CheckBox mChkBBoxOn, mChkLDWSOn, mChkMotionOn, mChkVoiceMentOn, mChkVoiceRecOn, mChkUseGPSOn;
	private RelativeLayout mRelSensitiv;
	private CheckBox mChkRecAlways, mChkModTrans, mChkViewMap;
	private RelativeLayout mRelAFRecTime, mRelRecTime, mRelRecSpace, mRelViewIcon, mRelMapType, mRelCarInfo, mRelSoundLevel;
	private RelativeLayout mRelSpeedMeasure, mRelVerInfo, mRelInitConfig;
	/**
	 * Panels of the four tabs; mRadioCheckChangeListener keeps exactly one of them visible.
	 */
	private ScrollView mConfigAction, mConfigRecord, mConfigEtc;
	private LinearLayout mConfigSerial;
	private RadioGroup mConfigState;
	
	final long DELAY_TIME_MS = 4000;
	
	private WifiManager mWifi;
	/**
	 * BS200 serial being certified; set only after the 7-character check in mSerialClickListener,
	 * then read by ApListBr to pick the access point, by loginBS200 to send it, and by initCerty
	 * to save it.
	 */
	private String mSerialNum;
	/**
	 * Holder serial sent to the server; initCerty saves it once the server accepts it.
	 */
	private String mHoldSerial;
	/**
	 * Created at the end of onCreate; showProgress reuses this one dialog for every show and
	 * dismiss.
	 */
	protected ProgressDialog mProgress = null;
	private EditText mEditHolder, mEditBS200Serial; 
	
	private RadioGroup.OnCheckedChangeListener mRadioCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the tab group is handled. INVISIBLE rather than GONE keeps the hidden panels'
			// layout space.
			if(group.getId() == R.id.radio_config_state) {
				if(checkedId == R.id.btn_tab_action) {
					mConfigAction.setVisibility(View.VISIBLE);
					mConfigRecord.setVisibility(View.INVISIBLE);
					mConfigEtc.setVisibility(View.INVISIBLE);
					mConfigSerial.setVisibility(View.INVISIBLE);
				} else if(checkedId == R.id.btn_tab_record){
					mConfigAction.setVisibility(View.INVISIBLE);
					mConfigRecord.setVisibility(View.VISIBLE);
					mConfigEtc.setVisibility(View.INVISIBLE);
					mConfigSerial.setVisibility(View.INVISIBLE);
				} else if(checkedId == R.id.btn_tab_etc){
					mConfigAction.setVisibility(View.INVISIBLE);
					mConfigRecord.setVisibility(View.INVISIBLE);
					mConfigEtc.setVisibility(View.VISIBLE);
					mConfigSerial.setVisibility(View.INVISIBLE);
				}else if(checkedId == R.id.btn_tab_serial){
					mConfigAction.setVisibility(View.INVISIBLE);
					mConfigRecord.setVisibility(View.INVISIBLE);
					mConfigEtc.setVisibility(View.INVISIBLE);
					mConfigSerial.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * Routes taps on the back button and on every settings row. List rows open a select dialog
	 * with the items, the preselected index and a title, and the answer is saved later in
	 * onActivityResult. The toggle rows just flip their checkbox.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_top_back) {
				finish();
			} else if(v.getId() == R.id.rel_sensitiv_setting) {
				// Sensitivity is stored as the list index itself, so the saved value goes straight
				// in as select_item and the result is saved as-is. With nothing stored, index 3 is
				// preselected.
				Intent intent = new Intent();
				String[] list_sensitiv_string = {getString(R.string.step_1), getString(R.string.step_2), getString(R.string.step_3), getString(R.string.step_4), getString(R.string.step_5) };
				intent.setClass(getApplicationContext(), ListSelectDialog.class);
				intent.putExtra("item_array", list_sensitiv_string);
				int selval = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_SENSITIVE_LEVEL, 3);
				intent.putExtra("select_item", selval);
				intent.putExtra("title", getString(R.string.set_sensitiv_count));
				startActivityForResult(intent, REQ_SELECT_SENSITIVITY);
			} else if(v.getId() == R.id.rel_af_rec_time) {
				Intent intent = new Intent();
				String[] list_after_record_time_string = {getString(R.string.minute_1), getString(R.string.minute_2), getString(R.string.minute_3), getString(R.string.minute_4), getString(R.string.minute_5) };
				intent.setClass(getApplicationContext(), ListSelectDialog.class);
				intent.putExtra("item_array", list_after_record_time_string);
				// After-event time is stored in minutes 1 to 5 while the list is zero-based, hence
				// the minus one here and the plus one when the result is saved: 5 minutes
				// preselects index 4.
				int selval = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_AFTER_REC_TIME, 5) -1;
				intent.putExtra("select_item", selval);
				intent.putExtra("title", getString(R.string.ac_record_time));
				startActivityForResult(intent, REQ_EVENT_AFTER_RECTIME);
			} else if(v.getId() == R.id.rel_rec_time) {
				Intent intent = new Intent();
				String[] list_rec_space_string = {getString(R.string.minute_5), getString(R.string.minute_10), getString(R.string.minute_15), getString(R.string.minute_20), getString(R.string.minute_30) };
				intent.setClass(getApplicationContext(), ListSelectDialog.class);
				intent.putExtra("item_array", list_rec_space_string);
				// Recording time is stored in minutes, so it is mapped to the list position: 15
				// becomes index 2. A stored value outside the five listed minutes goes on
				// unchanged as the index.
				int selval = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_REC_TIME, 10);
				if(selval == 5) {
					selval = 0;
				} else if(selval == 10) {
					selval = 1;
				} else if(selval == 15) {
					selval = 2;
				} else if(selval == 20) {
					selval = 3;
				} else if(selval == 30) {
					selval = 4;
				}
				intent.putExtra("select_item", selval);
				intent.putExtra("title", getString(R.string.record_time));
				startActivityForResult(intent, REQ_REC_TIME);
			} else if(v.getId() == R.id.rel_rec_space) {
				Intent intent = new Intent();
				String[] list_rec_space_string = {"1G", "2G", "4G", "8G", "10G" };
				intent.setClass(getApplicationContext(), ListSelectDialog.class);
				intent.putExtra("item_array", list_rec_space_string);
				// Space is stored as the gigabyte number and mapped to the list position the same
				// way: 8 becomes index 3. The default 0 matches no branch and so preselects index
				// 0.
				int selval = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_REC_SPACE, 0);
				if(selval == 1) {
					selval = 0;
				} else if(selval == 2) {
					selval = 1;
				} else if(selval == 4) {
					selval = 2;
				} else if(selval == 8) {
					selval = 3;
				} else if(selval == 10) {
					selval = 4;
				}
				intent.putExtra("select_item", selval);
				intent.putExtra("title", getString(R.string.record_space));
				startActivityForResult(intent, REQ_SAVE_SPACE);
			} else if(v.getId() == R.id.rel_car_info) {
				Intent intent = new Intent();
				String[] list_car_info_string = {getString(R.string.set_car_small), getString(R.string.set_car_semi_midd), getString(R.string.set_car_midd), getString(R.string.set_car_big), getString(R.string.set_car_suv) };
				intent.setClass(getApplicationContext(), ListSelectDialog.class);
				intent.putExtra("item_array", list_car_info_string);
				// The car type constant doubles as the list index, and onActivityResult compares
				// the chosen index against the same constants.
				int selval = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_MID);
				intent.putExtra("select_item", selval);
				intent.putExtra("title", getString(R.string.set_car_info));
				startActivityForResult(intent, REQ_CAR_INFO);
			} else if(v.getId() == R.id.rel_confi_view_map_setting) {
				Intent intent = new Intent();
				String[] list_viewmap_info_string = {getString(R.string.type_Normal), getString(R.string.type_Satelite), getString(R.string.type_Terrain), getString(R.string.type_Hybrid), getString(R.string.type_None)};
				intent.setClass(getApplicationContext(), ListSelectDialog.class);
				intent.putExtra("item_array", list_viewmap_info_string);
				// Map type is stored as the index into the five map names, with no mapping either
				// way.
				int selval = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP_TYPE, 0);
				
				intent.putExtra("select_item", selval);
				intent.putExtra("title", getString(R.string.show_map_type));
				startActivityForResult(intent, REQ_VIEW_MAP_TYPE);
			} else if(v.getId() == R.id.rel_speed_measure) {
				Intent intent = new Intent();
				String[] list_speed_measure_string = {"km/h", "mph"};
				// The unit list uses ListSelectDialog2. Any stored string other than km/h,
				// compared without case, preselects mph.
				intent.setClass(getApplicationContext(), ListSelectDialog2.class);
				intent.putExtra("item_array", list_speed_measure_string);
				String str = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_SPEED_MEASURE, "km/h");
				int selval;
				if(str.equalsIgnoreCase("km/h"))
					selval = 0;
				else
					selval = 1;
				intent.putExtra("select_item", selval);
				intent.putExtra("title", getString(R.string.speed_measure));
				startActivityForResult(intent, REQ_SPEED_MEASURE);
			} else if(v.getId() == R.id.rel_ver_info) {
				// Looks up this package's versionName; any exception from the lookup is swallowed,
				// so the dialog is then simply not shown.
				try{
					PackageInfo i = null;
					i = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
					String strVer = i.versionName;
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotiDialog.class);
					intent.putExtra("dialog_title", getString(R.string.pref_program_info_sub));
					intent.putExtra("dialog_data_string", strVer);
					startActivity(intent);
				}catch(Exception ex){
					
				}
			} else if(v.getId() == R.id.rel_init_config) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NotiDialog.class);
				intent.putExtra("dialog_title", getString(R.string.noti));
				intent.putExtra("dialog_data_string", getString(R.string.reset_all_setting_sub));
				// use_cancel gives the notice a cancel choice; only a RESULT_OK answer runs
				// initAll.
				intent.putExtra("use_cancel", true);
				startActivityForResult(intent, REQ_INIT_ALL_CONFIG);
			} else if(v.getId() == R.id.rel_view_icon_setting) {
				// ListCheckboxDialog is opened without extras; its check_value result is saved as
				// PREF_INFO_VIEW_LIST.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ListCheckboxDialog.class);
				startActivityForResult(intent, REQ_LIST_CHECKBOX_DIALOG);
			} else if(v.getId() == R.id.rel_sound_level) {
				// Started without a result, so nothing on this screen saves what the sound dialog
				// changes.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SoundSetDialog.class);
				startActivity(intent);
			} 
			else if(v.getId() == R.id.rel_config_allwaysrecon){
				// Each row toggles its checkbox. The change then fires mCheckChangeListener, which
				// saves the preference, so rows and boxes share one save path.
				mChkRecAlways.setChecked(!mChkRecAlways.isChecked());
			}
			else if(v.getId() ==R.id.rel_config_bboxon){
				mChkBBoxOn.setChecked(!mChkBBoxOn.isChecked());
			}
			else if(v.getId() ==R.id.rel_config_daynightmodeon){
				mChkModTrans.setChecked(!mChkModTrans.isChecked());
			}
			else if(v.getId() ==R.id.rel_config_ldwson){
				mChkLDWSOn.setChecked(!mChkLDWSOn.isChecked());
			}
			else if(v.getId() ==R.id.rel_config_motionon){
				mChkMotionOn.setChecked(!mChkMotionOn.isChecked());
			}
			else if(v.getId() ==R.id.rel_config_savevoiceon){
				mChkVoiceRecOn.setChecked(!mChkVoiceRecOn.isChecked());
			}
			else if(v.getId() ==R.id.rel_config_usegpson){
				mChkUseGPSOn.setChecked(!mChkUseGPSOn.isChecked());
			}
			else if(v.getId() ==R.id.rel_config_voiceguideon){
				mChkVoiceMentOn.setChecked(!mChkVoiceMentOn.isChecked());
			}
		}
	};
	
	/**
	 * Saves each checkbox under its own preference key the moment it changes, whether the user
	 * tapped it, its row toggled it, or initAll reset it.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId() == R.id.check_balckbox_on) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_BLACKBOX_ON, isChecked);
			} else if(buttonView.getId() == R.id.check_ldws_on) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ON, isChecked);
			} else if(buttonView.getId() == R.id.check_motion_on) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_MOTION_ON, isChecked);
			} else if(buttonView.getId() == R.id.check_voice_ment_on) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_MENT_ON, isChecked);
			} else if(buttonView.getId() == R.id.check_save_voice_on) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_RECORD_ON, isChecked);
			} else if(buttonView.getId() == R.id.check_use_gps) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_GPS, isChecked);
				// The preference is saved first. When GPS is turned on while the GPS provider is
				// disabled, the system location settings screen opens so the user can enable it;
				// turning it off does nothing more.
				if(isChecked) {
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
							if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
								Intent gpsOptionsIntent = new Intent(  
												android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
								startActivity(gpsOptionsIntent);		
							}
				}
			} else if(buttonView.getId() == R.id.check_save_always) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_REC_ALWAYS, isChecked);
			} else if(buttonView.getId() == R.id.check_night_mode) {
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_NIGHT_MODE, isChecked);
			} else if(buttonView.getId() == R.id.check_show_map) {
				// Every change, on or off, shows the map_set_reset notice after saving.
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP, isChecked);
				Intent setIntent = new Intent();
				setIntent.setClass(getApplicationContext(), NotiDialog.class);
				setIntent.putExtra("dialog_title", getString(R.string.noti));
				setIntent.putExtra("dialog_data_string", getString(R.string.map_set_reset));
				startActivity(setIntent);
			}
		}
	};
	
	/**
	 * Touching one serial field clears the other, so only one kind of serial is filled in when
	 * Confirm is pressed. Returning false lets the EditText still handle the touch itself.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() == R.id.edit_insert_bs200_serial) {
				mEditHolder.setText("");
			} else if(v.getId() == R.id.edit_insert_holder_serial) {
				mEditBS200Serial.setText("");
			}
			return false;
		}
	};
	
	private View.OnClickListener mSerialClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_certi_confirm) {
				String bs200serial = mEditBS200Serial.getText().toString();
				String holdserial = mEditHolder.getText().toString();
				// A BS200 serial takes precedence over a holder serial. A non-empty value that is
				// not exactly 7 characters fails at once with no network work, and 7 characters
				// starts the Wi-Fi search. With the BS200 field empty, a non-empty holder serial
				// goes to the server; with both empty nothing happens.
				if(bs200serial.length() > 0 && bs200serial.length() != 7) {
					initCerty(-1);
				} else if(bs200serial.length() > 0) {
					mSerialNum = bs200serial;
					wificonnect();
				} else if(holdserial.length() > 0) {
					mHoldSerial = holdserial;
					// The server call runs off the UI thread, and its onPostExecute reports the
					// outcome through initCerty.
					AsyncRequestHolderCertify asyncDown = new AsyncRequestHolderCertify();
					asyncDown.execute(holdserial);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_configuration);
		
		findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
		
		// Hands this activity to the S_OBD_ConnectUtil singleton before any Wi-Fi request is made
		// from this screen.
		S_OBD_ConnectUtil.getInstance().setActivityObj(this);
		mConfigAction = (ScrollView) findViewById(R.id.lin_action_list);
		mConfigRecord = (ScrollView) findViewById(R.id.lin_record_list);
		mConfigEtc = (ScrollView) findViewById(R.id.lin_etc_list);
		mConfigSerial = (LinearLayout) findViewById(R.id.lin_serial_list);
		
		mConfigState = (RadioGroup) findViewById(R.id.radio_config_state);
		// The listener is attached before check(), so the initial selection fires it and sets the
		// panel visibilities for the action tab.
		mConfigState.setOnCheckedChangeListener(mRadioCheckChangeListener);
		mConfigState.check(R.id.btn_tab_action);
		
		mEditBS200Serial = (EditText) findViewById(R.id.edit_insert_bs200_serial);
		mEditHolder = (EditText) findViewById(R.id.edit_insert_holder_serial);
		findViewById(R.id.btn_certi_confirm).setOnClickListener(mSerialClickListener);
		
		// When PREF_APP_TYPE is true the holder serial field is hidden, leaving only the BS200
		// path.
		boolean bCharge = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_APP_TYPE, false);
		if(bCharge) {
			mEditHolder.setVisibility(View.GONE);
		}
		
		String bs200serial = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_BS200_SERIAL);
		String holdserial = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_HOLDER_SERIAL);
		
		// Stored serials may be null before any certification. When present they are shown as
		// hints, not text, so the fields start empty and the length checks on Confirm see only new
		// input.
		if(bs200serial != null) {
			String strHint = getString(R.string.bs_200_b) + " : " + bs200serial;
			mEditBS200Serial.setHint(strHint);
		}
		
		if(holdserial != null) {
			String strHint = getString(R.string.arcon_serial) + " : " + holdserial;
			mEditHolder.setHint(strHint);
		}
		
		// initConfig assigns the checkbox fields that initAll and the toggle rows use, so it must
		// run before any of them can fire.
		initConfig();
		
		// The receivers stay registered for the life of the activity and are removed in onDestroy.
		registeBr();
		
		mProgress = new ProgressDialog(this);
	}
	
	@Override
	protected void onDestroy() {
		// Receivers are removed first, then the Wi-Fi link opened by the certification flow is
		// closed through S_OBD_ConnectUtil.
		unRegisteBr();
		S_OBD_ConnectUtil.getInstance().wifiClose();
		super.onDestroy();
	}
	
	/**
	 * Each checkbox is set from its preference before its listener is attached, so loading the
	 * stored state neither writes it back nor opens the location settings or the map notice.
	 * Defaults differ per box; voice guidance, always-record, night mode and map view default to
	 * on. The row layouts are wired to mClickListener for both the list dialogs and the toggles.
	 */
	private void initConfig() {
		mChkBBoxOn = (CheckBox) findViewById(R.id.check_balckbox_on);
		boolean bBoxOn = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_BLACKBOX_ON, false);
		mChkBBoxOn.setChecked(bBoxOn);
		mChkBBoxOn.setOnCheckedChangeListener(mCheckChangeListener);
		
		mChkLDWSOn = (CheckBox) findViewById(R.id.check_ldws_on);
		boolean bLDWSOn = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ON, false);
		mChkLDWSOn.setChecked(bLDWSOn);
		mChkLDWSOn.setOnCheckedChangeListener(mCheckChangeListener);
		
		mChkMotionOn = (CheckBox) findViewById(R.id.check_motion_on);
		boolean bMotOn = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_MOTION_ON, false);
		mChkMotionOn.setChecked(bMotOn);
		mChkMotionOn.setOnCheckedChangeListener(mCheckChangeListener);
		
		mChkVoiceMentOn = (CheckBox) findViewById(R.id.check_voice_ment_on);
		boolean bvmOn = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_MENT_ON, true);
		mChkVoiceMentOn.setChecked(bvmOn);
		mChkVoiceMentOn.setOnCheckedChangeListener(mCheckChangeListener);
		
		mChkVoiceRecOn = (CheckBox) findViewById(R.id.check_save_voice_on);
		boolean bvrOn = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_RECORD_ON, false);
		mChkVoiceRecOn.setChecked(bvrOn);
		mChkVoiceRecOn.setOnCheckedChangeListener(mCheckChangeListener);
		
		mChkUseGPSOn = (CheckBox) findViewById(R.id.check_use_gps);
		boolean bgpsOn = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_GPS, false);
		mChkUseGPSOn.setChecked(bgpsOn);
		mChkUseGPSOn.setOnCheckedChangeListener(mCheckChangeListener);
			
		
		mRelSensitiv = (RelativeLayout) findViewById(R.id.rel_sensitiv_setting);
		mRelSensitiv.setOnClickListener(mClickListener);
		
		mChkRecAlways = (CheckBox) findViewById(R.id.check_save_always);
		boolean brecn = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_REC_ALWAYS, true);
		mChkRecAlways.setChecked(brecn);
		mChkRecAlways.setOnCheckedChangeListener(mCheckChangeListener);
		
		mChkModTrans = (CheckBox) findViewById(R.id.check_night_mode);
		boolean bmodtr = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_NIGHT_MODE, true);
		mChkModTrans.setChecked(bmodtr);
		mChkModTrans.setOnCheckedChangeListener(mCheckChangeListener);
		
		mRelAFRecTime = (RelativeLayout) findViewById(R.id.rel_af_rec_time);
		mRelAFRecTime.setOnClickListener(mClickListener);
		
		mRelRecTime = (RelativeLayout) findViewById(R.id.rel_rec_time);
		mRelRecTime.setOnClickListener(mClickListener);
		
		mRelRecSpace = (RelativeLayout) findViewById(R.id.rel_rec_space);
		mRelRecSpace.setOnClickListener(mClickListener);
		
		mRelViewIcon = (RelativeLayout) findViewById(R.id.rel_view_icon_setting);
		mRelViewIcon.setOnClickListener(mClickListener);
		
		
		mChkViewMap = (CheckBox) findViewById(R.id.check_show_map);
		boolean bvmap = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP, true);
		mChkViewMap.setChecked(bvmap);
		mChkViewMap.setOnCheckedChangeListener(mCheckChangeListener);
		
		mRelMapType = (RelativeLayout)findViewById(R.id.rel_confi_view_map_setting);
		mRelMapType.setOnClickListener(mClickListener);
		
		mRelCarInfo = (RelativeLayout) findViewById(R.id.rel_car_info);
		mRelCarInfo.setOnClickListener(mClickListener);
		
		mRelSoundLevel = (RelativeLayout) findViewById(R.id.rel_sound_level);
		mRelSoundLevel.setOnClickListener(mClickListener);
		
		mRelSpeedMeasure = (RelativeLayout) findViewById(R.id.rel_speed_measure);
		mRelSpeedMeasure.setOnClickListener(mClickListener);
		
		mRelVerInfo = (RelativeLayout) findViewById(R.id.rel_ver_info);
		mRelVerInfo.setOnClickListener(mClickListener);
		
		mRelInitConfig = (RelativeLayout) findViewById(R.id.rel_init_config);
		mRelInitConfig.setOnClickListener(mClickListener);
		
		// Tapping anywhere on these rows toggles the checkbox inside, through the branches at the
		// end of mClickListener.
		findViewById(R.id.rel_config_bboxon).setOnClickListener(mClickListener);
		findViewById(R.id.rel_config_ldwson).setOnClickListener(mClickListener);
		findViewById(R.id.rel_config_motionon).setOnClickListener(mClickListener);
		findViewById(R.id.rel_config_voiceguideon).setOnClickListener(mClickListener);
		findViewById(R.id.rel_config_savevoiceon).setOnClickListener(mClickListener);
		findViewById(R.id.rel_config_usegpson).setOnClickListener(mClickListener);
		findViewById(R.id.rel_config_allwaysrecon).setOnClickListener(mClickListener);
		findViewById(R.id.rel_config_daynightmodeon).setOnClickListener(mClickListener);
	}
	
	/**
	 * Resets every setting this screen edits, writing each preference and then moving the
	 * checkbox. Because listeners are attached by then, setChecked fires mCheckChangeListener only
	 * for boxes whose state actually changes, which saves the same value again. Turning the map
	 * box back on this way also shows the map notice.
	 */
	private void initAll() {
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_BLACKBOX_ON, false);
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_LDWS_ON, false);
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_MOTION_ON, false);
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_MENT_ON, true);
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_VOICE_RECORD_ON, false);
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_SENSITIVE_LEVEL, 2);
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_GPS, false);
		mChkBBoxOn.setChecked(false);
		mChkLDWSOn.setChecked(false);
		mChkMotionOn.setChecked(false);
		mChkVoiceMentOn.setChecked(true);
		mChkVoiceRecOn.setChecked(false);
		mChkUseGPSOn.setChecked(false);
		
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_REC_ALWAYS, true);
		// Together with sensitivity 2, these values match entries in the list tables, so
		// afterwards the dialogs preselect index 2 for sensitivity, 4 for after-event time, 1 for
		// recording time and 0 for space.
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_AFTER_REC_TIME, 5);
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_REC_TIME, 10);
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_REC_SPACE, 1);
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_USE_NIGHT_MODE, false);
		BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP, true);
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP_TYPE, 0);
		
		mChkRecAlways.setChecked(true);
		mChkModTrans.setChecked(false);
		mChkViewMap.setChecked(true);
		
		// Width 1700 and height 1230 are the same pair onActivityResult stores for CAR_TYPE_SMID,
		// so size and type stay consistent after a reset.
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_WIDTH, 1700);
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_HEIGHT, 1230);
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_SMID);
		
		BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_SPEED_MEASURE, "km/h");
		
		// The same value onActivityResult falls back to when check_value is missing.
		BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_INFO_VIEW_LIST, 31);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch needs RESULT_OK, so a cancelled or backed-out dialog leaves the preferences
		// alone. The getIntExtra defaults apply only if a dialog returns OK without dialog_select.
		if(requestCode == REQ_SELECT_SENSITIVITY && resultCode == RESULT_OK) {
			int value = data.getIntExtra("dialog_select", 2);
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_SENSITIVE_LEVEL, value);
		} else if(requestCode == REQ_EVENT_AFTER_RECTIME && resultCode == RESULT_OK) {
			int value = data.getIntExtra("dialog_select", 4);
			// Saved back as minutes: index 2 becomes 3 minutes.
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_AFTER_REC_TIME, value+1);
		} else if(requestCode == REQ_REC_TIME && resultCode == RESULT_OK) {
			int time = 5;
			// Inverse of the minutes-to-index table in mClickListener: index 3 saves 20. An index
			// outside 0 to 4 saves the initial 5.
			int value = data.getIntExtra("dialog_select", 1);
			
			if(value == 0) {
				time = 5;
			} else if(value == 1) {
				time = 10;
			} else if(value == 2) {
				time = 15;
			} else if(value == 3) {
				time = 20;
			} else if(value == 4) {
				time = 30;
			}
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_REC_TIME, time);
		} else if(requestCode == REQ_SAVE_SPACE && resultCode == RESULT_OK) {
			// Index 2 saves 4 gigabytes. An index outside 0 to 4 saves the initial 1.
			int value = data.getIntExtra("dialog_select", 2);
			int space = 1;
			if(value == 0) {
				space = 1;
			} else if(value == 1) {
				space = 2;
			} else if(value == 2) {
				space = 4;
			} else if(value == 3) {
				space = 8;
			} else if(value == 4) {
				space = 10;
			}
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_REC_SPACE, space);
		} else if(requestCode == REQ_CAR_INFO && resultCode == RESULT_OK) {
			// Width and height are saved alongside the type; for example, CAR_TYPE_BIG saves 1850
			// by 1280. A value equal to none of the five constants keeps 1200 by 1800 and is still
			// saved as the type.
			int value = data.getIntExtra("dialog_select", 2);
			int width = 1200;
			int height = 1800;
			if(value == BSConfig.CAR_TYPE_SMALL) {
				width = 1600;
				height = 1210;
			} else if(value == BSConfig.CAR_TYPE_SMID) {
				width = 1700;
				height = 1230;
			} else if(value == BSConfig.CAR_TYPE_MID) {
				width = 1800;
				height = 1250;
			} else if(value == BSConfig.CAR_TYPE_BIG) {
				width = 1850;
				height = 1280;
			} else if(value == BSConfig.CAR_TYPE_SUV) {
				width = 1850;
				height = 1500;
			}
			
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_WIDTH, width);
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_HEIGHT, height);
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, value);
		} else if(requestCode == REQ_SPEED_MEASURE && resultCode == RESULT_OK) {
			int value = data.getIntExtra("dialog_select", 0);
			String speed_measure;
			
			// Index 0 is saved as Km/h with a capital K. The reader in mClickListener compares
			// with equalsIgnoreCase, so it still preselects index 0.
			if(value == 0)
				speed_measure = "Km/h";
			else
				speed_measure = "mph";
			BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_SPEED_MEASURE, speed_measure);
		} else if(requestCode == REQ_INIT_ALL_CONFIG && resultCode == RESULT_OK) {
			// Runs only after the user confirms the reset notice.
			initAll();
		} else if(requestCode == REQ_LIST_CHECKBOX_DIALOG && resultCode == RESULT_OK) {
			int resValue = data.getIntExtra("check_value", 31);
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_INFO_VIEW_LIST, resValue);
		} else if(requestCode == REQ_SET_WIFI_CONFIG && resultCode == RESULT_OK) {
			// Reached when the user confirms the can't-find notice raised by ApListBr; opens the
			// system Wi-Fi settings.
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		} else if(requestCode == REQ_VIEW_MAP_TYPE && resultCode == RESULT_OK) {
			int resValue = data.getIntExtra("dialog_select", 0);
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_VIEW_MAP_TYPE, resValue);
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * May be called from any thread: the dialog work is posted to the UI thread of act. The
	 * spinner style and loading message are set again on every call before showing or dismissing.
	 * Exceptions from show or dismiss are printed instead of thrown.
	 */
	protected void showProgress(Activity act, final boolean bShow) {
		
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress.setMessage(getString(R.string.loading));
				try {
					if(bShow)
						mProgress.show();
					else
						mProgress.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Registers the five custom actions exchanged with S_OBD_ConnectUtil during certification, so
	 * their answers are handled only while this activity exists.
	 */
	private void registeBr(){
		registerReceiver(WiFiStateBroadcastReceiver, new IntentFilter("com.belronia.SOBD.ConnectState"));   
		registerReceiver(BbSerialBr, new IntentFilter("com.belronia.SOBD.BBSerialCheck"));
		registerReceiver(ApListBr, new IntentFilter("com.belronia.ApList"));
		registerReceiver(SelectedApBr, new IntentFilter("com.belronia.SelectedAp"));
		registerReceiver(currentApBr, new IntentFilter("com.belronia.CurrentAp"));
	}
	
	/**
	 * Each unregister sits in its own try, so one failure does not leave the remaining receivers
	 * registered.
	 */
	private void unRegisteBr(){
		try {			
			unregisterReceiver(WiFiStateBroadcastReceiver);
		} catch (Exception e) {
		}
		
		try {
			unregisterReceiver(BbSerialBr);
		} catch (Exception e) {
		
		}
		try {
			unregisterReceiver(ApListBr);
		} catch (Exception e) {
		
		}
		
		try {
			unregisterReceiver(SelectedApBr);
		} catch (Exception e) {
		
		}
		try {
			unregisterReceiver(currentApBr);
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Holder certification. The serial goes to the server through HTTPServerCommuUtil in
	 * doInBackground. showProgress posts to the UI thread, so calling it from the worker thread is
	 * allowed.
	 */
	public class AsyncRequestHolderCertify extends AsyncTask<String, Void, AuthData> {
		@Override
		protected AuthData doInBackground(String... params) {
			showProgress(BSLiteConfiguration.this, true);
			HTTPServerCommuUtil serverUtil = new HTTPServerCommuUtil();
			AuthData result = serverUtil.getSerialCertify(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(AuthData result) {
			showProgress(BSLiteConfiguration.this, false);
			// Code 0 counts as accepted and certifies a holder; any other code gives the
			// wrong-number notice.
			if(result.getCode() == 0) {
				initCerty(BSConfig.USER_TYPE_HOLDER);
			} else {
				initCerty(-1);
			}
		}

	}
	
	public class AsyncRequestBS200Certify extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			showProgress(BSLiteConfiguration.this, true);
			wificonnect();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	

	/**
	 * Second step of BS200 certification: S_OBD_ConnectUtil reports its connection state here
	 * after WiFiConnect. State 22 sends the serial login, 23 closes the Wi-Fi link, and any other
	 * state is ignored.
	 */
	BroadcastReceiver WiFiStateBroadcastReceiver = new BroadcastReceiver(){   
	    @Override  
	    public void onReceive(Context context, Intent intent){
	    	if(intent.getAction().equals("com.belronia.SOBD.ConnectState")){
				switch(intent.getIntExtra("ConnectState", -1)){
				case 22: // Wi-Fi connected
					Log.d("BS200Certy","WiFiStateBroadcastReceiver : S_OBD_ConnectUtil.STATE_WIFI_CONNECTED");
					loginBS200();
					break;
				case 23:
					S_OBD_ConnectUtil.getInstance().wifiClose();
					break;
				}
			}
	    }  
	};
	
	/**
	 * Final step, where the dash-cam's serial check arrives. The progress dialog is dismissed
	 * either way; a true BBSerialCheck then certifies the user as BS200, and anything else shows
	 * the wrong-number notice.
	 */
	BroadcastReceiver BbSerialBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belronia.SOBD.BBSerialCheck")){
			showProgress(BSLiteConfiguration.this, false);
			if(intent.getBooleanExtra("BBSerialCheck", false)){
				Log.d("BS200Certy","---------- login ---------");
				initCerty(BSConfig.USER_TYPE_BS200);
			} else {
				Log.d("BS200Certy","---------- login fail---------");
				initCerty(-1);
				if(intent.getIntExtra("BBSerialCheckFailCnt", -1) >= 3){
					intent.getIntExtra("BBSerialCheckFailCnt", -1);
				}
			}
			}
		}
	};
	
	/**
	 * First step after wificonnect: receives the saved network configurations and picks the one
	 * that belongs to the entered serial.
	 */
	BroadcastReceiver ApListBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belronia.ApList")){
				ArrayList<WifiConfiguration> ApList = new ArrayList<WifiConfiguration>();

				ApList = (ArrayList<WifiConfiguration>) intent.getExtras().get("ApList");
				
				// A null or empty list gets the same not-found notice as a list with no dash-cam
				// networks.
				if(ApList != null && ApList.size() != 0 ){
					int apcount = 0;
					
					// Counts configurations whose SSID matches the BS_SSID_MATCH_STRING pattern,
					// to tell "no dash-cam network at all" apart from "none for this serial".
					for(WifiConfiguration tresult : ApList){
						if(tresult.SSID.matches(BSConfig.BS_SSID_MATCH_STRING))
						{
							apcount++;
						}
					}
					
					if(apcount > 0)
					{
						boolean bFound = false;
						
						// The access-point name is BS_SSID_STRING plus the serial from index 5 on.
						// With the 7-character rule enforced on Confirm, that is the last two
						// characters: ABCDE12 gives 12.
						String apNum = mSerialNum.substring(5);
						String apstr = new StringBuilder(BSConfig.BS_SSID_STRING).append(apNum).toString();
						for(int i =0; i<ApList.size(); i++)
						{
							WifiConfiguration config = ApList.get(i);
							// indexOf rather than equals, so the match still holds when the stored
							// SSID carries the double quotes Android keeps on WifiConfiguration
							// SSIDs. The first hit is connected and the loop stops, and the
							// progress dialog stays up until loginBS200 or BbSerialBr closes it.
							if(config.SSID.indexOf(apstr) >= 0)
							{
								WifiConfiguration smartBlackWifiInfo = ApList.get(i);
			
								S_OBD_ConnectUtil.getInstance().WiFiConnect(BSConfig.BS200_FTP_ADDRESS, smartBlackWifiInfo.networkId, false);
								
								bFound = true;
								break;
							}
						}
						
						if(!bFound)
						{
							//못찾았다고 메시지 UI
							showProgress(BSLiteConfiguration.this, false);
							Intent setIntent = new Intent();
							setIntent.setClass(getApplicationContext(), NotiDialog.class);
							setIntent.putExtra("dialog_title", getString(R.string.noti));
							setIntent.putExtra("dialog_data_string", getString(R.string.wrong_number));
							startActivity(setIntent);
						}
					}
					else
					{
						//스마트블랙 없다고 메시지 UI
						showProgress(BSLiteConfiguration.this, false);
						Intent setIntent = new Intent();
						setIntent.setClass(getApplicationContext(), NotiDialog.class);
						setIntent.putExtra("dialog_title", getString(R.string.noti));
						setIntent.putExtra("dialog_data_string", getString(R.string.can_not_find_smartblack));
						setIntent.putExtra("use_cancel", true);
						// Offers the Wi-Fi settings: on OK, onActivityResult opens them through
						// REQ_SET_WIFI_CONFIG.
						startActivityForResult(setIntent, REQ_SET_WIFI_CONFIG);
					}
				}
				else
				{
					//스마트블랙 없다고 메시지 UI
					showProgress(BSLiteConfiguration.this, false);
					Intent setIntent = new Intent();
					setIntent.setClass(getApplicationContext(), NotiDialog.class);
					setIntent.putExtra("dialog_title", getString(R.string.noti));
					setIntent.putExtra("dialog_data_string", getString(R.string.can_not_find_smartblack));
					setIntent.putExtra("use_cancel", true);
					startActivityForResult(setIntent, REQ_SET_WIFI_CONFIG);
				}
			}
		}
	};
	
	BroadcastReceiver SelectedApBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belronia.SelectedAp")){
				WifiInfo Ap = (WifiInfo) intent.getExtras().get("SelectedAp");
			}
		}
	};
	BroadcastReceiver currentApBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belronia.CurrentAp")){
				WifiInfo Ap = (WifiInfo) intent.getExtras().get("CurrentAp");
			}
		}
	};
	
	/**
	 * Starts BS200 certification: shows the progress dialog, keeps the WifiManager in mWifi and
	 * asks S_OBD_ConnectUtil for the AP list, which comes back through ApListBr.
	 */
	private void wificonnect() {
		showProgress(this, true);
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		S_OBD_ConnectUtil.getInstance().getApList();
	}
	
	
/**
 * Works from the latest scan results instead of saved configurations. It counts results matching
 * the dash-cam pattern, then adds an open network for the one named after the serial and connects
 * to it.
 */
BroadcastReceiver wifistate = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			List<ScanResult> results = mWifi.getScanResults();
			
			int apcount = 0;
			for(ScanResult tresult : results){
				if(tresult.SSID.matches(BSConfig.BS_SSID_MATCH_STRING))
				{
					apcount++;
				}
			}
			
			if(apcount > 0)
			{
				String apNum = mSerialNum.substring(5);
				String apstr = new StringBuilder(BSConfig.BS_SSID_STRING).append(apNum).toString();
				boolean bFound = false;
				
				for(ScanResult result : results){
					// Here the SSID is compared with matches, so apstr acts as a regular
					// expression over the whole name.
					if(result.SSID.matches(apstr))
					{
						WifiConfiguration wfc = new WifiConfiguration();
						// WifiConfiguration expects a plain-text SSID wrapped in double quotes.
						wfc.SSID = "\"".concat(result.SSID).concat("\"");	
						wfc.priority = 40;
						// With key management NONE, the network is added as an open network.
						wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);	
						wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);	
						wfc.allowedAuthAlgorithms.clear();		
						wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);		
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);	
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);	
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);	
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						
						int networkID = mWifi.addNetwork(wfc);
						
						// Unlike ApListBr, no address is passed to WiFiConnect here.
						S_OBD_ConnectUtil.getInstance().WiFiConnect(null, networkID, false);
						bFound = true;
						break;
					}
				}
				
				if(!bFound)
				{
					//못찾았다고 메시지 UI
					showProgress(BSLiteConfiguration.this, false);
					Toast.makeText(BSLiteConfiguration.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				//스마트블랙 없다고 메시지 UI
				showProgress(BSLiteConfiguration.this, false);
				Toast.makeText(BSLiteConfiguration.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Runs on connect state 22. Dismisses the progress dialog and sends mSerialNum to the
	 * dash-cam. Only ERROR_0 lets the flow continue; any other result ends it with a short toast
	 * and no certification.
	 */
	private void loginBS200() {
		showProgress(this, false);
		String result = S_OBD_ConnectUtil.getInstance().reqWifiSerialNum(mSerialNum);
		
		Log.d("BS200Certy","loginBS200 result : " + result);
		
		if(result.equals("ERROR_0")) {
			// login sent; BbSerialBr certifies on the dash-cam's answer
		} else {
			Toast.makeText(getApplicationContext(), "Serial Number를 입력을 확인해 주세요.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shared end of both certification paths. USER_TYPE_BS200 or USER_TYPE_HOLDER saves the user
	 * type and that path's serial, then shows the matching success notice. Any other value, such
	 * as the -1 callers pass on failure, shows the wrong-number notice and changes nothing.
	 */
	private void initCerty(int type) {
		if(type == BSConfig.USER_TYPE_BS200 || type == BSConfig.USER_TYPE_HOLDER) {
			int prevType = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_USER_TYPE);
			
			// A stored BS200 type is never downgraded: if the user was already BS200, a later
			// holder success writes BS200 back and only the holder serial is added.
			if(prevType == BSConfig.USER_TYPE_BS200) {
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_USER_TYPE, prevType);
			} else {
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_USER_TYPE, type);
			}
			
			Intent dlgintent = new Intent();
			dlgintent.setClass(getApplicationContext(), NotiDialog.class);
			dlgintent.putExtra("dialog_title", getString(R.string.noti));
			
			if(type == BSConfig.USER_TYPE_BS200) {
				// mSerialNum is the serial that passed the 7-character check and the dash-cam
				// login.
				BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_BS200_SERIAL, mSerialNum);
				dlgintent.putExtra("dialog_data_string", getString(R.string.certyfy_comp_blacksensor));
			} else if(type == BSConfig.USER_TYPE_HOLDER) {
				BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_HOLDER_SERIAL, mHoldSerial);
				dlgintent.putExtra("dialog_data_string", getString(R.string.certyfy_comp));
			}
			
			startActivity(dlgintent);
		} else {
			Intent dlgintent = new Intent();
			dlgintent.setClass(getApplicationContext(), NotiDialog.class);
			dlgintent.putExtra("dialog_title", getString(R.string.noti));
			dlgintent.putExtra("dialog_data_string", getString(R.string.wrong_number));
			
			startActivity(dlgintent);
		}
	}
}
