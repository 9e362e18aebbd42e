/*
 * Extends a camera preview view with video recording to files under the BSLite root and with
 * still-picture capture. chkRecDir must run before startRec, since it sets the save folder.
 * startRec unlocks the camera, configures a MediaRecorder and records to a .3gp file named from
 * ExternValue.fileNameimg. stopRec stops it, relocks the camera, and then either stores a database
 * row and shows a summary toast or deletes the file. A failed start or stop goes through
 * releaseRecorder, and mAutoFocus triggers a picture that jpgPictureCallback saves as a
 * timestamped JPEG.
 */
package com.fenvalix.bsdrive.common.bslite.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.db.BSDriveDBHelper;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.zaldanor.LDWS.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Preview extends CameraPreview {

  private static final String TAG = "PREVIEW";

  private Context mCtx;
  
  public static final int STATE_END = 0;
  public static final int STATE_REC = 1;
  
  MediaRecorder mRecorder;
  String SAVE_PATH,SAVE_PATH_EVENT,SAVE_PATH_REC;
  String depth_folder = "";
  String filenamex = "";
  public String filePath;
  public File videoFile = null;

  /**
   * True in every constructor, so a clip is deleted only after setSaveAlways(false) and with
   * ExternValue.type not equal to 1.
   */
  private boolean mSaveAlways;
  private boolean recVoice;
  
  public Preview(Context context) {
    super(context);
    mCtx = context;
    mSaveAlways = true;
  }

  public Preview(Context context, AttributeSet attrs) {
    super(context,attrs);
    mCtx = context;
    mSaveAlways = true;
  }
  
  /**
   * Maximum clip length in milliseconds. It stays 0, which MediaRecorder treats as no limit,
   * unless the third constructor or setRecordingTime sets it.
   */
  int RECORDING_TIME=0;
  private int mRecPreviewRun;
  public Preview(Context context, VideoView vView,int recording_timez,boolean rec_voicez){

    super(context);

	mCtx = context;
    // Converts minutes to milliseconds: 3 minutes gives 180,000.
    RECORDING_TIME = recording_timez*60000;
    recVoice = rec_voicez;
    mSaveAlways = true;
  }
  
 
  /**
   * Stops the preview before releasing the camera, and nulls the field so later calls do nothing.
   */
  public void releaseCamera() {
    if (mCamera != null) {
      mCamera.stopPreview();
      mCamera.release(); 
      mCamera = null; 
    }
  }

  /**
   * Releases a recorder that failed to start or stop, if it is still held, and relocks the camera.
   */
  private void releaseRecorder() {
    if (mRecorder == null) return;
    mRecorder.reset();
    mRecorder.release();
    mRecorder = null;
    // Relocking gives the camera back to this process after startRec unlocked it for the recorder.
    if (mCamera != null) mCamera.lock();
    mRecPreviewRun = STATE_END;
  }

  public void chkRecDir(String folderz)
  {
    // Sets SAVE_PATH and depth_folder, which startRec reads, so this must run first; mkdirs also
    // creates any missing parent folders.
    SAVE_PATH = (BSUtil.getBSLiteRootPath() + folderz);
    depth_folder = folderz;
    File path = new File(SAVE_PATH);
    if (!path.isDirectory()) {
      path.mkdirs();
    }    
  }
  
  public void setRecordingTime(int recording_timez)
  {
    RECORDING_TIME = recording_timez*60000;
  }
  
  public void setRecVoice(boolean voicerec)
  {
    recVoice = voicerec;
  }
  
  public void startRec()
  {
    // Only the journal folder appends the start time, so each clip gets its own file, while other
    // folders reuse one path per fileNameimg. For example, fileNameimg "A" at 14:05:09 gives
    // A_140509.3gp.
    if (depth_folder.equals("journal"))
    {
      Date date2 = new Date(System.currentTimeMillis());
      SimpleDateFormat dateFormat2 = new SimpleDateFormat("HHmmss");
      filenamex = dateFormat2.format(date2);
      filePath = (SAVE_PATH +"/" + ExternValue.getInstance().fileNameimg+"_"+filenamex+ ".3gp");
    }
    else
    {
      filePath = (SAVE_PATH +"/" + ExternValue.getInstance().fileNameimg + ".3gp");

    }

    Date date2 = new Date(System.currentTimeMillis());
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // stopRec puts this start time in its summary toast.
    ExternValue.getInstance().startTime = dateFormat.format(date2);
    
    try {
      videoFile = new File(filePath);
      videoFile.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    try{
      mRecorder = new MediaRecorder();
      // The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
      // locks it again on failure.
      mCamera.unlock();
      mRecorder.setCamera(mCamera);

      // MediaRecorder needs the sources set before the output format, and the size, frame rate and
      // encoders set after it, so this order must hold.
      if(recVoice)
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);   // 녹음할 오디오 소스
      mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 녹화할 비디오 소스
      mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // 출력 포맷
	  mRecorder.setVideoSize(640,480);
      // The frame rate comes from the device's high-quality camcorder profile, while the size
      // stays fixed at 640x480.
      mRecorder.setVideoFrameRate(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).videoFrameRate);// 프레임수 조정
      mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP); // 인코딩 포맷

  	  // Audio settings are applied only when a mic source was set above, so the two choices match.
  	  if(recVoice)
		{   
		    mRecorder.setAudioEncodingBitRate(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).audioBitRate);
		    mRecorder.setAudioSamplingRate(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).audioSampleRate);
		    mRecorder.setAudioEncoder(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).audioCodec); //오디오 포멧
		}


      // With a positive limit, MediaRecorder stops recording by itself once the clip reaches this
      // length.
      mRecorder.setMaxDuration(RECORDING_TIME);
      mRecorder.setOutputFile(videoFile.getAbsolutePath());
      // The recorder draws its preview on the surface of mHolder, which this class inherits.
      mRecorder.setPreviewDisplay(mHolder.getSurface());

    }catch(Exception e){
      e.printStackTrace();
      releaseRecorder();
      return;
    }

    try {
       mRecorder.prepare();
       mRecorder.start();
       
       // Set only after start succeeds, so getPreviewRunState reports STATE_REC only while
       // recording actually runs.
       mRecPreviewRun = STATE_REC;
    } catch (RuntimeException e) {
        Log.e(TAG, "recorder start failed", e);
        releaseRecorder();
    } catch (IOException e) {
        Log.e(TAG, "recorder prepare failed", e);
        releaseRecorder();
    }   
  }
  
  public void stopRec() {
    try {
      // stop throws a RuntimeException if no valid data was recorded, for example right after
      // start. The catch blocks below then free the recorder.
      mRecorder.stop();
      mRecorder.reset();
      mRecorder.release();
      mRecorder = null;
      mCamera.lock();
  	
      mRecPreviewRun = STATE_END;
      
      // The clip is kept when saving is on or when ExternValue.type is 1; otherwise the file is
      // deleted and no row is stored.
      if (mSaveAlways || ExternValue.getInstance().type == 1){
	      String name = videoFile.getName();
	      int type = ExternValue.getInstance().type;
	      // Converts file length in bytes to megabytes: 10,485,760 bytes gives "10.00 MB".
	      int size = (int) videoFile.length();
	      float fsize = size/(1024f*1024f);
	      String strSize = String.format("%.2f MB", fsize);
	      // New rows are stored unlocked.
	      int isLock = 0;
	      BSDriveDBHelper.getInstance(mCtx).insertVideo(type, name, size, isLock);
	      
	      Date date2 = new Date(System.currentTimeMillis());
	      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      ExternValue.getInstance().endTime = dateFormat.format(date2);
	      
	      String pntSwitchTime = mCtx.getString(R.string.start_rec)+" "+
	            ExternValue.getInstance().startTime+"\n" + 
	            mCtx.getString(R.string.end_rec)+" "+
	            ExternValue.getInstance().endTime+"\n"+
	            mCtx.getString(R.string.file_path)+" "+SAVE_PATH+"\n"+
	            mCtx.getString(R.string.file_size)+" "+strSize;
	      Toast.makeText(mCtx, pntSwitchTime, Toast.LENGTH_LONG).show();
      } else {
    	    videoFile.delete();
      }
      
    } catch (IllegalStateException e) {
        releaseRecorder();
    } catch (RuntimeException e) {
    	e.printStackTrace();
    	releaseRecorder();
    }
    // Runs after both success and failure, so each stop clears type back to 0 for the next clip.
    ExternValue.getInstance().type = 0;
  }
  
  /**
   * Unlike stopRec(), this always stores the row whatever mSaveAlways and type are, and never
   * resets type. bShow only controls endTime and the toast.
   */
  public void stopRec(boolean bShow){
    try {
        mRecorder.stop();
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        mCamera.lock();
        mRecPreviewRun = STATE_END;
        String name = videoFile.getName();
        int type = ExternValue.getInstance().type;
        int size = (int) videoFile.length();
        float fsize = size/(1024f*1024f);
        String strSize = String.format("%.2f MB", fsize);
        int isLock = 0;
        BSDriveDBHelper.getInstance(mCtx).insertVideo(type, name, size, isLock);
        
        // With bShow false, endTime keeps its previous value.
        if ( bShow ){
          Date date2 = new Date(System.currentTimeMillis());
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          ExternValue.getInstance().endTime = dateFormat.format(date2);
          
          String pntSwitchTime = mCtx.getString(R.string.start_rec)+" "+
                ExternValue.getInstance().startTime+"\n" + 
                mCtx.getString(R.string.end_rec)+" "+
                ExternValue.getInstance().endTime+"\n"+
                mCtx.getString(R.string.file_path)+" "+SAVE_PATH+"\n"+
                mCtx.getString(R.string.file_size)+" "+strSize;
          Toast.makeText(mCtx, pntSwitchTime, Toast.LENGTH_LONG).show();
        }
        
    } catch (IllegalStateException e) {
        releaseRecorder();
    } catch (RuntimeException e) {
        e.printStackTrace();
        releaseRecorder();
    }
  }
  /**
   * Starts at 0, which equals STATE_END, before any recording.
   */
  public int getPreviewRunState(){
    return mRecPreviewRun;
  }
  
  public void setSaveAlways(boolean bmode){
    mSaveAlways = bmode;
  }
  
  /**
   * Takes a picture only when focus succeeds and a camera is passed. takePicture is called on the
   * mCamera field, not on the callback's argument.
   */
  Camera.AutoFocusCallback mAutoFocus = new Camera.AutoFocusCallback() {
      public void onAutoFocus(boolean bool,Camera camera) {
          if (bool){
            if (null == camera) {
                return;
            }
            
            
            mCamera.takePicture(
              shutterCallback, 
              rawPictureCallback,
              jpgPictureCallback);
          }
      }
  };
  
  Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
      public void onShutter() {
      }
  };

  /**
   * Raw data is not used; only the JPEG callback saves anything.
   */
  Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
      public void onPictureTaken(byte[] data, Camera camera) {
    
      }
  };

  Camera.PictureCallback jpgPictureCallback = new Camera.PictureCallback() {
      public void onPictureTaken(byte[] data, Camera camera) {
        if (null != data) {
          String savepath = BSUtil.getBSLitePicturePath();
          File path = new File(savepath);
            if (!path.isDirectory()) {
              path.mkdirs();
            } 
        // The name is CHA followed by yyyyMMddHHmmss, so two pictures taken in the same second
        // share a name and the second overwrites the first.
        String fname = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                    
        String save_path = savepath +"/"+"CHA"+ fname+".jpg";
                    
                    
        File file = new File(save_path);
                    
          // try-with-resources closes the stream even when the write fails.
          try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(data);
                        fos.flush();
                        fos.close();
                        
                        Toast.makeText(mCtx.getApplicationContext(), "사진을 성공적으로 저장 하였습니다", Toast.LENGTH_SHORT).show();
                        
                        // The preview stops after takePicture, so it is restarted here, and below
                        // when the file cannot be created or written.
                        mCamera.startPreview();
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "picture not saved", e);
                        mCamera.startPreview();
                    } catch (IOException e) {
                        Log.e(TAG, "picture not saved", e);
                        mCamera.startPreview();
                    } catch (Exception e) {
                    }
                }
        
            }
        };
}
