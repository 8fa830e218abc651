/*
 * Notifications to the UI that noise measuring finished or that recording failed and was
 * cancelled.
 */
package com.belvaren.talkingspunya;

public interface RecordingCallback {
	void onNoiseMeasured();
	void onRecordingCancelled();
}
