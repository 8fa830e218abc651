package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;
import android.view.View;

final class PostToFacebookClickListener implements View.OnClickListener {
	private DialogActions listener;
	private Dialog dialog;

	PostToFacebookClickListener(DialogActions listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	/**
	 * Forwards to onPostToFacebook, and the dialog is not dismissed here.
	 */
	@Override
	public final void onClick(View v) {
		listener.onPostToFacebook();
	}
}
