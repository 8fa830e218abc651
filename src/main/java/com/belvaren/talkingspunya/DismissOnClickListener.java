/*
 * Click handler tied at construction to one dialog: it logs a buy-animation event labelled
 * "cancel", then dismisses that dialog, whatever view was clicked.
 */
package com.belvaren.talkingspunya;

import android.app.Dialog;
import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    private TalkingSpunyaActivity activity;
    private Dialog dialog;

    DismissOnClickListener(TalkingSpunyaActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.statisticsTracker.buyAnimation("cancel");
        this.dialog.dismiss();
    }
}
