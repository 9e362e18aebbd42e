/*
 * Runs the second install guide step, which shows an animated diagram for either the SUV or the
 * regular car layout along with the stored vehicle height in centimetres. onCreate reads the car
 * type and height that step 1 stored, picks one of two overlaid layouts, starts its frame
 * animation and formats the height into two TextViews. The radio group lets the user jump to any
 * other step. Unlike step 1, this step does not check that a car type is stored.
 */
package com.fenvalix.bsdrive.common.bslite.help.installguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.util.BSConfig;
import com.fenvalix.bsdrive.common.util.BSUtil;

public class BSLiteInstallGuideStep2 extends Activity{
	private RadioGroup mInstallStep;
	
	private RelativeLayout mRelTypeCar;
	private RelativeLayout mRelTypeSuv;
	
	private ImageView mImgAnimatmDot;
	private AnimationDrawable mAni;
	
	private TextView mTxtStep2;
	private TextView mTxtStep2Height;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bslite_installguide_2);
		
		findViewById(R.id.btn_top_back).setOnClickListener(mClickListener);
		mInstallStep = (RadioGroup)findViewById(R.id.radio_install_step);
		mInstallStep.setOnCheckedChangeListener(mRadioCheckChangeListener);
		// The listener is set first, so this check reaches it; the step 2 branch is a no-op, so
		// opening this screen does not navigate away.
		mInstallStep.check(R.id.btn_guide_step2);
		
		mRelTypeCar = (RelativeLayout)findViewById(R.id.rel_type_car);
		mRelTypeSuv = (RelativeLayout)findViewById(R.id.rel_type_car_suv);
		
		mTxtStep2 = (TextView)findViewById(R.id.txt_step_2);
		mTxtStep2Height = (TextView)findViewById(R.id.txt_step_2_height);
		
		int cartype = BSUtil.getIntPreferences(getApplicationContext(),
				BSConfig.PREF_CAR_TYPE);
		int carheight = BSUtil.getIntPreferences(getApplicationContext(),
				BSConfig.PREF_CAR_INFO_HEIGHT);
		// Only CAR_TYPE_SUV selects the SUV diagram; every other stored value falls to the car
		// diagram. The hidden layout is set INVISIBLE rather than GONE, so it keeps its space.
		if(cartype == BSConfig.CAR_TYPE_SUV){
			mRelTypeCar.setVisibility(View.INVISIBLE);
			mRelTypeSuv.setVisibility(View.VISIBLE);
			mImgAnimatmDot = (ImageView)findViewById(R.id.ani_img_type_suv);
			// The ImageView's background must be an AnimationDrawable in the layout, or this cast
			// throws ClassCastException; the animation is started here and never stopped in this
			// class.
			mAni = (AnimationDrawable)mImgAnimatmDot.getBackground();
			mAni.start();
		}else{
			mRelTypeCar.setVisibility(View.VISIBLE);
			mRelTypeSuv.setVisibility(View.INVISIBLE);
			mImgAnimatmDot = (ImageView)findViewById(R.id.ani_img_type_car);
			mAni = (AnimationDrawable)mImgAnimatmDot.getBackground();
			mAni.start();
		}
		
		// The stored height is divided by 10 with integer division before display; for example,
		// the small car's 1210 becomes 121, and the SUV's 1500 becomes 150, shown as 150cm below.
		String stepstr = String.format(getString(R.string.setp2_text), carheight/10);
		mTxtStep2.setText(stepstr);
		
		String carHeight = (carheight/10)+"cm";
		mTxtStep2Height.setText(carHeight);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_top_back){
				finish();
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mRadioCheckChangeListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group.getId() == R.id.radio_install_step){
				// Each jump finishes this screen after starting the next, so the guide steps do
				// not pile up on the back stack.
				if(checkedId == R.id.btn_guide_step1){
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BSLiteInstallGuideStep1.class);
					startActivity(intent);
					finish();
				}else if(checkedId == R.id.btn_guide_step2){
					// already on this step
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
}
