/*
 * ProgressDialog that reports losing window focus to a DialogFactory before running the base focus
 * handling. Gaining focus is not forwarded.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public final class FocusAwareProgressDialog extends ProgressDialog {
	private DialogFactory focusListener;

	public FocusAwareProgressDialog(Context context) {
		super(context);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// Nothing is reported until setFocusListener has been called.
		if (!hasFocus && focusListener != null) {
			focusListener.onFocusLost(hasFocus);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	public final void setFocusListener(DialogFactory focusListener) {
		this.focusListener = focusListener;
	}
}
