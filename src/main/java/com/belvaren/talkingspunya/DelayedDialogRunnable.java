/*
 * Task that asks the activity to show its managed dialog with id 8 when run; whoever posts it
 * decides when.
 */
package com.belvaren.talkingspunya;

final class DelayedDialogRunnable implements Runnable {
    private TalkingSpunyaActivity activity;

    DelayedDialogRunnable(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.showDialog(8);
    }
}
