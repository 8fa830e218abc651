/*
 * Checked exception AudioRecorder's record loop throws when AudioRecord.read returns an error
 * code.
 */
package com.belvaren.audio;

public final class RecordException extends Exception {

	public RecordException(String message) {
		super(message);
	}
}
