/*
 * Shows the camera preview on a surface, hands each frame to a native lane-departure and motion
 * library, and paints the results as an overlay on a separate UIView canvas. Surface events drive
 * the camera: surfaceCreated opens it and allocates a frame buffer, and surfaceChanged sets a
 * 640x480 preview, queues that one buffer and starts the preview only for a 4:3 surface.
 * surfaceDestroyed stops and releases the camera. Each onPreviewFrame call runs process, reads
 * lane or motion status according to the enable flags, draws, and then re-queues the buffer so the
 * next frame can arrive. The constructors run the native init before any frame is processed.
 */
package com.zaldanor.LDWS;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {				
	static {
		// Runs once when the class loads; every native method below depends on it, and a missing
		// library fails here rather than at first use.
		System.loadLibrary("LDWS");
	}

	protected Context mContext;
	
	/**
	 * Preview size requested from the camera; the frame buffer length and the process call both
	 * use it.
	 */
	public static final int CAP_WIDTH = 640;
	public static final int CAP_HEIGHT = 480;
	
	public static final int BUFFER_DEPTH = 16;
	protected int mWidth;
	protected int mHeight;

	/**
	 * Set by startPreview and cleared in surfaceDestroyed; onPreviewFrame drops frames while it is
	 * false.
	 */
	private boolean mIsPreviewing = false;

	protected SurfaceHolder mHolder=null;
	protected Camera mCamera=null;
	
	private UIView mUIView = null;

	/**
	 * The single buffer the camera fills; because only one is queued, a new frame arrives only
	 * after onPreviewFrame hands this one back.
	 */
	private byte[] callbackBuffer=null;
	private byte[] mScaledImg = new byte[320*240];
	private int[] mBits = new int[320*240];	
	private LDWSStatus mLDWS_Status = new LDWSStatus();
	private MODStatus  mMOD_Status = new MODStatus();
	
	private Paint mPaintYellowLane = null;
	private Paint mPaintWhiteLane = null;
	private Paint mPaintMajorLane = null;
	private Paint mPaintSurface = null;

	private Bitmap mLeftBitmap;
	private Bitmap mRightBitmap;
	private Bitmap mCarBitmap;
	
	private boolean mLdwsEnable = false;	
	private LdwsEventHandler mLdwsEventHandler = null;
	
	private boolean mMotionEnable = false;
	/**
	 * Gradient end colors for the lane overlay: reset every frame from night mode, and replaced by
	 * red ones while a violation is drawn.
	 */
	private int mDrawTopColor = 0xFF18BBFF;
	private int mDrawBotColor = 0xFF1753ED;
	/**
	 * Number of fresh motion warnings shown; new ones start only while it is below 2, until
	 * setEnableMotion(true) or setDrawMotionCount resets it.
	 */
	private int mDrawMotionCount = 0;


	static final int LDWS_OP_ALL = 0;
	static final int LDWS_OP_LD = 1;
	static final int LDWS_OP_MOD = 2;
	static final int LDWS_OP_MOD_INIT = 4;

	/**
	 * Motion icons are drawn only while this is below 5; the default 0 lets them draw until
	 * setGpsSpeed reports otherwise.
	 */
	private int mGpsSpeed = 0;   
	
	// Time of the last motion warning; warnings are shown for 3 seconds
	private long mCurrentTime;
	/**
	 * Remember which side icons were last drawn so they can be repainted on later frames within
	 * the 3-second hold.
	 */
	private boolean bDrawMotionLeft = false;
	private boolean bDrawMotionRight = false;
	
	public CameraPreview(Context context) {		
		super(context);
		initCameraPreview( context );
	}
	
    public CameraPreview(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initCameraPreview( context );
    }
	
	
    boolean initCameraPreview( Context context )
    {
    	mContext = context;

		Log.d("Camera", "initCameraPreview");
		mHolder=getHolder();
		// Registers this view for surface events, which is what opens, configures and releases the
		// camera.
		mHolder.addCallback(this);
		mHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );	
		
					
		// Example: a stored width of 1700 reaches init as 1800, while a stored height of 1230
		// passes through as 1230.
		int iCarWidth = BSUtil.getIntPreferences(context, BSConfig.PREF_CAR_INFO_WIDTH, (int)BSConfig.LDWS_CAR_WIDTH);
		int iCarHeight = BSUtil.getIntPreferences(context, BSConfig.PREF_CAR_INFO_HEIGHT, (int)BSConfig.LDWS_CAR_HEIGHT);
		// When a preference is unset, the default comes from BSConfig. 100 is added to the stored
		// width before it is passed in. Width goes first, as init declares and initLdws passes it.
		init(320, 240, 162.698f, 124.62f, 263.165f, 262.768f, iCarWidth + 100, iCarHeight);
				
		// Paints are built only while still null; mPaintMajorLane gets no color here because
		// onPreviewFrame sets it on every frame.
		if( mPaintYellowLane == null )
		{
	        mPaintYellowLane = new Paint();
	        mPaintYellowLane.setAntiAlias(true);
	        mPaintYellowLane.setDither( true );
	        mPaintYellowLane.setColor(0xFFF0F000);
	        mPaintYellowLane.setStyle(Paint.Style.STROKE);
	        mPaintYellowLane.setStrokeJoin(Paint.Join.ROUND);
	        mPaintYellowLane.setStrokeCap(Paint.Cap.ROUND);
	        mPaintYellowLane.setStrokeWidth(5);	
		}
		
		if( mPaintWhiteLane == null )
		{
	        mPaintWhiteLane = new Paint();
	        mPaintWhiteLane.setAntiAlias(true);
	        mPaintWhiteLane.setDither( true );
	        mPaintWhiteLane.setColor(0xFFFFFFFF);
	        mPaintWhiteLane.setStyle(Paint.Style.STROKE);
	        mPaintWhiteLane.setStrokeJoin(Paint.Join.ROUND);
	        mPaintWhiteLane.setStrokeCap(Paint.Cap.ROUND);
	        mPaintWhiteLane.setStrokeWidth(5);	
		}	
		
		if( mPaintMajorLane == null )
		{
			mPaintMajorLane = new Paint();
			mPaintMajorLane.setAntiAlias(true);
			mPaintMajorLane.setDither( true );
			mPaintMajorLane.setStyle(Paint.Style.STROKE);
			mPaintMajorLane.setStrokeJoin(Paint.Join.ROUND);
			mPaintMajorLane.setStrokeCap(Paint.Cap.ROUND);
			mPaintMajorLane.setStrokeWidth(20);	
		}
		
		if( mPaintSurface == null ) {
			mPaintSurface = new Paint();
		}
		
		// Decoded once: the car icon and the two side markers that onPreviewFrame places on either
		// side of it.
		mLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bsl_ldws_ico_nor);		
		mRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bsl_ldws_ico_tch);	
		mCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bsl_ldws_ico_car);			
		   
    	return true;
    }
	
	public void setUIView( UIView v )
	{
		mUIView = v;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.i("LDWS","surface create");
		
		try	{
	    	// Opens the camera only if none is held; setPreviewDisplay then binds it to this
	    	// surface.
	    	if( mCamera == null )
	    		mCamera = Camera.open();	    	
	        mCamera.setPreviewDisplay( holder );	         	
	    }
	    catch (IOException exception) {
	        Log.e("LDWS", "setPreviewDisplay failed", exception);
	        // On a display failure the camera is released and nulled, so surfaceChanged later
	        // returns early and no preview starts.
	        mCamera.release();
	        mCamera = null;
	    }
		catch (Exception e) {
			// Any other failure shows a toast and then ends the whole process with System.exit(0).
			mCamera=null;
			e.printStackTrace();
			Toast t = Toast.makeText(mContext, "카메라 오류 입니다 시스템을 재시작 해주세요", Toast.LENGTH_LONG);
			t.show();
			
	        System.exit(0);
		}
	    		
		// one 640x480 YUV420 preview frame
		callbackBuffer = new byte[CAP_WIDTH*CAP_HEIGHT*3/2];
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// surface will be destroyed when we return, so stop the preview.
		Log.i("LDWS","surfaceDestroyed");
		
			
		// Cleared first so that a frame arriving during teardown returns early.
		mIsPreviewing = false;
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		Log.i("LDWS","surfaceChanged");
		
		// Now that the size is known, set up the camera parameters and
		// begin the preview. Without a camera (surfaceCreated released it) there is none.
		if( mCamera == null )
			return;

		// SUBSCRIBE TO FULL FRAME CALLBACK:
   		Camera.Parameters parameters = mCamera.getParameters();
   		// Forces 640x480 whatever the surface size; the buffer length and the process call assume
   		// this frame size.
   		parameters.setPreviewSize(CAP_WIDTH, CAP_HEIGHT);			
   		mCamera.setParameters(parameters);

   		// An existing buffer is swapped for a new one of the same 460800 bytes (640*480*3/2)
   		// before it is queued.
   		if( callbackBuffer != null )
   			callbackBuffer = new byte[CAP_WIDTH*CAP_HEIGHT*3/2];
   		
   		// Queues the one buffer and switches to the buffered callback, so every frame lands in
   		// this array.
   		mCamera.addCallbackBuffer( callbackBuffer );
   		mCamera.setPreviewCallbackWithBuffer( this );		
   		
   		mWidth = w;
		mHeight = h;
	   	
	     // Starts only when w:h is exactly 4:3, matching 640x480: 800x600 gives 600*640 = 800*480
	     // = 384000 and starts, while 1280x720 gives 460800 against 614400 and does not.
	     if( (mHeight*CAP_WIDTH) == (mWidth*CAP_HEIGHT) ) {
		   	startPreview();
	     }	    
   		
	}

	// Called for each frame previewed
	@Override
	public void onPreviewFrame(byte[] yuvs, Camera camera) 
	{
		// Frames arriving before startPreview or after surfaceDestroyed are dropped here.
		if (!mIsPreviewing) 
			return;
		
		//메인 테마색에 따라 LDWS 색 변경
		if(BSUtil.isNightMode()){
			mDrawTopColor = 0xFFFEF60E; 
			mDrawBotColor = 0xFF393102; 
		}else{
			mDrawTopColor = 0xFF036EFF; 
			mDrawBotColor = 0xFF011C60; 
		}
		
		// The lane paint takes this frame's top color; the overlay itself is filled with
		// mPaintSurface further down.
		mPaintMajorLane.setColor(mDrawTopColor);
		
		// When both features are off or process reports failure, the overlay is wiped so stale
		// lanes or icons do not linger; option 0x03 is passed whichever feature is on.
		if( (!mMotionEnable && !mLdwsEnable) || !process(yuvs, CAP_WIDTH, CAP_HEIGHT, 0x03) ) {
			mUIView.clear();	
			mUIView.invalidate();
		}	
		else
		{	
			if( mUIView != null && mUIView.mCanvas != null ) {
				mUIView.clear();	
			}	
			
			if( mMotionEnable )
			{
				// Fills mMOD_Status in place with this frame's left, middle and right motion
				// counts.
				getMODStatus( mMOD_Status );
				
				if( mUIView != null && mUIView.mCanvas != null && mGpsSpeed < 5 ) {				
					long currentTime = System.currentTimeMillis();	
					// A fresh warning needs left or right motion and fewer than 2 warnings shown
					// so far; middle motion alone does not trigger one.
					if(mMOD_Status.iLeftMotionCnt + mMOD_Status.iRightMotionCnt > 0 && mDrawMotionCount < 2)
					{
						// More than 3 seconds since the last warning starts a new one; inside that
						// window the remembered icons are only redrawn.
						if( (currentTime - mCurrentTime) > 3000 ) {
							
							mCurrentTime = currentTime;
							if( mLdwsEventHandler != null ) {
								// The reported count includes middle motion: left 2, middle 1,
								// right 0 reports 3 but draws only the left icon.
								mLdwsEventHandler.onModEvent( mMOD_Status.iLeftMotionCnt + mMOD_Status.iMidMotionCnt + mMOD_Status.iRightMotionCnt );
							}	
							
							// The car is centered horizontally with its top edge half its height
							// below the canvas middle, and the icons are vertically centered
							// against the car's sides. With an 800-wide canvas, a 100-wide car and
							// a 60-wide icon: x_min 350, x_bit1 290, x_bit2 450.
							int x_min = (mUIView.mCanvas.getWidth() - mCarBitmap.getWidth()) / 2;
							int y_min = (mUIView.mCanvas.getHeight() / 2) + (mCarBitmap.getHeight() / 2);
							int y_bit = (mUIView.mCanvas.getHeight() / 2) - mLeftBitmap.getHeight() / 2;
							
							int x_bit1 = (mUIView.mCanvas.getWidth()/2) - mLeftBitmap.getWidth() - mCarBitmap.getWidth()/2;
							int x_bit2 = (mUIView.mCanvas.getWidth()/2) + mCarBitmap.getWidth()/2;	
							
							mUIView.mCanvas.drawBitmap(mCarBitmap, x_min, y_min , null);	
								
							if(mMOD_Status.iLeftMotionCnt > 0){
								mUIView.mCanvas.drawBitmap(mLeftBitmap, x_bit1, y_bit , null);
								bDrawMotionLeft = true;
							}
							if(mMOD_Status.iRightMotionCnt > 0 ){
								mUIView.mCanvas.drawBitmap(mRightBitmap, x_bit2, y_bit , null);	
								bDrawMotionRight = true;
							}	
							
							// Counts only frames that start a new warning, which caps fresh
							// warnings at 2.
							mDrawMotionCount++;
						}else {
							
							int x_min = (mUIView.mCanvas.getWidth() - mCarBitmap.getWidth()) / 2;
							int y_min = (mUIView.mCanvas.getHeight() / 2) + (mCarBitmap.getHeight() / 2);
							int y_bit = (mUIView.mCanvas.getHeight() / 2) - mLeftBitmap.getHeight() / 2;
							
							int x_bit1 = (mUIView.mCanvas.getWidth()/2) - mLeftBitmap.getWidth() - mCarBitmap.getWidth()/2;
							int x_bit2 = (mUIView.mCanvas.getWidth()/2) + mCarBitmap.getWidth()/2;	
							
							if(bDrawMotionLeft || bDrawMotionRight)
								mUIView.mCanvas.drawBitmap(mCarBitmap, x_min, y_min , null);	
								
							if(bDrawMotionLeft)
								mUIView.mCanvas.drawBitmap(mLeftBitmap, x_bit1, y_bit , null);
							if(bDrawMotionRight)
								mUIView.mCanvas.drawBitmap(mRightBitmap, x_bit2, y_bit , null);	
						}
					}else if( (currentTime - mCurrentTime) > 3000 ) {
						mCurrentTime = currentTime;
						bDrawMotionLeft = false;
						bDrawMotionRight = false;
					}else {
						
						int x_min = (mUIView.mCanvas.getWidth() - mCarBitmap.getWidth()) / 2;
						int y_min = (mUIView.mCanvas.getHeight() / 2) + (mCarBitmap.getHeight() / 2);
						int y_bit = (mUIView.mCanvas.getHeight() / 2) - mLeftBitmap.getHeight() / 2;
						
						int x_bit1 = (mUIView.mCanvas.getWidth()/2) - mLeftBitmap.getWidth() - mCarBitmap.getWidth()/2;
						int x_bit2 = (mUIView.mCanvas.getWidth()/2) + mCarBitmap.getWidth()/2;	
						
						if(bDrawMotionLeft || bDrawMotionRight)
							mUIView.mCanvas.drawBitmap(mCarBitmap, x_min, y_min , null);	
							
						if(bDrawMotionLeft)
							mUIView.mCanvas.drawBitmap(mLeftBitmap, x_bit1, y_bit , null);
						if(bDrawMotionRight)
							mUIView.mCanvas.drawBitmap(mRightBitmap, x_bit2, y_bit , null);	
					}
				}					
			}
				 
			if( mLdwsEnable )
			{
				getLDWSStatus( mLDWS_Status );
				  
				if( mLdwsEventHandler != null && mLDWS_Status.isViolation ) {
					int tval = 0;					
					// Only bit 0x400 of the category fires the event; a violation without it is
					// still drawn red but notifies nothing.
					tval = mLDWS_Status.iViolationCategory & 0x000400;	
					if( tval > 0 ) {	
						mLdwsEventHandler.onLdwsEvent();
						}
				}
				
				if( mUIView != null && mUIView.mCanvas != null  )
				{
					// Native points use 320-wide coordinates, and both axes take the width ratio,
					// which holds because the preview starts only for 4:3 views. An 800x600 view
					// gives 2.5, so (100, 80) becomes (250, 200).
					float fScale = (float)mWidth/320;					
					
					float far_left_x = mLDWS_Status.farLeft.x * fScale;
					float far_left_y = mLDWS_Status.farLeft.y * fScale;
					float far_right_x = mLDWS_Status.farRight.x * fScale;
					float far_right_y = mLDWS_Status.farRight.y * fScale;
					
					float near_left_x = mLDWS_Status.nearLeft.x * fScale;
					float near_left_y = mLDWS_Status.nearLeft.y * fScale;
					float near_right_x = mLDWS_Status.nearRight.x * fScale;
					float near_right_y = mLDWS_Status.nearRight.y * fScale;
					
					
					
					//far left, far right 교차점 구한 부분 
					double intersect_p[] = getIntersectPoint(far_left_x, far_left_y, near_left_x, near_left_y, far_right_x, far_right_y, near_right_x, near_right_y);
					
					// If the left and right lane segments cross, both far points collapse onto the
					// crossing, turning the area into a triangle.
					if( intersect_p != null && intersect_p.length == 2 )
					{
						far_left_x = (float) intersect_p[0]; far_right_x = (float) intersect_p[0];
						far_left_y = (float) intersect_p[1]; far_right_y = (float) intersect_p[1];
					}	
									
					
			    	// Far points that sit higher on screen than 50 px below the canvas middle are
			    	// slid down each lane line to that row; a 600-high canvas gives min_y 350.
			    	float min_y = (mUIView.mCanvas.getHeight()/2 + 50);	
			    	if( far_left_y < min_y)
			    	{
			    		
			    		// Each lane is written as the line y = a*x + b and solved for x at y =
			    		// min_y.
			    		float la = (far_left_y-near_left_y)/(far_left_x-near_left_x);
						float lb = far_left_y - (la*far_left_x);
								 
						float ra = (far_right_y-near_right_y)/(far_right_x-near_right_x);
						float rb = far_right_y - (ra*far_right_x);
						
						far_left_x = (min_y-lb)/la;
						far_left_y = min_y;
						 
						far_right_x = (min_y-rb)/ra;
						far_right_y = min_y;
						
			    	}	
			    						
					// Extends each lane to the bottom edge y = mHeight: lx is where the left line
					// reaches it, and rx is the same for the right line.
					float la = (near_left_y-far_left_y)/(near_left_x-far_left_x);
					float lx = (mHeight-far_left_y+(la*far_left_x))/la;
							 
					float ra = (near_right_y-far_right_y)/(near_right_x-far_right_x);
					float rx = (mHeight-far_right_y+(ra*far_right_x))/ra;
				
  
					
					// Outline runs far-left, bottom-left, bottom-right, far-right, and the fill
					// closes it back to the start.
					Path path = new Path();			
					path.moveTo(far_left_x, far_left_y);
					path.lineTo(lx, mHeight);
					path.lineTo(rx, mHeight);
					path.lineTo(far_right_x, far_right_y);
									
	
					// The gradient runs from the midpoint of the near points (bottom color) to the
					// midpoint of the far points (top color) and is clamped beyond them.
					float sx1 = (near_left_x+near_right_x)/2; 
					float sy1 = (near_left_y+near_right_y)/2;
					
					float sx2 = (far_left_x+far_right_x)/2; 
					float sy2 = (far_left_y+far_right_y)/2;
					
				
					if( mLDWS_Status.isViolation )	// 경고
					{
						
						// 경고화면 추가
						mDrawTopColor = 0xFFFF4301;
						mDrawBotColor = 0xFF6E0000;
						mPaintSurface.setShader(new LinearGradient(sx1,sy1, sx2, sy2,
			                    mDrawBotColor,mDrawTopColor, Shader.TileMode.CLAMP));
						
						// Alpha 200 of 255 keeps the camera image visible beneath the fill.
						mPaintSurface.setAlpha(200);
						mUIView.mCanvas.drawPath(path, mPaintSurface);
						
					}
					else	// 경고x
					{
						
						mPaintSurface.setShader(new LinearGradient(sx1,sy1, sx2, sy2,
			                    mDrawBotColor,mDrawTopColor, Shader.TileMode.CLAMP));
						
						mPaintSurface.setAlpha(200);
						mUIView.mCanvas.drawPath(path, mPaintSurface);
					}						
				}
			}	
			
			if( mUIView != null && mUIView.mCanvas != null  ) {
				mUIView.invalidate();	
			}			
		}
			
		// Hands the buffer back to the camera; with only one queued, no further frame arrives
		// without this call.
		mCamera.addCallbackBuffer( yuvs );
	}
		
	/**
	 * Finds where segment (sx1,sy1)-(sx2,sy2) crosses (ex1,ey1)-(ex2,ey2) by the parametric form,
	 * in which t and s are positions along each segment and valid only from 0 to 1. Example:
	 * (0,0)-(2,2) and (0,2)-(2,0) give under -8 and t = s = 0.5, so the result is (1,1).
	 */
	public double[] getIntersectPoint(double sx1, double sy1, double sx2, double sy2, double ex1, double ey1, double ex2, double ey2)
	{
		double under = (ey2 - ey1) * (sx2 - sx1) - (ex2 - ex1) * (sy2 - sy1);

	    double _t = (ex2 - ex1) * (sy1 - ey1) - (ey2 - ey1) * (sx1 - ex1);
	    double _s = (sx2 - sx1) * (sy1 - ey1) - (sy2 - sy1) * (sx1 - ex1);

	    // A zero denominator means the segments are parallel or collinear, which is reported as no
	    // crossing.
	    if (under == 0 ) return null;

	    double t = _t/under;
	    double s = _s/under;

	    if(t < 0.0 || t > 1.0 || s < 0.0 || s > 1.0 ) return null;   
	    // Also rejects the case where both segments meet exactly at their first endpoints.
	    if(_t == 0 && _s == 0) return null; 

	    return new double[]{sx1 + t * (sx2 - sx1), sy1 + t*(sy2 - sy1)};
	}

    /**
     * Needs a non-null camera; surfaceChanged calls it only after its null check. A running
     * preview is stopped first so that new parameters apply.
     */
    public void startPreview()
    {
		if ( mIsPreviewing && mCamera != null )
		{
			mCamera.stopPreview();
		}
		// start preview with new settings
		mCamera.startPreview();
		mIsPreviewing = true;
    }

	public void setEventHandler( LdwsEventHandler handler ) {
		mLdwsEventHandler = handler;
	}
	
	public void setEnableLdws( boolean enable ) {
		mLdwsEnable = enable;
	}
	

	/**
	 * Enabling resets the warning count and the remembered icons, so up to 2 fresh warnings can
	 * show again.
	 */
	public void setEnableMotion( boolean enable ) {
		mMotionEnable = enable;
		
		if( mMotionEnable == true ) {
			mDrawMotionCount = 0;
			bDrawMotionLeft = false;
			bDrawMotionRight = false;
		}
	}	
	
	/**
	 * A count of 0 allows two more fresh warnings and 2 or more blocks new ones; in either case
	 * the remembered icons are cleared.
	 */
	public void setDrawMotionCount( int count ) {
		mDrawMotionCount = count;
		bDrawMotionLeft = false;
		bDrawMotionRight = false;
	}	
	
    public void setGpsSpeed(int gpsSpeed) {
    	mGpsSpeed = gpsSpeed;
    }
    
	/**
	 * Types 1 to 5 pick the vehicle dimensions, and any other value keeps 1800 x 1250, the same as
	 * type 3; the calibration values differ from those in initCameraPreview.
	 */
	public void initLdws( int car_type ) {
		float fWidth = 1800;
		float fHeight = 1250;
		
		if(car_type == 1){
		
			fWidth = 1600;
			fHeight = 1210;
		}
		else if(car_type == 2){
			fWidth = 1700;
			fHeight = 1230;
	
		}
		else if(car_type == 3){
			fWidth = 1800;
			fHeight = 1250;
		}
		else if(car_type == 4){
			fWidth = 1850;
			fHeight = 1280;
		}
		else if(car_type == 5){
			fWidth = 1850;
			fHeight = 1500;
		
		}
		init(320, 240, 159.714f, 113.183f, 276.308f, 275.546f, fWidth, fHeight);
	}

	/**
	 * Sets up the native processor with the working image size, four calibration values and the
	 * vehicle dimensions; the constructors call it before any frame arrives.
	 */
	public native void init(int screenWidth, int screenHeight,
			float fx, float fy, float cx, float cy,
			float vehicleWidth, float vehicleHeight);
	
	public native void release();
	public native boolean setVehicleParam(int eType, int _iVal);

	public native String test();
		
	public native LDWSLane[] getLaneList();
	public native Point Screen2Wolrd(Point ptImgPoint);
	public native Point World2Screen(Point ptWorld);
		
	/**
	 * Takes one YUV frame; a false return makes onPreviewFrame clear the overlay and skip the
	 * status reads.
	 */
	public native boolean process(byte[] yuvData, int width, int height, int option);
	/**
	 * Both status calls fill the given object in place, and onPreviewFrame ignores their boolean
	 * results.
	 */
	public native boolean getLDWSStatus(LDWSStatus ldws_status);
	public native boolean getMODStatus(MODStatus mod_status);
	public native void HalfScaler( byte[] src, byte[] dst, int width, int height );
}
