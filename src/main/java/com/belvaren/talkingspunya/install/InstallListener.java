package com.belvaren.talkingspunya.install;

/**
 * Install events, delivered on the main thread.
 */
public interface InstallListener {
    void onProgress(InstallState state, int percent);

    void onFinished(boolean installed);

    void onError();
}
