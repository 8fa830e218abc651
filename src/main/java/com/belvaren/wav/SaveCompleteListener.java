/*
 * Notified by WavFileWriter after handling a message when no save is still queued.
 */
package com.belvaren.wav;

public interface SaveCompleteListener {

	void onWavSaved();
}
