/*
 * Handles the three answers from a confirm dialog: declining finishes the activity, cancelling
 * finishes it and logs a CANCEL download result, and accepting swaps dialog 4 for dialog 5 and
 * starts the installer.
 */
package com.belvaren.talkingspunya;

import com.belvaren.talkingspunya.dialog.ConfirmDialogListener;
import com.belvaren.talkingspunya.statistics.ResultCode;

final class DownloadConfirmListener implements ConfirmDialogListener {
    private TalkingSpunyaActivity activity;

    DownloadConfirmListener(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // com.belvaren.talkingspunya.dialog.ConfirmDialogListener
    public final void onDeclined() {
        this.activity.finish();
    }

    @Override // com.belvaren.talkingspunya.dialog.ConfirmDialogListener
    public final void onCancelled() {
        this.activity.finish();
        this.activity.statisticsTracker.downloadAnimations(ResultCode.CANCEL);
    }

    @Override // com.belvaren.talkingspunya.dialog.ConfirmDialogListener
    public final void onAccepted() {
        // Dialog 4 is removed rather than just hidden, so showing it again builds a fresh one.
        this.activity.removeDialog(4);
        this.activity.showDialog(5, null);
        this.activity.installer.start();
    }
}
