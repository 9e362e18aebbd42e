/*
 * Holds shared preference keys, numeric type codes, device connection settings, folder names and
 * name-matching patterns used across the app. Every member is public static and not final, so any
 * code can reassign it at runtime. The preference keys are the strings under which values are
 * stored and read, as BSSoundManager does with PREF_VOICE_MENT_ON through BSUtil.
 */
package com.fenvalix.bsdrive.common.util;

public class BSConfig {
	/**
	 * A key string identifies a stored value: changing its text makes values saved under the old
	 * text unreachable.
	 */
	public static String PREF_SHOW_USER_NOTIFICATION = "show_user_notification";
	public static String PREF_USER_TYPE		= "bs_user_type";

	public static String PREF_APP_TYPE			= "bs_app_free_type";
	public static String PREF_APP_RUN_COUNT		= "app_run_count";
	
	public static String PREF_LDWS_ENABLE	= "LDWS_enable";
	
	public static String PREF_BS200_SERIAL  = "BS200_SerialNumber";
	public static String PREF_HOLDER_SERIAL = "Holder_SerialNumber";
	
	public static String PREF_BSLITE_FIRST_RUN = "BS_LITE_First_Run";
	
	public static String PREF_SHOW_ACTION_AD = "Action_AD_Show";
	
	public static String PREF_EMERGENCY_NUMBER = "Emergency_call_number";
	public static String PREF_INSURER_NUMBER   = "Insurer_call_number";	

	// Setting OPTION
	public static String PREF_BLACKBOX_ON		= "action_blackbox_on"	;
	public static String PREF_LDWS_ON			= "action_ldws_on"	; 
	public static String PREF_MOTION_ON			= "action_motion_on" ;
	/**
	 * Read by BSSoundManager.playSound with a default of true, so voice prompts play until this
	 * key is stored as false.
	 */
	public static String PREF_VOICE_MENT_ON		= "action_voice_ment_on" ;
	public static String PREF_VOICE_RECORD_ON	= "action_voice_record_on" ;
	public static String PREF_SENSITIVE_LEVEL	= "action_sensitive_level" ;
	public static String PREF_USE_GPS			= "action_use_gps" ;
	public static String PREF_REC_ALWAYS		= "record_rec_always" ;
	public static String PREF_AFTER_REC_TIME	= "record_after_rec_time" ;
	public static String PREF_REC_TIME			= "record_rec_time" ;
	public static String PREF_REC_SPACE			= "record_rec_space" ;
	public static String PREF_VIEW_INFO_ICON	= "record_view_info_icon" ;
	public static String PREF_USE_NIGHT_MODE	= "record_use_night_mode" ;
	public static String PREF_VIEW_MAP			= "record_view_map" ;
	public static String PREF_VIEW_MAP_TYPE		= "record_view_map_type" ;
	/**
	 * The value is spelled widht, and it must stay that way or widths already stored under it are
	 * no longer found.
	 */
	public static String PREF_CAR_INFO_WIDTH	= "info_car_info_widht" ;
	public static String PREF_CAR_INFO_HEIGHT	= "info_car_info_height" ;
	public static String PREF_SOUND_LEVEL		= "info_sound_level" ;
	public static String PREF_SPEED_MEASURE		= "info_speed_measure" ;
	public static String PREF_VERSION_INFO		= "info_version_info" ;
	public static String PREF_CAR_TYPE			= "car_info_type" ;
	public static String PREF_INFO_VIEW_LIST	= "info_view_list" ;
	public static String PREF_BS200_PREVIEW_START   = "bs200_preview_first_start";

	/**
	 * Car types run from 0 to 4 in steps of one.
	 */
	public static int CAR_TYPE_SMALL = 0;
	public static int CAR_TYPE_SMID = 1;
	public static int CAR_TYPE_MID = 2;
	public static int CAR_TYPE_BIG = 3;
	public static int CAR_TYPE_SUV = 4;
	public static int MODEL_VID = 6353;
	public static int MODEL_PID_LH = 1001;
	public static int MODEL_PID_LXH = 1002;
	public static int MODEL_PID_LGH = 1003;
	public static String AS_CENTER_CALL_NUMBER = "000-555-0100";
	
	public static float LDWS_CAR_WIDTH = 1800.f;
	public static float LDWS_CAR_HEIGHT = 1250.f;
	
	/**
	 * User types run from 0 to 2.
	 */
	public static int USER_TYPE_FREE	= 0;
	public static int USER_TYPE_HOLDER	= 1;
	public static int USER_TYPE_BS200	= 2;
	public static String BS200_CONFIG_FILE_NAME = "blacksensor.cfg";
	public static String BS200_FTP_ADDRESS = "192.168.72.10";
	/**
	 * 21 is the standard FTP control port.
	 */
	public static int BS200_FTP_PORT = 21;
	public static String BS200_FTP_USER_ID = "root";
	
	/**
	 * Each folder name ends in a slash, so the root plus one of the four subfolders forms a path
	 * prefix such as blacksensor/rec/.
	 */
	public static String BS200_FTP_FILE_ROOT = "blacksensor/";
	public static String BS200_FTP_FILE_ALWAYS = "rec/";
	public static String BS200_FTP_FILE_EVENT = "event/";
	public static String BS200_FTP_FILE_PARK = "park/";
	public static String BS200_FTP_FILE_CUSTOM = "manual/";
	
	public static int BBOX_FILE_DIRECTION_FRONT = 0;
	public static int BBOX_FILE_DIRECTION_BACK	= 1;
	
	/**
	 * File types 0 to 3 follow the same order as the four FTP subfolders above: rec, event, park,
	 * manual.
	 */
	public static int BBOX_FILE_TYPE_ALWAYS = 0;
	public static int BBOX_FILE_TYPE_EVENT	= 1;
	public static int BBOX_FILE_TYPE_PARK	= 2;
	public static int BBOX_FILE_TYPE_CUSTOM	= 3;
	
	/**
	 * These are regular expressions for String.matches, which must fit the whole name. The leading
	 * and trailing .* accept Front or Rear anywhere in it, and case must match.
	 */
	public static String BS_DIRECTION_STRING_FRONT = ".*Front.*";
	public static String BS_DIRECTION_STRING_BACK = ".*Rear.*";

	// BS200 사용자 설정
	public static String PREF_BS200_VOICE_GUIDE_STATE = "bs200_voice_guide_state" ;
	public static String PREF_BS200_VOICE_RECORD_STATE = "bs200_voice_record_state" ;
	public static String PREF_BS200_VOLUME_STATE = "bs200_volume_state" ;
	public static String PREF_BS200_PARK_MODE_STATE = "bs200_park_mode_state" ;
	public static String PREF_BS200_SAFE_DRIVE_STATE = "bs200_safe_drive_state" ;
	public static String PREF_BS200_VIDEO_SAVE_POS = "bs200_video_save_state" ;
	public static String PREF_BS200_REC_NOTI = "bs200_not_record_noti" ;
	//광고 url
	public static String AD_BS_PRO_MARKET = "https://play.google.com/store/apps/details?id=com.fenvalix.bsdrive.pro";
	public static String AD_BS_PRO_TSTORE = "http://jul.im/bKw" ;
	public static String AD_ARCON_MARKET = "http://jul.im/bsN" ;
	public static String AD_BSBOX_MARKET = "http://www.product-site.example/en/bs_products2.html#" ;
	public static String AD_FENVALIX_HOME = "http://www.vendor-home.example" ;
	public static String AD_BS100_MARKET = "http://jul.im/bJr" ;
	
	/**
	 * BS_SSID_STRING is a literal prefix, while the next value is a regular expression that
	 * accepts blacksensor anywhere in a network name.
	 */
	public static String BS_SSID_STRING = "blacksensor_" ;
	public static String BS_SSID_MATCH_STRING = ".*blacksensor.*" ;
}
