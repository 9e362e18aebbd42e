package com.fenvalix.bsdrive.common.util.dialog;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.fenvalix.bsdrive.common.R;

/**
 * 볼륨을 조정하는 다이얼로그
 */
public class SoundSetDialog extends Activity {
	private AudioManager mAudioMgr;		// 오디오 매니저 object
	private SeekBar soundBar;			// 볼륨을 조정하는 Seek bar
	
	private boolean mBlackSensorVolume;	// 현재의 볼륨을 블랙센서에서 따오는 것인지에 대한
	private int mVolumeValue;			// 현재 설정하고자 하는 볼륨의 값
	
	/**
	 * BTN 클릭시 수행될 동작
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btn_popup_confirm) {
				if(mBlackSensorVolume){
					//블랙센서에 적용하는 볼륨일경우
					Intent data = new Intent();
					data.putExtra("volume_value", mVolumeValue);
					setResult(RESULT_OK, data);
					finish();
				}else{
					//자체 볼륨을 설정할경우에는 자체볼륨에 적용하고 액티비티를 종료한다.
					mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeValue, 0);
					finish();
				}
			} else if (v.getId() == R.id.btn_popup_cancel) {
				finishCancel();
			}
		}
	};
	
	/**
	 * 시크바 조정의 변화가 있을때 호출 
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 현재 선택한 볼륨값을 대입
			mVolumeValue = progress;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sound_dialog);
		
		//해당 안드로이드 폰의 볼륨값을 따온다.
		mAudioMgr = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		/***
		 * 블랙센서의 볼륨을 설정할 것인지 혹은 자체볼륨을 설정할 것인지에 대해 구분한다.
		 * 자체 볼륨 설정이면 blackSensorVolume 값을 false로 던졌으며 
		 * 블랙센서에 적용하고자 하는 볼륨의 경우에는 blackSensorVolume 값이 true로 넘어온다.	 
		 */
		int nMaxValue = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCurrentValue = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		mBlackSensorVolume = getIntent().getBooleanExtra("bs200_sound", false);
		if(mBlackSensorVolume){
			//블랙센서용의 볼륨을 설정할경우에 넘어오는 값으로 맥스와 현재 볼륨값을 설정한다.
			nMaxValue = getIntent().getIntExtra("sount_max_value", 10);
			nCurrentValue = getIntent().getIntExtra("current_volume", 1);
		}
		
		// 현재값은 현재 볼륨값 그대로..
		mVolumeValue = nCurrentValue;
		
		//볼륨을 조정하는 Seek 바를 설정한다.
		soundBar = (SeekBar)findViewById(R.id.sound_seek_bar);
		soundBar.setOnSeekBarChangeListener(mSeekBarListener);		
		soundBar.setMax(nMaxValue);
		soundBar.setProgress(nCurrentValue);
		
		//확인, 취소 버튼 설정
		findViewById(R.id.btn_popup_confirm).setOnClickListener(mClickListener);
		findViewById(R.id.btn_popup_cancel).setOnClickListener(mClickListener);
	}
	
	private void finishCancel(){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finishCancel();
	}
}
