package com.belvaren.youtube.cache;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a directory with everything below it off the UI thread.
 */
final class DeleteDirTask extends AsyncTask<Void, Void, Void> {
	private final File directory;

	DeleteDirTask(File dir) {
		directory = dir;
	}

	@Override
	protected Void doInBackground(Void... params) {
		delete(directory);
		return null;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
