/*
 * Advances live animation by one tick per update call from PlaybackHandler. Each update chooses a
 * sequence (the next queued word, a forced word on repeat, speaking, or idle). When a sequence
 * starts, it plays that sequence's sound and reports the scene transition. It then steps a frame
 * counter from 1, asks the decoder for that frame and draws the bitmap handed over through
 * setPendingBitmap. The scene-changing calls drop the current sequence, so the next update loads a
 * new one.
 */
package com.belvaren.talkingspunya.playback;

import android.graphics.Bitmap;

import java.util.List;

public final class ActionController {
    private AnimationList sequence;
    private int frameCounter;
    private Bitmap pendingBitmap;
    /**
     * For playWords this is the caller's own list, so dequeuing and reset empty that list.
     */
    private List queuedWords;
    /**
     * Set by setWords; while true, update does nothing outside INTERACTIVITY.
     */
    private boolean pendingFlag;
    private String lastWord;
    final PlaybackHandler playback;

    public ActionController(PlaybackHandler playback) {
        this.playback = playback;
    }

    public final void update() {
        if (this.playback.sceneState == SceneState.SPLASH) {
            this.playback.primaryRenderer.drawSplash();
            return;
        }

        if (this.playback.sceneState != SceneState.INTERACTIVITY && this.pendingFlag) {
            return;
        }
        // A word is dequeued only between sequences, so each word's sequence plays out first.
        if (this.playback.sceneState == SceneState.INTERACTIVITY && this.queuedWords != null && !this.queuedWords.isEmpty() && this.sequence == null) {
            String word = (String) this.queuedWords.remove(0);
            loadSequence(word);
            // Forced with words a, b: a plays, then b. Since b is the last word, it is remembered
            // and reloaded each time no sequence is active, so b loops.
            if (this.playback.forced && this.queuedWords.isEmpty()) {
                this.lastWord = word;
            }
        }
        if (this.playback.forced && this.sequence == null) {
            loadSequence(this.lastWord);
        }
        if (this.playback.sceneState == SceneState.TALKING) {
            // Say combine returns 5: frameCounter becomes 4, the increment below makes it 5, and
            // frame 5 is decoded. A result of 1 gives 0, so the sequence-start block runs again.
            int combine = this.playback.combiner.combine(1, this.playback.speakingFrameCount) - 1;
            if (this.sequence == null) {
                loadSequence("speaking");
            }
            this.frameCounter = combine;
        }
        if (this.playback.sceneState == SceneState.TALKING && this.sequence != null) {
        }
        if (this.playback.sceneState == SceneState.LISTENING && this.sequence == null) {
            this.playback.primaryRenderer.drawListening();
            return;
        }
        if (this.sequence == null) {
            loadSequence("idle");
        }
        // A sequence starts here: its sound replaces whatever is playing, or sound stops if it has
        // none.
        if (this.sequence != null && this.frameCounter == 0) {
            String soundName = this.sequence.getSoundName();
            if (soundName != null && this.playback.soundEffectPlayer != null) {
                this.playback.soundEffectPlayer.playSound(soundName);
            } else if (this.playback.soundEffectPlayer != null) {
                this.playback.soundEffectPlayer.stopSound();
            }
            // Forced playback always reports a transition with sound; otherwise the flag says
            // whether this sequence has a sound.
            if (this.playback.forced) {
                if (this.playback.sceneListener != null) {
                    this.playback.sceneListener.onSceneTransition(this.playback.sceneState, true);
                }
            } else if (this.playback.sceneListener != null) {
                this.playback.sceneListener.onSceneTransition(this.playback.sceneState, soundName != null);
            }
        }
        // Frames count from 1: with 3 frames, ticks decode 1, 2 and 3. The fourth tick reaches 4,
        // clears the sequence and decodes nothing.
        this.frameCounter++;
        if (this.playback.frameListener != null) {
            if (this.playback.isTalking()) {
                this.playback.frameListener.onSpeakingAnimation(this.sequence, this.frameCounter);
            } else {
                this.playback.frameListener.onAnimationUpdate(this.sequence, this.frameCounter);
            }
        }
        if (this.frameCounter <= this.sequence.getFrameCount()) {
            if (this.playback.frameDecoder != null) {
                this.playback.frameDecoder.decodeSequenceFrame(this.sequence, this.frameCounter);
            }
        } else {
            this.sequence = null;
            // The scene falls back to IDLE only once the interactive queue is drained and playback
            // is not forced.
            if ((this.queuedWords == null || this.queuedWords.isEmpty()) && this.playback.sceneState == SceneState.INTERACTIVITY && !this.playback.forced) {
                PlaybackHandler.changeSceneState(this.playback, SceneState.IDLE);
            }
        }
        // The bitmap arrives through setPendingBitmap from the handler's frame-ready message; it
        // is drawn once and dropped.
        if (this.pendingBitmap != null) {
            if (this.playback.primaryRenderer != null) {
                this.playback.primaryRenderer.drawFrame(this.pendingBitmap);
            }
            this.pendingBitmap = null;
        }
    }

    public final void setPendingBitmap(Bitmap bitmap) {
        // An earlier bitmap that was never drawn is recycled, so only the newest frame is kept.
        if (this.pendingBitmap != null) {
            this.pendingBitmap.recycle();
        }
        this.pendingBitmap = bitmap;
    }

    public final void setWords(List list, boolean flag) {
        this.pendingFlag = flag;
        this.queuedWords = list;
        PlaybackHandler.changeSceneState(this.playback, SceneState.INTERACTIVITY);
        this.sequence = null;
        this.playback.idleSequence.reset();
    }

    public final void addWordFront(String str) {
        if (this.playback.sceneState == SceneState.INTERACTIVITY) {
            this.queuedWords.add(0, str);
        }
    }

    /**
     * Ignored during INTERACTIVITY so queued words are not cut off; the next update then loads
     * speaking.
     */
    public final void startTalking() {
        if (this.playback.sceneState != SceneState.INTERACTIVITY) {
            this.sequence = null;
            this.playback.soundEffectPlayer.stopSound();
            PlaybackHandler.changeSceneState(this.playback, SceneState.TALKING);
            this.playback.idleSequence.reset();
        }
    }

    public final void startListening() {
        if (this.playback.sceneState != SceneState.INTERACTIVITY) {
            this.sequence = null;
            this.playback.soundEffectPlayer.stopSound();
            PlaybackHandler.changeSceneState(this.playback, SceneState.LISTENING);
            this.playback.idleSequence.reset();
        }
    }

    public final void reset() {
        if (this.queuedWords != null && !this.queuedWords.isEmpty()) {
            this.queuedWords.clear();
        }
        this.queuedWords = null;
        this.sequence = null;
        if (this.playback.soundEffectPlayer != null) {
            this.playback.soundEffectPlayer.stopSound();
        }
        PlaybackHandler.changeSceneState(this.playback, SceneState.IDLE);
    }

    public final String currentWordName() {
        if (this.sequence != null) {
            return this.sequence.getName();
        }
        return null;
    }

    /**
     * If no animation is found the sequence stays null. The counter is reset either way, so the
     * next increment reaches frame 1 and the start block runs.
     */
    private void loadSequence(String word) {
        Animation animation = this.playback.animationLoader.getAnimation(word);
        if (animation != null) {
            this.sequence = animation.nextSequence();
        }
        if (this.sequence != null) {
            this.playback.notifyWordChanged(animation.getName());
            if (!this.playback.isTalking()) {
                this.playback.statistics.trackAnimation(animation.getName() + "_" + this.sequence.getId());
            }
        }
        this.frameCounter = 0;
    }
}
