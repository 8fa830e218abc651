package com.belvaren.talkingspunya;

final class TickRunnable implements Runnable {
    private TalkingSpunyaActivity activity;

    TickRunnable(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Starts the recognition helper on whatever thread runs this task.
        this.activity.recognitionHelper.updateVisibility();
    }
}
