/*
 * Called by PlaybackHandler when a replay runs out of frames.
 */
package com.belvaren.talkingspunya.playback;

public interface CompletionCallback {
    void onComplete();
}
