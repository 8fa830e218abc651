/*
 * Dialog key listener that dismisses the dialog on any key event, down or up, and reports every
 * event as consumed.
 */
package com.belvaren.talkingspunya;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissOnKeyListener implements DialogInterface.OnKeyListener {

	DismissOnKeyListener(TalkingSpunyaActivity activity) {

	}
	
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		dialog.dismiss();
		return true;
	}

}
