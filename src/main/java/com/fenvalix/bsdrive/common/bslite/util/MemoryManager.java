/*
 * Reads the total and free space of the internal data volume and of external storage through
 * StatFs. It also sums file sizes in storage folders and turns byte counts into a scaled number
 * plus a unit, kept on the single shared instance. formatSize writes sizev and suffix, and both
 * getUseExternalFolderMemorySize and isEnoughMemory call it. So getUsageMemSize, getSuffix and
 * getUsageMemPrint report whichever of those ran last. memoryCheck picks the oldest file in the
 * save folder once that folder outgrows a quota given in gigabytes.
 */
package com.fenvalix.bsdrive.common.bslite.util;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;

import com.fenvalix.bsdrive.common.util.BSUtil;

import java.io.File;

/**
 * Singleton that also keeps state: sizev and suffix hold the result of the last formatSize call,
 * and total holds the file count from the last folder scan. The getters return whatever the most
 * recent call left behind.
 */
public class MemoryManager {
	private static MemoryManager mManager = null;
	public Activity act = null;
	public ConnectivityManager connec = null;
	private String suffix = null ;
	private Double sizev = 0.0;
	private int total = 0;
	
	/**
	 * 싱글톤 객체를 생성하기 위한 메서드. 
	 * @return MemoryManager 인스턴스
	 */
	synchronized static public MemoryManager getInstance(){
		// The method is synchronized on the class, so concurrent first calls build only one
		// instance.
		if(mManager == null){
		    mManager = new MemoryManager();
		}
		
		return mManager;
	}
		
	/**
	 * Multiplies the block size by the block count of the data partition. Both are held in long
	 * variables, so the product does not overflow int on large volumes.
	 */
	public long getTotalInternalMemorySize(){
    	File path = Environment.getDataDirectory();
    	
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long totalBlocks = stat.getBlockCount();
    	
    	return (totalBlocks * blockSize);
    }
    
    /**
     * Counts only the blocks that getAvailableBlocks reports as usable, multiplied by the block
     * size.
     */
    public long getAvailableInternalMemorySize(){
    	File path = Environment.getDataDirectory();
    	
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	
    	return (availableBlocks * blockSize);
    }
   
    public boolean isExistExternalMemory(){
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Returns -1 instead of a size when external storage is not mounted, so callers must treat a
     * negative value as no storage.
     */
    public long getTotalExternalMemorySize() {
        long memorySize = -1;
        
        if (isExistExternalMemory()) {
            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();

            memorySize = (totalBlocks * blockSize);
        } 
        
        return memorySize;
    }
    
    public long getAvailableExternalMemorySize() {
        long memorySize = -1;
    
    	if(isExistExternalMemory()){
    		File path = Environment.getExternalStorageDirectory();
    	
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long availableBlocks = stat.getAvailableBlocks();
    	
    		memorySize = blockSize * availableBlocks;
    	}
    	
    	return memorySize;
    }
    
    /**
     * Scans only the top level of the named folder under external storage, creating the folder if
     * it is missing. Sets total to the count of matching names and formats the byte sum via
     * formatSize. Does nothing when storage is unmounted, so the previous values stay.
     */
    public void getUseExternalFolderMemorySize(String dname){
    	
    	
    	if(isExistExternalMemory()){
    		long memorySize = 0;
    		this.total = 0;
    		String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() ;	//얻어오고자 하는 sdcard 경로
    	
    		String fpath = SD_PATH + "/" +  dname;
    		File path = new File(fpath);
			if(!path.isDirectory())
				path.mkdirs() ;
			
			File[] fileList = path.listFiles();
			int fileCnt = fileList.length;
    		
			for(int i = 0; i < fileCnt; i++){
				// Every entry's length goes into the byte sum whether or not its name matches,
				// while only matching names raise the count.
				if(fileList[i].length() > 0)
					memorySize += fileList[i].length();
				String fileName = fileList[i].getAbsolutePath();
				// matches must fit the whole path, and the unescaped dot stands for any character.
				// So any path ending in 3gp or jpg with at least one character before it counts,
				// e.g. /x/a.jpg.
				if(fileName.matches(".*.3gp") || fileName.matches(".*.jpg")){
					total++;
				}
			}
    		
    		this.formatSize(memorySize);
    	}
    }
    
    /**
     * Divides by 1024 at each step to pick the unit, but sets sizev to that step's input times
     * 0.001. Example 3145728: the KB step gives sizev 3145.728 and size 3072, and the MB step
     * gives sizev 3.072 and size 3, so the result is 3.072 MB. Input 500 gives 0.5 with suffix
     * byte.
     */
    public void formatSize(long size){
    	
    		if(size>=1024){
    			this.suffix = "KB";
    			this.sizev = size * 0.001 ;
    			size /=1024;
    		
    			if(size>=1024){
    				this.suffix = "MB";
    				this.sizev = size * 0.001 ;
    				size /=1024;
    			}
    		
    			// Reached with size still at or above 1024 only when the MB step ran, which needs
    			// an input of at least 1024*1024*1024 bytes. This step divides no further.
    			if(size>=1024){
    				this.suffix = "GB";
    				this.sizev= size * 0.001;
    			}
    		}else{
    			this.sizev= size * 0.001;
    			this.suffix = "byte" ;
    		}
    	
    }
    
    
    public Double getUsageMemSize() {
    	return this.sizev;
    }
    
    public int getTotal() {
    	return this.total;
    }
    
    public String getSuffix() {
    	return this.suffix;
    }
    
    /**
     * Formats sizev to one decimal in the default locale and appends the unit, e.g. 3.072 and MB
     * give 3.1MB. Before any formatSize call the suffix is null, so the result is just 0.0.
     */
    public String getUsageMemPrint(){
    	String result = "";
    	if(this.sizev != null){
    		result = String.format("%.1f", this.sizev);
      	}
    	if(this.suffix != null){
    		result += this.suffix;
    	}
    	return result;
    }
    
    /**
     * Overwrites sizev and suffix with the free external space. Only KB and MB make the result
     * false, so a GB result counts as enough. So does anything under 1024 bytes, including the -1
     * returned when storage is unmounted, which yields suffix byte.
     */
    public boolean isEnoughMemory(){
    	boolean result = true ;
    	formatSize(this.getAvailableExternalMemorySize());
    	if(this.getSuffix().equals("MB") || this.getSuffix().equals("KB")){
    		result = false ;
    	}
    	return result ;
    }

    /**
     * size is a quota in gigabytes and is multiplied by 1024 three times below, so size 2 gives a
     * limit of 2147483648 bytes. The method sums the non-empty files of the save folder and tracks
     * the one with the smallest lastModified. It returns that file's name only when the sum
     * exceeds the limit, otherwise null.
     */
    public String memoryCheck(long size) {
       String result = null ;
       long memorySize = 0 ;
       String fpath = BSUtil.getBSLiteRootPath() + BSUtil.BSLITE_SAVE_ROOT;
       File path = new File(fpath);
	   if(!path.isDirectory())
		   path.mkdirs() ;
		
       int old = 0 ;
	   long oldTime = 0 ;
	   File[] fileList = path.listFiles();
	   int fileCnt = fileList.length;
	   for(int i = 0 ; i < fileCnt ; i++){
		   if(fileList[i].length() > 0){
			   memorySize += fileList[i].length() ;
			   // oldTime 0 means no candidate has been seen yet. Empty files are never candidates,
			   // and if none qualifies, old stays 0.
			   if(oldTime == 0){
				   oldTime = fileList[i].lastModified() ;
				   old = i ; 
			   }else if(oldTime > fileList[i].lastModified()){
				   oldTime = fileList[i].lastModified() ;
				   old = i ;
			   }
		   }
	   }
	   size = size * 1024 * 1024 * 1024 ;
	   if(size < memorySize){
		   result =  fileList[old].getName() ;
	   }
	   fileList = null ;
	   return result ;
    }
 
}
