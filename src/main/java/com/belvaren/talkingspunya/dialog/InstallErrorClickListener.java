/*
 * Reports only the neutral button, the error dialog's OK, as onDismissed. Other buttons are
 * ignored.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.DialogInterface;

final class InstallErrorClickListener implements DialogInterface.OnClickListener {
	private InstallErrorListener listener;

	InstallErrorClickListener(InstallErrorListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_NEUTRAL:
				listener.onDismissed();
				break;
		}
	}
}
