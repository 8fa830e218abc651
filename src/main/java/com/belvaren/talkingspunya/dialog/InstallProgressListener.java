/*
 * Receives progress from the InstallManager and mirrors it into the progress dialog. It converts
 * the final result into one callback. On finish or error it unregisters itself from the installer
 * before calling back, so no late progress reaches a dialog that has been closed. An unsuccessful
 * finish is reported as a cancel, and a failure is reported as an error.
 */
package com.belvaren.talkingspunya.dialog;

import com.belvaren.talkingspunya.install.InstallListener;
import com.belvaren.talkingspunya.install.InstallManager;
import com.belvaren.talkingspunya.install.InstallState;

final class InstallProgressListener implements InstallListener {
	private FocusAwareProgressDialog progressDialog;
	private String progressUpacking;
	private String progressDownloading;
	private InstallManager installer;
	private InstallProgressCallback callback;

	InstallProgressListener(FocusAwareProgressDialog progressDialog, String progressUpacking, String progressDownloading, InstallManager installer, InstallProgressCallback callback) {
		this.progressDialog = progressDialog;
		this.progressUpacking = progressUpacking;
		this.progressDownloading = progressDownloading;
		this.installer = installer;
		this.callback = callback;
	}

	@Override
	public final void onProgress(InstallState stage, int progress) {
		// Any stage other than UNPACKING shows the downloading text.
		progressDialog.setMessage(stage == InstallState.UNPACKING ? progressUpacking : progressDownloading);
		progressDialog.setProgress(progress);
	}

	@Override
	public final void onFinished(boolean installed) {
		installer.setListener(null);
		if (installed) {
			callback.onInstalled();
		} else {
			// A finish without installation is treated as cancelled, not as an error.
			callback.onCancelled();
		}
	}

	@Override
	public final void onError() {
		installer.setListener(null);
		callback.onError();
	}
}
