/*
 * Handles a cancel of the progress dialog, such as a back press. It detaches the progress listener
 * and reports onDismissed, not the onCancelled used by the cancel button.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.DialogInterface;

import com.belvaren.talkingspunya.install.InstallManager;

final class InstallCancelListener implements DialogInterface.OnCancelListener {
	private InstallManager installer;
	private InstallProgressCallback callback;

	InstallCancelListener(InstallManager installer, InstallProgressCallback callback) {
		this.installer = installer;
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		installer.setListener(null);
		callback.onDismissed();
	}
}
