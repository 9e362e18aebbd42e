/*
 * Plays one video file, whose path comes from the "videoPath" extra, on a SurfaceView with
 * play/pause, stop and a seek bar. The MediaPlayer is set up when the surface is created and
 * starts when the surface reports its size. From then on, a Runnable posted on the play-time view
 * polls the position every 100 ms to move the seek bar and update two time labels. The buttons,
 * the completion callback and that Runnable all share the mFinishPlay flag; setting it true ends
 * the polling at the Runnable's next run.
 */
package com.fenvalix.bsdrive.common.bslite;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalix.bsdrive.common.R;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "VideoPlayer";
	MediaPlayer mPlayer;
	Button mPlayBtn;

	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
	private SeekBar mSeekBar;
	private TextView mTextPlayTime;
	private TextView mTextRecTime;
	/**
	 * True while playback is paused, stopped or finished; movieTimeThread reschedules itself only
	 * while this is false.
	 */
	private boolean mFinishPlay;

	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		path = getIntent().getStringExtra("videoPath");
		Log.d("log", "----     " + path);

		mPreview = (SurfaceView) findViewById(R.id.surface);
		mHolder = mPreview.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPlayBtn = (Button) findViewById(R.id.play);
		mPlayBtn.setOnClickListener(mClickPlay);
		findViewById(R.id.stop).setOnClickListener(mClickStop);

		mTextPlayTime = (TextView) findViewById(R.id.txt_play_time);
		mTextRecTime = (TextView) findViewById(R.id.txt_rec_time);
		mSeekBar = (SeekBar) findViewById(R.id.seek_playtime);
		mFinishPlay = false;
	}
	
	View.OnClickListener mClickPlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
				mFinishPlay = false;
				// The poll has to be posted again here because the previous loop ended when pause
				// set mFinishPlay.
				mTextPlayTime.postDelayed(movieTimeThread, 100);
				mPlayBtn.setBackgroundResource(R.drawable.pause);
			} else {
				mPlayer.pause();

				mFinishPlay = true;
				mPlayBtn.setBackgroundResource(R.drawable.play);
			}
		}
	};

	View.OnClickListener mClickStop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPlayer.stop();
			mPlayBtn.setBackgroundResource(R.drawable.play);
			mFinishPlay = true;
			// After stop, the player must be prepared again before start can be called; a failure
			// is ignored and leaves the player stopped.
			try {
				mPlayer.prepare();
			} catch (Exception e) {
			}
		}
	};

	MediaPlayer.OnCompletionListener mComplete = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {

			mFinishPlay = true;
			mPlayBtn.setBackgroundResource(R.drawable.play);
			int dur = mPlayer.getDuration();
			// The seek bar's maximum is the duration, so this moves the thumb to the end.
			mSeekBar.setProgress(dur);
			Log.d("aaaa", "finish : " + dur);
		}
	};
	
	MediaPlayer.OnVideoSizeChangedListener mSizeChange = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			
		}
	};

	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens only when the user lifts the finger, not while dragging.
			mPlayer.seekTo(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	private MediaPlayer.OnPreparedListener mediaPrepared = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			final int currentPos = mPlayer.getCurrentPosition();
			mTextPlayTime.setText(getTime(currentPos));
			mTextRecTime.setText(getRecTime(currentPos));
			mTextPlayTime.postDelayed(movieTimeThread, 100);
		}
	};

	private Runnable movieTimeThread = new Runnable() {
		@Override
		public void run() {
			try {
				if (!mFinishPlay) {
					final int currentPos = mPlayer.getCurrentPosition();
					mSeekBar.setProgress(currentPos);
					Log.d("aaaa", "dur: " + currentPos);
					mTextPlayTime.setText(getTime(currentPos));
					mTextRecTime.setText(getRecTime(currentPos));
					// Posting itself again keeps a 100 ms loop on the UI thread without a separate
					// thread; any exception ends the loop silently.
					mTextPlayTime.postDelayed(movieTimeThread, 100);
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Playback starts on its own once the surface has a size.
		mPlayer.start();
		mPlayBtn.setBackgroundResource(R.drawable.pause);
		mFinishPlay = false;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Reusing the player after reset lets a recreated surface load the same file again.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			mPlayer.reset();
		}

		try {
			mPlayer.setDataSource(path);
			mPlayer.setDisplay(holder);
			// prepare is synchronous, so the duration read below is already known and becomes the
			// seek bar's range in milliseconds.
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(mComplete);
			mPlayer.setOnVideoSizeChangedListener(mSizeChange);
			mPlayer.setOnPreparedListener(mediaPrepared);
			int dur = mPlayer.getDuration();
			mSeekBar.setMax(dur);
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		} catch (Exception e) {
			Toast.makeText(this, "error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	private String addZero(int val) {
		if (val < 10) {
			return "0" + val;
		} else {
			return String.valueOf(val);
		}
	}

	private String getTime(int time) {
		time /= 1000;
		int hour, minute, second;
		hour = time / 3600;
		time %= 3600;
		minute = time / 60;
		second = time % 60;
		// Milliseconds become zero-padded hours, minutes and seconds: 3,725,000 ms gives 3725 s,
		// shown as "01:02:05".
		return String.format("%2s:%2s:%2s", addZero(hour), addZero(minute), addZero(second));
	}
	
	// The file name carries the recording date and start time; the played position is added to that start time.
	private String getRecTime(int time) {
		int rh, rm, rs;

		// The date is the ten characters starting five after the last slash. The start time runs
		// from sixteen after the slash up to the extension, with hours, minutes and seconds at
		// characters 0-1, 3-4 and 6-7.
		String recDate = path.substring(path.lastIndexOf("/") + 5, path.lastIndexOf("/") + 15);
		String recStart = path.substring(path.lastIndexOf("/") + 16, path.lastIndexOf("."));
		
		rh = Integer.parseInt(recStart.substring(0, 2));
		rm = Integer.parseInt(recStart.substring(3, 5));
		rs = Integer.parseInt(recStart.substring(6, 8));
		
		// A start of 10 hours, 20 minutes and 30 seconds with a position of 65,000 ms gives 65 +
		// 37,230 = 37,295 s, shown as 10:21:35.
		time = time / 1000 + rh * 3600 + rm * 60 + rs;
		int hour, minute, second;

		hour = time / 3600;
		time %= 3600;
		minute = time / 60;
		second = time % 60;
		return recDate + " " + String.format("%2s:%2s:%2s", addZero(hour), addZero(minute), addZero(second));
	}
}
