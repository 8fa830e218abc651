/*
 * Holds one stretch of the log: an ordered list of FramesSet runs, plus the sound path and
 * speaking flag that FramesLog attaches. appendFramesSet grows the last run or adds a new one, and
 * the counting methods sum over all runs.
 */
package com.belvaren.talkingspunya.video.log;

import com.belvaren.talkingspunya.playback.AnimationList;

import java.util.LinkedList;

public class VideoFragment {
    private boolean mIsSpeaking;
    private LinkedList mFramesSets = new LinkedList();
    private String mSoundPath;

    public void setSoundPath(String soundPath) {
        this.mSoundPath = soundPath;
    }

    public String getSoundPath() {
        return this.mSoundPath;
    }

    public LinkedList getFramesSets() {
        return this.mFramesSets;
    }

    public FramesSet[] getFramesSetsArray() {
        return (FramesSet[]) this.mFramesSets.toArray(new FramesSet[0]);
    }

    public int getStartFrameIndex() {
        // An empty fragment reports 0, the same as a fragment starting at frame 0.
        return this.mFramesSets.isEmpty() ? 0 : ((FramesSet) this.mFramesSets.getFirst()).getStartFrameIndex();
    }

    public int getFramesCount() {
        int n = 0;
        for (Object item : this.mFramesSets) {
            FramesSet framesSet = (FramesSet) item;
            // Ranges are inclusive, so a run from 3 to 7 counts 5 frames, including any frames
            // skipped inside the range.
            n += (framesSet.getFinishFrameIndex() - framesSet.getStartFrameIndex()) + 1;
        }
        return n;
    }

    public int getFullAnimationFramesCount() {
        int n = 0;
        for (Object item : this.mFramesSets) {
            FramesSet framesSet = (FramesSet) item;
            // A list shared by several runs is counted once for each run.
            n += framesSet.getFullAnimationFramesCount();
        }
        return n;
    }

    public void appendFramesSet(AnimationList animationList, int frameNo) {
        FramesSet lastFramesSet = null;
        if (!mFramesSets.isEmpty() ) {
            lastFramesSet = (FramesSet) mFramesSets.getLast();
            // Frames of type speaking never extend a run, so each one becomes its own single-frame
            // set.
            if (!lastFramesSet.canBeAppendedBy(animationList, frameNo) || animationList.getType().equals("speaking")) {
                lastFramesSet = null;
            }
        }
        if (lastFramesSet == null) {
            lastFramesSet = new FramesSet(animationList, frameNo);
            mFramesSets.add(lastFramesSet);
        }
        lastFramesSet.setFinishFrameIndex(frameNo);
    }

    public void setSpeaking(boolean isSpeaking) {
        this.mIsSpeaking = isSpeaking;
    }

    public boolean isSpeaking() {
        return this.mIsSpeaking;
    }
}
