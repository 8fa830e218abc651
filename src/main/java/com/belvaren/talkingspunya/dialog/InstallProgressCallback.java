package com.belvaren.talkingspunya.dialog;

/**
 * Outcomes of the install progress dialog that its listeners report to the caller.
 */
public interface InstallProgressCallback {
	void onInstalled();

	void onError();

	void onDismissed();

	void onCancelled();
}
