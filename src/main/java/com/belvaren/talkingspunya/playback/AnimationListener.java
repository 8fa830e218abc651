package com.belvaren.talkingspunya.playback;

/**
 * Told of every live frame: the sequence and the frame number (1-based) being shown.
 */
public interface AnimationListener {
    void onAnimationUpdate(AnimationList update, int currentFrame);

    void onSpeakingAnimation(AnimationList update, int currentFrame);
}
