/*
 * Writes a timestamped debug line to the Android log and can also append it to a daily text file
 * on external storage. Both switches are false, so Log does nothing for now. showLog turns on the
 * log output, and saveLog, which is checked only inside that branch, adds the file.
 */
package com.belronia.S_OBD.Util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class S_OBD_Log {
	
	static final Boolean showLog = false;
	static final Boolean saveLog  = false;
	
	public final static void Log(String className, String methodName, String logContent) {

		if(showLog) {
			SimpleDateFormat messageFormatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss", Locale.KOREA);
			Date currentMessageTime = new Date();
			String messageTime = messageFormatter.format(currentMessageTime);
			
			String buffer = messageTime + "==>" + className + ": " + methodName + " ==> " + logContent + "\r\n";
			Log.e(className, buffer);
			
			String ess = Environment.getExternalStorageState();
			
			try {
				if(saveLog) {	
	
					// The line is written to the file only when external storage is mounted;
					// otherwise it goes to the Android log alone.
					if(ess.equals(Environment.MEDIA_MOUNTED)) {
						
						@SuppressWarnings("deprecation")
						String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						String FILE_PATH = sdCardPath + "/OBDLog/";
						
						File mf = new File(FILE_PATH);
	
						if(!mf.isDirectory())
							mf.mkdirs();
																				
						SimpleDateFormat fileFormatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
						Date currentTime = new Date();
						String fileTime = fileFormatter.format(currentTime);
						
						// The file name is the current date in yyyyMMdd form followed by "_.txt",
						// so each day's lines share one file.
						FILE_PATH = FILE_PATH + fileTime + "_" + ".txt";			
					
						RandomAccessFile raf =  new RandomAccessFile(FILE_PATH, "rw");
						// Seeking to the end before writing appends to that day's file instead of
						// overwriting it.
						raf.seek(raf.length());	
	
						raf.write(buffer.getBytes());
						
						raf.close();
					}
				}
			} catch(FileNotFoundException e1) {
				Log.e("SaveCSVLog", "FileNotFoundException");
			} catch(IOException e1) {
				Log.e("SaveCSVLog", "IOException");
			}
		}
	}
}
