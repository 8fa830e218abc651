/*
 * Sits between a SearchTask and the caller's SearchListener. Before passing results on, it
 * attaches thumbnail paths already in the VideoManager cache to each result; failures are passed
 * straight through.
 */
package com.belvaren.youtube.cache;

import java.util.Iterator;
import java.util.List;

import com.belvaren.youtube.util.Logger;

public class ResultDispatcher {
	final VideoManager manager;
	final SearchListener listener;

	ResultDispatcher(VideoManager vm, SearchListener l) {
		manager = vm;
		listener = l;
	}

	public void onSearchResults(List entries, SearchCategory category) {
		// Items whose id has no cached path are left as they are, and the same list object is
		// forwarded.
		for (Iterator i = entries.iterator(); i.hasNext();) {
			VideoItem videoItem = (VideoItem) i.next();
			String path = (String) manager.downloadedImages.get(videoItem.getId());
			if (path == null) {
				continue;
			}
			Logger.logInfoFormat(VideoManager.TAG, "Added already downloaded image to %s", category.toString());
			videoItem.setLocalThumbnailPath(path);
		}
		listener.onSearchResults(entries, category);
	}

	public void onSearchFailed(SearchCategory category) {
		listener.onSearchFailed(category);
	}

}
