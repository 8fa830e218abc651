package com.belvaren.youtube.cache;

/**
 * Receives the result of one ThumbnailDownloader on the UI thread. A downloaded thumbnail is
 * recorded in the manager, so later fetches of the same id reuse the file.
 */
final class VideoFetchCallback {
	private final VideoManager manager;
	private final ThumbnailListener listener;

	VideoFetchCallback(VideoManager manager, ThumbnailListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	void onFetched(VideoItem videoItem, String path) {
		manager.downloadedImages.put(videoItem.getId(), path);
		videoItem.setLocalThumbnailPath(path);
		listener.onDownloaded(videoItem);
	}

	void onFetchFailed(VideoItem videoItem) {
		listener.onFailed(videoItem);
	}
}
