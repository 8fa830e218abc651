/*
 * Reacts to the outcome of an installation run. Success logs an OK download result and replaces
 * this activity with a fresh instance. An error logs ERROR and swaps dialog 5 for dialog 6.
 * Dismissal just finishes, and cancellation stops the installer before finishing.
 */
package com.belvaren.talkingspunya;

import android.content.Intent;

import com.belvaren.talkingspunya.dialog.InstallProgressCallback;
import com.belvaren.talkingspunya.statistics.ResultCode;

final class ResultDialogListener implements InstallProgressCallback {
    private TalkingSpunyaActivity activity;

    ResultDialogListener(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // com.belvaren.talkingspunya.dialog.InstallProgressCallback
    public final void onInstalled() {
        this.activity.statisticsTracker.downloadAnimations(ResultCode.OK);
        // Finishing before starting a new instance of the same activity class leaves one screen
        // rather than two.
        this.activity.finish();
        this.activity.startActivity(new Intent(this.activity, TalkingSpunyaActivity.class));
    }

    @Override // com.belvaren.talkingspunya.dialog.InstallProgressCallback
    public final void onError() {
        this.activity.statisticsTracker.downloadAnimations(ResultCode.ERROR);
        this.activity.removeDialog(5);
        this.activity.showDialog(6);
    }

    @Override // com.belvaren.talkingspunya.dialog.InstallProgressCallback
    public final void onDismissed() {
        this.activity.finish();
    }

    @Override // com.belvaren.talkingspunya.dialog.InstallProgressCallback
    public final void onCancelled() {
        // Among these callbacks, only this one cancels the installer.
        this.activity.installer.cancel();
        this.activity.finish();
    }
}
