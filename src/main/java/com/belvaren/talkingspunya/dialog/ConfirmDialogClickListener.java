/*
 * Maps the positive button to onAccepted and the negative button to onDeclined. Any other button
 * is ignored, and so is a null listener.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.DialogInterface;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	private ConfirmDialogListener listener;

	ConfirmDialogClickListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (listener != null) {
					listener.onAccepted();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				if (listener != null) {
					listener.onDeclined();
				}
				break;
		}
	}
}
