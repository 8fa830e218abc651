/*
 * Front end for searching, favorites and thumbnails. Each instance makes a new cache subdirectory
 * named after the current time in milliseconds; searches and thumbnail downloads write into it.
 * The instance also keeps a map from video id to local thumbnail path, which searches, favorites
 * and fetchImage consult so that a cached image is reused rather than downloaded again.
 */
package com.belvaren.youtube.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.belvaren.youtube.util.Logger;

public class VideoManager {
	static final String TAG = VideoManager.class.getSimpleName();
	/**
	 * Raw map from video id to local thumbnail path; it is emptied when the cache is cleared.
	 */
	final Map downloadedImages = new HashMap();

	private final FavoritesStore favorites;

	private final File cacheDir;

	public VideoManager(File baseDir) {
		cacheDir = new File(baseDir, Long.toString(System.currentTimeMillis()));
		cacheDir.mkdirs();

		favorites = FavoritesStore.create(new File(baseDir, "favorites").getAbsolutePath());
	}

	/**
	 * Favorites are answered at once in the returned list, and the listener is not called for
	 * them. Other categories start a SearchTask, return null and deliver their results through the
	 * listener.
	 */
	public final List search(SearchCategory cat, SearchListener listener, String[] tags) {
		List favoriteItems = null;
		if (cat == SearchCategory.FAVORITES) {
			favoriteItems = new LinkedList();

			List favoriteList = favorites.getItems();
			if (favoriteList != null) {
				favoriteItems.addAll(favoriteList);
			}
			for (Iterator i = favoriteItems.iterator(); i.hasNext();) {
				VideoItem videoItem = (VideoItem) i.next();
				String path = (String) downloadedImages.get(videoItem.getId());
				if (path == null) {
					continue;
				}
				Logger.logInfoFormat(TAG, "Added already downloaded image %s for favorites", path);
				videoItem.setLocalThumbnailPath(path);
			}
		} else {
			new SearchTask(cat, new ResultDispatcher(this, listener), cacheDir).execute(tags);
		}
		return favoriteItems;
	}

	/**
	 * Returns the video with its path set if the image is cached; otherwise it returns null and
	 * starts a download whose outcome goes to the listener.
	 */
	public final VideoItem fetchImage(VideoItem video, ThumbnailListener listener) {
		String path = (String) downloadedImages.get(video.getId());
		if (path != null) {
			video.setLocalThumbnailPath(path);
			Logger.logInfoFormat(TAG, "image for %s already downloaded %s", video.getId(), path);
			return video;
		}
		new ThumbnailDownloader(new VideoFetchCallback(this, listener), cacheDir).execute(video);
		return null;
	}

	public final void clearCache() {
		// The paths point into the folder that is deleted.
		downloadedImages.clear();
		new DeleteDirTask(cacheDir).execute((Void) null);
	}

	public final void addFavorite(VideoItem videoItem) {
		favorites.addItem(videoItem);
	}

	public final boolean removeFavorite(VideoItem videoItem) {
		return favorites.removeItem(videoItem);
	}

}
