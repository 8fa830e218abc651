/*
 * Click listener for the video dialog's save-to-gallery button. It keeps the dialog reference but
 * does not use it.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;
import android.view.View;

final class SaveToGalleryClickListener implements View.OnClickListener {
	private DialogActions listener;
	private Dialog dialog;

	SaveToGalleryClickListener(DialogActions listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	/**
	 * Forwards to onSaveToGallery, and the dialog stays open here.
	 */
	@Override
	public final void onClick(View v) {
		listener.onSaveToGallery();
	}
}
