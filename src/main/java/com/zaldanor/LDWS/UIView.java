/*
 * Draws a vertical column of status tiles on top of an ImageView: current speed as text, a sun or
 * moon icon chosen by the hour of day, a compass needle rotated by azimuth, a three-step battery
 * icon and a GPS icon chosen by satellite count. Callers push values in through the setters. Each
 * onDraw reads a preference bitmask to pick which tiles appear, then stacks them downward with
 * spacing chosen by canvas width. The draw methods use the backing bitmap, icons and paint that
 * init creates from onSizeChanged.
 */
package com.zaldanor.LDWS;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;

import java.util.Calendar;

public class UIView extends ImageView{
	public Bitmap mBitmap = null;
	public Canvas mCanvas = null;

	private float mAzimuth = 0.f;
	private float mDrawLeft;
	private float mTextGapX;
	private float mTextGapY;
	private int mBatLevel;
	private boolean mGpsState;
	private int mGpsSatCount = 0;
	private int mSpeed;
	private boolean mIsNightMode;
	
	private Paint mPaint;
	
	private Bitmap mIconBG;
	private Bitmap mCompassNeedle;
	private Bitmap mSpeedImg;
	private Bitmap mSunImg;
	private Bitmap mMoonImg;	
	
	private Bitmap mBatStateHigh;
	private Bitmap mBatStateMid;
	private Bitmap mBatStateLow;

	private Bitmap mGPSImgOn_1;
	private Bitmap mGPSImgOn_2;
	private Bitmap mGPSImgOn_3;
	private Bitmap mGPSImgOff;
	private float mInterGap;
	private Context mContext;
	private boolean bDrawSpeed = true;	
	private boolean bDrawNight = true;	
	private boolean bDrawCompass = true;	
	private boolean bDrawBat = true;
	private boolean bDrawGps = true;
	
	private int mViewValue;//0x10:GPS,0x08:BAT,0x04:COMPASS,0x02:NIGHT,0x01:SPEED
	
	
	public UIView(Context context) {
		super(context);	
		mContext	= context;
		
	}
	
	public UIView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext	= context;
		
	}
	
	public UIView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs,defStyle);
		mContext	= context;
		
	}
	
	/**
	 * Creates the backing bitmap only on the first call, so a later size change wraps a new Canvas
	 * around the first bitmap at its old size. Every call resets mDrawLeft to 29 and the text size
	 * to 40, and decodes all icons again.
	 */
	private void init(int width,int height) {
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		mCanvas = new Canvas(mBitmap);
		
		
		mDrawLeft = 29;
		mPaint = new Paint();
		mPaint.setTextSize(40);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(Color.WHITE);

		mIconBG 	 	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bg);
		mSpeedImg 		  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_speed2);
		mSunImg 		  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sun);
		mMoonImg 		  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_moon);
		mCompassNeedle 	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_circinus);
		
		mBatStateLow 	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery);
		mBatStateMid 	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery2);
		mBatStateHigh   = BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery3);
		
				
		mGPSImgOn_1 	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_receive2);
		mGPSImgOn_2 	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_receive3);
		mGPSImgOn_3   	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_receive4);
		mGPSImgOff    	  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_receive);		
		
	}
	
	/**
	 * Does nothing until onSizeChanged has created the bitmap.
	 */
	public void clear() {
		if (mBitmap != null) {
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		init(w, h);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The backing bitmap is drawn at the origin first, so the tiles drawn below it appear on
		// top.
		if(canvas!=null)
			canvas.drawBitmap(mBitmap, 0, 0, null);
		
		// The default 31 (0x1F) sets all five bits, so every tile shows when no preference is
		// stored. For example, 0x0A shows only the night and battery tiles. The setDraw flags are
		// overwritten here on every frame.
		mViewValue = BSUtil.getIntPreferences(mContext, BSConfig.PREF_INFO_VIEW_LIST, 31);
		if((mViewValue&0x01)>0){
			bDrawSpeed = true;
		}else{
			bDrawSpeed = false;			
		}
		if((mViewValue&0x02)>0){
			bDrawNight = true;
		}else{
			bDrawNight = false;			
		}
		if((mViewValue&0x04)>0){
			bDrawCompass = true;
		}else{
			bDrawCompass = false;			
		}
		if((mViewValue&0x08)>0){
			bDrawBat = true;
		}else{
			bDrawBat = false;			
		}
		if((mViewValue&0x10)>0){
			bDrawGps = true;
		}else{
			bDrawGps = false;			
		}
		
		int w = canvas.getWidth();
		
		// dbgap is the vertical step between tiles and mDrawGap is the top offset. These defaults
		// apply to any width other than 800 or above 1280, including exactly 1280.
		float dbgap =  130f;
		float mDrawGap = 52f;
		mInterGap	= 21f;
		mTextGapX = 60;
		mTextGapY = 80;
		

		// For a width of 800, tiles start at y=19, 109, 199 and so on. mDrawLeft stays at 13 until
		// init runs again.
		if(w==800){
			mDrawGap = 19f;
			
			dbgap =  90f;
			mDrawLeft = 13;
			mInterGap	= 15;
			mTextGapX = 40;
			mTextGapY = 60;
		}else if(w>1280){
			mDrawGap = 52f;
			
			dbgap =  mIconBG.getHeight()+20;
			mInterGap	= 21f;
			mTextGapX = 90;
			mTextGapY = 120;
			mPaint.setTextSize(80);
		}
		
		// drawY advances only after a tile is drawn, so hidden tiles leave no gap. With default
		// spacing and all five shown, the tiles sit at 52, 182, 312, 442 and 572.
		float drawY = mDrawGap;
		
	
		if(bDrawSpeed){
			drawSpeed(canvas,drawY);
			drawY+=dbgap;
		}		
		if(bDrawNight){
			drawNightMode(canvas,drawY);	
			drawY+=dbgap;
		}	
		if(bDrawCompass){
			drawCompass(canvas,drawY);
			drawY+=dbgap;
		}		
		if(bDrawBat){			
			drawBatState(canvas,drawY);
			drawY+=dbgap;
		}		
		if(bDrawGps){
			drawGPSState(canvas,drawY);		
			drawY+=dbgap;
		}
	}

	
	private void drawSpeed(Canvas canvas,float drawY)
	{
		// Because the paint is centre-aligned, x is the centre of the text and the y value is its
		// baseline. At default width the text is centred at 29+60=89, with its baseline 80 below
		// the tile top.
		float drawx = mDrawLeft+mTextGapX;
		canvas.drawBitmap(mIconBG, mDrawLeft, drawY, mPaint);
		canvas.drawText(""+mSpeed, drawx, mTextGapY+drawY, mPaint);
	}
	
	private void drawNightMode(Canvas canvas,float drawY)
	{
		// Uses the device's local hour. Hours 8 through 17 show the sun; every other hour, and the
		// mIsNightMode flag, plays no part.
		Calendar c = Calendar.getInstance();
		int time = c.get(Calendar.HOUR_OF_DAY);
		canvas.drawBitmap(mIconBG, mDrawLeft, drawY, mPaint);		
		if(time>7&&time<18){		
			canvas.drawBitmap(mSunImg, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
		}else{
			canvas.drawBitmap(mMoonImg, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
		}
	}
	
	private void drawCompass(Canvas canvas,float drawY)
	{
		int w = canvas.getWidth();
		int h = canvas.getHeight();
	
		Paint paint = new Paint();
		paint.setTextSize(14);		
		paint.setAntiAlias(true);
		
		int drawX = (int)mDrawLeft;
		int drawTop = (int)drawY;
		canvas.drawBitmap(mIconBG, mDrawLeft, drawY, mPaint);
		Matrix Arrow = new Matrix();
		// The needle rotates by the negated azimuth about its own centre, then moves so its centre
		// meets the background's centre. For a 100-wide background and a 60-wide needle, x = 50 +
		// drawX - 30, using integer halves.
		Arrow.postRotate(-mAzimuth, mCompassNeedle.getWidth() / 2, mCompassNeedle.getHeight() / 2);
	      
		Arrow.postTranslate(mIconBG.getWidth()/2+drawX - (mCompassNeedle.getWidth() / 2), mIconBG.getHeight()/2+ drawTop -(mCompassNeedle.getHeight() / 2));
		canvas.drawBitmap(mCompassNeedle, Arrow, paint);
	}
	
	private void drawBatState(Canvas canvas,float drawY)
	{	
		canvas.drawBitmap(mIconBG, mDrawLeft, drawY, mPaint);
		
		// Below 33 is low (negative levels included), 33 to 65 is mid and 66 or more is high.
		if(mBatLevel<33){
			canvas.drawBitmap(mBatStateLow, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
		}else{
			if(mBatLevel>=33&&mBatLevel<66){
				canvas.drawBitmap(mBatStateMid, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
			}else{
				canvas.drawBitmap(mBatStateHigh, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
			}
		}
	}
	
	private void drawGPSState(Canvas canvas,float drawY)
	{
		canvas.drawBitmap(mIconBG, mDrawLeft, drawY, mPaint);
		
		// A count of 0 or less shows the off icon. A count of 1 or 2 each has its own icon, and 3
		// or more shares the last one.
		if(mGpsSatCount<=0)
		{
			canvas.drawBitmap(mGPSImgOff, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
		}else if(mGpsSatCount>0&&mGpsSatCount<2){			
			canvas.drawBitmap(mGPSImgOn_1, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
		}else if(mGpsSatCount>1&&mGpsSatCount<3)
		{
			canvas.drawBitmap(mGPSImgOn_2, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);			
		}else if(mGpsSatCount>2)
		{
			canvas.drawBitmap(mGPSImgOn_3, mInterGap+mDrawLeft, mInterGap+drawY, mPaint);
		}
	}
	 /**
	  * When a distinct rotated copy is made, the input bitmap is recycled, so the caller must use
	  * only the returned bitmap. If degrees is 0, the bitmap is null or memory runs out, the input
	  * comes back unrotated.
	  */
	 public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
 	    if (degrees != 0 && bitmap != null) {
 	        Matrix m = new Matrix();
	
 	        m.postRotate(degrees);
 	        try {
 	            Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
 	                    bitmap.getWidth(), bitmap.getHeight(), m, true);
 	            if (bitmap != converted) {
 	                bitmap.recycle();
 	                bitmap = converted;
 	            }
 	        } catch (OutOfMemoryError ex) {
 	            // Do nothing, bitmap will be the original
 	        }
 	    }
 	    return bitmap;
 	}	
	/**
	 * The angle is in degrees, as Matrix.postRotate expects. The setters do not invalidate the
	 * view, so new values show on the next redraw.
	 */
	public void setAzimuth(float angle) {
		mAzimuth = angle;
	}

	public boolean isIsNightMode() {
		return mIsNightMode;
	}

	public void setIsNightMode(boolean mIsNightMode) {
		this.mIsNightMode = mIsNightMode;
	}

	/**
	 * Returns the stored int speed widened to float.
	 */
	public float getSpeed() {
		return mSpeed;
	}

	public void setSpeed(int mSpeed) {
		this.mSpeed = mSpeed;
	}

	public int getBatLevel() {
		return mBatLevel;
	}

	public void setBatLevel(int mBatLevel) {
		this.mBatLevel = mBatLevel;
	}

	public boolean isGpsOn() {
		return mGpsState;
	}

	public void setGpsState(boolean gpson) {
		this.mGpsState = gpson;
	}

	/**
	 * onDraw resets all five of these flags from the preference mask before drawing, so a value
	 * set here lasts only until the next frame.
	 */
	public void setDrawSpeed(boolean bDraw){
		bDrawSpeed = bDraw;
	}
	public void setDrawNight(boolean bDraw){
		bDrawNight = bDraw;
	}
	public void setDrawCompass(boolean bDraw){
		bDrawCompass = bDraw;
	}
	public void setDrawBatState(boolean bDraw){
		bDrawBat = bDraw;
	}
	public void setDrawGpsState(boolean bDraw){
		bDrawGps = bDraw;
	}
	
	/**
	 * Picks which GPS icon drawGPSState shows, by the thresholds used there.
	 */
	public void setGpsSatelliteCount(int satCount){
		mGpsSatCount = satCount;
	}
}
