/*
 * Reports a cancel of the install error dialog as onDismissed, the same outcome as its OK button.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.DialogInterface;

final class InstallErrorCancelListener implements DialogInterface.OnCancelListener {
	private InstallErrorListener listener;

	InstallErrorCancelListener(InstallErrorListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		listener.onDismissed();
	}
}
