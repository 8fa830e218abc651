/*
 * Share action whose doShare ignores the path, so shareVideo only makes sure the gallery copy
 * exists.
 */
package com.belvaren.talkingspunya.video.share;

import android.app.Activity;

public final class NoOpShare extends ShareAction {
    @Override
    public final void doShare(String filePath, Activity activity) {
        //do nothing
    }
}
