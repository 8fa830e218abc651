/*
 * Removes a listener on the handler's own thread, like AddListenerRunnable, so a removal never
 * lands in the middle of a notification loop.
 */
package com.belvaren.talkingspunya.playback;

final class RemoveListenerRunnable implements Runnable {
    private PlaybackHandler owner;
    private PlaybackListener listener;

    RemoveListenerRunnable(PlaybackHandler owner, PlaybackListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.listeners.remove(this.listener);
    }
}
