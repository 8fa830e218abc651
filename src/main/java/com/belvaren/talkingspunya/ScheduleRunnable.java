package com.belvaren.talkingspunya;

final class ScheduleRunnable implements Runnable {
    private TalkingSpunyaActivity activity;

    ScheduleRunnable(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.videoButton.showWarning();
        // Shows the warning, then schedules stopRecordingRunnable 10000 ms (10 s) later.
        this.activity.videoButton.postDelayed(this.activity.stopRecordingRunnable, 10000L);
    }
}
