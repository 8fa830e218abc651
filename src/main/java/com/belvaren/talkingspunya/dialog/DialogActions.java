package com.belvaren.talkingspunya.dialog;

import android.app.Dialog;

/**
 * Callbacks a dialog's buttons forward to; each click listener in this package calls exactly one
 * of these.
 */
public interface DialogActions {
	void onPositiveActionWithDialog(Dialog dialog);
	void onNegativeActionWithDialog(Dialog dialog);
	void onRateAction();
	void onShareAction();
	void onPositiveAction();
	void onNegativeAction();
	void onExitAction();
}
