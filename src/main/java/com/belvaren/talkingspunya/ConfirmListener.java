/*
 * Reacts to the dialog's dismissal by clearing the activity's installer and then finishing the
 * activity; no other work is done.
 */
package com.belvaren.talkingspunya;

import com.belvaren.talkingspunya.dialog.InstallErrorListener;

final class ConfirmListener implements InstallErrorListener {
    private TalkingSpunyaActivity activity;

    ConfirmListener(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // com.belvaren.talkingspunya.dialog.InstallErrorListener
    public final void onDismissed() {
        this.activity.installer.clear();
        this.activity.finish();
    }
}
