/*
 * Click listener for a dialog view: each click calls onPostToVkontakte, without arguments, on the
 * DialogActions it was constructed with.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Forwards a click to onPostToVkontakte.
 */
final class PostToVkontakteClickListener implements View.OnClickListener {

	private DialogActions actions;
	private Dialog dialog;

	PostToVkontakteClickListener(DialogActions actions, Dialog dialog) {
		this.actions = actions;
		this.dialog = dialog;
	}

	/**
	 * The View argument and the dialog field are not passed on.
	 */
	@Override
	public final void onClick(View v) {
		actions.onPostToVkontakte();
	}
}
