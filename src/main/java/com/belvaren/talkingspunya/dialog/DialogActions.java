/*
 * Callbacks for dialog buttons, where only the two video actions receive the dialog they came
 * from.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;

public interface DialogActions {
	void onCloseVideo(Dialog dialog);
	void onPlayVideo(Dialog dialog);
	void onPostToYouTube();
	void onPostToVkontakte();
	void onSaveToGallery();
	void onSendViaEmail();
	void onPostToFacebook();
}
