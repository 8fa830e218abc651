/*
 * Task that removes the activity's managed dialog 1, dropping its kept instance, and then shows
 * dialog 10 in its place.
 */
package com.belvaren.talkingspunya;

final class DialogSwapRunnable implements Runnable {
    private TalkingSpunyaActivity activity;

    DialogSwapRunnable(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(1);
        this.activity.showDialog(10);
    }
}
