package com.belvaren.talkingspunya.playback;

public interface SceneListener {
    /**
     * Called on the playback thread when the scene state really changes.
     */
    void onSceneState(SceneState sceneState);

    /**
     * Called when a sequence starts in the given scene; startImmediately is true when the sequence
     * has a sound or plays forced.
     */
    void onSceneTransition(SceneState sceneState, boolean startImmediately);
}
