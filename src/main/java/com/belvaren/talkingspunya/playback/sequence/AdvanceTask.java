package com.belvaren.talkingspunya.playback.sequence;

/**
 * Runnable implementation that performs delayed actions in the context
 * of a DelayedSequence object. It is posted with a delay by the
 * DelayedSequence.
 */
final class AdvanceTask implements Runnable {

    private DelayedSequence sequence;

    AdvanceTask(DelayedSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        // Runs on the sequence's handler thread and plays the next pending code.
        sequence.advance();
    }
}
