/*
 * Holds one lane from the native getLaneList: points p0, p1, w0, w1, and iLaneType, which starts
 * as LANE_INVALID.
 */
package com.zaldanor.LDWS;

import android.graphics.Point;

public class LDWSLane {
	static final int LANE_INVALID = 0x00;
	static final int LANE_VALID = 0x80;
	static final int LANE_BLUE = 0x02;
	static final int LANE_YELLOW = 0x04;
	static final int LANE_WHITE = 0x08;

	public Point p0 = new Point(0, 0);
	public Point p1 = new Point(0, 0);

	public Point w0 = new Point(0, 0);
	public Point w1 = new Point(0, 0);	

	public int iLaneType = LANE_INVALID;
}
