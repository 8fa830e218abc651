/*
 * Steps through a recorded list of video fragments for PlaybackHandler's replay ticks; each
 * fragment holds frame sets, and each set is a frame range within one animation list. nextFrame
 * moves one frame forward, advancing to the next set or fragment when a range ends. It asks the
 * decoder for that frame and draws the bitmap handed over since the last call. It returns false
 * once no set is left, which ends the replay. speaking follows the current fragment so the handler
 * can tick faster.
 */
package com.belvaren.talkingspunya.playback;

import android.graphics.Bitmap;

import com.belvaren.talkingspunya.video.log.FramesSet;
import com.belvaren.talkingspunya.video.log.VideoFragment;

import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;

class FramesPlayer {
    private FramesSet currentSet;
    /**
     * fragmentIterator walks the fragments; setIterator walks the sets of the fragment entered
     * last.
     */
    private ListIterator fragmentIterator;
    private int frameIndex;
    private Bitmap pendingBitmap;
    private PlaybackHandler playback;
    boolean speaking;
    private ListIterator setIterator;

    FramesPlayer(PlaybackHandler playback, LinkedList list) {
        this.playback = playback;
        this.fragmentIterator = list.listIterator();
    }

    public final boolean nextFrame() {
        FramesSet framesSet = this.currentSet;
        // Set 5 to 7: starting it leaves frameIndex at 4, and the calls decode 5, 6 and 7. The
        // next call sees 7 >= 7 and drops the set.
        if (framesSet != null && this.frameIndex >= framesSet.getFinishFrameIndex()) {
            this.currentSet = null;
        }
        if (this.currentSet == null) {
            FramesSet nextSet = null;
            ListIterator sets = this.setIterator;
            if (sets == null || !sets.hasNext()) {
                VideoFragment videoFragment = null;
                // Fragments without frame sets are skipped; a null element or the end of the list
                // stops the search with no set found.
                while (nextSet == null) {
                    ListIterator fragments = this.fragmentIterator;
                    if (fragments == null || !fragments.hasNext()) {
                        break;
                    }
                    videoFragment = (VideoFragment) this.fragmentIterator.next();
                    if (videoFragment == null) {
                        break;
                    }
                    this.speaking = videoFragment.isSpeaking();
                    LinkedList framesSets = videoFragment.getFramesSets();
                    // An empty or null set list leaves the old, used-up iterator in place, so
                    // hasNext fails and the loop moves on.
                    if (framesSets != null && !framesSets.isEmpty()) {
                        this.setIterator = framesSets.listIterator();
                    }
                    ListIterator fragmentSets = this.setIterator;
                    if (fragmentSets != null && fragmentSets.hasNext()) {
                        nextSet = (FramesSet) this.setIterator.next();
                    }
                    // Sound changes once per fragment, on its first set, and is played by file
                    // name: a path a/b/c.ogg plays c.ogg.
                    if (nextSet != null) {
                        String soundPath = videoFragment.getSoundPath();
                        if (soundPath != null) {
                            String name = new File(soundPath).getName();
                            if (name != null && this.playback.soundEffectPlayer != null) {
                                this.playback.soundEffectPlayer.playSound(name);
                            }
                        } else if (this.playback.soundEffectPlayer != null) {
                            this.playback.soundEffectPlayer.stopSound();
                        }
                    }
                }
            } else {
                nextSet = (FramesSet) this.setIterator.next();
            }
            this.currentSet = nextSet;
            FramesSet startedSet = this.currentSet;
            if (startedSet != null) {
                this.frameIndex = startedSet.getStartFrameIndex() - 1;
            }
        }
        // When no set is left, any last bitmap is drawn and the end is reported.
        if (this.currentSet == null) {
            if (this.pendingBitmap != null) {
                if (this.playback.primaryRenderer != null) {
                    this.playback.primaryRenderer.drawFrame(this.pendingBitmap);
                }
                this.pendingBitmap = null;
            }
            return false;
        }
        this.frameIndex++;
        if (this.frameIndex <= this.currentSet.getFinishFrameIndex() && this.playback.frameDecoder != null) {
            this.playback.frameDecoder.decodeFrame(this.currentSet.getAnimationList(), this.frameIndex);
        }
        // Draws the newest bitmap from setPendingBitmap, which recycles any earlier one that was
        // never drawn.
        if (this.pendingBitmap != null) {
            if (this.playback.primaryRenderer != null) {
                this.playback.primaryRenderer.drawFrame(this.pendingBitmap);
            }
            this.pendingBitmap = null;
        }
        return true;
    }

    public final void setPendingBitmap(Bitmap bitmap) {
        if (this.pendingBitmap != null) {
            this.pendingBitmap.recycle();
        }
        this.pendingBitmap = bitmap;
    }
}
