/*
 * Video button tap handler with three outcomes: an inactive button starts a recording, an active
 * button during a replay restores the main controls, and an active button otherwise stops the
 * recording.
 */
package com.belvaren.talkingspunya;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private TalkingSpunyaActivity activity;

    ToggleClickListener(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Inactive button: start via startRecording, check the button, and schedule
        // warningRunnable 50000 ms (50 s) later.
        if (!this.activity.videoButton.isActive()) {
            TalkingSpunyaActivity.startRecording(this.activity);
            this.activity.videoButton.setChecked(true);
            this.activity.videoButton.postDelayed(this.activity.warningRunnable, 50000L);
            return;
        }
        if (this.activity.animator.isReplaying()) {
            this.activity.showMainControls();
        } else {
            // Both timers are cancelled before stopping, so neither the warning nor the timed stop
            // fires after this manual stop.
            this.activity.videoButton.removeCallbacks(this.activity.warningRunnable);
            this.activity.videoButton.removeCallbacks(this.activity.stopRecordingRunnable);
            TalkingSpunyaActivity.stopRecording(this.activity);
        }
        // Both active cases leave the button unchecked and reset.
        this.activity.videoButton.setChecked(false);
        this.activity.videoButton.reset();
    }
}
