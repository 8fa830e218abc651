/*
 * Dialog button handler that logs a link share with result CANCEL through the activity's
 * statistics tracker, then dismisses the clicked dialog, whichever button was pressed.
 */
package com.belvaren.talkingspunya;

import android.content.DialogInterface;

import com.belvaren.talkingspunya.statistics.ResultCode;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    private TalkingSpunyaActivity activity;

    CancelDialogListener(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.statisticsTracker.shareLink(ResultCode.CANCEL);
        dialog.dismiss();
    }
}
