/*
 * Runs one feed search off the main thread. It builds the request URL from the tags, downloads the
 * response into a file in the cache directory, then parses that file into VideoItem objects. The
 * result reaches the ResultDispatcher in onPostExecute, where a null list means failure; a
 * cancelled task reports failure through onCancelled. isCancelled is checked between steps and
 * during copying, so a cancelled task stops early.
 */
package com.belvaren.youtube.cache;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import com.belvaren.talkingspunya.R;
import com.belvaren.youtube.util.Logger;

public class SearchTask extends AsyncTask<String, Void, List> {
	private static final String TAG = SearchTask.class.getSimpleName();
	private ResultDispatcher listener;
	private final SearchCategory category;
	private final File directory;

	public SearchTask(SearchCategory cat, ResultDispatcher l, File downloadDir) {
		category = cat;
		listener = l;
		directory = downloadDir;
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onSearchFailed(category);
		}
	}

	@Override
	protected List doInBackground(String... params) {
		return fetchResults(params);
	}

	@Override
	protected void onPostExecute(List entries) {
		if (entries != null) {
			if (listener != null) {
				listener.onSearchResults(entries, category);
			}
		} else {
			if (listener != null) {
				listener.onSearchFailed(category);
			}
		}
	}

	private List fetchResults(String... params) {
		List list = null;
		HttpURLConnection uc = openConnection(category, params);
		if (!isCancelled()) {
			// NEW writes to its own file, while TOP and FAVORITES share the rating file, so a
			// later search in either category overwrites it.
			String filename = category == SearchCategory.NEW ? "search_result_published.xml"
					: "search_result_rating.xml";
			File outputFile = new File(directory, filename);
			if (uc != null) {
				try {
					uc.connect();
					if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = new BufferedInputStream(uc.getInputStream());
						OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
						copyStream(in, out);
					} else {
						// a file of an earlier search would be taken for this one
						return null;
					}
					// A copy cut short by cancellation leaves a partial file, so that file is not
					// parsed.
					if (isCancelled()) {
						return null;
					}
					list = VideoFeedParser.parse(new BufferedInputStream(new FileInputStream(outputFile)));
				} catch (IOException e) {
					Logger.logDebugError(TAG, "unable to downlaod data", e);
				} finally {
					uc.disconnect();
				}
			}
		}
		return list;
	}

	private HttpURLConnection openConnection(SearchCategory category, String[] params) {
		HttpURLConnection uc;
		URL url = buildUrl(params);
		if (isCancelled()) {
			return null;
		}
		uc = null;
		if (url != null) {
			try {
				uc = (HttpURLConnection) url.openConnection();
				// Asks the server for version 2 of the GData feed format.
				uc.setRequestProperty("GData-Version", "2");
			} catch (IOException e) {
				Logger.logInfo(TAG, "unable to open connection");
			}
		}
		return uc;
	}

	private URL buildUrl(String... params) {
		// The dispatcher's SearchListener must be a Context so the server URL resource can be
		// read; otherwise the cast throws.
		String urlString = ((Context) listener.listener).getString(R.string.server_url) + "/feeds/api/videos/-";
		int N = params.length;
		// Each non-empty tag becomes a path segment. Tags {"cats", "", "dogs"} with TOP give
		// .../videos/-/cats/dogs?orderby=rating&max-results=50, while FAVORITES gets no orderby
		// and ends in ?&max-results=50.
		for (int i = 0; i < N; i++) {
			String s = params[i];
			if ((s == null) || (s.length() <= 0)) {
				continue;
			}
			urlString += "/" + s;
			if (isCancelled()) {
				return null;
			}
		}
		urlString += "?";
		if (category == SearchCategory.NEW) {
			urlString += "orderby=published";
		} else if (category == SearchCategory.TOP) {
			urlString += "orderby=rating";
		}
		urlString += "&max-results=50";
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			Logger.logDebugError(TAG, "unable to construct url", e);
			url = null;
		}
		return url;
	}

	private final void copyStream(InputStream in, OutputStream out)
			throws IOException
	{
		try {
			byte[] buffer = new byte[10 * 1024 /* 10KB */];

			do {
				// Reads up to 10 KB at a time until the end of the stream or cancellation; the
				// finally block closes both streams whether the loop ends normally or by
				// exception.
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				if (isCancelled()) {
					break;
				}
				out.write(buffer, 0, count);
				if (isCancelled()) {
					break;
				}
			} while (true);
		} finally {
			in.close();
			out.close();
		}
	}

}
