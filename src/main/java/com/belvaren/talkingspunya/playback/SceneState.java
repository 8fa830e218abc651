/*
 * The states of the playback scene, from splash to listening.
 */
package com.belvaren.talkingspunya.playback;

public enum SceneState {
    SPLASH,
    IDLE,
    INTERACTIVITY,
    REPLAYING,
    TALKING,
    LISTENING
}
