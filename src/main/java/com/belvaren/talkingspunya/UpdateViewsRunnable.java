/*
 * Task that shows the top auxiliary buttons, starts their controller, marks a resume as pending,
 * hands that flag to the screen receiver if there is one, and pauses the session when the window
 * has no focus.
 */
package com.belvaren.talkingspunya;

import android.view.View;

final class UpdateViewsRunnable implements Runnable {
    private TalkingSpunyaActivity activity;

    UpdateViewsRunnable(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.findViewById(R.id.top_aux_buttons_container).setVisibility(View.VISIBLE);
        this.activity.auxButtonController.start();
        TalkingSpunyaActivity.markResumePending(this.activity, true);
        if (this.activity.screenReceiver != null) {
            this.activity.screenReceiver.setWasPaused(this.activity.resumePending);
        }
        if (!this.activity.hasWindowFocus() && this.activity.session != null) {
            this.activity.session.pause();
        }
    }
}
