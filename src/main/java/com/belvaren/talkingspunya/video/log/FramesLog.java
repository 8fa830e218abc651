/*
 * Records which animation frames were shown as a list of VideoFragment entries, each holding runs
 * of frames as FramesSet objects. logAnimation decides for each frame whether to extend the last
 * fragment or open a new one. logSound and setSpeaking then mark whichever fragment is last, so
 * they only affect frames logged before the next fragment opens. getVideoFragments returns the
 * live list itself.
 */
package com.belvaren.talkingspunya.video.log;

import com.belvaren.animation.AnimationLogger;
import com.belvaren.talkingspunya.playback.AnimationList;

import java.util.LinkedList;

public class FramesLog {
    private static final String TAG = AnimationLogger.TAG;
    private LinkedList mFragments = new LinkedList();

    public void logSound(String soundPath, boolean repeat) {
        if (!mFragments.isEmpty()) {
            VideoFragment fragment = (VideoFragment) mFragments.getLast();
            // The first sound logged for a fragment is kept, and later sounds are ignored until a
            // new fragment starts.
            if (fragment.getSoundPath() == null) {
                fragment.setSoundPath(soundPath);
            }
        }
    }

    public void setSpeaking(boolean isSpeaking) {
        if (!mFragments.isEmpty()) {
            VideoFragment fragment = (VideoFragment) mFragments.getLast();
            fragment.setSpeaking(isSpeaking);
        }
    }

    public void logAnimation(AnimationList animationList, int frameNo, LogMode mode, boolean keepLog) {
        // A null list, or a frame number above the list's full frame count, is dropped silently,
        // while a frame equal to the count is still accepted.
        if (animationList != null && animationList.getFullFramesCount() >= frameNo) {
            VideoFragment fragment = mFragments.isEmpty() ? null : (VideoFragment) mFragments.getLast();
            if (fragment != null) {
                boolean needCreateNew = false;
                switch (mode) {
                    case NORMAL:
                        FramesSet framesSet = (FramesSet) fragment.getFramesSets().getLast();
                        // Example: the last set has the same type and variant and finishes at
                        // frame 5, so frame 6 stays in this fragment, while frame 5 again or frame
                        // 3 opens a new fragment.
                        if (!framesSet.canBeAppendedBy(animationList, frameNo)) {
                            needCreateNew = true;
                        }
                        break;
                    case APPEND:
                        break;
                    case SPEEKING:
                        // Speaking frames skip the NORMAL check, but with no fragment yet a new
                        // one is still made below.
                        fragment.appendFramesSet(animationList, frameNo);
                        return;
                    default:
                        needCreateNew = true;
                        break;
                }
                if (needCreateNew) {
                    fragment = null;
                }
            }
            if (fragment == null) {
                fragment = new VideoFragment();
                // Without keepLog, opening a fragment discards all earlier ones, leaving only the
                // new fragment.
                if (!keepLog) {
                    mFragments.clear();
                }
                mFragments.add(fragment);
            }
            fragment.appendFramesSet(animationList, frameNo);
        }
    }

    public VideoFragment getLastFragment() {
        return mFragments.isEmpty() ? null : (VideoFragment) mFragments.getLast();
    }

    public void logAnimation(AnimationList animationList, int frameNo, boolean keepLog) {
        logAnimation(animationList, frameNo, LogMode.NORMAL, keepLog);
    }

    public void clear() {
        mFragments.clear();
    }

    public void dump() {
        // Only walks the log and builds each set's description; nothing is written out
        for (Object fragmentItem : mFragments) {
            VideoFragment fragment = (VideoFragment) fragmentItem;
            for (Object framesSet : fragment.getFramesSets()) {
                ((FramesSet) framesSet).dump();
            }
        }
    }

    public LinkedList getVideoFragments() {
        return mFragments;
    }

    public enum LogMode {
        NORMAL,
        APPEND,
        SPEEKING,
        FORCE_CREATE
    }
}
