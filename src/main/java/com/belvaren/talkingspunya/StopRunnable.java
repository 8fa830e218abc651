/*
 * Task that ends a recording by cancelling both pending timer tasks, stopping recording through
 * the activity, and unchecking and resetting the video button, matching ToggleClickListener's
 * manual stop.
 */
package com.belvaren.talkingspunya;

final class StopRunnable implements Runnable {
    private TalkingSpunyaActivity activity;

    StopRunnable(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.videoButton.removeCallbacks(this.activity.warningRunnable);
        this.activity.videoButton.removeCallbacks(this.activity.stopRecordingRunnable);
        TalkingSpunyaActivity.stopRecording(this.activity);
        this.activity.videoButton.setChecked(false);
        this.activity.videoButton.reset();
    }
}
