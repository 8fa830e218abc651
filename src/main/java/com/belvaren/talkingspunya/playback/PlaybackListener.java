/*
 * Gives the inclusive and exclusive word sets that decide when onChanged is called.
 */
package com.belvaren.talkingspunya.playback;

import java.util.Set;

public interface PlaybackListener {
    Set getCodes(boolean inclusive);

    void onChanged();
}
