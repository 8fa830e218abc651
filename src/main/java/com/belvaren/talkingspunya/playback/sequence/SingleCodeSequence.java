package com.belvaren.talkingspunya.playback.sequence;

import com.belvaren.talkingspunya.playback.PlaybackHandler;

/**
 * Represents an animation sequence consisting of single animation.
 * May be used by other animation sequences as it implements AnimationSequence
 */
public class SingleCodeSequence implements AnimationSequence {

    private static final String TAG = SingleCodeSequence.class.getSimpleName();
    /**
     * The Animation Engine facility.
     */
    private PlaybackHandler engine;
    /**
     * The only animation code related to this sequence.
     */
    private String code;

    /**
     * Constructor for the SingleCodeSequence class type.
     *
     * @param animationEngine the Animation Engine facility to use
     * @param animationCode  the animation code to be played
     */
    public SingleCodeSequence(PlaybackHandler animationEngine, String animationCode) {
        super();
        engine = animationEngine;
        code = animationCode;
    }

    /**
     * SingleCodeSequences are considered finished by definition
     *
     * @return true always
     */
    @Override
    public final boolean isFinished() {
        // Always finished, so AuxButtonController never calls stop() on it, and a sound tap after
        // it starts a new sound.
        return true;
    }

    @Override
    public final void stop() {
        // nothing to stop for a single animation
    }

    /**
     * Starts the animation sequence itself
     */
    @Override
    public final void start() {
        // Fire and forget: nothing tracks this animation afterwards.
        engine.queueWord(code);
    }

    @Override
    public final boolean containsCode(String animationCode) {
        // False even for its own code, so AuxButtonController.containsCode is false while this
        // sequence is current.
        return false;
    }

}
