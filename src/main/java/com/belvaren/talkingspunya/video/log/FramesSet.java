/*
 * Describes one run of frames from a single AnimationList, from a start frame to an inclusive
 * finish frame. The run begins as one frame, and VideoFragment widens it through
 * setFinishFrameIndex.
 */
package com.belvaren.talkingspunya.video.log;

import com.belvaren.talkingspunya.playback.AnimationList;

public class FramesSet {
    private AnimationList mAnimationList;
    private int mFinishFrameIndex;
    private int mStartFrameIndex;

    public FramesSet(AnimationList animationList, int frameNo) {
        this.mAnimationList = animationList;
        this.mStartFrameIndex = frameNo;
        this.mFinishFrameIndex = frameNo;
    }

    public void setFinishFrameIndex(int frameNo) {
        this.mFinishFrameIndex = frameNo;
    }

    public String getPathFormat() {
        return this.mAnimationList.getPathFormat();
    }

    public int getStartFrameIndex() {
        return this.mStartFrameIndex;
    }

    public int getFinishFrameIndex() {
        return this.mFinishFrameIndex;
    }

    public int getFullAnimationFramesCount() {
        return this.mAnimationList.getFullFramesCount();
    }

    /**
     * Only a list with the same type and variant, at a frame strictly after the finish, may extend
     * the run. Gaps are allowed, so finish 7 accepts frame 10 and the run then spans 8 and 9 too,
     * while frame 7 again is refused.
     */
    public boolean canBeAppendedBy(AnimationList animationList, int frameNo) {
        return this.mAnimationList.getType().equals(animationList.getType()) && this.mAnimationList.getVariant().equals(animationList.getVariant()) && this.mFinishFrameIndex < frameNo;
    }

    public AnimationList getAnimationList() {
        return this.mAnimationList;
    }

    public String dump() {
        return String.format("Animation list: [%s], start [%d], finish [%d]", this.mAnimationList.getPathFormat(), this.mStartFrameIndex, this.mFinishFrameIndex);
    }
}
