/*
 * Click listener that dismisses the dialog it was given. The promo dialog's close button uses it.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	private Dialog dialog;

	DismissDialogClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
