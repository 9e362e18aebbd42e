/*
 * Shows a notice screen whose title and body text come from the launching intent's "dialog_title"
 * and "dialog_data_string" extras, and reports the user's choice through the activity result:
 * confirm finishes with RESULT_OK, cancel with RESULT_CANCELED.
 */
package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;

/**
 * 공지사항을 출력한다.
 */
public class NotiDialogFullScreen extends Activity {
	/**
	 * Back press is not overridden, so it ends the activity with the Activity default result,
	 * RESULT_CANCELED, just like the cancel button.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btn_popup_confirm) {
				setResult(RESULT_OK);
				finish();
			} else if (v.getId() == R.id.btn_popup_cancel) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.noti_dialog);
		
		Intent intent = getIntent();
		String titleText = intent.getStringExtra("dialog_title");
		String strText = intent.getStringExtra("dialog_data_string");
		boolean bUseCancel = intent.getBooleanExtra("use_cancel", false);
		
		TextView title = (TextView)findViewById(R.id.txt_dialog_title);
		title.setText(titleText);
		
		TextView dataStr = (TextView)findViewById(R.id.txt_dialog_text);
		dataStr.setText(strText);
		
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		
		Button cancelBtn = (Button)findViewById(R.id.btn_popup_cancel);
		// Cancel is shown only when the caller passes use_cancel as true; a missing extra counts
		// as false, leaving confirm as the only button.
		if(bUseCancel){
			cancelBtn.setVisibility(View.VISIBLE);
		}else{
			cancelBtn.setVisibility(View.GONE);
		}
		cancelBtn.setOnClickListener(mClickListener);
	}
}
