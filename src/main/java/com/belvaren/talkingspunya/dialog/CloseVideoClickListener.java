package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Passes its dialog to onCloseVideo; any dismissing is left to the implementation.
 */
final class CloseVideoClickListener implements View.OnClickListener {

	private DialogActions actions;
	private Dialog dialog;

	CloseVideoClickListener(DialogActions actions, Dialog dialog) {
		this.actions = actions;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		actions.onCloseVideo(dialog);
	}

}
