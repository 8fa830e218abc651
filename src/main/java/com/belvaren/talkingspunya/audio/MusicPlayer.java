/*
 * Plays one audio URI at a time through a single MediaPlayer and reports status changes to an
 * optional listener. play() resets the player and prepares the new source asynchronously;
 * onPrepared takes audio focus, starts playback and reports PLAYING. Completion, release and each
 * new play() go through stopPlayback, which resets the player, drops any focus and reports
 * STOPPED. The status field, not the MediaPlayer, drives isPlaying() and the focus handler.
 */
package com.belvaren.talkingspunya.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class MusicPlayer implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	private static final String TAG = MusicPlayer.class.getSimpleName();

	private PlaybackStatus status = PlaybackStatus.STATUS_STOPPED;

	private Context context;

	private PlaybackListener listener;

	private MediaPlayer mediaPlayer;

	private AudioManager audioManager;

	public MusicPlayer(Context context) {
		this.context = context.getApplicationContext();

		this.mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
	}

	public final void release() {
		stopPlayback();
		mediaPlayer.release();
	}

	public final void play(Uri music) {
		try {
			stopPlayback();
		} catch (Exception e) {
			// a failed stop does not prevent starting the new source
		}

		try {
			mediaPlayer.setDataSource(context, music);
			// Returns at once, and playback starts later in onPrepared. A failure in either call
			// resets the player to its idle state and reports ERROR.
			mediaPlayer.prepareAsync();
		} catch (Exception exception) {
			mediaPlayer.reset();
			status = PlaybackStatus.STATUS_ERROR;
			notifyListener();
		}
	}

	private void stopPlayback() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		// The reset is needed even when nothing played, since setDataSource only works on an idle
		// player.
		mediaPlayer.reset();
		if (audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}

		// Reports only a real change, so repeated stops send no duplicate STOPPED.
		if (status != PlaybackStatus.STATUS_STOPPED) {
			status = PlaybackStatus.STATUS_STOPPED;
			notifyListener();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mp.start();
		status = PlaybackStatus.STATUS_PLAYING;
		notifyListener();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		status = PlaybackStatus.STATUS_ERROR;
		notifyListener();
		// Returning false makes MediaPlayer call onCompletion, so the listener sees ERROR and then
		// STOPPED.
		return false;
	}

	public final void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onPlaybackStatusChanged(status, null);
		}
	}

	@Override
	public void onAudioFocusChange(int focus) {
		switch (focus) {

		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			try {
				// Status stays PLAYING while the track is paused here, so isPlaying() still
				// returns true and a later focus gain resumes the track.
				if (status == PlaybackStatus.STATUS_PLAYING) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				}
			} catch (IllegalStateException e) {
				// player is in a state where it can't be paused
			}
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			try {
				// Only a track paused for the focus loss starts again. An invalid state is
				// swallowed below.
				if (status == PlaybackStatus.STATUS_PLAYING) {
					mediaPlayer.start();
				}
			} catch (IllegalStateException e) {
				// player is in a state where it can't be resumed
			}
			break;
		default:
			break;
		}
	}

	public final boolean isPlaying() {
		return (status == PlaybackStatus.STATUS_PLAYING);
	}

}
