/*
 * Acts as the help menu: back closes it, and the two other buttons open the display explanation
 * screen or the first install guide step on top of it. The menu is not finished when it opens
 * another screen, so returning from either one comes back here.
 */
package com.fenvalix.bsdrive.common.bslite.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.bslite.help.installguide.BSLiteInstallGuideStep1;

public class BSLiteHelpMain extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_help_main);
		
		findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
		findViewById(R.id.btn_help_display).setOnClickListener(mClickListener);
		findViewById(R.id.btn_help_install).setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_top_back){
				finish();
			}else if(v.getId() == R.id.btn_help_display){
				// Intents use the application context and an explicit target class, so each button
				// opens exactly one named activity.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteDisplayHelp.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_help_install){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteInstallGuideStep1.class);
				startActivity(intent);
			}
		}
	};
}
