/*
 * Holds one eagerly created, app-wide instance whose public mutable fields carry shared recording
 * state. Preview reads fileNameimg and type and writes startTime and endTime.
 */
package com.fenvalix.bsdrive.common.bslite.camera;

import android.location.Location;
import android.view.SurfaceHolder;

public class ExternValue {

    private static ExternValue Singleton;
    
    public SurfaceHolder mHolder;
    public String fileNameimg;
    public int my_speed;
    public double myLatX;
    public double myLonY;
    public Location location;
    public String print_unit;
    public boolean isNetworkEnable;
    public String startTime;
    public String endTime;
    
    /**
     * Preview.stopRec keeps the clip whenever this is 1, even with saving off, and then sets it
     * back to 0.
     */
    public int type;
    
    static{
        Singleton = new ExternValue();
    }

    private ExternValue(){
        mHolder = null;
        fileNameimg = "";
        my_speed = 0;
        myLatX = 0;
        myLonY = 0;
        location = null;
        print_unit = "km/h";
        isNetworkEnable = false;
        startTime = "";
        endTime   = "";
        type = 0;
    }

    public static ExternValue getInstance(){
        return Singleton;
    }
}
