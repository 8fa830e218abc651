/*
 * Runnable for the UI thread that gives the video list its adapter and item click listener after
 * search results arrive.
 */
package com.belvaren.talkingspunya;

final class SearchResultsListUpdater implements Runnable {
	private VideoGalleryActivity activity;
	
	SearchResultsListUpdater(VideoGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.videoList.setOnItemClickListener(activity);
		activity.videoList.setAdapter(activity.adapter);	
	}

}
