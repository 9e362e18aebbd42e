/*
 * Filled in place by native getLDWSStatus; CameraPreview scales its four points by view width/320.
 */
package com.zaldanor.LDWS;

import android.graphics.Point;

public class LDWSStatus {
	public Point farLeft = new Point(0, 0);
	public Point farRight = new Point(0, 0);
	public Point nearLeft = new Point(0, 0);
	public Point nearRight = new Point(0, 0);

	public boolean  isStableTrackingLane = false;
	public boolean  isViolation = false;
	public int      iViolationCategory = 0;
}
