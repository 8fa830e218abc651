package com.belvaren.talkingspunya.playback;

/**
 * One aux button entry: the sequence name it plays and whether it is free.
 */
public class AnimationItem {
    private String sequence;
    private boolean free;

    public AnimationItem(String sequence, boolean free) {
        this.sequence = sequence;
        this.free = free;
    }

    public final String getSequence() {
        return this.sequence;
    }

    public final boolean isFree() {
        return this.free;
    }
}
