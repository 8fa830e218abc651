/*
 * Completion callback for a replay started from MenuActionListener: restores the activity's main
 * controls and unchecks its video button, reaching the activity through the owning listener.
 */
package com.belvaren.talkingspunya;

import com.belvaren.talkingspunya.playback.CompletionCallback;

final class ResetListener implements CompletionCallback {
    private MenuActionListener owner;

    ResetListener(MenuActionListener owner) {
        this.owner = owner;
    }

    @Override // com.belvaren.talkingspunya.playback.CompletionCallback
    public final void onComplete() {
        this.owner.activity.showMainControls();
        this.owner.activity.videoButton.setChecked(false);
    }
}
