package com.belvaren.talkingspunya.playback;

import java.io.File;

/**
 * One sequence of an animation: frames 1..frameCount found by formatting the frame number into
 * pathFormat, and an optional sound. Name, code and type are the animation's name; id and variant
 * are the sequence's id within it.
 */
public class AnimationList {
    private String name;
    private String id;
    private int frameCount;
    private String pathFormat;
    private String soundPath;

    public AnimationList(String name, String id, int frameCount, String pathFormat, String soundPath) {
        this.name = name;
        this.id = id;
        this.frameCount = frameCount;
        this.pathFormat = pathFormat;
        this.soundPath = soundPath;
    }

    public final String getName() {
        return this.name;
    }

    public final String getCode() {
        return this.name;
    }

    public final String getType() {
        return this.name;
    }

    public final String getId() {
        return this.id;
    }

    public final String getVariant() {
        return this.id;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final int getFullFramesCount() {
        return this.frameCount;
    }

    /**
     * Absolute path with one integer conversion, e.g. ".../animations/idle/idle_1_%02d.png".
     */
    public final String getPathFormat() {
        return this.pathFormat;
    }

    /**
     * File name of the sound, the key SoundEffectPlayer plays it by, or null.
     */
    public final String getSoundName() {
        return this.soundPath == null ? null : new File(this.soundPath).getName();
    }

    public final String getSoundPath() {
        return this.soundPath;
    }
}
