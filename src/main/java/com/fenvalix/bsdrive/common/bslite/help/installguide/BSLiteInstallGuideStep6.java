/*
 * Shows the last page of the install guide, the only one here without an animation, plus the
 * six-button selector used to jump to another page. Selecting another page starts that page's
 * activity and finishes this one. The back button only finishes. The selector listener is attached
 * before page six is pre-checked, so the pre-check runs the callback with page six's own id.
 */
package com.fenvalix.bsdrive.common.bslite.help.installguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.fenvalix.bsdrive.common.R;

public class BSLiteInstallGuideStep6 extends Activity{
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.bslite_installguide_6);
	        
	        // Back just finishes this page; the activity below it on the back stack is shown next.
	        findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
	        
	        mInstallStep = (RadioGroup)findViewById(R.id.radio_install_step);
	        mInstallStep.setOnCheckedChangeListener(mRadioCheckChangeListener);
	        // The registered listener receives the step-6 id from this call. The empty step-6
	        // branch prevents a self-relaunch when the page opens.
	        mInstallStep.check(R.id.btn_guide_step6);
	    }
	    
		private View.OnClickListener mClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(v.getId() == R.id.btn_top_back){
					finish();
				}
			}
		};
		
		private OnCheckedChangeListener mRadioCheckChangeListener = new OnCheckedChangeListener() {	
			// Any other step id starts that page via an explicit Intent and then finishes this
			// one. For example, checking step 1 opens BSLiteInstallGuideStep1 and leaves no page
			// six behind it. Unknown ids do nothing, as do events from any radio group other than
			// radio_install_step.
			public void onCheckedChanged(RadioGroup group, int checkedId) {		
				if(group.getId() == R.id.radio_install_step)
				{
					if(checkedId == R.id.btn_guide_step1)
					{
						Intent mIntent = new Intent();
				    	mIntent.setClass(getApplicationContext(), BSLiteInstallGuideStep1.class);
				    	startActivity(mIntent);
				    	finish();
					}
					else if(checkedId == R.id.btn_guide_step2)
					{
				    	Intent mIntent = new Intent();
				    	mIntent.setClass(getApplicationContext(), BSLiteInstallGuideStep2.class);
				    	startActivity(mIntent);
				    	finish();
					}
					else if(checkedId == R.id.btn_guide_step3)
					{
				    	Intent mIntent = new Intent();
				    	mIntent.setClass(getApplicationContext(), BSLiteInstallGuideStep3.class);
				    	startActivity(mIntent);
				    	finish();
					}
					else if(checkedId == R.id.btn_guide_step4)
					{
				    	Intent mIntent = new Intent();
				    	mIntent.setClass(getApplicationContext(), BSLiteInstallGuideStep4.class);
				    	startActivity(mIntent);
				    	finish();
					}
					else if(checkedId == R.id.btn_guide_step5)
					{
				    	Intent mIntent = new Intent();
				    	mIntent.setClass(getApplicationContext(), BSLiteInstallGuideStep5.class);
				    	startActivity(mIntent);
				    	finish();
					}
					else if(checkedId == R.id.btn_guide_step6)
					{
						// Already on this step
					}
				}
			}	
		};
		
		private RadioGroup mInstallStep;
}
