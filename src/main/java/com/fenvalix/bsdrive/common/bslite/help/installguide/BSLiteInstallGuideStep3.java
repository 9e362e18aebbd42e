/*
 * Shows page three of a six-page install guide, with a looping frame animation and a radio group
 * that jumps to any page. Checking another page's button starts that page's activity and finishes
 * this one, so pages replace each other instead of stacking. The radio listener must be registered
 * before this page's button is checked, as noted in onCreate.
 */
package com.fenvalix.bsdrive.common.bslite.help.installguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.fenvalix.bsdrive.common.R;

public class BSLiteInstallGuideStep3 extends Activity{
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bslite_installguide_3);
        
        // Back only closes this page; it starts no other guide page.
        findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
        
        mInstallStep = (RadioGroup)findViewById(R.id.radio_install_step);
        mInstallStep.setOnCheckedChangeListener(mRadioCheckChangeListener);
        // The listener is already registered, so this check() fires onCheckedChanged with the
        // step-3 id. The empty step-3 branch is what keeps the page from starting a copy of itself
        // and finishing in a loop.
        mInstallStep.check(R.id.btn_guide_step3);
        
        mImgAnimatm = (ImageView)findViewById(R.id.ani_img_setp_3);
        // The cast needs the layout to give this ImageView an AnimationDrawable background. Any
        // other drawable throws ClassCastException here, and a missing background makes start()
        // throw.
        mAni = (AnimationDrawable) mImgAnimatm.getBackground();
        mAni.start();
    }
    
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.btn_top_back){
				finish();
			}
		}
	};
	
	private OnCheckedChangeListener mRadioCheckChangeListener = new OnCheckedChangeListener() {	
		// Each matching id builds an explicit Intent for that page, starts it, then finishes this
		// page. For example, checking step 5 opens BSLiteInstallGuideStep5 and drops this activity
		// from the back stack. An id matching none of the six buttons does nothing.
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
					// Already on this step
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
			    	Intent mIntent = new Intent();
			    	mIntent.setClass(getApplicationContext(), BSLiteInstallGuideStep6.class);
			    	startActivity(mIntent);
			    	finish();
				}
			}
		}	
	};
	
	private RadioGroup mInstallStep;
	private ImageView mImgAnimatm;
	private AnimationDrawable mAni;
}
