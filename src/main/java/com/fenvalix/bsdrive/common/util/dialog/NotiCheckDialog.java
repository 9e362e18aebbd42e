/*
 * Notice dialog that shows a title and text from extras, with an optional cancel button and an
 * agree checkbox. Each toggle of the checkbox immediately writes PREF_BS200_REC_NOTI as the
 * inverse of its checked state, whichever button later closes the dialog. Confirm returns
 * RESULT_OK, and cancel or Back returns RESULT_CANCELED; neither carries data.
 */
package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;

public class NotiCheckDialog extends Activity {

	private Button mBtnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.noti_check_dialog);
		
		String titleText = getIntent().getStringExtra("dialog_title");
		String strText = getIntent().getStringExtra("dialog_data_string");
		// "use_cancel" defaults to false, so the cancel button is hidden unless the caller asks
		// for it.
		boolean bUseCancel = getIntent().getBooleanExtra("use_cancel", false);
		
		TextView title = (TextView) findViewById(R.id.txt_dialog_title);
		title.setText(titleText);
		
		TextView dataStr = (TextView) findViewById(R.id.txt_dialog_text);
		dataStr.setText(strText);
		
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		mBtnCancel = (Button)findViewById(R.id.btn_popup_cancel);
		mBtnCancel.setOnClickListener(mClickListener);
		
		if(bUseCancel) {
			mBtnCancel.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the button from layout entirely, not just from view.
			mBtnCancel.setVisibility(View.GONE);
		}
		
		CheckBox chkbox = (CheckBox)findViewById(R.id.check_agree);
		// The listener fires only on a change, so if the box is never toggled the stored
		// preference stays as it was.
		chkbox.setOnCheckedChangeListener(mCheckChangeListener);
		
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
			
			if(v.getId() == R.id.btn_popup_confirm) { 
				
				setResult(RESULT_OK);
				finish();
				
			} else if(v.getId() == R.id.btn_popup_cancel) {
			
				setResult(RESULT_CANCELED);
				finish();
				
			}
			
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			if(buttonView.getId() == R.id.check_agree) {
				
				// The value is inverted: checking the box stores false and unchecking it stores
				// true. It is saved at once, so it persists even if the user then cancels.
				BSUtil.setBoolPreferences(getApplicationContext(), BSConfig.PREF_BS200_REC_NOTI, !isChecked);
				
			}
			
		}
	};
	
}
