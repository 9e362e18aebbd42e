/*
 * Drives a dash-cam screen: it joins the device's Wi-Fi access point, checks its serial number,
 * shows live JPEG frames from the front or rear camera, lists and downloads recordings over FTP,
 * manages the downloaded copies and uploads a settings file. Startup is a chain of callbacks:
 * onCreate requests the saved access points, ApListBr joins the one whose SSID carries the stored
 * serial, WiFiStateBroadcastReceiver sends the serial once connected, and BbSerialBr starts the
 * front stream and cancels the timeout. The left RadioGroup swaps three panels, and
 * mFileListStorageType (0 device, 1 local) picks which AsyncTask a list button runs. FTP jobs
 * share the single mFtp client, and mItems holds the list the adapter shows.
 */
package com.fenvalix.bsdrive.common.bsbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.bsbox.adapter.BSBoxFileListAdapter;
import com.fenvalix.bsdrive.common.data.BS200FileData;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiCheckDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;
import com.fenvalix.bsdrive.common.util.dialog.SoundSetDialog;
import com.belronia.S_OBD.Util.S_OBD_ConnectUtil;
import com.belronia.S_OBD.Util.S_OBD_Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * UI callbacks, receivers and the two Handlers run on the main thread, while the AsyncTask bodies
 * run in the background. Background code reaches the dialogs only through runOnUiThread wrappers
 * such as showProgress, showDownProgress and changemessage.
 */
public class BS200Activity extends Activity {

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the three returning dialogs
	 * apart by these values alone, so each must stay distinct.
	 */
	private int REQ_SOUND_VOLUME = 4097;
	private int REQ_STREAM_TIMEOUT = 4098;
	private int REQ_SET_WIFI_CONFIG = 4099;
	
	/**
	 * Milliseconds (30 s) the screen waits for a successful serial check before showing a toast
	 * and finishing. Every path that finishes early, and onDestroy, removes mRaTimeOut, so it
	 * cannot fire on a closed screen.
	 */
	private int TIMEOUT_DELAY_TIME = 30000;
	
	private int HANDLER_MSG_POPUP = 0x1001;
	
	private RadioGroup mLeftMenu;
	
	/**
	 * Target for decoded stream frames. It points at the small view, or at the full-screen view
	 * while mIsFullMode is true, and every switch updates both fields together.
	 */
	private ImageView mImgStreamView;
	private ImageView mImgSmallStreamView;
	private ImageView mImgFullStreamView;
	
	private Button mBtnTopDownload;
	private Button mBtnTopSelectAll;
	private Button mBtnTopSave;
	
	private Button mBtnTimeSync;
	
	private boolean mIsFullMode;
	private RelativeLayout mRelMovieDisplay;
	private RelativeLayout mRelMovieList;
	private RelativeLayout mRelBS200Config;
	
	private RadioGroup mRadioMovieListState;
	private RadioButton mRadioFrontView;
	private RadioButton mRadioBackView;
	
	private Button mBtnMovieListAlways;
	private Button mBtnMovieListEvent;
	private Button mBtnMovieListPark;
	private Button mBtnMovieCustom;
	
	private ListView mFileList;
	
	/**
	 * Direction of the file list on screen, one of the BSConfig BBOX_FILE_DIRECTION values. The
	 * tab handlers compare against it so that pressing the selected tab does nothing.
	 */
	private int mFileListDirection;
	/**
	 * 0 means the list comes from the device over FTP, 1 means it comes from downloaded files on
	 * this phone. The list, top-button and item-click handlers all branch on this value.
	 */
	private int mFileListStorageType;
	
	private RadioGroup mRadioConfigState;
	private LinearLayout mLinConfigStateTab1;
	private LinearLayout mLinConfigStateTab2;
	private LinearLayout mLinConfigStateTab3;
	private LinearLayout mLinConfigStateTab4;
	
	private RadioGroup mRadioBS200VoiceState;
	private RadioGroup mRadioBS200VoiceRecordState;
	private RadioGroup mRadioBS200ParkingRecordState;
	private RelativeLayout mRelBS200Volume;
	
	private TextView mTxtConfigSerial;
	
	private Button mBtnFirmUpdate;
	
	/**
	 * Shared spinner for connecting, listing and saving. Both showProgress overloads reuse this
	 * one instance, so its cancelable flag stays whatever was set last.
	 */
	protected ProgressDialog mProgress = null;
	/**
	 * Horizontal percentage dialog for downloads and deletes. Its Cancel button only raises
	 * mFileDownCanceled, which filedownload polls.
	 */
	private ProgressDialog mDownProgress;
	
	/**
	 * Single FTP client for every task. connectFTP creates it when null and closeFTP disconnects
	 * it and sets it back to null, so each job starts from a fresh instance.
	 */
	private FTPClient mFtp = null;
	
	/**
	 * Rows behind the list adapter, replaced as a whole by initFileList. It stays null until the
	 * first list task finishes, so the select-all and download handlers depend on a list having
	 * been loaded.
	 */
	private ArrayList<BS200FileData> mItems;
	private BSBoxFileListAdapter mListAdapter;
	
	/**
	 * True when the next Select All press selects every row, false when it clears them. The button
	 * label is switched in step with this flag.
	 */
	private boolean mBSelectMode = true;
	
	private WifiManager mWifi;
	
	private String mSerialNumber;
	
	/**
	 * Counts STATE_WIFI_DISCONNECT broadcasts. Only a successful serial check in BbSerialBr resets
	 * it to 0.
	 */
	private int mConnFailCount = 0;
	
	/**
	 * Frames are copied here before decoding, so a frame longer than 204800 bytes (200*1024) does
	 * not fit the copy in showJpegStream.
	 */
	private byte[] mStreamBuffer = new byte[200*1024];
	private boolean mFileDownCanceled;
	
	/**
	 * inSampleSize is set to 4 in onCreate, so each frame decodes at a quarter of its width and
	 * height, e.g. 640x480 becomes 160x120.
	 */
	private BitmapFactory.Options mDecOptions = new BitmapFactory.Options();
	
	private boolean mBStreamMode = false;
	/**
	 * 0 for the front camera and 1 for the rear, matching the "0" and "1" arguments passed to
	 * reqJpegOnOff.
	 */
	private int mStreamDirection = 0;
	
	private Handler mHdTimeOut = new Handler();	
	/**
	 * Armed by runStart on mHdTimeOut and run on the main thread. The same Handler also carries
	 * the delayed wifiClose posted by onDestroy.
	 */
	Runnable mRaTimeOut = new Runnable() {
		
		@Override
		public void run() {
			Toast.makeText(BS200Activity.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	/**
	 * Receives connection and frame messages from S_OBD_ConnectUtil, which gets this Handler in
	 * onCreate. It is created with the activity, so it runs on the main thread and may touch views
	 * directly.
	 */
	private final Handler streamingHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case S_OBD_ConnectUtil.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case S_OBD_ConnectUtil.STATE_STREAM_WIFI_TIMEOUT:	//wifi state warning
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
					intent.putExtra("dialog_title", getString(R.string.warring));
					intent.putExtra("dialog_data_string", getString(R.string.wifi_state_wrring));
					// Whatever the dialog returns, onActivityResult stops streaming, turns
					// recording back on, reboots the device and closes this screen.
					startActivityForResult(intent, REQ_STREAM_TIMEOUT);
					break;
				}
				break;
			// Front and rear frames both go to showJpegStream, which tells them apart by the port
			// in arg2.
			case S_OBD_ConnectUtil.MESSAGE_FRONT_STREAM_READ:
				showJpegStream(msg);
				break;
			case S_OBD_ConnectUtil.MESSAGE_REAR_STREAM_READ:
				showJpegStream(msg);
				break;
			}
		}
	};
	
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.bs200_page);

        // The activity and streaming Handler are handed over before registerBr and wificonnect, so
        // messages and broadcasts that follow the AP list request reach a receiver that is already
        // listening.
        S_OBD_ConnectUtil.getInstance().setActivityObj(this);
		S_OBD_ConnectUtil.getInstance().setStreamingHandler(streamingHandler);
		
		mDecOptions.inSampleSize = 4;

        registerBr();

        mProgress = new ProgressDialog(this);
        
        mDownProgress = new ProgressDialog(this);
        mDownProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownProgress.setMessage("Download...");
        // Cancel only sets the flag; the download loop sees it after its next 1 KiB chunk, so the
        // dialog may show a little more progress before the task stops.
        mDownProgress.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFileDownCanceled = true;
			}    	

        });
  
        //network
        mSerialNumber = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_BS200_SERIAL);
        // Shows a non-cancelable spinner and asks for the saved access points; ApListBr,
        // registered just above, takes the connection from there.
        wificonnect();

        findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
        
        mLeftMenu = (RadioGroup) findViewById(R.id.radio_bs200_menu);
        mLeftMenu.setOnCheckedChangeListener(mRadioCheckChangeListener);
        findViewById(R.id.btn_front_view).setOnClickListener(mClickListener);
        findViewById(R.id.btn_back_view).setOnClickListener(mClickListener);
        findViewById(R.id.btn_blackbox_movie).setOnClickListener(mClickListener);
        findViewById(R.id.btn_download_movie).setOnClickListener(mClickListener);
        findViewById(R.id.btn_config).setOnClickListener(mClickListener);

        mImgSmallStreamView = (ImageView) findViewById(R.id.img_stream_image);
        mImgFullStreamView = (ImageView) findViewById(R.id.img_full_stream_image);
        
        // Frames start out on the small view; taps on either image view switch mImgStreamView
        // between them.
        mImgStreamView = mImgSmallStreamView;
        
        mImgStreamView.setOnClickListener(mClickListener);
        mImgFullStreamView.setOnClickListener(mClickListener);
        
        mImgFullStreamView.setVisibility(View.INVISIBLE);
        mIsFullMode = false;
        
        mBtnTopDownload = (Button) findViewById(R.id.btn_top_download);
        mBtnTopDownload.setOnClickListener(mClickListener);

        mBtnTopSelectAll = (Button) findViewById(R.id.btn_top_select_all);
        mBtnTopSelectAll.setOnClickListener(mClickListener);
        
        mBtnTopSave = (Button) findViewById(R.id.btn_top_save);
        mBtnTopSave.setOnClickListener(mClickListener);
        
        mRelMovieDisplay = (RelativeLayout) findViewById(R.id.rel_movie_view);
        mRelMovieList = (RelativeLayout) findViewById(R.id.rel_movie_list);
        mRelBS200Config = (RelativeLayout) findViewById(R.id.rel_bs200_config);

        mRadioMovieListState = (RadioGroup) findViewById(R.id.radio_bs200_movie_list_state);
        mRadioMovieListState.setOnCheckedChangeListener(mRadioCheckChangeListener);
        mRadioFrontView = (RadioButton) findViewById(R.id.btn_tab_front_view_list);
        mRadioFrontView.setOnClickListener(mClickListener);
        mRadioBackView = (RadioButton) findViewById(R.id.btn_tab_back_view_list);
        mRadioBackView.setOnClickListener(mClickListener);

        mBtnMovieListAlways = (Button) findViewById(R.id.btn_list_rec_allways);
        mBtnMovieListAlways.setOnClickListener(mClickListener);
        mBtnMovieListEvent = (Button) findViewById(R.id.btn_list_rec_event);
        mBtnMovieListEvent.setOnClickListener(mClickListener);
        mBtnMovieListPark = (Button) findViewById(R.id.btn_list_rec_parking);
        mBtnMovieListPark.setOnClickListener(mClickListener);
        mBtnMovieCustom = (Button) findViewById(R.id.btn_list_rec_custom);
        mBtnMovieCustom.setOnClickListener(mClickListener);

        mFileList = (ListView) findViewById(R.id.file_listview);

        mRadioConfigState = (RadioGroup) findViewById(R.id.radio_bs200_config_state);
		mRadioConfigState.setOnCheckedChangeListener(mRadioCheckChangeListener);
		
		mBtnTimeSync = (Button) findViewById(R.id.btn_bs200_time_sync);
		mBtnTimeSync.setOnClickListener(mClickListener);

		mLinConfigStateTab1 = (LinearLayout) findViewById(R.id.lin_bs200_config_tab1);
		mLinConfigStateTab2 = (LinearLayout) findViewById(R.id.lin_bs200_config_tab2);
		mLinConfigStateTab3 = (LinearLayout) findViewById(R.id.lin_bs200_config_tab3);
		mLinConfigStateTab4 = (LinearLayout) findViewById(R.id.lin_bs200_config_tab4);
		
		mTxtConfigSerial = (TextView) findViewById(R.id.txt_serial_number);
		mTxtConfigSerial.setText(BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_BS200_SERIAL));


		mBtnFirmUpdate = (Button) findViewById(R.id.btn_upgrade_firm);
		mBtnFirmUpdate.setOnClickListener(mClickListener);
		
		// The listeners are attached before the buttons are checked, so loading the stored states
		// also fires mRadioConfigCheckChangeListener, which writes the same values back.
		initBS200BConfigValue();

		// Checking the menu fires mRadioCheckChangeListener, which shows the display panel.
		// Streaming itself starts only after the serial check succeeds in BbSerialBr.
		mLeftMenu.check(R.id.btn_front_view);
		
		// From here, 30 s without a successful serial check closes the screen.
		runStart();
    }

    private void runStart() {
    	mHdTimeOut.postDelayed(mRaTimeOut, TIMEOUT_DELAY_TIME);
	}
    
    /**
     * Each of the three toggles reads its preference with a default of 1, so a fresh install shows
     * all three as on.
     */
    private void initBS200BConfigValue() {
    	
    	mRadioBS200VoiceState = (RadioGroup) findViewById(R.id.radio_bbox_voice_state);
		mRadioBS200VoiceState.setOnCheckedChangeListener(mRadioConfigCheckChangeListener);
		
		int iVoiceState = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_GUIDE_STATE, 1);
		if(iVoiceState == 1) {
			mRadioBS200VoiceState.check(R.id.btn_bbox_voice_state_on);
		} else {
			mRadioBS200VoiceState.check(R.id.btn_bbox_voice_state_off);
		}
    	
		mRadioBS200VoiceRecordState = (RadioGroup) findViewById(R.id.radio_bbox_voice_record_state);
		mRadioBS200VoiceRecordState.setOnCheckedChangeListener(mRadioConfigCheckChangeListener);
		
		int iRecordState = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_RECORD_STATE, 1);
		if( iRecordState == 1) {
			mRadioBS200VoiceRecordState.check(R.id.btn_bbox_voice_record_on);
		} else {
			mRadioBS200VoiceRecordState.check(R.id.btn_bbox_voice_record_off);
		}

		mRadioBS200ParkingRecordState = (RadioGroup) findViewById(R.id.radio_bbox_parking_record);
		mRadioBS200ParkingRecordState.setOnCheckedChangeListener(mRadioConfigCheckChangeListener);
		
		int iParkState = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_PARK_MODE_STATE, 1);

		if(iParkState == 1) {
			mRadioBS200ParkingRecordState.check(R.id.btn_bbox_parking_record_on);
		} else {
			mRadioBS200ParkingRecordState.check(R.id.btn_bbox_parking_record_off);
		}
 
		mRelBS200Volume = (RelativeLayout) findViewById(R.id.rel_bbox_config_voice_volume);
		mRelBS200Volume.setOnClickListener(mClickListener);    	
    }
    
   @Override
	protected void onDestroy() {

	   // Stops the stream if it runs, and turns recording back on because BbSerialBr switched it
	   // off when the connection was made.
	   if(mBStreamMode) {
		   mBStreamMode = false;
		   S_OBD_Util.reqJpegOnOff(false, null);
	   }
	   S_OBD_Util.reqRecordOnOff(true);
	   unRegisterBr();
	   mHdTimeOut.removeCallbacks(mRaTimeOut);
	   // The two requests above still wait on the send handler: the link closes a second later,
	   // when the dash-cam has taken them (closing at once resets the link while it answers).
	   mHdTimeOut.postDelayed(new Runnable() {
		   @Override
		   public void run() {
			   S_OBD_ConnectUtil.getInstance().wifiClose();
		   }
	   }, 1000);
	   
		super.onDestroy();
	}
	   
	/**
	 * REQ_SOUND_VOLUME stores the chosen volume (2 if the extra is missing); it reaches the device
	 * only when Save uploads the config. REQ_STREAM_TIMEOUT acts on any result code.
	 * REQ_SET_WIFI_CONFIG closes this screen and opens the system Wi-Fi settings only on
	 * RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_SOUND_VOLUME) {
			if(resultCode == Activity.RESULT_OK) {
				int volume = data.getIntExtra("volume_value", 2);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOLUME_STATE, volume);		
			}
		} else if(requestCode == REQ_STREAM_TIMEOUT) {
			if(mBStreamMode) {
				mBStreamMode = false;
				S_OBD_Util.reqJpegOnOff(false, null);
			}
			S_OBD_Util.reqRecordOnOff(true);
          S_OBD_Util.reqReboot();
          finish();
		} else if(requestCode == REQ_SET_WIFI_CONFIG) {
			if(resultCode == Activity.RESULT_OK) {
				finish();
				startActivity(new Intent("android.settings.WIFI_SETTINGS"));				
			}
		}
		
        super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public void onBackPressed() {

		// In full-screen mode, Back only returns frames to the small view; it closes the screen
		// only from the normal layout.
		if(mIsFullMode) {
			mImgFullStreamView.setVisibility(View.INVISIBLE);
			mImgStreamView = mImgSmallStreamView;
			mIsFullMode = false;
		} else {
			super.onBackPressed();
		}
	}
	
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

            // One listener serves every clickable view and dispatches on its id.
            if (v.getId() == R.id.btn_top_back) {
				finish();
			} else if (v.getId() == R.id.btn_tab_front_view_list) {
				
				// Pressing the tab that is already selected does not reload. Changing direction
				// always resets the list type to ALWAYS.
				if(mFileListDirection != BSConfig.BBOX_FILE_DIRECTION_FRONT) {
					
					// Changing direction reloads the ALWAYS list from the current source, device
					// when the storage type is 0 and local files otherwise.
					if(mFileListStorageType == 0 ) {
						mFileListDirection = BSConfig.BBOX_FILE_DIRECTION_FRONT;
						AsyncRequestFileList request = new AsyncRequestFileList();
	                    request.execute(BSConfig.BBOX_FILE_DIRECTION_FRONT, BSConfig.BBOX_FILE_TYPE_ALWAYS);						
					} else {
						mFileListDirection = BSConfig.BBOX_FILE_DIRECTION_FRONT;
						AsyncRequestLocalFileList request = new AsyncRequestLocalFileList();
	                    request.execute(BSConfig.BBOX_FILE_DIRECTION_FRONT, BSConfig.BBOX_FILE_TYPE_ALWAYS); 						
					}
					
				}
				
			} else if (v.getId() == R.id.btn_tab_back_view_list) {

				if(mFileListDirection != BSConfig.BBOX_FILE_DIRECTION_BACK) {
					
					if(mFileListStorageType == 0 ) {
						mFileListDirection = BSConfig.BBOX_FILE_DIRECTION_BACK;
						AsyncRequestFileList request = new AsyncRequestFileList();
	                    request.execute(BSConfig.BBOX_FILE_DIRECTION_BACK, BSConfig.BBOX_FILE_TYPE_ALWAYS);  						
					} else {
						mFileListDirection = BSConfig.BBOX_FILE_DIRECTION_BACK;
						AsyncRequestLocalFileList request = new AsyncRequestLocalFileList();
	                    request.execute(BSConfig.BBOX_FILE_DIRECTION_BACK, BSConfig.BBOX_FILE_TYPE_ALWAYS); 
					}
					
				}
				
				
			} else if (v.getId() == R.id.btn_list_rec_allways) {
				// The list-type buttons keep the current direction. A storage type other than 0 or
				// 1 loads nothing.
				if(mFileListStorageType == 0) {
					AsyncRequestFileList request = new AsyncRequestFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_ALWAYS);					
				} else if(mFileListStorageType == 1) {
					AsyncRequestLocalFileList request = new AsyncRequestLocalFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_ALWAYS);
				}
				
			} else if (v.getId() == R.id.btn_list_rec_event) {
				
				if(mFileListStorageType == 0) {
					AsyncRequestFileList request = new AsyncRequestFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_EVENT);					
				} else if(mFileListStorageType == 1) {
					AsyncRequestLocalFileList request = new AsyncRequestLocalFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_EVENT);
				}
				
			} else if (v.getId() == R.id.btn_list_rec_parking) {
				if(mFileListStorageType == 0) {
					AsyncRequestFileList request = new AsyncRequestFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_PARK);					
				} else if(mFileListStorageType == 1) {
					AsyncRequestLocalFileList request = new AsyncRequestLocalFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_PARK);
				}			
			} else if (v.getId() == R.id.btn_list_rec_custom) {
				if(mFileListStorageType == 0) {
					AsyncRequestFileList request = new AsyncRequestFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_CUSTOM);					
				} else if(mFileListStorageType == 1) {
					AsyncRequestLocalFileList request = new AsyncRequestLocalFileList();
                    request.execute(mFileListDirection, BSConfig.BBOX_FILE_TYPE_CUSTOM);
				}			
			} else if (v.getId() == R.id.btn_top_download) {
				// In device mode this button downloads the selected rows; in local mode its label
				// reads Delete and it removes the selected files. Both paths leave the label at
				// Select All, so mBSelectMode is reset to match.
				if(mFileListStorageType == 0) {
					 AsyncRequestFileDownloadAll request = new AsyncRequestFileDownloadAll();
	                 request.execute();					
				} else if(mFileListStorageType == 1) {
					 AsyncRequestFileDelete request = new AsyncRequestFileDelete();
	                 request.execute();
	                 mBtnTopSelectAll.setText(getString(R.string.select_all));
				}
				mBSelectMode = true;
				
			} else if (v.getId() == R.id.btn_top_select_all) {
				
                // The toggle flips only when it did something: on an empty list, selecting all
                // leaves mBSelectMode and the label unchanged.
                if(!mBSelectMode) {
                        for(int i = 0; i < mItems.size(); i++) {
                                BS200FileData data = mItems.get(i);
                                data.setSelect(false);
                        }
                        mBtnTopSelectAll.setText(getString(R.string.select_all));
                        mBSelectMode = !mBSelectMode;
                } else {
                        if(mItems.size() > 0 ) {
                                for(int i = 0; i < mItems.size(); i++) {
                                        BS200FileData data = mItems.get(i);
                                        data.setSelect(true);
                                }
                                mBtnTopSelectAll.setText(getString(R.string.unselect_all));
                                mBSelectMode = !mBSelectMode;
                        }
                }
                
                // The adapter shares mItems, so a redraw is enough to show the new checkbox
                // states.
                mListAdapter.notifyDataSetChanged();
                
			} else if (v.getId() == R.id.btn_top_save) {
                AsyncRequestSetConfig request = new AsyncRequestSetConfig();
                request.execute();
                // The toast appears as soon as the task is started, before the config file has
                // been written or uploaded.
                Toast.makeText(BS200Activity.this, getString(R.string.save_complete), Toast.LENGTH_SHORT).show();
                
			} else if (v.getId() == R.id.btn_front_view) {
				// Not streaming: start the front stream. Streaming the rear: stop it, then start
				// the front. Already on the front: send nothing. The placeholder image fills the
				// view until the first frame arrives.
				if(!mBStreamMode) {
					S_OBD_Util.reqJpegOnOff(true, "0");
					mStreamDirection = 0;
					mBStreamMode = true;
				} else {
					if(mBStreamMode && mStreamDirection != 0) {
						S_OBD_Util.reqJpegOnOff(false, null);
						S_OBD_Util.reqJpegOnOff(true, "0");
						mStreamDirection = 0;
					}
				}
				mImgSmallStreamView.setImageResource(R.drawable.bg_strema_view);
				
			} else if (v.getId() == R.id.btn_back_view) {
				if(!mBStreamMode) {
					S_OBD_Util.reqJpegOnOff(true, "1");
					mStreamDirection = 1;
					mBStreamMode = true;
				} else {
					// Same three cases as the front button, with direction 1 and argument "1".
					if(mBStreamMode && mStreamDirection != 1) {
						S_OBD_Util.reqJpegOnOff(false, null);
						S_OBD_Util.reqJpegOnOff(true, "1");
						mStreamDirection = 1;
					}
				}
				mImgSmallStreamView.setImageResource(R.drawable.bg_strema_view);
			} else if (v.getId() == R.id.btn_blackbox_movie) {
				
				// Leaving the live view stops the stream; the panel itself is switched by
				// mRadioCheckChangeListener, which the same press triggers.
				if(mBStreamMode) {
					S_OBD_Util.reqJpegOnOff(false, null );
					mBStreamMode = false;
				}
			} else if (v.getId() == R.id.btn_download_movie) {
				
				if(mBStreamMode) {
					S_OBD_Util.reqJpegOnOff(false, null);
					mBStreamMode = false;
				}				
			} else if (v.getId() == R.id.btn_config) {
				
				if(mBStreamMode) {
					S_OBD_Util.reqJpegOnOff(false, null );
					mBStreamMode = false;
				}
			} else if (v.getId() == R.id.img_stream_image) {
				// Tapping the small view enlarges the stream; tapping the full view (or pressing
				// Back) returns it.
				if(!mIsFullMode) {
					mImgFullStreamView.setVisibility(View.VISIBLE);
					mImgStreamView = mImgFullStreamView;
					mIsFullMode = true;
				} 
			} else if (v.getId() == R.id.img_full_stream_image) {
				if(mIsFullMode) {
					mImgFullStreamView.setVisibility(View.INVISIBLE);
					mImgStreamView = mImgSmallStreamView;
					mIsFullMode = false;
				}
			
			} else if (v.getId() == R.id.rel_bbox_config_voice_volume) {
				// The dialog gets a maximum of 10 and the stored volume, 2 when none is stored;
				// the result returns under REQ_SOUND_VOLUME.
				int currentVol = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOLUME_STATE, 2);
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SoundSetDialog.class);
				intent.putExtra("bs200_sound", true);
				intent.putExtra("sount_max_value", 10);
				intent.putExtra("current_volume", currentVol);
				startActivityForResult(intent, REQ_SOUND_VOLUME);
				
			
			} else if (v.getId() == R.id.btn_upgrade_firm) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
				intent.putExtra("dialog_title", getString(R.string.noti));
				intent.putExtra("dialog_data_string", getString(R.string.not_ready));
				startActivity(intent);
			} else if (v.getId() == R.id.btn_bs200_time_sync) {

                Calendar calendar = Calendar.getInstance();


                TimeZone tz = calendar.getTimeZone();

                Log.d("AA", "id " + tz.getID());
                // Splits the raw zone offset into hours and minutes by integer division, e.g.
                // 19800000 ms gives 5 hours, then 30 minutes, then 0 seconds.
                int toffset = tz.getRawOffset();
                int hGap = toffset/(60 * 60 * 1000);
                toffset = toffset - (60 * 60 * 1000) * hGap;
                int mGap = toffset / (60 * 1000);
                int i = (toffset - 60 * 1000 * mGap) / 1000;

				// The request carries a calendar for the current moment in the device's time zone
				// and three zero arguments; TimeZone_Br shows a toast when the reply broadcast
				// arrives.
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTimeZone(tz);
				S_OBD_Util.reqBBSetTime(gc,0,0,0);

			}

		}

	};
	
	private void showJpegStream(Message msg) {
		
		Bitmap bm;
		int readLen = msg.arg1;
		// A length of 0 or less is ignored. The payload is copied into the shared buffer and
		// decoded at one quarter size; a failed decode gives a null bitmap.
		if (readLen > 0) {
			System.arraycopy((byte[])(msg.obj), 0, mStreamBuffer, 0, readLen);
	
			bm = BitmapFactory.decodeByteArray(mStreamBuffer, 0, readLen, mDecOptions);
	
			try {
				// A front-port frame is shown only while the front camera is selected; otherwise
				// the small view gets the placeholder. A rear-port frame is cut to at most 180x120
				// by cropCenterBitmap and then shown.
				if (msg.arg2 == S_OBD_ConnectUtil.WIFI_FRONT_STREAM_PORT) {
					//jpeg
					if(mStreamDirection != 0) {
						mImgSmallStreamView.setImageResource(R.drawable.bg_strema_view);
					} else {
						mImgStreamView.setImageBitmap(bm);
					}
				} else if (msg.arg2 == S_OBD_ConnectUtil.WIFI_REAR_STREAM_PORT) {
					//RGB565
					bm = cropCenterBitmap(bm, 180, 120);
					mImgStreamView.setImageBitmap(bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the source unchanged only when it is smaller than w by h in both dimensions.
	 * Otherwise it returns a new bitmap of min(w, width) by min(h, height) taken from the source's
	 * origin: with w=180, h=120, a 240x160 frame yields 180x120, and a 100x200 frame yields
	 * 100x120.
	 */
	public Bitmap cropCenterBitmap(Bitmap src, int w, int h) {
		if (src == null) { return null; }

		int width = src.getWidth();
		int height = src.getHeight();

		if (width < w && height < h) {
			return src;
		}

		int width_int = (width - w) / 2;
		if (width_int < 0) { width_int = 0; }
		int height_int = (height - h) / 2;
		if (height_int < 0) { height_int = 0; }
		
		int cw = w; // crop width
		int ch = h; // crop height
		if (w > width) {
			cw = width;
		}
		if (h > height) {
			ch = height;
		}
		return Bitmap.createBitmap(src, 0, 0, cw, ch);
	}

    /**
     * Each receiver listens for exactly one action. They are unregistered one by one in
     * unRegisterBr.
     */
    private void registerBr() {
    	
        // Each action string here must match the one the matching onReceive tests, since each
        // receiver checks its action again before acting.
        registerReceiver(WiFiStateBroadcastReceiver, new IntentFilter("com.belronia.SOBD.ConnectState"));
        registerReceiver(BbSerialBr, new IntentFilter("com.belronia.SOBD.BBSerialCheck"));
        registerReceiver(ApListBr, new IntentFilter("com.belronia.ApList"));
        registerReceiver(SelectedApBr, new IntentFilter("com.belronia.SelectedAp"));
        registerReceiver(currentApBr, new IntentFilter("com.belronia.CurrentAp"));
        registerReceiver(TimeZone_Br, new IntentFilter("com.belronia.SOBD.Time"));
    }

    /**
     * Each call has its own try block, so a receiver that throws on unregistering does not stop
     * the rest from being unregistered.
     */
    private void unRegisterBr() {

		try {
			unregisterReceiver(WiFiStateBroadcastReceiver);
		} catch (Exception e) {

		}

        try {
			unregisterReceiver(BbSerialBr);
		} catch (Exception e) {

		}

        try {
			unregisterReceiver(ApListBr);
		} catch(Exception e) {
			
		}

        try {
			unregisterReceiver(SelectedApBr);
		} catch (Exception e) {

		}

        try {
			unregisterReceiver(currentApBr);
		} catch (Exception e) {

		}

        try {
			unregisterReceiver(wifistate);
		} catch (Exception e) {

		}

        try {
			unregisterReceiver(TimeZone_Br);
		} catch (Exception e) {

		}
        
    }
    

    /**
     * Reacts to the connection state from S_OBD_ConnectUtil: a connection triggers the serial
     * check, a failed connect closes the link and the screen, and repeated disconnects end the
     * screen after the limit.
     */
    BroadcastReceiver WiFiStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.belronia.SOBD.ConnectState")) {
            	
            	int state = intent.getIntExtra("ConnectState", -1);
                switch (state) {
	                	
	               case S_OBD_ConnectUtil.STATE_WIFI_CONNECTED:
	            	   loginBS200();
	            	   break;
	                	
	               case S_OBD_ConnectUtil.STATE_WIFI_CONNECT_FAIL:	//connect fail
	            	   
	            	   Log.d("AAAA", "S_OBD_ConnectUtil.STATE_WIFI_CONNECT_FAIL");
	            	   S_OBD_ConnectUtil.getInstance().wifiClose();
	            	   showProgress(BS200Activity.this, false);
	            	   Toast.makeText(BS200Activity.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
	            	   // finish only schedules the close, so the timeout is still removed on the
	            	   // next line and cannot fire a second toast.
	            	   finish();
	            	   mHdTimeOut.removeCallbacks(mRaTimeOut);
	            	   
	            	   break;
	                	
	               case S_OBD_ConnectUtil.STATE_WIFI_DISCONNECT:
	            	   // give up after more than 5 failed attempts
	            	   mConnFailCount++;
	            	   
	            	   // The sixth disconnect without a successful serial check in between closes
	            	   // the screen silently, without the toast the other failure paths show.
	            	   if(mConnFailCount > 5) {
	            		   showProgress(BS200Activity.this, false);
	            		   finish();
	            		   mHdTimeOut.removeCallbacks(mRaTimeOut);
	            	   }
	            	   
	            	   break;
	               default:
	            	   break;
               }
            }
        }
    };

    /**
     * On success it hides the spinner, turns device recording off, starts the front stream, resets
     * the disconnect count and cancels the timeout. On failure nothing is done, so the 30 s
     * timeout is what closes the screen.
     */
    BroadcastReceiver BbSerialBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if(intent.getAction().equals("com.belronia.SOBD.BBSerialCheck")) {
            	
            	boolean isSuccess = intent.getBooleanExtra("BBSerialCheck", false);
            	if(isSuccess) {
            		showProgress(BS200Activity.this, false);
            		S_OBD_Util.reqRecordOnOff(false);
            		S_OBD_Util.reqJpegOnOff(true, "0");
            		mBStreamMode = true;
            		mStreamDirection = 0;
            		mConnFailCount = 0;
            		
            		mHdTimeOut.removeCallbacks(mRaTimeOut);
                	
                	//Noti
            		boolean bShowNoti = BSUtil.getBoolPreferences(getApplicationContext(), BSConfig.PREF_BS200_REC_NOTI, true);
            		// The notice appears unless the preference has been set to false; it defaults
            		// to true.
            		if(bShowNoti) {
            			
            			Intent setIntent = new Intent();
            			setIntent.setClass(BS200Activity.this, NotiCheckDialog.class);
            			setIntent.putExtra("dialog_title", getString(R.string.noti)); 
            			setIntent.putExtra("dialog_data_string", getString(R.string.prev_not_rec));
            			startActivity(setIntent);            			
            		}
            	} else {
            		int failCnt = intent.getIntExtra("BBSerialCheckFailCnt", -1);
            		if(failCnt >= 3) {
            		}
            	}
            }
        }
    };
    
    /**
     * Handles the saved Wi-Fi networks. With none saved, or none whose SSID matches the device
     * pattern, it shows a dialog whose OK opens the system Wi-Fi settings. Otherwise it joins the
     * saved network named after the stored serial, or closes the screen if there is none.
     */
    BroadcastReceiver ApListBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if(intent.getAction().equals("com.belronia.ApList")) {
        		
        		ArrayList<WifiConfiguration> configList = new ArrayList<WifiConfiguration>(); 
        		configList = (ArrayList<WifiConfiguration>) intent.getExtras().get("ApList");

        		if(configList == null || configList.size() == 0) {
        			
        			showProgress(BS200Activity.this, false);
        			
        			Intent setIntent = new Intent();
        			setIntent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
        			setIntent.putExtra("dialog_title", getString(R.string.noti));
        			setIntent.putExtra("dialog_data_string", getString(R.string.can_not_find_smartblack));
        			setIntent.putExtra("use_cancel", true);
    				startActivityForResult(setIntent, REQ_SET_WIFI_CONFIG);
        			
        		} else {
        			// count the blackbox access points among the saved networks
        			int apcount = 0;
        			for(WifiConfiguration tresult : configList) {
        				// matches needs the whole SSID to fit the pattern, unlike the substring
        				// test used for the serial below.
        				if(tresult.SSID.matches(BSConfig.BS_SSID_MATCH_STRING)) {
                    		apcount++;
        				}
                    }
        			if(apcount > 0) {
        			// connect to the access point matching the serial number
        			boolean bFound = false;
    				// mSerialNumber must hold at least 5 characters; the SSID suffix is the serial
    				// from index 5 on, so a 9-character serial contributes its last 4.
    				String apNum = mSerialNumber.substring(5);
    				String apstr =  BSConfig.BS_SSID_STRING + apNum;
    				for(int i = 0; i < configList.size(); i++) {
    					WifiConfiguration config =  configList.get(i);
    					// indexOf tests containment rather than equality, so the quote marks that
    					// saved SSIDs usually carry do not stop a match. The first match wins.
    					if(config.SSID.indexOf(apstr) >= 0) {
    						WifiConfiguration smartBlackWifiInfo = configList.get(i);
    						S_OBD_ConnectUtil.getInstance().WiFiConnect(BSConfig.BS200_FTP_ADDRESS, smartBlackWifiInfo.networkId, false);
    						bFound = true;
    						break;
    					}
    				}
    				
    				if(!bFound) {
        				showProgress(BS200Activity.this, false);
        				Toast.makeText(BS200Activity.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
            			finish();
            			mHdTimeOut.removeCallbacks(mRaTimeOut);
    				}
    				
    				// Returning here keeps the no-device dialog below for the case where no saved
    				// SSID fits the pattern.
    				return;
        			}
        			
        			showProgress(BS200Activity.this, false);
        			
        			Intent setIntent = new Intent();
        			setIntent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
        			setIntent.putExtra("dialog_title", getString(R.string.noti));
        			setIntent.putExtra("dialog_data_string", getString(R.string.can_not_find_smartblack));
        			setIntent.putExtra("use_cancel", true);
    				startActivityForResult(setIntent, REQ_SET_WIFI_CONFIG);
    				
        		}
        	}
        }
    };
    
    BroadcastReceiver SelectedApBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if(intent.getAction().equals("com.belronia.SelectedAp")) {
        		
        		WifiInfo info = (WifiInfo) intent.getExtras().get("SelectedAp");
        	}
        }
    };
    
    BroadcastReceiver currentApBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if(intent.getAction().equals("com.belronia.CurrentAp")) {
        		WifiInfo info = (WifiInfo) intent.getExtras().get("CurrentAp");
        	}
        }
    };
    
    /**
     * Scan-result path: it counts visible SSIDs that fit the device pattern, then adds and joins
     * an open network for each scan result whose SSID fully matches the serial-based name. mWifi
     * is set in wificonnect, which must run first.
     */
    BroadcastReceiver wifistate = new BroadcastReceiver()
    {
      public void onReceive(Context c, Intent intent) 
      {

    	  List<ScanResult> results = mWifi.getScanResults();
    	  
    	  int apcount = 0;
    	  
    	  for(ScanResult tresult : results) {
    		  
    		  if(tresult.SSID.matches(BSConfig.BS_SSID_MATCH_STRING)) {
        		  apcount++;
    		  }
    	  }
    	  
    	  if(apcount > 0) {
    		  String apNum = mSerialNumber.substring(5);
    		  String apstr =  BSConfig.BS_SSID_STRING + apNum;
    		
    		  boolean bFound = false;
    		  for (ScanResult result : results) {
    			  if(result.SSID.matches(apstr)) {
    				  //connect
    				  WifiConfiguration wfc = new WifiConfiguration();
    				  // WifiConfiguration expects the SSID wrapped in double quotes, and
    				  // KeyMgmt.NONE makes it an open network with no password.
    				  wfc.SSID="\"".concat(result.SSID).concat("\"");
    				  wfc.priority = 40;
    				  wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    				  wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
    				  wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
    				  wfc.allowedAuthAlgorithms.clear();
    				  wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
    				  wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
    				  wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    				  wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
    				  wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
    				  
    				  int networkID = mWifi.addNetwork(wfc);
    				  // The loop has no break, so each scan result that matches adds its own
    				  // network and starts its own connect.
    				  S_OBD_ConnectUtil.getInstance().WiFiConnect(null, networkID, false);
    				  bFound = true;
    			  }
    		  }
    		  
    		  if(!bFound) {
    			  showProgress(BS200Activity.this, false);
    			  Toast.makeText(BS200Activity.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
    			  finish();
    			  mHdTimeOut.removeCallbacks(mRaTimeOut);
    		  }
    		  
    		  
    	  } else {
    		  showProgress(BS200Activity.this, false);
    		  Toast.makeText(BS200Activity.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
    		  finish();
    		  mHdTimeOut.removeCallbacks(mRaTimeOut);
    	  }
  
      }
    };   
    

    /**
     * Only confirms the time-sync reply with a toast; the request is sent from the time-sync
     * button.
     */
    BroadcastReceiver TimeZone_Br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if(intent.getAction().equals("com.belronia.SOBD.Time")) {
            	Toast.makeText(BS200Activity.this, getString(R.string.time_sync_comp), Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * Each of the three panel methods shows exactly one of the display, list and config panels and
     * sets the top buttons for it: none here, download and select-all for the list, save for the
     * config.
     */
    private void initDisplayView() {
    	mBtnTopDownload.setVisibility(View.INVISIBLE);
    	mBtnTopSelectAll.setVisibility(View.INVISIBLE);
    	mBtnTopSave.setVisibility(View.INVISIBLE);
    	mRelMovieDisplay.setVisibility(View.VISIBLE);
    	mRelMovieList.setVisibility(View.INVISIBLE);
    	mRelBS200Config.setVisibility(View.INVISIBLE);
    }
    
    private void initFileListView() {
    	mBtnTopDownload.setVisibility(View.VISIBLE);
    	mBtnTopSelectAll.setVisibility(View.VISIBLE);
    	mBtnTopSave.setVisibility(View.INVISIBLE);
		mRelMovieDisplay.setVisibility(View.INVISIBLE);
		mRelMovieList.setVisibility(View.VISIBLE);
		mRelBS200Config.setVisibility(View.INVISIBLE);
    }

    private void initBS200Config() {
    	mBtnTopDownload.setVisibility(View.INVISIBLE);
    	mBtnTopSelectAll.setVisibility(View.INVISIBLE);
    	mBtnTopSave.setVisibility(View.VISIBLE);
		mRelMovieDisplay.setVisibility(View.INVISIBLE);
		mRelMovieList.setVisibility(View.INVISIBLE);
		mRelBS200Config.setVisibility(View.VISIBLE);
		
		// Checking the first config tab fires mRadioCheckChangeListener, which shows tab 1 and the
		// Save button.
		mRadioConfigState.check(R.id.btn_tab_bs200_config);
    }
    
    /**
     * Called from onPostExecute on the main thread. A new adapter is built over the same list
     * object, so later setSelect calls on mItems appear after notifyDataSetChanged.
     */
    private void initFileList(ArrayList<BS200FileData> items) {
    	mItems = items;
    	mListAdapter = new BSBoxFileListAdapter(getApplicationContext(), R.layout.bboxfile_list_low, mItems);
    	mListAdapter.setOnCheckChangeListener(mAdapterCheckChangeListener);
    	mFileList.setAdapter(mListAdapter);
    	mFileList.setOnItemClickListener(mFileListItemClickListener);    	
    }
    
	//init SubView
	private void initFrontView() {
		// Front and back share the same display panel; the camera choice is made by the click
		// listener for the same button.
		initDisplayView();
		
	}
	
	private void initBackView() {
		initDisplayView();
		
	}
	
	private void initBlackBoxMovieList() {
		initFileListView();
		
		// This check goes through mRadioCheckChangeListener, whose movie-list branch does nothing,
		// so no second load starts.
		mRadioMovieListState.check(R.id.btn_tab_front_view_list);
		
		// The task takes direction and type from its arguments, so setting the direction and
		// storage type after execute does not change what it loads.
		AsyncRequestFileList request = new AsyncRequestFileList();
        request.execute(BSConfig.BBOX_FILE_DIRECTION_FRONT, BSConfig.BBOX_FILE_TYPE_ALWAYS);
        mFileListDirection = BSConfig.BBOX_FILE_DIRECTION_FRONT;
        mBtnTopDownload.setText(getString(R.string.download));
        
        mFileListStorageType = 0;
	}
	
	private void initDownLoadMovieList() {
		initFileListView();

		mRadioMovieListState.check(R.id.btn_tab_front_view_list);
		
		AsyncRequestLocalFileList request = new AsyncRequestLocalFileList();
        request.execute(BSConfig.BBOX_FILE_DIRECTION_FRONT, BSConfig.BBOX_FILE_TYPE_ALWAYS); 
        mFileListDirection = BSConfig.BBOX_FILE_DIRECTION_FRONT;
        // In local mode the top button deletes instead of downloading; the click listener branches
        // on the storage type set below.
        mBtnTopDownload.setText(getString(R.string.delete));
        
        mFileListStorageType = 1;

	}

	private RadioGroup.OnCheckedChangeListener mRadioCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Three RadioGroups share this listener: the left menu switches panels, the movie-list
			// group takes no action here, and the config group switches tabs.
			if (group.getId() == R.id.radio_bs200_menu) {
				//right Scrren Change
				if (checkedId == R.id.btn_front_view) {
					initFrontView();
				} else if (checkedId ==  R.id.btn_back_view) {
					initBackView();
				}  else if (checkedId ==  R.id.btn_blackbox_movie) {
					initBlackBoxMovieList();
				}  else if (checkedId ==  R.id.btn_download_movie) {
					initDownLoadMovieList();
				}  else if (checkedId ==  R.id.btn_config) {
					initBS200Config();
				}
			} else if (group.getId() == R.id.radio_bs200_movie_list_state) {
				//Direction Change
				if (checkedId ==  R.id.btn_tab_front_view_list) {
					
				
				} else if (checkedId ==  R.id.btn_tab_back_view_list) {
					
				}
			} else if (group.getId() == R.id.radio_bs200_config_state) {
				//Config Screen Change
				if (checkedId == R.id.btn_tab_bs200_config) {
					// Each config tab shows its own layout and hides the other three; only the
					// first tab shows Save.
					mBtnTopSave.setVisibility(View.VISIBLE);
					mLinConfigStateTab1.setVisibility(View.VISIBLE);
					mLinConfigStateTab2.setVisibility(View.INVISIBLE);
					mLinConfigStateTab3.setVisibility(View.INVISIBLE);
					mLinConfigStateTab4.setVisibility(View.INVISIBLE);
					
				} else if (checkedId == R.id.btn_tab_bs200_update) {
					mBtnTopSave.setVisibility(View.INVISIBLE);
					mLinConfigStateTab1.setVisibility(View.INVISIBLE);
					mLinConfigStateTab2.setVisibility(View.VISIBLE);
					mLinConfigStateTab3.setVisibility(View.INVISIBLE);
					mLinConfigStateTab4.setVisibility(View.INVISIBLE);
				} else if (checkedId == R.id.btn_tab_bs200_use_noti) {
					mBtnTopSave.setVisibility(View.INVISIBLE);
					mLinConfigStateTab1.setVisibility(View.INVISIBLE);
					mLinConfigStateTab2.setVisibility(View.INVISIBLE);
					mLinConfigStateTab3.setVisibility(View.VISIBLE);
					mLinConfigStateTab4.setVisibility(View.INVISIBLE);
				} else if (checkedId == R.id.btn_tab_bs200_serial) {
					mBtnTopSave.setVisibility(View.INVISIBLE);
					mLinConfigStateTab1.setVisibility(View.INVISIBLE);
					mLinConfigStateTab2.setVisibility(View.INVISIBLE);
					mLinConfigStateTab3.setVisibility(View.INVISIBLE);
					mLinConfigStateTab4.setVisibility(View.VISIBLE);
				}
			}
		}
	};

    /**
     * These toggles only store 1 or 0 in preferences. The device sees them when Save writes and
     * uploads the config file.
     */
    private RadioGroup.OnCheckedChangeListener mRadioConfigCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	
        	if(group.getId() == R.id.radio_bbox_voice_state) {
        		if(checkedId == R.id.btn_bbox_voice_state_on) {
        			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_GUIDE_STATE, 1);
        		} else if(checkedId == R.id.btn_bbox_voice_state_off ) {
        			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_GUIDE_STATE, 0);
        		} 
        		
        	} else if (group.getId() == R.id.radio_bbox_voice_record_state) {
        		if(checkedId == R.id.btn_bbox_voice_record_on) {
        			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_RECORD_STATE, 1);
        		} else if(checkedId == R.id.btn_bbox_voice_record_off ) {
        			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_RECORD_STATE, 0);
        		} 
        		
        	} else if (group.getId() == R.id.radio_bbox_parking_record) {
        		if(checkedId == R.id.btn_bbox_parking_record_on) {
        			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_PARK_MODE_STATE, 1);
        		} else if(checkedId == R.id.btn_bbox_parking_record_off ) {
        			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_PARK_MODE_STATE, 0);
        		} 
        	}        	
        }
    };
    
    private void writeConfigFile(String saveFile) {
    	
    	//blacksensor
    	String strSafeDrive = "";
    	// Builds an INI-style text: [blacksensor] with mic, voice, fixed sensitivities 3 and 1,
    	// volume and type, then the version block, then [obd] with obd = 0, and parking_mode last,
    	// so it falls under the [obd] header.
    	String strMic = "";
    	String strVoiceOut = "";
    	String strAccSens = "";
    	String strMotionSens = "";
    	String strVolume = "";
    	String strType = "";
    	String strVersion = "";
    	//obd
    	String strObd = "";
    	//blackbox
    	String strPark = "";
    	
    	// Preference defaults match the toggles' defaults: 1 for mic, voice and parking, 2 for
    	// volume.
    	int iSafe = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_SAFE_DRIVE_STATE, 0);
    	int iMic = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_RECORD_STATE, 1);
    	int iVout = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOICE_GUIDE_STATE, 1);
    	int iPark = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_PARK_MODE_STATE, 1);
    	int volume = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_BS200_VOLUME_STATE, 2);
    	
    	strSafeDrive = String.format("safe_drive = %d", iSafe);
    	strMic = String.format("mic_in = %d", iMic);
    	strVoiceOut = String.format("voice_out = %d", iVout);
    	strAccSens = String.format("acc_sensitivity = %d", 3);
    	strMotionSens =  String.format("motion_sensitivity = %d", 1);
    	strVolume =  String.format("voice_volume = %d", volume);
    	strType = "type\t= normal";
    	strVersion = "\n[version]\nblackbox = 1.0.23\nobd = 1.0\n";
    	
    	strObd = "[obd]\nobd = 0";
    	
    	strPark = String.format("parking_mode = %d\n", iPark);
    	
    	File cfgFile = new File(saveFile);
    	
    	try {
    		// FileWriter replaces any earlier file at this path. Any exception is swallowed, and
    		// AsyncRequestSetConfig uploads whatever file exists afterwards.
    		FileWriter file_write = new FileWriter(cfgFile);
	        BufferedWriter buff_writer = new BufferedWriter(file_write);
	        PrintWriter print_writer = new PrintWriter(buff_writer, true);
    	
	        //blacksensor
	        print_writer.println("[blacksensor]");
	        print_writer.println(strMic);
	        print_writer.println(strVoiceOut);
	        print_writer.println(strAccSens);
	        print_writer.println(strMotionSens);
	        print_writer.println(strVolume);
	        print_writer.println(strType);
	        print_writer.println(strVersion);
	          
	        //obd
	        print_writer.println(strObd);
	          
	        //blackbox
	        print_writer.println(strPark);
	        // Closing flushes the buffered text to disk before the upload reads the file.
	        print_writer.close();
    	
    	} catch (Exception e) {
    		
    	}    	
    }

	private CompoundButton.OnCheckedChangeListener mAdapterCheckChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
			
			if(buttonView.getId() == R.id.check_file_select) {
				// The adapter must tag each checkbox with its row position as an Integer; that
				// index is used directly into mItems.
				int position = (Integer) buttonView.getTag();
				mItems.get(position).setSelect(isChecked);
			}
		} 
	};

	private AdapterView.OnItemClickListener mFileListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
            if (mFileListStorageType == 0) {
                BS200FileData data = mItems.get(position);
                AsyncRequestFileDownload request = new AsyncRequestFileDownload();
                request.execute(data);

            } else {
                BS200FileData data = mItems.get(position);
                String fullPath = getSavePath(data.getType()) + data.getName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(fullPath));
                i.setDataAndType(uri, "video/*");
                startActivity(i);
            }
        }
    };
    
    private void fileSelectDelete() {
    	// Deletes the file of each selected row from its type folder; the result of delete is not
    	// checked.
    	for(int i = 0; i < mItems.size(); i++) {
    		
    		BS200FileData data = mItems.get(i);
    		
    		if(data.isSelect()) {
                File file = new File(getSavePath(data.getType()) + data.getName());
                file.delete();                
    		}
    	}
    }
    
    /**
     * The root plus the type folder, or just the root for an unknown type. The folder is created
     * when missing, and callers append the file name directly to the returned string.
     */
    public String getSavePath(int type) { 
    	String rootPath = BSUtil.getBs200SaveFilePath();
        if (type == BSConfig.BBOX_FILE_TYPE_ALWAYS) {
            rootPath += BSConfig.BS200_FTP_FILE_ALWAYS;
        } else if (type == BSConfig.BBOX_FILE_TYPE_EVENT) {
            rootPath += BSConfig.BS200_FTP_FILE_EVENT;
        } else if (type == BSConfig.BBOX_FILE_TYPE_PARK) {
            rootPath += BSConfig.BS200_FTP_FILE_PARK;
        } else if (type == BSConfig.BBOX_FILE_TYPE_CUSTOM) {
            rootPath += BSConfig.BS200_FTP_FILE_CUSTOM;
        }
        
        File path = new File(rootPath);

        if (!path.isDirectory()) {
            path.mkdirs();
        }

        return rootPath;
    }
    
    private boolean connectFTP() {
    	
		boolean result = false;
		
		try {
			// The client is built once per connection cycle with UTF-8 control encoding, so
			// non-ASCII file names are decoded correctly.
			if (mFtp == null) {
				mFtp = new FTPClient();
				mFtp.setControlEncoding("UTF-8");
			}
			
			mFtp.connect(BSConfig.BS200_FTP_ADDRESS, BSConfig.BS200_FTP_PORT);
			// Logs in with an empty password. The result is false after any exception, and the
			// callers shown do not check it.
			result = mFtp.login(BSConfig.BS200_FTP_USER_ID, "");
		    
	    } catch (Exception e) {
		        e.printStackTrace();
	    }
	    
		return result;
    	
    }
    
    private void closeFTP(){
		try {
			// Setting mFtp to null makes the next connectFTP build a new client. If disconnect
			// throws, the field keeps the old client.
			if(mFtp != null){
				mFtp.disconnect();
				mFtp = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Lists the type's folder on the device newest first and keeps names that fully match the
     * direction pattern. If the listing fails, the null array makes the loop throw; the catch
     * returns the rows gathered so far, which is then an empty list.
     */
    private ArrayList<BS200FileData> getFileList(int direction, int type) {
    	
    	ArrayList<BS200FileData> result = new ArrayList<BS200FileData>(); 
    	FTPFile[] reclist = null;

    	try {
    		String file_path = BSConfig.BS200_FTP_FILE_ROOT; 
    		
    		//File Type
    		if (type == BSConfig.BBOX_FILE_TYPE_ALWAYS) {
    			file_path += BSConfig.BS200_FTP_FILE_ALWAYS;
    		} else if (type == BSConfig.BBOX_FILE_TYPE_EVENT) {
    			file_path += BSConfig.BS200_FTP_FILE_EVENT;
    		} else if (type == BSConfig.BBOX_FILE_TYPE_PARK) {
    			file_path += BSConfig.BS200_FTP_FILE_PARK;
    		} else if (type == BSConfig.BBOX_FILE_TYPE_CUSTOM) {
    			file_path += BSConfig.BS200_FTP_FILE_CUSTOM;
    		}
    		
    		reclist = dirListByDescendingDate(file_path);
    		
    		String dirString = BSConfig.BS_DIRECTION_STRING_FRONT;
    		if(direction == BSConfig.BBOX_FILE_DIRECTION_BACK) {
    			dirString = BSConfig.BS_DIRECTION_STRING_BACK;
    		}
    		
    		//File Direction
    		for(int i = 0; i < reclist.length; i++){
    			FTPFile ftpfile = reclist[i];
    			
    			String name = ftpfile.getName();
    			
    			if(name.matches(dirString) ) {
        			BS200FileData data = new BS200FileData();
        			data.setName(name);
        			data.setDirection(direction);
        			data.setType(type);
        			data.setSize(ftpfile.getSize());

        			result.add(data);
    			}
    			
    			
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}	    
		
    	return result;
    }
    
	// sort the files by ascending date
	public FTPFile[] dirListByAscendingDate(String file_path)
	{
		// Lists the folder and sorts it oldest first. Any failure, including a file without a
		// timestamp, returns null instead of a partial array.
		FTPFile[] files = null;
		try {
			files = mFtp.listFiles(file_path);
			
			Arrays.sort(files, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
					return ((FTPFile) o1).getTimestamp().compareTo(((FTPFile) o2).getTimestamp());
				}
			});
		} catch (Exception e) {
			files = null;
		}
		
		return files;
	}
	
	// sort the files by descending date
	public FTPFile[] dirListByDescendingDate(String file_path) 
	{
		// Same as the ascending version with the operands swapped, so files from 11:00 come before
		// files from 10:00.
		FTPFile[] files = null;
		try {
			files = mFtp.listFiles(file_path);		
			
			Arrays.sort(files, new Comparator() 
			{
				public int compare(Object o1, Object o2) 
				{
					return ((FTPFile) o2).getTimestamp().compareTo(((FTPFile) o1).getTimestamp());
				}

			});
		} catch (Exception e) {
			files = null;
		}
		
		return files;
	}
    
    private void fileSelectDownload(ArrayList<BS200FileData> items) {

    	// Each file gets its own connect, download and close on mFtp, and the dialog message shows
    	// its name with progress reset to 0.
    	for(int i = 0; i < items.size(); i++) {
    	
    		connectFTP();
    		
    		BS200FileData data = items.get(i);
    		changemessage(BS200Activity.this, data.getName());
    		mDownProgress.setProgress(0);

    		boolean downResult = filedownload(data);
    		
    		closeFTP();
    		
    		// Only a false result ends the batch. That happens when the user cancels, or when the
    		// device sends no file or the transfer breaks.
    		if(downResult == false) break;
    		
    	}
    }
    
    /**
     * Returns false for a cancel, a missing stream or a read error, deleting the partial file each
     * time. A local file whose length equals the listed size is not fetched again and counts as
     * success; one of a different size is deleted and downloaded anew. An exception before the
     * read loop leaves the result true.
     */
    private boolean filedownload(BS200FileData bsfiledata) {
    	
    	FileOutputStream local;
    	boolean result = true;
		try {
			
			mFtp.setFileType(FTP.BINARY_FILE_TYPE);
			
			//Passive mode setting
			mFtp.enterLocalPassiveMode();
			
			// Rebuilds the remote path the same way getFileList built the listing path, so the
			// name from the listing resolves in the same folder.
			String remote = BSConfig.BS200_FTP_FILE_ROOT;
			if(bsfiledata.getType() == BSConfig.BBOX_FILE_TYPE_ALWAYS) {
				remote += BSConfig.BS200_FTP_FILE_ALWAYS;
			} else if (bsfiledata.getType() == BSConfig.BBOX_FILE_TYPE_EVENT) {
				remote += BSConfig.BS200_FTP_FILE_EVENT;
			} else if (bsfiledata.getType() == BSConfig.BBOX_FILE_TYPE_PARK) {
				remote += BSConfig.BS200_FTP_FILE_PARK;
			} else if (bsfiledata.getType() == BSConfig.BBOX_FILE_TYPE_CUSTOM) {
				remote += BSConfig.BS200_FTP_FILE_CUSTOM;
			}
			remote += bsfiledata.getName();
			
			String saveFile = getSavePath(bsfiledata.getType()) + bsfiledata.getName();
			
			File downloadfile = new File(saveFile);
			if(downloadfile.exists()) {
			
				long fsize = downloadfile.length();
				
				if(fsize == bsfiledata.getSize()) {
					mDownProgress.setProgress(100);
					
					return result;
				} else {
					downloadfile.delete();
				}
			}
			
			local = new FileOutputStream(downloadfile);
			
			InputStream fis = mFtp.retrieveFileStream(remote);
			
			if (fis != null) {
			            
				long readlen = 0;
				try {
					byte[] bdata = new byte[1024];
					int data;
					long fileSize = bsfiledata.getSize();
					while ((data = fis.read(bdata)) != -1) {
						local.write(bdata, 0, data);
						readlen += data;
						// Percent of the listed size read so far, e.g. 512000 of 1024000 bytes
						// gives 50.
						int downPer = (int) ((readlen*100) / fileSize);
						Log.d("AAAA", "len : " + readlen + " size : " + fileSize + " downPer : " + downPer);
						mDownProgress.setProgress(downPer);
						// Checked after each written chunk, so a cancel stops within about 1 KiB.
						if(mFileDownCanceled) {
							result = false;
							downloadfile.delete();
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
					downloadfile.delete();
				}
			
				fis.close();
				local.close();
			} else {
				// No stream from the server: the empty local file is closed and removed, and the
				// batch stops.
				local.close();
				result = false;
				downloadfile.delete();
			}
		
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
    }
    
    /**
     * Lists the downloaded files of one type and keeps names that fully match the direction
     * pattern, in the order listFiles returns them. The type folder is created by getSavePath
     * before it is read.
     */
    private ArrayList<BS200FileData> getLocalFileList(int direction, int type) {

		ArrayList<BS200FileData> result = new ArrayList<BS200FileData>(); 
		
		String saveFile = getSavePath(type);
		
		File rootDir = new File(saveFile);
		
		File[] fileList = rootDir.listFiles();
		
		String dirString = BSConfig.BS_DIRECTION_STRING_FRONT;
		if(direction == BSConfig.BBOX_FILE_DIRECTION_BACK) {
			dirString = BSConfig.BS_DIRECTION_STRING_BACK;
		}
		
		for(int i = 0; i < fileList.length; i++){
			File vFile = fileList[i];
			
			String name = vFile.getName();
			
			if(name.matches(dirString)) {
				BS200FileData data = new BS200FileData();
				data.setName(vFile.getName());
				data.setSize(vFile.length());
				data.setType(type);
				data.setDirection(direction);
				result.add(data);
			}
		}
		
		return result;
    }
    
    private void uploadFile(String name) {
    	
    	File uploadFile = new File(name);
    	
    	try {
    		
    		// The relative "config" folder is entered first, so the file is stored there under its
    		// local name.
    		mFtp.changeWorkingDirectory("config");
    		mFtp.setFileType(FTP.BINARY_FILE_TYPE);
    		
    		mFtp.enterLocalPassiveMode();
    		
    		FileInputStream fis = new FileInputStream(uploadFile);
    	    mFtp.storeFile(uploadFile.getName(), fis);
    		
    		fis.close();
    		
		} catch (IOException e) {
			e.printStackTrace();
		}  
    }
   
    
    private void wificonnect() {
    	// The spinner is made non-cancelable so Back cannot dismiss it while the connection is
    	// being set up.
    	showProgress(BS200Activity.this, true, false);
    	
    	mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	S_OBD_ConnectUtil.getInstance().getApList();
    }
    
    private void loginBS200() {
    	
    	// The stored serial is sent to the device; BbSerialBr receives the outcome.
    	S_OBD_ConnectUtil.getInstance().reqWifiSerialNum(mSerialNumber);
    }
    
    /**
     * Posts to the UI thread so AsyncTask bodies may call it. Unlike the three-argument overload
     * it leaves the cancelable flag as last set. Exceptions from show or dismiss are caught and
     * logged.
     */
    protected void showProgress(Activity act, final boolean bShow) {
      	act.runOnUiThread(new Runnable(){
    	@Override
    	public void run() {
    		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
    		mProgress.setMessage(getString(R.string.loading));
    		try{
    			if (bShow)
    				mProgress.show() ;
    			else
    				mProgress.dismiss();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
    	});	 	
    }
    
    protected void showProgress(Activity act, final boolean bShow, final boolean bCancel) {
      	act.runOnUiThread(new Runnable(){
    	@Override
    	public void run() {
    		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER) ;
    		mProgress.setMessage(getString(R.string.loading));
    		// Only this overload changes whether Back can dismiss the shared spinner.
    		mProgress.setCancelable(bCancel);
    		try{		
    			if (bShow)
    				mProgress.show() ;
    			else
    				mProgress.dismiss();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
    	});	 	
    }
    
    protected void showDownProgress(Activity act, final boolean bShow) {
      	act.runOnUiThread(new Runnable(){
    	@Override
    	public void run() {
    		try{
    			if (bShow) {
    				
    				// Showing the dialog clears any earlier cancel and the old progress, so a new
    				// task does not stop at once.
    				mFileDownCanceled = false;
    				mDownProgress.setProgress(0);
    				mDownProgress.setMessage(getString(R.string.downloading));
    				mDownProgress.setCancelable(false);
    				mDownProgress.show() ;
    			} else {
    				mDownProgress.dismiss();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
    	});	 	
    }
    
    protected void changemessage(Activity act, final String message) {
      	act.runOnUiThread(new Runnable(){
    	@Override
    	public void run() {
    		try{
    			mDownProgress.setMessage(message);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
      	}
    	});	 	
    }

    /**
     * params[0] is the direction and params[1] the file type. The spinner is shown from the
     * background through runOnUiThread, and the list is handed to initFileList on the main thread.
     */
    public class AsyncRequestFileList extends AsyncTask<Integer, Void, ArrayList<BS200FileData>> {
        
        @Override
        protected ArrayList<BS200FileData> doInBackground(Integer... params) {

            showProgress(BS200Activity.this, true);

            connectFTP();
            
            ArrayList<BS200FileData> result = getFileList(params[0], params[1]);

            closeFTP();

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<BS200FileData> result) {
            showProgress(BS200Activity.this, false);
            initFileList(result);
        }
    }
    
    /**
     * Same arguments as the FTP list task, but reads local files and needs no connection.
     */
    public class AsyncRequestLocalFileList extends AsyncTask<Integer, Void, ArrayList<BS200FileData>> {
        
        @Override
        protected ArrayList<BS200FileData> doInBackground(Integer... params) {

            showProgress(BS200Activity.this, true);

            return getLocalFileList(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ArrayList<BS200FileData> result) {
            showProgress(BS200Activity.this, false);
            initFileList(result);
        }
    }
    
    /**
     * Returns the row only when the download succeeded, so onPostExecute opens the video player
     * for a completed file.
     */
    public class AsyncRequestFileDownload extends AsyncTask<BS200FileData, Void, BS200FileData> {
        
        @Override
        protected BS200FileData doInBackground(BS200FileData... params) {

            showDownProgress(BS200Activity.this, true);

            connectFTP();
            boolean downResult = filedownload(params[0]);
            closeFTP();

            return (downResult ? params[0] : null);
        }

        @Override
        protected void onPostExecute(BS200FileData result) {

        	showDownProgress(BS200Activity.this, false);
        	
        	if (result != null) {
	            String fullPath = getSavePath(result.getType()) + result.getName();
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            Uri uri = Uri.fromFile(new File(fullPath));
	            i.setDataAndType(uri, "video/*");
	            startActivity(i);
            }
        }
    }
    
    /**
     * Collects the selected rows, downloads them one by one and returns true in every case.
     * Afterwards every selection is cleared and the label returns to Select All.
     */
    public class AsyncRequestFileDownloadAll extends AsyncTask<Void, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(Void... params) {

            showDownProgress(BS200Activity.this, true);


        	ArrayList<BS200FileData> downList = new ArrayList<BS200FileData>();
    		
    		for(int i = 0; i < mItems.size(); i++) {
    			BS200FileData data = mItems.get(i);
    			
    			if(data.isSelect()){
    				downList.add(data);
    			}
    		}
        	
        	fileSelectDownload(downList);
        	
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
        	
        	showDownProgress(BS200Activity.this, false);
        	
        	for(int i = 0; i < mItems.size(); i++) {
    			BS200FileData data = mItems.get(i);
    			data.setSelect(false);
    		}
        	mListAdapter.notifyDataSetChanged();
        	mBtnTopSelectAll.setText(getString(R.string.select_all));
        }
    }
    
    /**
     * Deletes each selected file, then reloads the list in the current direction. The reload type
     * comes from the last row, or 0 when the list is empty.
     */
    public class AsyncRequestFileDelete extends AsyncTask<Void, Void, ArrayList<BS200FileData>> {
        
        @Override
        protected ArrayList<BS200FileData> doInBackground(Void... params) {

            showDownProgress(BS200Activity.this, true);
            
            int type = 0;
    		for(int i = 0; i < mItems.size(); i++) {
    			BS200FileData data = mItems.get(i);
    			type = data.getType();
    			if(data.isSelect()) {
                    File file = new File(getSavePath(data.getType()) + data.getName());
                    file.delete();                
    			}
    		}
        	
        	return getLocalFileList(mFileListDirection, type);
        }

        @Override
        protected void onPostExecute(ArrayList<BS200FileData> result) {
            
            showDownProgress(BS200Activity.this, false);
            
            initFileList(result);
        }
    }
    
    /**
     * Runs wificonnect off the main thread; its spinner is still posted to the UI thread by
     * showProgress.
     */
    public class AsyncRequestConnect extends AsyncTask<String, Void, String> {
        
    	@Override
        protected String doInBackground(String... params) {

    		wificonnect();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
    
    /**
     * Writes the config file from preferences, connects, uploads it into the device's config
     * folder and disconnects, then asks the device to refresh once the spinner is gone. Every
     * failure inside is caught and logged, and the task returns true either way.
     */
    public class AsyncRequestSetConfig extends AsyncTask<Void, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(Void... params) {

            showProgress(BS200Activity.this, true);
            
            String saveFile = BSUtil.getBs200SaveFilePath() + BSConfig.BS200_CONFIG_FILE_NAME;
            writeConfigFile(saveFile);
            
            connectFTP();
            uploadFile(saveFile);
            closeFTP();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
        	
            showProgress(BS200Activity.this, false);
            
            S_OBD_Util.reqRefresh();
        }
    }

}
