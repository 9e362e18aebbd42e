/*
 * Shared static helpers that build storage paths on external storage and create any missing
 * folders, read and write typed values in one private SharedPreferences file, format the current
 * time, pick day or night from the hour and season, and report the system language. Apart from the
 * constant and public static path fields, no state is kept. Every preference getter and setter
 * opens the same file named by PREFERENCE_NAME, so a value written by a setter is read back by the
 * matching getter with the same key. getBS200SavePath calls getBs200SaveFilePath first, so the
 * parent folders exist before the type subfolder is made.
 */
package com.fenvalix.bsdrive.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BSUtil {
	
	// root
	public static final String _ROOTPATH_ = "BSDrive";
	public static final String _PICTURE_ = "picture";
	// root path
	public static final String BSDRIVE_ROOT = "/mnt/sdcard/BSDrive/";
	
	/**
	 * The single preference file name used by every getter and setter below.
	 */
	private static String PREFERENCE_NAME = "bsutil";
	
	public static String BSLITE_SAVE_ROOT = "ordinary";
	/**
	 * Ends in a slash so getBs200SaveFilePath returns a folder path that a subfolder name can be
	 * appended to directly.
	 */
	public static String BS200_SAVE_ROOT = "smartblack/";
	public static String BS200_SAVE_ALWAYS = "rec";
	public static String BS200_SAVE_EVENT = "event";
	public static String BS200_SAVE_PARK = "park";
	
	/**
	 * Returns only the package name string, not a filesystem path.
	 */
	public static String getDataRootDirectory(Context context) {
		
		return context.getPackageName();
	}
	
	public static String getSDPath(){ 
	      return Environment.getExternalStorageDirectory().getAbsolutePath();
	    }
	
	public static String getBSLiteRootPath() {
		// Gives "<external storage>/BSDrive/" with a trailing slash; getBSLitePicturePath then
		// appends "picture" with no slash after it.
		return BSUtil.getSDPath() + "/" + BSUtil._ROOTPATH_ + "/";
	}
	
	public static String getBSLitePicturePath() {
		return BSUtil.getBSLiteRootPath() + BSUtil._PICTURE_;
	}
	
	/**
	 * A missing key yields false; the three-argument overload lets the caller pick the default.
	 */
	public static boolean getBoolPreferences(Context context, String key) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
		
	}
	
	public static boolean getBoolPreferences(Context context, String key, boolean value) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, value);
		
	}
	
	public static void setBoolPreferences(Context context, String key, boolean value) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        
        prefEditor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        prefEditor.commit();
		
	}
	
	public static int getIntPreferences(Context context, String key) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A missing key yields 0.
		return pref.getInt(key, 0);
		
	}
	
	public static int getIntPreferences(Context context, String key, int value) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, value);
		
	}
	
	public static void setIntPreferences(Context context, String key, int value) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        
        prefEditor.putInt(key, value);
        prefEditor.commit();
        
	}
	
	public static String getStringPreferences(Context context, String key) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A missing key yields null, so callers of this overload must handle null.
		return pref.getString(key, null);
		
	}
	
	public static String getStringPreferences(Context context, String key, String value) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, value);
		
	}
	
	public static void setStringPreferences(Context context, String key, String value) {
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        
        prefEditor.putString(key, value);
        prefEditor.commit();
        
	}
	
	public static String getFormatToday() {
		
		Date today = new Date();
		
		// Produces a 24-hour timestamp in the device's default time zone.
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return date.format(today);
	}
	
	public static boolean isNightMode() {
		
		boolean isNight = false;
		
		Calendar cal = Calendar.getInstance();
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int month = cal.get(Calendar.MONTH);
		
		// Calendar.MONTH is zero-based, so 5..9 means June through October. In those months night
		// is 19:00–05:59, and in the rest it is 18:00–06:59. For example, hour 18 in July is not
		// above 18, so it counts as day, while hour 18 in December is above 17, so it counts as
		// night.
		if(month >= 5 && month <= 9) {
			
			if(hour < 6 || hour > 18) {
				
				isNight = true;
				
			} else {
				
				isNight = false;
				
			}
			
		} else {
			
			if(hour < 7 || hour > 17) {
				
				isNight = true;
				
			} else {
				
				isNight = false;
				
			}
			
		}
		
		return isNight;
	}
	
	public static String getBs200SaveFilePath() {
		
		String strPath;
		
		// mkdirs also creates missing parents; the root and then the subfolder are each created
		// only when not already a directory.
		File sdStatus = new File(BSDRIVE_ROOT);
		if(!sdStatus.isDirectory()) {
			sdStatus.mkdirs();
		}
		
		strPath = BSDRIVE_ROOT + BS200_SAVE_ROOT;
		
		sdStatus = new File(strPath);
		if(!sdStatus.isDirectory()) {
			sdStatus.mkdirs();
		}
		
		return strPath;
	}
	
	/**
	 * type is compared against four BSConfig type codes, and any other value leaves the path at
	 * the BS200 save root. The resulting folder is created before returning.
	 */
	public static String getBS200SavePath(int type) {
		
		File sdStatus;
		
		String strPath;
		
		strPath = getBs200SaveFilePath();
		
		if(type == BSConfig.BBOX_FILE_TYPE_ALWAYS) {
			strPath += BSConfig.BS200_FTP_FILE_ALWAYS;
		} else if(type == BSConfig.BBOX_FILE_TYPE_EVENT) {
			strPath += BSConfig.BS200_FTP_FILE_EVENT;
		} else if(type == BSConfig.BBOX_FILE_TYPE_PARK) {
			strPath += BSConfig.BS200_FTP_FILE_PARK;
		} else if(type == BSConfig.BBOX_FILE_TYPE_CUSTOM) {
			strPath += BSConfig.BS200_FTP_FILE_CUSTOM;
		}
		
		sdStatus = new File(strPath);
		if(!sdStatus.isDirectory()) {
			sdStatus.mkdirs();
		}
		
		return strPath;
	}
	
	public static String getLanguageCode(Context cContext)
	{
		// Returns the language part of the configuration locale, such as "en" or "ko".
		Locale systemLocale = cContext.getResources().getConfiguration().locale;
		return systemLocale.getLanguage();
	}
	
}
