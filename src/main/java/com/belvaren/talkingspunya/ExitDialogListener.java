/*
 * Dialog click listener that ends the whole app by killing its own process, whichever dialog
 * button was pressed.
 */
package com.belvaren.talkingspunya;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

	ExitDialogListener(TalkingSpunyaActivity activity) {
		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
	}

}
