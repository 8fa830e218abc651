package com.belvaren.talkingspunya.playback;

import java.util.List;

/**
 * A named animation with one or more sequences, handed out in turn.
 */
public class Animation {
    private String name;
    private List sequences;
    private int next;

    public Animation(String name, List sequences) {
        this.name = name;
        this.sequences = sequences;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the sequences one after another, starting over after the last.
     */
    public final AnimationList nextSequence() {
        AnimationList sequence = (AnimationList) this.sequences.get(this.next);
        this.next = (this.next + 1) % this.sequences.size();
        return sequence;
    }

    public final AnimationList getFirstSequence() {
        return (AnimationList) this.sequences.get(0);
    }

    /**
     * The next sequence handed out is the first one again.
     */
    public final void reset() {
        this.next = 0;
    }
}
