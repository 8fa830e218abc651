/*
 * Recorder states: VAD waits for speech, RECORDING buffers it, IDLE ignores input.
 */
package com.belvaren.audio;

enum RecordState {

	RECORDING,

	VAD,

	IDLE,

	PAUSED
}
