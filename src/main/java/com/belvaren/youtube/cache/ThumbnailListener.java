/*
 * Callback told whether a thumbnail download for a VideoItem finished or failed.
 */
package com.belvaren.youtube.cache;

public interface ThumbnailListener {
	public abstract void onDownloaded(VideoItem videoItem);

	public abstract void onFailed(VideoItem videoItem);
}
