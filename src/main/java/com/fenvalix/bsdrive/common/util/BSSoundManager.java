/*
 * Plays short voice prompts through one SoundPool that allows up to 16 simultaneous streams.
 * addSound loads a raw resource and maps a small integer index to the pool's sound ID, and the
 * play methods look that ID up and play it at the current music-stream volume. The constructor
 * fills indexes 0 to 15 for the device language. The one-argument initSounds empties the pool and
 * map, so an index plays again only after a new addSound.
 */
package com.fenvalix.bsdrive.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fenvalix.bsdrive.common.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BSSoundManager {
	private static BSSoundManager mSoundManager;
	private AudioManager mAudioManager;
	private Context mContext ;
	private SoundPool mSoundPool ;
	private HashMap<Integer, Integer> mSoundPoolMap ;
	private final int MAX_STREAM_COUNT = 16 ;

	public BSSoundManager(Context context) {
		mContext = context ;
		// initSounds releases this pool right away and builds the one actually used.
		mSoundPool = new SoundPool(MAX_STREAM_COUNT, AudioManager.STREAM_MUSIC, 0);
		this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		this.initSounds(context, true);
	}

	public synchronized static BSSoundManager getInstance(Context context) {
		// The first context is kept, and contexts passed on later calls are ignored.
		if(mSoundManager == null) {
			mSoundManager = new BSSoundManager(context);
		}
		return mSoundManager;
	}

	/**
	 * Releases the pool and starts an empty map, unlike the two-argument form, which reloads the
	 * prompts. Play calls throw NullPointerException until indexes are added again.
	 */
	public void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPool.release();
		mSoundPool = new SoundPool(MAX_STREAM_COUNT, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Each call releases and replaces the pool and map, so sounds loaded earlier are dropped.
	 * Korean prompts are used when the locale language is "ko", English otherwise; index 15 uses
	 * the same file in both.
	 */
	public void initSounds(Context theContext, boolean load) {
		mContext = theContext;
		mSoundPool.release();
		mSoundPool = new SoundPool(MAX_STREAM_COUNT, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		// 사운드 인덱스: 0 녹화 시작 ~ 15 위치 안내
		if(theContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")) {
			addSound(0, R.raw.rec_start);
			addSound(1,   R.raw.rec_end);
			addSound(2, R.raw.set);
			addSound(3, R.raw.ldws);
			addSound(4, R.raw.mod);
			addSound(5, R.raw.ldws_on);
			addSound(6, R.raw.ldws_off);
			addSound(7, R.raw.mod_on);
			addSound(8, R.raw.mod_off);
			addSound(9, R.raw.sound_save_on);
			addSound(10, R.raw.sound_save_off);
			addSound(11, R.raw.voice_guide_on);
			addSound(12, R.raw.voice_guide_off);
			addSound(13, R.raw.opening);
			addSound(14, R.raw.gps_connect);
			addSound(15, R.raw.position_guide);
		}
		else {
			addSound(0, R.raw.en_rec_start);
			addSound(1,   R.raw.en_rec_end);
			addSound(2, R.raw.set);
			addSound(3, R.raw.ldws);
			addSound(4, R.raw.mod);
			addSound(5, R.raw.en_ldws_on);
			addSound(6, R.raw.en_ldws_off);
			addSound(7, R.raw.en_motion_on);
			addSound(8, R.raw.en_motion_off);
			addSound(9, R.raw.en_sound_save_on);
			addSound(10, R.raw.en_sound_save_off);
			addSound(11, R.raw.en_voide_guide_on);
			addSound(12, R.raw.en_voice_guide_off);
			addSound(13, R.raw.en_opening);
			addSound(14, R.raw.en_gps_connect);
			addSound(15, R.raw.position_guide);
		}
	}
	
	public void addSound(int index, int soundId) {
		// A repeated index replaces its earlier mapping, and 1 is passed as the load priority.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	public boolean addSound(int[] index, int[] soundIds) {
		// Mismatched lengths return false and load nothing; otherwise the pairs are added in
		// order.
		if(index.length != soundIds.length){
			return false;
		}
		
		for(int i = 0; i < index.length; i++)
		{
			this.addSound(index[i], soundIds[i]);
		}
	
		return true;
	}
	
	public boolean addSound( ArrayList<Integer> index, ArrayList<Integer> soundIds  ) {
		if( index.size() != soundIds.size() ) {
			return false;
		}
		
		for( int i = 0; i < index.size(); i++ ) {
			this.addSound( index.get(i), soundIds.get(i) );
		}
		
		return true;
	}
	
	public void playSound( int index ) {
		// The index must have been added since the last initSounds. Otherwise get returns null,
		// and unboxing it throws NullPointerException.
		boolean bPlaySound = BSUtil.getBoolPreferences(mContext, BSConfig.PREF_VOICE_MENT_ON, true);
		
		if(bPlaySound)
		{
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
		}
		return;
	}
	
	public void playSound(int index, boolean bplay) {
		// Skips the preference check, so the caller alone decides whether the prompt plays.
		if(bplay) {
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
		}
	}
	
	public void playLoopedSound( int index ) {
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A loop value of -1 repeats until the stream is stopped, but the stream ID from play is
		// discarded here, so this class keeps no handle to stop it.
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
		return;
	}
}
