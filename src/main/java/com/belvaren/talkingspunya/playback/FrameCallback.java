package com.belvaren.talkingspunya.playback;

import android.graphics.Bitmap;

public interface FrameCallback {
    /**
     * Called on the decoder's thread with a freshly decoded frame.
     */
    void onFrameReady(Bitmap bitmap);
}
