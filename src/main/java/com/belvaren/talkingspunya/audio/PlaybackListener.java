/*
 * Callback that receives a playback status and a URL string, which may be null.
 */
package com.belvaren.talkingspunya.audio;

public interface PlaybackListener {
	void onPlaybackStatusChanged(PlaybackStatus status, String url);
}
