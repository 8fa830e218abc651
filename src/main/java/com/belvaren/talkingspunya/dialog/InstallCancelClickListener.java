/*
 * Handles the progress dialog's cancel button. It detaches the progress listener from the
 * installer, so the dialog gets no more updates, and then reports onCancelled.
 */
package com.belvaren.talkingspunya.dialog;

import android.content.DialogInterface;

import com.belvaren.talkingspunya.install.InstallManager;

final class InstallCancelClickListener implements DialogInterface.OnClickListener {
	private InstallManager installer;
	private InstallProgressCallback callback;

	InstallCancelClickListener(InstallManager installer, InstallProgressCallback callback) {
		this.installer = installer;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		installer.setListener(null);
		callback.onCancelled();
	}
}
