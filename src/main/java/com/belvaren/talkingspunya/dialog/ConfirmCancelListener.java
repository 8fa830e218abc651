/*
 * Forwards a dialog cancel, such as a back press, to onCancelled, and ignores a null listener.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnCancelListener {
	private ConfirmDialogListener listener;

	ConfirmCancelListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onCancelled();
		}
	}
}
