package com.belvaren.talkingspunya;

final class TickRunnable implements Runnable {
    private TalkingSpunyaActivity activity;

    TickRunnable(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Updates the banner on whatever thread runs this task.
        this.activity.adBannerController.updateVisibility();
    }
}
