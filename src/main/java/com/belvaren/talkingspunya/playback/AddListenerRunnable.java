/*
 * Adds a listener on the handler's own thread, where notifyWordChanged iterates the list, so an
 * addition never lands mid-iteration.
 */
package com.belvaren.talkingspunya.playback;

final class AddListenerRunnable implements Runnable {
    private PlaybackHandler owner;
    private PlaybackListener listener;

    AddListenerRunnable(PlaybackHandler owner, PlaybackListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.listeners.add(this.listener);
    }
}
