/*
 * Hub screen with two buttons that open the BS200 or BSLite activity, plus a centre animation. The
 * animation and a full CPU wake lock run between resume and pause. Leaving by back needs two
 * presses within 3 s. The first press shows a toast, sets mbEndEnable, and posts a delayed message
 * whose handler clears it again.
 */
package com.fenvalix.bsdrive.common.bsbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvalix.bsdrive.common.R;
import com.fenvalix.bsdrive.common.bslite.BSLiteActivity;
import com.fenvalix.bsdrive.common.util.WakeLock;

public class BSBoxMain extends Activity {

	private AnimationDrawable mAni;

	/**
	 * Message code the handler checks before clearing mbEndEnable.
	 */
	private int HANDLER_MSG_PRESS_BACK = 0x1003;
	/**
	 * True only between a first back press and the delayed handler message; a press in that window
	 * exits.
	 */
	private boolean mbEndEnable; 	
	private Handler mRecBtnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HANDLER_MSG_PRESS_BACK) {
				mbEndEnable = false;
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_bs200) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BS200Activity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.btn_bslite) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BSLiteActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsbox_main);

		findViewById(R.id.btn_bs200).setOnClickListener(mClickListener);
		findViewById(R.id.btn_bslite).setOnClickListener(mClickListener);

		ImageView img = (ImageView)findViewById(R.id.img_cent_ani);
		// The image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		mAni = (AnimationDrawable)img.getBackground();
		mbEndEnable = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAni.start();

		// A full CPU wake lock is held while the screen is shown: taken on every resume and
		// released at pause.
		WakeLock.fullCpuWakeLock(this);
	}

	@Override
	protected void onPause() {
		mAni.stop();
		WakeLock.releaseCpuLock();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {		
		// The lock is released here as well as in onPause.
		WakeLock.releaseCpuLock();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(mbEndEnable == false){
			Toast.makeText(this, "    "+getString(R.string.one_more_back)+"    ", Toast.LENGTH_SHORT).show();
			// Example: a press at 0 s arms the flag and a press at 2 s exits, but after 3 s the
			// flag clears and a press only shows the toast again.
			mRecBtnHandler.sendEmptyMessageDelayed(HANDLER_MSG_PRESS_BACK, 3000);
			mbEndEnable = true;
		} else {
			super.onBackPressed();
		}
	}
}
