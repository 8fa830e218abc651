/*
 * Fetches one video's thumbnail on a background thread and reports the result on the UI thread.
 * doInBackground keeps the item for onPostExecute and copies the body of the image URL into
 * "<id>.img" in the directory, then returns that file's path. A missing URL, a non-200 answer or
 * an IO error all give null. onPostExecute turns the path into onFetched and null into
 * onFetchFailed on the callback.
 */
package com.belvaren.youtube.cache;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.belvaren.youtube.util.Logger;

/**
 * Downloads the thumbnail of one video into the cache directory, named by the video id, and
 * reports the file or the failure to the callback.
 */
final class ThumbnailDownloader extends AsyncTask<VideoItem, Void, String> {
	private static final String TAG = ThumbnailDownloader.class.getSimpleName();
	private final VideoFetchCallback callback;
	private final File directory;
	/**
	 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so each
	 * instance serves exactly one item.
	 */
	private VideoItem videoItem;

	ThumbnailDownloader(VideoFetchCallback callback, File dir) {
		this.callback = callback;
		this.directory = dir;
	}

	@Override
	protected String doInBackground(VideoItem... params) {
		videoItem = params[0];
		String imageUrl = videoItem.getImageUrl();
		if (imageUrl == null) {
			return null;
		}
		// An id of "abc" gives "abc.img" in the cache directory.
		File outputFile = new File(directory, videoItem.getId() + ".img");
		HttpURLConnection uc = null;
		try {
			uc = (HttpURLConnection) new URL(imageUrl).openConnection();
			if (uc.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = new BufferedInputStream(uc.getInputStream());
			OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
			try {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// Both streams are closed even after a failed copy; closing the output flushes its
				// buffer into the file.
				in.close();
				out.close();
			}
			return outputFile.getAbsolutePath();
		} catch (IOException e) {
			Logger.logDebugError(TAG, "unable to download " + imageUrl, e);
			// A partly written file is removed, so no broken image stays under the video's id.
			outputFile.delete();
			return null;
		} finally {
			if (uc != null) {
				uc.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null) {
			callback.onFetched(videoItem, path);
		} else {
			callback.onFetchFailed(videoItem);
		}
	}
}
