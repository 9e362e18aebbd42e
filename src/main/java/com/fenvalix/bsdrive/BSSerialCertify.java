/*
 * Lets the user activate the app in one of three ways: a BS200 device serial, checked over a
 * direct Wi-Fi link to the device; a holder serial, checked by an HTTP request; or the free
 * version. A 7-character BS200 serial starts a chain driven by broadcasts from S_OBD_ConnectUtil.
 * wificonnect asks for the access point list, ApListBr picks the network whose SSID contains the
 * serial's tail and connects, WiFiStateBroadcastReceiver calls loginBS200 once connected, and
 * BbSerialBr receives the device's verdict. A holder serial goes through AsyncRequestHolderCertify
 * instead. Both successes end in init, which saves the user type and serial in preferences and
 * opens the next screen.
 */
package com.fenvalix.bsdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvalix.bsdrive.common.bsbox.BSBoxMain;
import com.fenvalix.bsdrive.common.bslite.BSLiteActivity;
import com.fenvalix.bsdrive.common.data.AuthData;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialog;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;
import com.fenvalix.bsdrive.common.util.server.HTTPServerCommuUtil;
import com.belronia.S_OBD.Util.S_OBD_ConnectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * BS 시리얼 인증을 위한 UI 및 시리얼 인증 요청 로직
 * 
 */

public class BSSerialCertify extends Activity {
	final long DELAY_TIME_MS = 4000; 
	private EditText mEditBS200Serial, mEditHolder;
	private WifiManager mWifi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.serial_certify);
		
		mEditBS200Serial = (EditText)findViewById(R.id.edit_insert_bs200_serial);
		mEditBS200Serial.setOnTouchListener(mTouchListener);
		mEditHolder = (EditText)findViewById(R.id.edit_insert_holder_serial);
		mEditHolder.setOnTouchListener(mTouchListener);
		
		findViewById(R.id.btn_certi_confirm).setOnClickListener(mClickListener);
		findViewById(R.id.btn_use_free).setOnClickListener(mClickListener);
		
		// One ProgressDialog is created here and reused by every showProgress call, so it has to
		// exist before any certification step starts.
		mProgress = new ProgressDialog(this);
		
		// WIFI 접속을 위한 Activity Obj 설정
		S_OBD_ConnectUtil.getInstance().setActivityObj(this);
		
		// Receivers stay registered for the whole life of the activity because the Wi-Fi steps
		// report back only through these broadcasts; onDestroy removes them.
		registeBr();
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		
		unRegisteBr();
		// Drops any device Wi-Fi link opened during BS200 certification when leaving this screen.
		S_OBD_ConnectUtil.getInstance().wifiClose();  
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed(); 
	}
	
	/**
	 * Request code that ties the "device not found" NotiDialog to onActivityResult; RESULT_OK from
	 * that dialog opens the system Wi-Fi settings.
	 */
	private int REQ_SET_WIFI_CONFIG = 4105; 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_SET_WIFI_CONFIG) {
			if(resultCode == Activity.RESULT_OK) {
				// WIFI 설정 화면으로 이동
				Intent trIntent=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
	      		startActivity(trIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_certi_confirm) { //인증하기 버튼
				String bs200serial = mEditBS200Serial.getText().toString();
				String holdserial = mEditHolder.getText().toString();
				// The BS200 field wins when both fields hold text. The holder field is used only
				// when the BS200 field is empty, and nothing happens when both are empty.
				if(bs200serial.length() > 0) {
					// Only exactly 7 characters go on, and ApListBr relies on this length when it
					// takes substring(5). For example, a 6-character entry shows the wrong-number
					// dialog and stops here.
					if(bs200serial.length() != 7) {
						Intent intent = new Intent();
		            	intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
		            	intent.putExtra("dialog_title", getString(R.string.noti));
		            	intent.putExtra("dialog_data_string", getString(R.string.wrong_number)); // 잘못된 인가번호 입니다.
						startActivity(intent);
					}
					else {
						// serial 검증을 위한 wifi 접속 시도
						mSerialNum = bs200serial;
						wificonnect();
					}
				}
				else if(holdserial.length() > 0) {
					mHoldSerial = holdserial;
					AsyncRequestHolderCertify asyncDown = new AsyncRequestHolderCertify();
					asyncDown.execute(holdserial); 
				}
			}
			else if(v.getId() == R.id.btn_use_free) { // 무료버전으로 진행하기
				// Free mode turns off the user notification and records USER_TYPE_FREE before
				// leaving for BSLiteActivity.
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_SHOW_USER_NOTIFICATION, false);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_USER_TYPE, BSConfig.USER_TYPE_FREE);
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteActivity.class);
				startActivity(intent);
				
				finish();
			}
		}	
	}; // mClickListener
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() == R.id.edit_insert_bs200_serial) { // BS200 edittext
				// Touching one serial field clears the other, so at most one serial is filled when
				// confirm is pressed. Returning false lets the EditText still take focus and show
				// the keyboard.
				mEditHolder.setText("");
			}
			else if(v.getId() == R.id.edit_insert_holder_serial) { // Holder edittext
				mEditBS200Serial.setText("");
			}
			return false;
		}
	}; // mTouchListener 
	
	private void init(int type) {
		// Any other type, such as the -1 passed on a failed holder request, does nothing and
		// leaves the user on this screen.
		if(type == BSConfig.USER_TYPE_BS200 || type == BSConfig.USER_TYPE_HOLDER) {
			BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_SHOW_USER_NOTIFICATION, false);
			Intent intent = new Intent();
			
			BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_USER_TYPE, type);
			
			if(type == BSConfig.USER_TYPE_BS200) { // 블랙센서 사용자
				// BS200 users store the device serial and go to BSBoxMain; holder users store the
				// holder serial and go to BSLiteActivity.
				BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_BS200_SERIAL, mSerialNum);
				intent.setClass(getApplicationContext(), BSBoxMain.class);
			} 
			else if(type == BSConfig.USER_TYPE_HOLDER) { // 홀더 사용자
				BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_HOLDER_SERIAL, mHoldSerial);
				intent.setClass(getApplicationContext(), BSLiteActivity.class);
			}
			
			startActivity(intent);
			finish();
		}
	}
	
    protected ProgressDialog mProgress = null;  
    
    /**
	 * 로딩 다이얼로그를 보여주거나 닫는다.
	 */
	protected void showProgress(Activity act, final boolean bShow) {
	
		// Posted to the UI thread because callers include doInBackground and broadcast receivers,
		// and the dialog may only be touched on the main thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress.setMessage(getString(R.string.loading));
				
				// show or dismiss can throw when the activity's window is gone; the exception is
				// only printed, so a late callback does not crash the screen.
				try{
					if ( bShow )
					{
						mProgress.show();
					}
					else
					{
						mProgress.dismiss();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	private String mHoldSerial;
	private String mSerialNum;
	
	/**
	 * Shows the spinner and runs wificonnect on a background thread, always returning true; the
	 * real outcome comes back through the broadcast chain.
	 */
	public class AsyncRequestBS200Certify extends AsyncTask<String, Void, Boolean>  {
               
        @Override
        protected Boolean doInBackground(String... params) {
        	showProgress(BSSerialCertify.this, true);
        	
        	wificonnect();
        	
			return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
           
        }
    } // end Async
     
	// 홀더 시리얼 인증 요청
    public class AsyncRequestHolderCertify extends AsyncTask<String, Void, AuthData>  {
               
        @Override
        protected AuthData doInBackground(String... params) {
        	showProgress(BSSerialCertify.this, true);
        	
			// The certification request runs here, off the main thread, using the serial passed to
			// execute.
			HTTPServerCommuUtil serverUtil = new HTTPServerCommuUtil();
			AuthData result = serverUtil.getSerialCertify(params[0]);
        	
			return result;
        }
        
        @Override
        protected void onPostExecute(AuthData result) {
        	showProgress(BSSerialCertify.this, false);
        	
        	// A code of 0 means the holder serial was accepted. Any other code passes -1 to init,
        	// which ignores it, so only the spinner is hidden.
        	if(result.getCode() == 0) {
        		init(BSConfig.USER_TYPE_HOLDER);
            }
        	else {
        		init(-1); // 에러
        	}
        }
    } // end Async

    
            
    private void registeBr() {
    	
    	// Each receiver listens for one action, and each onReceive checks that same action string
    	// again before acting.
    	registerReceiver(WiFiStateBroadcastReceiver, new IntentFilter("com.belronia.SOBD.ConnectState"));
    	registerReceiver(BbSerialBr, new IntentFilter("com.belronia.SOBD.BBSerialCheck"));
    	registerReceiver(ApListBr, new IntentFilter("com.belronia.ApList"));    	
    	registerReceiver(SelectedApBr, new IntentFilter("com.belronia.SelectedAp"));    	
    	registerReceiver(currentApBr, new IntentFilter("com.belronia.CurrentAp"));    	
    	
    }
        
    private void unRegisteBr() {
    	
    	// Each unregister is wrapped on its own because unregisterReceiver throws
    	// IllegalArgumentException for a receiver that is not registered, and one failure must not
    	// skip the rest.
    	try {
    		unregisterReceiver(WiFiStateBroadcastReceiver);
    	} catch(Exception ex) {}
    	
    	try {
    		unregisterReceiver(BbSerialBr);
    	} catch(Exception ex) {}
    	
    	try {
    		unregisterReceiver(ApListBr);
    	} catch(Exception ex) {}
    	
    	try {
    		unregisterReceiver(SelectedApBr);
    	} catch(Exception ex) {}
    	
    	try {
    		unregisterReceiver(currentApBr);
    	} catch(Exception ex) {}
    	
    	try {
    		unregisterReceiver(wifistate);
    	} catch(Exception ex) {}
    	
    }
    
    private void wificonnect() {
    	// progress 출력
		showProgress(BSSerialCertify.this, true);
		
		// mWifi is set here and read by the wifistate receiver when it fetches scan results.
		mWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		
		// AP 리스트 요청, 결과는 ApListBr 로 전달된다.
		S_OBD_ConnectUtil.getInstance().getApList();
    }
    
    /**
	 * WIFI 접속 상태의 BroadcastReceiver
	 */ 
	BroadcastReceiver WiFiStateBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		
			if (intent.getAction().equals("com.belronia.SOBD.ConnectState")) {
				
				// -1 is the default when the extra is missing, and it matches no case, so it is
				// ignored. The log line in each case names its state.
				switch (intent.getIntExtra("ConnectState", -1)) {
				
					case 21: { // 접속 중
						Log.d("BS200Certy", "WiFiStateBroadcastReceiver : S_OBD_ConnectUtil.STATE_WIFI_CONNECTING");
						
						break;
					}
					case 22: { // 접속 완료
						Log.d("BS200Certy", "WiFiStateBroadcastReceiver : S_OBD_ConnectUtil.STATE_WIFI_CONNECTED");
						// 접속되었으면..
						loginBS200();
						break;
					}
					case 23: { // 접속 실패
						Log.d("BS200Certy", "WiFiStateBroadcastReceiver : S_OBD_ConnectUtil.STATE_WIFI_CONNECT_FAIL");
						
						showProgress(BSSerialCertify.this, false);
						
						Intent setIntent = new Intent();
						setIntent.setClass(getApplicationContext(), NotiDialog.class);
						setIntent.putExtra("dialog_title", getString(R.string.noti));
		            	setIntent.putExtra("dialog_data_string", getString(R.string.can_not_find_smartblack)); 
						startActivity(setIntent);
						
						S_OBD_ConnectUtil.getInstance().wifiClose();  
						break;
					}
				}
			}
		}
		
	};
	
	private void loginBS200() {
		
	    // 요청 전송은 : ERROR_0, 블랙박스의 인증 결과는 BbSerialBr 로 전달된다.
		
		showProgress(BSSerialCertify.this, false);
		
		String result = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_BS200_SERIAL); 
		
		result = S_OBD_ConnectUtil.getInstance().reqWifiSerialNum(mSerialNum);
		
		Log.d("BS200Certy", "loginBS200 result : " + result);

		// "ERROR_0" means the request was sent, and the verdict comes later in BbSerialBr. Any
		// other string shows a toast asking the user to check the serial; a duration of 0 equals
		// Toast.LENGTH_SHORT.
		if (result.equals("ERROR_0")) {
			// 블랙박스의 응답을 기다린다.
			
		} else {
			// 에러 처리를 한다. 
			
			Toast.makeText(getApplicationContext(), "Serial Number를 입력을 확인해 주세요.", 0).show();
		}
	}
	
	/**
	 * 블랙박스 시리얼 확인 결과의 BroadcastReceiver
	 */ 
	BroadcastReceiver BbSerialBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.belronia.SOBD.BBSerialCheck")) {
				
				// Hidden before branching, so both outcomes leave no spinner on screen.
				showProgress(BSSerialCertify.this, false);
				// A missing extra defaults to false and is treated as a failed check.
				if(intent.getBooleanExtra("BBSerialCheck", false)) {
					
					Log.d("BS200Certy", "---------- login ---------");
					init(BSConfig.USER_TYPE_BS200);
				}
				else {
					Log.d("BS200Certy", "---------- login fail---------");
					Intent intent2 = new Intent();
	            	intent2.setClass(getApplicationContext(), NotiDialogFullScreen.class);
	            	intent2.putExtra("dialog_title", getString(R.string.noti)); // 알림
	            	intent2.putExtra("dialog_data_string", getString(R.string.wrong_number)); // 잘못된 인가번호 입니다.
					startActivity(intent2);
					
					if(intent.getIntExtra("BBSerialCheckFailCnt", -1) >= 3) {
						intent.getIntExtra("BBSerialCheckFailCnt", -1);
					}
					
				}
				
			}
		}
		
	}; // end BroadcastReceiver 
	
	BroadcastReceiver ApListBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belronia.ApList")) {
				
				ArrayList<WifiConfiguration> resultapList = new ArrayList<WifiConfiguration>();
				// The received list replaces the empty one made above; a null extra falls through
				// to the last else branch.
				resultapList = (ArrayList<WifiConfiguration>)intent.getExtras().get("ApList");
				
				// 접속할 수 있는 wifi로 접속을 시작한다.
				boolean bFind = false;
				
				// AP 리스트를 보고 접속 이름을 찾는다.
				if( resultapList != null ) {
					if ( resultapList.size() != 0 ) {
						int apcount = 0;
						for ( WifiConfiguration tresult : resultapList) {
							// This first pass only counts SSIDs that match BS_SSID_MATCH_STRING as
							// a regex. If none match, the user is offered the Wi-Fi settings
							// instead of a serial-specific lookup.
							if ( tresult.SSID.matches(BSConfig.BS_SSID_MATCH_STRING) == true  ) {
								apcount++;
							}
						}
						
						if ( apcount > 0 ) {
							bFind = false;
							// AP 접속, 시리얼의 여섯번째 자리부터 SSID 에 붙인다.
							String apNum = mSerialNum.substring(5);
							
							String apstr = BSConfig.BS_SSID_STRING + apNum;
							
							for(int i =0; i < resultapList.size(); i++) {
								WifiConfiguration wfc = resultapList.get(i);
								// indexOf is used because configured SSIDs are stored wrapped in
								// double quotes, so the name is searched inside the string; the
								// first match wins.
								if ( wfc.SSID.indexOf(apstr) >= 0 ) {
									
									WifiConfiguration smartBlackWifiInfo = resultapList.get(i);
						    		
									bFind = true;
									
									// 블랙박스 와이파이 접속을 시작한다.
									S_OBD_ConnectUtil.getInstance().WiFiConnect(BSConfig.BS200_FTP_ADDRESS, smartBlackWifiInfo.networkId, false);
									break;
								}
							}
							// Device networks exist, but none carries this serial's tail, so the
							// serial is reported as wrong.
							if(!bFind) {
								showProgress(BSSerialCertify.this, false);
								Intent setIntent = new Intent();
								setIntent.setClass(getApplicationContext(), NotiDialog.class);
								setIntent.putExtra("dialog_title", getString(R.string.noti));
				            	setIntent.putExtra("dialog_data_string", getString(R.string.wrong_number)); 
								startActivity(setIntent);
							}
							
						} else {
							// 접속 할수 있는 AP가 없습니다. 
							// WIFI 설정을 실행 합니다.
							showProgress(BSSerialCertify.this, false);
							
							Intent setIntent = new Intent();
							setIntent.setClass(getApplicationContext(), NotiDialog.class);
							setIntent.putExtra("dialog_title", getString(R.string.noti));
			            	setIntent.putExtra("dialog_data_string", getString(R.string.can_not_find_smartblack)); 
							// The empty-list branch below and the null-list branch at the end show
							// this same cancelable dialog with the same request code.
							setIntent.putExtra("use_cancel", true);
							startActivityForResult(setIntent, REQ_SET_WIFI_CONFIG);
						}
					} else {
						showProgress(BSSerialCertify.this, false);
						
						Intent setIntent = new Intent();
						setIntent.setClass(getApplicationContext(), NotiDialog.class);
						setIntent.putExtra("dialog_title", getString(R.string.noti));
		            	setIntent.putExtra("dialog_data_string", getString(R.string.can_not_find_smartblack)); 
						setIntent.putExtra("use_cancel", true);
						startActivityForResult(setIntent, REQ_SET_WIFI_CONFIG);
			    	}
					
				} else {
		    		showProgress(BSSerialCertify.this, false);
		    		
		    		Intent setIntent = new Intent();
					setIntent.setClass(getApplicationContext(), NotiDialog.class);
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
			if (intent.getAction().equals("com.belronia.SelectedAp")) {
				
				WifiInfo info = (WifiInfo)intent.getExtras().get("SelectedAp");
				
			}
		}
		
	};
	
	BroadcastReceiver currentApBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belronia.CurrentAp")) {
				
				WifiInfo info = (WifiInfo)intent.getExtras().get("CurrentAp");
				
			}
		}
		
	};
	
    BroadcastReceiver wifistate = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		
   			// Unlike ApListBr, this path works from raw scan results rather than saved
   			// configurations, so it builds a new network entry before connecting.
   			List<ScanResult> results = mWifi.getScanResults();
    				
   			int apcount = 0;
			for ( ScanResult tresult : results) {
				if ( tresult.SSID.matches(BSConfig.BS_SSID_MATCH_STRING) == true  ) {
					apcount++;
				}
			}
			
			if(apcount > 0) {
				// 접속할 수 있는 wifi로 접속을 시작한다.
				boolean bFind = false;
				// AP 접속
				String apNum = mSerialNum.substring(5);
				
				String apstr = BSConfig.BS_SSID_STRING + apNum;
				
				for ( ScanResult result : results ) {
				
					// Here the whole SSID must match apstr as a regex, not just contain it.
					if ( result.SSID.matches(apstr) == false ) {
						continue;
					}
					
					bFind = true;
					
					WifiConfiguration wfc = new WifiConfiguration();
    				// WifiConfiguration expects the SSID in double quotes; for example, BSCAM
    				// becomes "BSCAM".
    				wfc.SSID = "\"" + result.SSID + "\""; 
    				wfc.priority = 40; 
    				
    				// KeyMgmt.NONE with no key set makes this an open network entry.
    				wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE); 
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN); 
                    wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA); 
                    
                    wfc.allowedAuthAlgorithms.clear();
                    
                    wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	                
                    // addNetwork returns the new network id, or -1 on failure; the value goes to
                    // WiFiConnect as returned.
                    int networkID = mWifi.addNetwork(wfc);
                    
    				// 블랙박스 와이파이 접속을 시작한다.
					S_OBD_ConnectUtil.getInstance().WiFiConnect(null, networkID, false);
					break;
				}
				
				if(!bFind) {
					// 접속할 수 있는 와이파이를 찾을 수 없습니다.
					showProgress(BSSerialCertify.this, false);
	                Toast.makeText(BSSerialCertify.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
				}
			}else{
				// 접속할 수 있는 와이파이를 찾을 수 없습니다.
				showProgress(BSSerialCertify.this, false);
                Toast.makeText(BSSerialCertify.this, getString(R.string.can_not_find_smartblack), Toast.LENGTH_SHORT).show();
			}
    	} // end onReceive
    	
   	}; // end broadcastreceiver
}
