/*
 * Writes a byte array to a fixed file name inside the given folder, replacing any earlier file,
 * and reports the outcome as a status string.
 */
package com.belronia.S_OBD.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class S_OBD_FileUtil
{

    public static String saveFile(String path, byte[] byteArray)
    {
    	byte[] dataBuffer = byteArray;
    	String result = new String();
    	String savePath = null;
    	String fileName = null;
    	SimpleDateFormat now = new SimpleDateFormat ("yyyyMMddHHmmss", Locale.KOREA );
		Date currentTime = new Date ();
    	String dTime = now.format (currentTime);
    	
		
		File dir = new File(path);

        // make dir if missing
        if (!dir.isDirectory())
        {
            // The mkdirs result is not checked; if the folder cannot be made, the write below
            // fails and the method returns ERROR_3001.
            dir.mkdirs();
        }
		fileName = "sti"+".obd";

        // path is joined to the name without a separator, so it must end with one: "/data/obd/"
        // gives "/data/obd/sti.obd".
        savePath = path + fileName;
        
        
        FileOutputStream fos = null;
        File file = null;
        try
        {
        	// replace any existing file
        	file = new File(savePath);        
        	if( file.exists() ) 
        	{             
        		file.delete();             
        		file.createNewFile();         
        	} 
        	else 
        	{
        		file.createNewFile(); 
        	} 
        	fos = new FileOutputStream(file);
            fos.write(dataBuffer);
            fos.close();
            // ERROR_0 means success. Any IOException while creating or writing the file gives
            // ERROR_3001, after the stream is closed if it was opened.
            result = "ERROR_0";
        }
        catch (IOException e)
        {
        	try { if (fos != null) fos.close(); } catch (IOException closeFailed) { }
        	result = "ERROR_3001";
        }
        
        return result;
    }
}
