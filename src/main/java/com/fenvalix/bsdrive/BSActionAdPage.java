/*
 * Shows an ad screen with the stored run count, then moves on to BSLiteActivity. It moves on by
 * itself after a 10-second delay, or at once when the close button or the back key is pressed.
 * onCreate wires one click listener to the close button and to three ad panels, then posts
 * goNextTask on the shared handler. Every early exit, and each ad tap that opens a store page,
 * removes that pending task first, so goNext does not run a second time from the timer.
 */
package com.fenvalix.bsdrive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.bslite.BSLiteActivity;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;

public class BSActionAdPage extends Activity {
	/**
	 * Delay in milliseconds before goNextTask fires; 10000 ms is ten seconds.
	 */
	final long DELAY_TIME_MS = 10000; 
	private int mStartCode;
	private TextView mTxtRemainCount;
	/**
	 * Picks which of the two BS PRO links the BS PRO panel opens; only that branch reads it.
	 */
	private boolean useTStore = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_ad_page);
		
		// Defaults to 0 when the launching intent carries no startcode extra.
		mStartCode = getIntent().getIntExtra("startcode", 0);
		
		findViewById(R.id.btn_adpage_close).setOnClickListener(mClickListener); // 광고 뷰 닫기
		findViewById(R.id.lin_ad_bspro).setOnClickListener(mClickListener); // 블랙센서 PRO
		findViewById(R.id.lin_ad_blacksensor).setOnClickListener(mClickListener); // 블랙센서 100
		findViewById(R.id.lin_ad_holder).setOnClickListener(mClickListener); // BS홀더
		
		mTxtRemainCount = (TextView)findViewById(R.id.txt_adpage_title_count); // 남은 이용횟수
		int runCount = BSUtil.getIntPreferences(getApplicationContext(), BSConfig.PREF_APP_RUN_COUNT);
		// A negative stored count is shown as 0, so the label never shows a negative number; for
		// example, -1 is displayed as " 0 ".
		if(runCount < 0) runCount = 0;
		String remStr = String.format(" %d ", runCount);
		mTxtRemainCount.setText(remStr);
		
		runStart();
	}
	
	/**
	 * The Handler binds to the looper of the thread that builds the activity, which is the main
	 * thread, so goNextTask runs on the UI thread.
	 */
	Handler handler = new Handler();
	Runnable goNextTask = new Runnable() {    
	    public void run() {    
	    	goNext();
	    }
	};
	
	@Override
	protected void onDestroy() {
		// Removing the pending task stops goNext from starting BSLiteActivity after this screen
		// has been destroyed.
		handler.removeCallbacks(goNextTask);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// 메인 화면으로 이동 시킨다.
		handler.removeCallbacks(goNextTask); // 백키로 처리
		goNext();
	}
	
	private void runStart() {
		// 일정 시간 뒤 자동으로 다음 화면으로 이동
		handler.postDelayed(goNextTask, DELAY_TIME_MS);
	}
	
	private void goNext() {  
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), BSLiteActivity.class);
		startActivity(intent);
		
		// Passing 0, 0 turns off the enter and exit animations for this screen switch.
		overridePendingTransition(0, 0);
		
		finish();
    }
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_adpage_close) { //팝업창 닫기 버튼
				handler.removeCallbacks(goNextTask); // 닫기 버튼으로 처리
				goNext(); // 클로즈 버튼 누르면 바로 다음으로
			}
			else if(v.getId() == R.id.lin_ad_bspro) { // BS pro 클릭시
				if(useTStore) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BSConfig.AD_BS_PRO_TSTORE));
					startActivity(intent);
				}
				else {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BSConfig.AD_BS_PRO_MARKET));
					startActivity(intent);
				}
				// Tapping an ad cancels the automatic move, so after the user comes back from the
				// store page this screen stays until close or back is pressed.
				handler.removeCallbacks(goNextTask);
			}
			else if(v.getId() == R.id.lin_ad_holder) { // BS holder 클릭시
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BSConfig.AD_ARCON_MARKET));
				startActivity(intent);
				handler.removeCallbacks(goNextTask);
			}
			else if(v.getId() == R.id.lin_ad_blacksensor) { // BS 100 클릭시
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BSConfig.AD_BS100_MARKET));
				startActivity(intent);				
				handler.removeCallbacks(goNextTask);
			}
		}	
	}; 
}
