/*
 * Plain notice dialog that sets its title and body from the "dialog_title" and
 * "dialog_data_string" extras and shows the cancel button only when "use_cancel" is true. Confirm
 * returns RESULT_OK, and cancel or Back returns RESULT_CANCELED, with no result data. It behaves
 * like NotiCheckDialog without the checkbox and its preference write.
 */
package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;

public class NotiDialog extends Activity {

	private Button mBtnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.noti_dialog);
		
		String titleText = getIntent().getStringExtra("dialog_title");
		String strText = getIntent().getStringExtra("dialog_data_string");
		boolean bUseCancel = getIntent().getBooleanExtra("use_cancel", false);
		
		TextView title = (TextView) findViewById(R.id.txt_dialog_title);
		title.setText(titleText);
		
		TextView dataStr = (TextView) findViewById(R.id.txt_dialog_text);
		dataStr.setText(strText);
		
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		mBtnCancel = (Button)findViewById(R.id.btn_popup_cancel);
		mBtnCancel.setOnClickListener(mClickListener);
		
		// "use_cancel" defaults to false; GONE frees the button's space in the layout rather than
		// leaving a blank gap.
		if(bUseCancel) {
			mBtnCancel.setVisibility(View.VISIBLE);
		} else {
			mBtnCancel.setVisibility(View.GONE);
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
			
			// The cancel branch matters only when the button was made visible; otherwise confirm
			// or Back are the only ways out.
			if(v.getId() == R.id.btn_popup_confirm) { 
				
				setResult(RESULT_OK);
				finish();
				
			} else if(v.getId() == R.id.btn_popup_cancel) {
			
				setResult(RESULT_CANCELED);
				finish();
				
			}
			
		}
	};
	
}
