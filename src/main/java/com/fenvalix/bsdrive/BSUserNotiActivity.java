/*
 * Shows the user notice with an agree checkbox. Confirm opens serial certification and finishes
 * only while the box is ticked. Otherwise it opens a full-screen notice and stays, and cancel
 * simply finishes.
 */
package com.fenvalix.bsdrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;

public class BSUserNotiActivity extends Activity{

	/**
	 * Starts false and changes only through mCheckChangeListener, so confirm is refused until the
	 * user ticks the box.
	 */
	private boolean mCheckAgree = false;
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.btn_confirm){
				
				if(mCheckAgree){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BSSerialCertify.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
					intent.putExtra("dialog_title", getString(R.string.noti));
					intent.putExtra("dialog_data_string", getString(R.string.agree_check_notice));
					// This screen is not finished here, so the user returns to it after reading
					// the notice.
					startActivity(intent);
				}
				
			}else if(v.getId() == R.id.btn_cancel){
				finish();
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the agree checkbox updates the flag; other compound buttons sharing this
			// listener are ignored.
			if(buttonView.getId() == R.id.check_agree){
				mCheckAgree = isChecked;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_noti);
		
		findViewById(R.id.btn_confirm).setOnClickListener(mClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
		CheckBox chkAgree = (CheckBox)findViewById(R.id.check_agree);
		chkAgree.setOnCheckedChangeListener(mCheckChangeListener);
	}
}
