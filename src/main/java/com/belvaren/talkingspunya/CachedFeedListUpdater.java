package com.belvaren.talkingspunya;

/**
 * Runs on the UI thread to attach the click listener and adapter to the list when a feed is
 * already loaded.
 */
final class CachedFeedListUpdater implements Runnable {
	private VideoGalleryActivity activity;
	
	CachedFeedListUpdater(VideoGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.videoList.setOnItemClickListener(activity);
		activity.videoList.setAdapter(activity.adapter);
	}

}
