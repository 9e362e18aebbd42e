/*
 * Per-side motion counts written by the native getMODStatus call.
 */
package com.zaldanor.LDWS;

public class MODStatus {
   public int iLeftMotionCnt = 0;
   public int iMidMotionCnt = 0;
   public int iRightMotionCnt = 0;  
}
