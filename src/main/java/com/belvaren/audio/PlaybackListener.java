/*
 * Callback that AudioPlayer runs when a track stops or reaches its end marker.
 */
package com.belvaren.audio;

public interface PlaybackListener {

	void onPlaybackComplete();
}
