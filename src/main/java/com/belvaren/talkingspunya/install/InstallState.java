package com.belvaren.talkingspunya.install;

/**
 * Stage of the animation set install. FINISHED stays until resetState.
 */
public enum InstallState {
    IDLE,
    DOWNLOADING,
    UNPACKING,
    FINISHED,
    ERROR
}
