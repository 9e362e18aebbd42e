/*
 * Lets the user store an insurer number and an emergency number, and open the phone dialer with
 * either one. onCreate fills both fields from shared preferences and wires one click listener to
 * five buttons. A write button launches TextInputDialog for a result, and onActivityResult copies
 * the entered text into the matching field and preference. A call button reads the number back
 * from its field, so what is dialed is whatever the field currently shows.
 */
package com.fenvalix.bsdrive.common.bslite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.TextInputDialog;

public class BSLiteEmergencyCall extends Activity {
	/**
	 * Request codes 4097 and 4098 tell onActivityResult which of the two numbers the input dialog
	 * was editing.
	 */
	private int REQ_TXT_INSURE = 1024 * 4 + 1;
	private int REQ_TXT_EMERGENCY = 1024 * 4 + 2;
	private TextView mTxtInsure;
	private TextView mTxtEmergen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_emergency_call);

		mTxtInsure = (TextView) findViewById(R.id.txt_insurer_num);
		mTxtEmergen = (TextView) findViewById(R.id.txt_emergency_num);

		String insNum = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_INSURER_NUMBER);
		// A missing preference leaves the text that the layout supplies.
		if( insNum != null)
			mTxtInsure.setText(insNum);
		String emeNum = BSUtil.getStringPreferences(getApplicationContext(), BSConfig.PREF_EMERGENCY_NUMBER);
		if( emeNum != null)
			mTxtEmergen.setText(emeNum);
		
		findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);

		findViewById(R.id.btn_insurer_write).setOnClickListener(mClickListener);
		findViewById(R.id.btn_insurer_call).setOnClickListener(mClickListener);

		findViewById(R.id.btn_emergency_write).setOnClickListener(mClickListener);
		findViewById(R.id.btn_emergency_call).setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_top_back) {
				finish();
			} else if (v.getId() == R.id.btn_insurer_write) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TextInputDialog.class);
				// Both write buttons ask the dialog for the same input type 3, so only the request
				// code tells them apart.
				intent.putExtra("input_type", 3);

				startActivityForResult(intent, REQ_TXT_INSURE);
			} else if (v.getId() == R.id.btn_insurer_call) {
				String number = mTxtInsure.getText().toString();
				// Nothing is dialed when the field is empty or still shows the no-number string,
				// compared ignoring case.
				if (number.length() > 0 && !number.equalsIgnoreCase(getString(R.string.no_number))) {
					// ACTION_DIAL opens the dialer with the number filled in, and the user still
					// has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + number));
					startActivity(intent);
				}
			} else if (v.getId() == R.id.btn_emergency_write) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TextInputDialog.class);
				intent.putExtra("input_type", 3);

				startActivityForResult(intent, REQ_TXT_EMERGENCY);
			} else if (v.getId() == R.id.btn_emergency_call) {
				String number = mTxtEmergen.getText().toString();
				if (number.length() > 0 && !number.equalsIgnoreCase(getString(R.string.no_number))) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + number));
					startActivity(intent);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_TXT_INSURE) {
			if (resultCode == Activity.RESULT_OK) {
				String num = data.getStringExtra("Input_Dialog_Text");
				// An empty entry is ignored, so the field and the stored preference keep their
				// previous value.
				if (num.length() > 0) {
					mTxtInsure.setText(num);
					BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_INSURER_NUMBER, num);
				}
			}
		} else if (requestCode == REQ_TXT_EMERGENCY) {
			if (resultCode == Activity.RESULT_OK) {
				String num = data.getStringExtra("Input_Dialog_Text");
				if (num.length() > 0) {
					mTxtEmergen.setText(num);
					BSUtil.setStringPreferences(getApplicationContext(), BSConfig.PREF_EMERGENCY_NUMBER, num);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
