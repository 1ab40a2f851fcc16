/*
 * Keeps one shared SoundPool that plays a beep sound. getInstance builds the singleton lazily with
 * double-checked locking on the volatile field. createSoundPool must run before the play methods
 * do anything. Pause, resume and stop act on the stream id from the last play. releaseSoundPool
 * frees the pool and clears the singleton, so the next getInstance makes a fresh object.
 */
package com.quariro.mobile.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.quariro.mobile.data.MIDReaderProfile;

public class BeepSoundPool {

	private static volatile BeepSoundPool instance = null;
	private Context context;
	private SoundPool soundPool = null;
	private int soundId = 0;
	private int streamId = 0;
	private boolean played = false;
	private boolean paused = false;
	
	public static BeepSoundPool getInstance() {
        if (instance == null) {
            synchronized (BeepSoundPool.class) {
                if (instance == null) {
                	instance = new BeepSoundPool();
                }
            }
        }
        return instance;
    }
	
	/**
	 * Returns true if a pool already exists or the load call does not throw. The context field is
	 * overwritten even when the pool already exists. The sound resource id comes from
	 * MIDReaderProfile.
	 */
	public boolean createSoundPool(Context context) {
		this.context = context;
		
		if (soundPool != null) {
            CommonUtils.log("e", "Already mSoundPool created!");
            return true;
        }
 
        if (soundPool == null) {
            // The Builder path (Lollipop and later) and the legacy constructor both limit the pool
            // to a single stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
 
			try {
				soundId = soundPool.load(this.context, MIDReaderProfile.getInstance().BEEP_SOUND_RES_ID, 1);
                return true;
            } catch (Exception e) {
                CommonUtils.log("e", "failed to create BeepSound");
                return false;
            }
        }
 
        return false;
	}

	/**
	 * get sound is paused
	 */
	public boolean isPaused() {
		return paused;
	}
 
	/**
	 * get sound is played
	 */
	public boolean isPlayed() {
		return played;
	}

	/**
	 * pause the played sound
	 */
	public void pauseBeepSound() {
		if (soundPool != null) {
			soundPool.pause(streamId);
        }
		// paused is set even when there is no pool, so the flag reflects the request, not the
		// sound.
		paused = true;
	}

	/**
	 * play the beep sound endlessly
	 */
	public void playBeepSound() {
		if (soundPool != null) {
			// A loop value of -1 repeats the sound until it is stopped or paused. streamId is
			// replaced, so later pause or stop calls reach only this stream.
			streamId = soundPool.play(soundId, 1, 1, 0, -1, 1);
			played = true;
        }
	}

	/**
	 * play the beep sound
	 * @param isLoop - set sound repeat
	 */
	public void playBeepSound(boolean isLoop) {
		if (soundPool != null) {
			int loop = isLoop ? -1 : 0;
			streamId = soundPool.play(soundId, 1, 1, 0, loop, 1);
			played = true;
        }
	}

	/**
	 * release the sound pool
	 */
	public void releaseSoundPool() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
        }
	 
	    // Anyone still holding the old instance keeps an object whose pool is null, and its
	    // methods then do nothing.
	    if (instance != null) {
	        instance = null;
	    }
	}

	/**
	 * resume the paused sound
	 */
	public void resumeBeepSound() {
		paused = false;
		if (soundPool != null) {
			soundPool.resume(streamId);	
        }
	}

	/**
	 * stop the played sound
	 */
	public void stopBeepSound() {
		if (soundPool != null) {
			soundPool.stop(streamId);
			played = false;
        }
	}
}
