package com.belvaren.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import com.belvaren.talkingspunya.IntCombiner;
import com.belvaren.talkingspunya.playback.PlaybackHandler;

/**
 * Plays audio for given animation. Tracks the playback position to provide mouth levels.
 */
public class AudioPlayer implements AudioTrack.OnPlaybackPositionUpdateListener, IntCombiner {

	private final static String TAG = AudioPlayer.class.getSimpleName();

	/**
	 * Sample rate in Hz.
	 */
	private final static int SAMPLE_RATE = 8000;

	/**
	 * Frame size in samples.
	 */
	private final static int FRAME_SIZE = 320;

	/**
	 * Track loaded and being played.
	 */
	private AudioTrack audioTrack;

	// values for lips update
	/**
	 * Current frame number to update lips in renderer.
	 */
	private int currentFrame;

	/**
	 * Values used to update mouth frames. They are peak amplitudes computed for frames.
	 */
	private short[] currentLevels;

	/**
	 * Frame order number where playback is now.
	 */
	private int periodCount;

	/**
	 * Frame level values.
	 */
	private short[] frameLevels;

	private PlaybackListener listener;

	//Amplitude limit to map frame level values to mouth bitmap series.
	private int threshold = 25000;

	/**
	 * Animation engine notified when playback starts.
	 */
	private PlaybackHandler syncController;

	private Handler handler;

	private AudioManager audioManager;

	/**
	 * Position callbacks arrive on this handler thread. periodCount is written there and read in
	 * combine().
	 */
	public AudioPlayer(AudioManager am, PlaybackHandler syncController) {
		this.syncController = syncController;

		HandlerThread aThread = new HandlerThread("audio playback update handler thread");
		aThread.start();
		this.handler = new Handler(aThread.getLooper());
		this.audioManager = am;
	}

	/**
	 * Initializes player & starts playback on.
	 *
	 * @param samples     Audio data to be played.
	 * @param listener    Playback listener.
	 * @param levelSource Levels to use when setting frames set before playback or null
	 * @return True in the case of successful inittialization, false in case of problems.
	 */
	public final boolean play(short[] samples, PlaybackListener listener, short[] levelSource) {
		boolean result = true;
		this.listener = listener;

		int minPlaybackBufferSize = AudioTrack.getMinBufferSize(AudioPlayer.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		if (minPlaybackBufferSize <= 0) {
			result = false;
		} else {
			// The track of the previous play is freed before a new one takes its place.
			if (audioTrack != null) {
				audioTrack.release();
			}
			// The stream buffer is twice the minimum size.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					AudioPlayer.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					minPlaybackBufferSize << 1,
					AudioTrack.MODE_STREAM);

			float playbackVolume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			this.audioTrack.setStereoVolume(playbackVolume, playbackVolume);

			//Setting the volume
			this.audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

			if (this.audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				result = false;
			} else {
				this.audioTrack.setPlaybackPositionUpdateListener(this, this.handler);
				// One notification every 320 samples (40 ms at 8000 Hz), each adding one to
				// periodCount. Period i matches frameLevels[i].
				this.audioTrack.setPositionNotificationPeriod(AudioPlayer.FRAME_SIZE);
				// The marker at the last sample triggers onMarkerReached.
				this.audioTrack.setNotificationMarkerPosition(samples.length);

				//Computing peak frame levels
				this.computeFrameLevels(levelSource == null ? samples : levelSource);

				// Reset before play() so level indexing starts at frame 0. A levelSource only
				// lines up if its frames match the played samples.
				this.periodCount = 0;
				this.audioTrack.play();

				this.syncController.requestTalking();

				// In MODE_STREAM, write blocks until all samples are queued.
				int wrote = this.audioTrack.write(samples, 0, samples.length);

				if (wrote < 0) {
					this.stop();
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Computes peak amplitude for frame to animate mouth respecting voice levels.
	 *
	 * @param samples Short array of sound samples.
	 */
	private void computeFrameLevels(short[] samples) {
		// Trailing samples short of a full frame are dropped: 1000 samples give 3 levels and
		// ignore the last 40.
		int framesCount = samples.length / AudioPlayer.FRAME_SIZE;
		this.frameLevels = new short[framesCount];

		for (int i = 0; i < framesCount; i++) {
			int currentPos = i * AudioPlayer.FRAME_SIZE;
			int segmentEndPos = currentPos + AudioPlayer.FRAME_SIZE;

			int winner = 0;
			for (int j = currentPos; j < segmentEndPos; j++) {
				winner = Math.abs(samples[j]) > winner ? Math.abs(samples[j]) : winner;
			}

			// An abs of 32768 doesn't fit a short, so it counts as 32767.
			this.frameLevels[i] = (short) Math.min(winner, Short.MAX_VALUE);
		}
	}

	/**
	 * Stops playback.
	 */
	public final void stop() {
		// The listener is notified only if the track wasn't already stopped.
		if ((this.audioTrack != null) && (this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)) {
			this.audioTrack.stop();

			if (this.listener != null) {
				this.listener.onPlaybackComplete();
			}
		}
	}

	/**
	 * Releases resources.
	 */
	public final void release() {
		this.handler.getLooper().quit();

		if (this.audioTrack != null) {
			try {
				this.audioTrack.stop();
			} catch (IllegalStateException e) {
			}
			this.audioTrack.release();
			this.audioTrack = null;
		}

		this.listener = null;
		this.syncController = null;
	}

	@Override
	public void onMarkerReached(AudioTrack aAudioTrack) {
		// Runs on the handler thread once the last sample has played.
		aAudioTrack.stop();
		aAudioTrack.flush();

		if (this.listener != null) {
			this.listener.onPlaybackComplete();
		}
	}

	@Override
	public void onPeriodicNotification(AudioTrack aAudioTrack) {
		this.periodCount += 1;
	}

	/**
	 * Maps the level of the current period to a mouth index from 1 to aBottomMouth. With threshold
	 * 25000 and aBottomMouth 6, the step is 5000: level 12000 gives 3, and 25000 or more gives 6.
	 * aBottomMouth must be above 1, or the division throws.
	 */
	@Override
	public final int combine(int aLevelSrc, int aBottomMouth) {
		int result;

		if (audioTrack == null) {
			result = aBottomMouth;
		} else if (this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			result = aBottomMouth;
		} else {
			//Playback should continue
			this.currentFrame = this.periodCount;
			this.currentLevels = this.frameLevels;

			if (this.currentLevels == null) {
				result = aBottomMouth;
			} else if (this.currentFrame >= this.currentLevels.length) {
				result = aBottomMouth;
			} else {
				short winner = this.currentLevels[this.currentFrame];

				//Frame winner can be zero - silence frames are animated too.
				if (winner <= this.threshold) {
					int ampIdx = winner / (this.threshold / (aBottomMouth - 1));
					result = ampIdx + 1;
				} else {
					result = aBottomMouth;
				}
			}
		}

		return result;
	}

	public final void resetThreshold(int aThreshold) {
		this.threshold = 25000;
	}
}
