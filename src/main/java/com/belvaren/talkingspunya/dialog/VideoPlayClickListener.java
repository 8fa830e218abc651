/*
 * Click listener for the video dialog's play button. It passes the dialog itself to onPlayVideo,
 * so the receiver decides whether to dismiss it.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;
import android.view.View;

final class VideoPlayClickListener implements View.OnClickListener {
	private DialogActions listener;
	private Dialog dialog;

	VideoPlayClickListener(DialogActions listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		listener.onPlayVideo(dialog);
	}
}
