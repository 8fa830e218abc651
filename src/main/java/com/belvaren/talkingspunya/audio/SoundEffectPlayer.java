/*
 * Keeps one process-wide SoundPool for short effects, which are loaded from files and played by
 * file name. loadSound and unloadSound keep the name-to-sound-id map in step with the pool.
 * playSound looks a name up and remembers the stream it started, and stopSound ends that stream.
 * release frees the pool and clears the singleton, so getInstance builds a fresh one.
 */
package com.belvaren.talkingspunya.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.util.HashMap;

public class SoundEffectPlayer {

	private static final String TAG = SoundEffectPlayer.class.getSimpleName();

	private static SoundEffectPlayer instance = null;

	private final SoundPool soundPool;
	private final AudioManager audioManager;
	private final HashMap soundIds;
	private int currentSoundId;
	private int currentStreamId = -1;

	private SoundEffectPlayer(Context context) {
		// only one stream
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.soundIds = new HashMap();
	}

	public static SoundEffectPlayer getInstance(Context context) {
		if (instance == null) {
			synchronized (SoundEffectPlayer.class) {
				if (instance == null) {
					// Only the first caller's context is used, and later arguments are ignored
					// until release.
					instance = new SoundEffectPlayer(context);
				}
			}
		}
		return instance;
	}

	public final void playSound(String id) {
		if (!soundIds.containsKey(id)) {
			return;
		}

		currentSoundId = (Integer) soundIds.get(id);
		// Scales to the music stream's current level: volume 5 of a maximum 15 gives 0.33 for both
		// channels.
		float speakerVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentStreamId = soundPool.play(currentSoundId, speakerVolume, speakerVolume, 1, 0, 1);
	}

	public final void stopSound() {
		if (currentStreamId != -1) {
			soundPool.stop(currentStreamId);
			currentStreamId = -1;
		}
	}

	public final void pauseSound() {
		soundPool.autoPause();
	}

	public final void resumeSound() {
		soundPool.autoResume();
	}

	public final void loadSound(File file) {
		String fname = file.getName();
		// Keyed by file name alone, so a second file with the same name is not loaded.
		if (!soundIds.containsKey(fname)) {
			int soundId = soundPool.load(file.getAbsolutePath(), 1);
			soundIds.put(fname, soundId);
		}
	}

	public final void unloadSound(File file) {
		String fname = file.getName();
		if (!soundIds.containsKey(fname)) {
			return;
		}
		int soundId = (Integer) soundIds.get(fname);
		soundIds.remove(fname);
		soundPool.unload(soundId);
	}

	/**
	 * Frees the pool; a later getInstance builds a new player.
	 */
	public final void release() {
		synchronized (SoundEffectPlayer.class) {
			if (instance == this) {
				instance = null;
			}
		}
		soundPool.release();
		soundIds.clear();
	}

}
