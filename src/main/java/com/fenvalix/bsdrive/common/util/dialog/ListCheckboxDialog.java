/*
 * Dialog-style activity that lets the user switch five display items on or off with checkboxes.
 * The initial state is read from an int bit mask stored under PREF_INFO_VIEW_LIST. Confirm packs
 * the checked boxes back into the same bit layout and returns it in the "check_value" extra with
 * RESULT_OK. The activity writes no preference itself, so the caller must store the returned mask.
 * Cancel and Back return RESULT_CANCELED with no data.
 */
package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;

public class ListCheckboxDialog extends Activity {

	private CheckBox mChkSpeed;
	private CheckBox mChkModtrans;
	private CheckBox mChkCompass;
	private CheckBox mChkBattery;
	private CheckBox mChkGPS;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.list_checkbox_dialog);
		
		// 전체화면 모드 설정관련
		if(getIntent().getBooleanExtra("full_screen", false)) {

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		
		// Checkbox
		mChkSpeed = (CheckBox)findViewById(R.id.check_speed);
		mChkModtrans = (CheckBox)findViewById(R.id.check_mode_trans);
		mChkCompass = (CheckBox)findViewById(R.id.check_compass);
		mChkBattery = (CheckBox)findViewById(R.id.check_battery);
		mChkGPS = (CheckBox)findViewById(R.id.check_gps);
		
		// Button
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		findViewById(R.id.btn_popup_cancel).setOnClickListener(mClickListener);
		
		// bit flags: 1 speed, 2 mode trans, 4 compass, 8 battery, 0x10 GPS (default: all)
		int viewValue = BSUtil.getIntPreferences(getApplicationContext(), 
				BSConfig.PREF_INFO_VIEW_LIST, 31);
		
		// 설정된 정보노출데이터전체
		if((viewValue & 1) > 0) {
			mChkSpeed.setChecked(true);
		} else {
			mChkSpeed.setChecked(false);
		}
		
		if((viewValue & 2) > 0) {
			mChkModtrans.setChecked(true);
		} else {
			mChkModtrans.setChecked(false);
		}
		
		if((viewValue & 4) > 0) {
			mChkCompass.setChecked(true);
		} else {
			mChkCompass.setChecked(false);
		}
		
		if((viewValue & 8) > 0) {
			mChkBattery.setChecked(true);
		} else {
			mChkBattery.setChecked(false);
		}
		
		if((viewValue & 0x10) > 0) {
			mChkGPS.setChecked(true);
		} else {
			mChkGPS.setChecked(false);
		}
		
	}
	
	// 하드웨어 BACK버튼 이벤트 처리
	@Override
	public void onBackPressed() {
		
		setResult(RESULT_CANCELED);
		finish();
		
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// 확인버튼
			if(v.getId() == R.id.btn_popup_confirm) { 
				
				// Starts from 0 so unchecked boxes leave their bits clear. Compass plus GPS, for
				// example, gives 4|0x10 = 20.
				int result = 0;
				
				if(mChkSpeed.isChecked()) {
					result |= 1;
				}
				
				if(mChkModtrans.isChecked()) {
					result |= 2;
				}
				
				if(mChkCompass.isChecked()) {
					result |= 4;
				}
				
				if(mChkBattery.isChecked()) {
					result |= 8;
				}
				
				if(mChkGPS.isChecked()) {
					result |= 0x10;
				}
				
				Intent data = new Intent();
				data.putExtra("check_value", result);
				
				setResult(RESULT_OK, data);
				
				finish();
				
			// 취소버튼
			} else if(v.getId() == R.id.btn_popup_cancel) {
			
				setResult(RESULT_CANCELED);
				
				finish();
				
			}	
			
		}
	};
	
}
