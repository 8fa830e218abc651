/*
 * Runnable that shows a long toast with the network error text; it is posted to the UI thread when
 * a feed search fails.
 */
package com.belvaren.talkingspunya;

import android.widget.Toast;

final class NetworkErrorToast implements Runnable {
	private VideoGalleryActivity activity;
	
	NetworkErrorToast(VideoGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		Toast.makeText(this.activity, R.string.video_gallery_general_network_error, Toast.LENGTH_LONG).show();
	}

}
