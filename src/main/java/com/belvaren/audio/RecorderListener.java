/*
 * Events AudioRecorder reports from its record thread; hasData means speech frames were buffered.
 */
package com.belvaren.audio;

public interface RecorderListener {

	void onSpeechEnd(boolean hasData);

	void onSpeechStart();

	void onNoiseMeasured();

	void onRecordError();
}
