/*
 * Marks whether recording is wanted; IDLE turns a queued recorder start into a no-op.
 */
package com.belvaren.talkingspunya;

enum RecordState {
	RECORDING,
	IDLE
}
