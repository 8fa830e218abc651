/*
 * Callbacks that report whether a video item's thumbnail bitmap became ready or failed.
 */
package com.belvaren.talkingspunya.video;

import com.belvaren.youtube.cache.VideoItem;

public interface ThumbnailListener {
    void onThumbnailReady(VideoItem item);
    void onThumbnailFailed(VideoItem item);
}
