/*
 * Outcomes of a yes/no confirmation dialog, kept apart for accept, decline and cancel.
 */
package com.belvaren.talkingspunya.dialog;

public interface ConfirmDialogListener {
	void onAccepted();

	void onDeclined();

	void onCancelled();
}
