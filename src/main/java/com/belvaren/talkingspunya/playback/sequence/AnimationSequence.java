package com.belvaren.talkingspunya.playback.sequence;

/**
 * Represents a sequence of animations to be played,
 * taking into account User interaction
 */
interface AnimationSequence {
    /**
     * Indicates if the animation sequence has been completed or interrupted.
     *
     * @return true if the sequence has been stopped, false otherwise
     */
    boolean isFinished();

    /**
     * Determines if this sequence contains the animation code specified.
     *
     * @param animationCode the animation code to look for
     * @return true if the sequence contains the animation code, false otherwise.
     */
    boolean containsCode(String animationCode);

    /**
     * Stops the sequence play, do any required work, usually decide if
     * the animation sequence has been finished or interrupted.
     * After this call isFinished can be called for knowing the sequence status.
     */
    void stop();

    /**
     * Starts the sequence by initiating any handler, animation or sound.
     */
    void start();
}
