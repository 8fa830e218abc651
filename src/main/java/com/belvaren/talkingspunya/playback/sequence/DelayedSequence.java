package com.belvaren.talkingspunya.playback.sequence;

import android.os.Handler;

import com.belvaren.talkingspunya.playback.PlaybackHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a sequence of animation codes to be delivered with a delay between them.
 */
public class DelayedSequence implements AnimationSequence {

    static final String TAG = DelayedSequence.class.getSimpleName();
    /**
     * The animation Engine facility.
     */
    private PlaybackHandler engine;
    /**
     * List of pending codes to be played
     */
    LinkedList pendingCodes;
    /**
     * Indicates if the sequence has finished
     */
    private boolean finished;
    /**
     * Handler for delayed animation
     */
    private Handler handler;
    /**
     * Runnable dealing with animation advances
     */
    private Runnable advanceTask = new AdvanceTask(this);

    /**
     * Constructor for DelayedSequence
     *
     * @param animationEngine the Animation Engine facility to use
     * @param codes           the chained animation codes list to be played
     */
    public DelayedSequence(PlaybackHandler animationEngine,
                           List codes) {
        super();
        if (animationEngine == null)
            throw new IllegalArgumentException("animationEngine null");
        engine = animationEngine;
        if (codes == null || codes.size() == 0)
            throw new IllegalArgumentException(
                    "animationCodes can't be null or empty");
        // The codes are copied because advance() removes them as they play. The empty check
        // guarantees advance() always has at least one code.
        pendingCodes = new LinkedList(codes);
    }

    /**
     * Starts the sequence by initiating a delayed task.
     */
    @Override
    public final void start() {
        // The Handler binds to the looper of the thread calling start(). start() must run before
        // stop(), which uses this handler.
        handler = new Handler();
        advance();
    }

    /**
     * Determines if this sequence contains the animation code specified.
     *
     * @param animationCode the animation code to look for
     * @return true if the sequence contains the animation code, false otherwise.
     */
    @Override
    public final boolean containsCode(String animationCode) {
        // Only codes not yet played are seen. A code that has already started no longer matches.
        return pendingCodes.contains(animationCode);
    }

    /**
     * Performs actions to play the sequence itself.
     */
    final void advance() {
        // Each call plays one code. All but the last are spaced 3000 ms apart, and the last goes
        // through queueWord and sets finished. Example: three codes play at 0 s, 3 s and 6
        // s.
        if (pendingCodes.size() == 1) {
            String code = (String) pendingCodes.removeFirst();
            engine.queueWord(code);
            finished = true;
        } else {
            String code = (String) pendingCodes.removeFirst();
            engine.queueWord(code, true);
            long delayMillis = 3000L;
            handler.postDelayed(advanceTask, delayMillis);
        }
    }

    /**
     * Indicates if the DelayedSequence has finished
     *
     * @return true if the sequence has finished
     */

    @Override
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Stops the delayed sequence task.
     */
    @Override
    public final void stop() {
        // Cancelling leaves finished false if codes remained, so isFinished stays false after a
        // stop.
        handler.removeCallbacks(advanceTask);
    }

}
