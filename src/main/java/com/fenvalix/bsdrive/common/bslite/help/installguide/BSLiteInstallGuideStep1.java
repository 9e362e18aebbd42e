/*
 * Runs the first install guide step, where the user picks one of five vehicle classes and can jump
 * to any of six steps through a radio group. Choosing a vehicle stores its type, width and height
 * in int preferences, then replaces this screen with step 2, which reads the stored height.
 * Jumping past step 1 is refused while no car type is stored. In that case a full-screen notice is
 * opened for a result, and its return puts the radio group back on step 1. mPrevId, the radio
 * listener and onActivityResult share this refusal flow.
 */
package com.fenvalix.bsdrive.common.bslite.help.installguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSSoundManager;
import com.fenvalix.bsdrive.common.util.BSUtil;
import com.fenvalix.bsdrive.common.util.dialog.NotiDialogFullScreen;

public class BSLiteInstallGuideStep1 extends Activity{
	/**
	 * Request code that marks the notice dialog's result in onActivityResult.
	 */
	private int REQ_NOTI_DLG = 0x1001;
	private RadioGroup mInstallStep;
	/**
	 * The last step id that triggered the notice, or -1; it lets the listener tell a repeated
	 * selection of the same step from a new one.
	 */
	private int mPrevId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_installguide_1);
		
		findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
		mInstallStep = (RadioGroup)findViewById(R.id.radio_install_step);
		// The listener is attached before the initial check, so checking step 1 goes through it;
		// with step 1 chosen the listener does nothing, whatever car type is stored.
		mInstallStep.setOnCheckedChangeListener(mRadioCheckChangeListener);
		mInstallStep.check(R.id.btn_guide_step1);
		
		findViewById(R.id.lin_car_small).setOnClickListener(mClickListener);
		findViewById(R.id.lin_car_smid).setOnClickListener(mClickListener);
		findViewById(R.id.lin_car_mid).setOnClickListener(mClickListener);
		findViewById(R.id.lin_car_big).setOnClickListener(mClickListener);
		findViewById(R.id.lin_car_suv).setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_top_back){
				finish();
			}else if(v.getId() == R.id.lin_car_small){
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_SMALL);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_WIDTH, 1600);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_HEIGHT, 1210);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteInstallGuideStep2.class);
				startActivity(intent);
				finish();
			}else if(v.getId() == R.id.lin_car_smid){
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_SMID);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_WIDTH, 1700);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_HEIGHT, 1230);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteInstallGuideStep2.class);
				startActivity(intent);
				finish();
			}else if(v.getId() == R.id.lin_car_mid){
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_MID);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_WIDTH, 1800);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_HEIGHT, 1250);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteInstallGuideStep2.class);
				startActivity(intent);
				finish();
			}else if(v.getId() == R.id.lin_car_big){
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_BIG);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_WIDTH, 1850);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_HEIGHT, 1280);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteInstallGuideStep2.class);
				startActivity(intent);
				finish();
			}else if(v.getId() == R.id.lin_car_suv){
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_TYPE, BSConfig.CAR_TYPE_SUV);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_WIDTH, 1850);
				BSUtil.setIntPreferences(getApplicationContext(), BSConfig.PREF_CAR_INFO_HEIGHT, 1500);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteInstallGuideStep2.class);
				startActivity(intent);
				finish();
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mRadioCheckChangeListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group.getId() == R.id.radio_install_step){
				// A missing preference reads as -1; any negative value blocks jumps, while zero or
				// above lets them through.
				int cartype = BSUtil.getIntPreferences(getApplicationContext(),
    					BSConfig.PREF_CAR_TYPE, -1);
				if(cartype < 0 && checkedId != R.id.btn_guide_step1){
					// Trace: with no car type stored, tapping step 3 sets mPrevId to step 3 and
					// opens the notice, and its return rechecks step 1. Tapping step 3 again now
					// matches mPrevId, so mPrevId is reset to -1, no notice opens and the group
					// stays on step 3. Tapping a different step after that opens the notice again.
					if(mPrevId != checkedId){
						mPrevId = checkedId;
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), NotiDialogFullScreen.class);
						intent.putExtra("dialog_title", getString(R.string.noti));
						intent.putExtra("dialog_data_string", getString(R.string.install_car_select));
						startActivityForResult(intent, REQ_NOTI_DLG);
					}else{
						mPrevId = -1;
					}
					// Returning here skips navigation, so no step activity is started while the
					// car type is unset.
					return;
				}
				
				if(checkedId == R.id.btn_guide_step1){
					// already on this step
				}else if(checkedId == R.id.btn_guide_step2){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BSLiteInstallGuideStep2.class);
					startActivity(intent);
					finish();
				}else if(checkedId == R.id.btn_guide_step3){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BSLiteInstallGuideStep3.class);
					startActivity(intent);
					finish();
				}else if(checkedId == R.id.btn_guide_step4){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BSLiteInstallGuideStep4.class);
					startActivity(intent);
					finish();
				}else if(checkedId == R.id.btn_guide_step5){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BSLiteInstallGuideStep5.class);
					startActivity(intent);
					finish();
				}else if(checkedId == R.id.btn_guide_step6){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BSLiteInstallGuideStep6.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};
	
	private void runSound(){
		final BSSoundManager smgr = BSSoundManager.getInstance(getApplicationContext());
		Handler hd = new Handler();
		Runnable ra = new Runnable() {
			@Override
			public void run() {
				smgr.playSound(15);
			}
		};
		hd.postDelayed(ra, 300);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the notice, accepted or cancelled, moves the radio group back to step 1;
		// the listener then sees step 1 and does nothing.
		if(requestCode == REQ_NOTI_DLG){
			mInstallStep.check(R.id.btn_guide_step1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
