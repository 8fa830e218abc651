package com.belvaren.audio;

/**
 * What the loop does with frames; setPhase keeps it consistent with RecordState.
 */
enum RecordPhase {

	IDLE,

	/**
	 * Speex is measuring environment noise level.
	 */
	MEASURING_NOISE,

	/**
	 * Voice activity detector is working.
	 */
	VAD;
}
