package com.belvaren.talkingspunya.dialog;

/**
 * Single outcome of the install error dialog: it has been closed.
 */
public interface InstallErrorListener {
	void onDismissed();
}
