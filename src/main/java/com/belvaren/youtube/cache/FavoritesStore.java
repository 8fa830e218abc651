package com.belvaren.youtube.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.belvaren.youtube.util.Logger;

/**
 * Favorite videos kept in one file. Every change rewrites the file, and create reads it back, so
 * the list survives restarts. Videos are matched by id.
 */
final class FavoritesStore {
	private static final String TAG = FavoritesStore.class.getSimpleName();

	private final File file;
	private final ArrayList items;

	private FavoritesStore(File file, ArrayList items) {
		this.file = file;
		this.items = items;
	}

	/**
	 * A missing or unreadable file gives an empty store.
	 */
	static FavoritesStore create(String path) {
		File file = new File(path);
		ArrayList items = new ArrayList();
		if (file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
				items.addAll((List) in.readObject());
			} catch (IOException e) {
				Logger.logInfoError(TAG, "unable to read favorites", e);
			} catch (ClassNotFoundException e) {
				Logger.logInfoError(TAG, "unable to read favorites", e);
			} finally {
				close(in);
			}
		}
		return new FavoritesStore(file, items);
	}

	List getItems() {
		return items;
	}

	/**
	 * A video already stored under the same id is not added again.
	 */
	void addItem(VideoItem videoItem) {
		if (indexOf(videoItem) != -1) {
			return;
		}
		items.add(videoItem);
		save();
	}

	/**
	 * Returns whether a video with that id was stored and is now removed.
	 */
	boolean removeItem(VideoItem videoItem) {
		int index = indexOf(videoItem);
		if (index == -1) {
			return false;
		}
		items.remove(index);
		save();
		return true;
	}

	private int indexOf(VideoItem videoItem) {
		int index = 0;
		for (Iterator i = items.iterator(); i.hasNext(); index++) {
			VideoItem item = (VideoItem) i.next();
			if (item == videoItem || (item.getId() != null && item.getId().equals(videoItem.getId()))) {
				return index;
			}
		}
		return -1;
	}

	private void save() {
		file.getParentFile().mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			out.writeObject(items);
		} catch (IOException e) {
			Logger.logInfoError(TAG, "unable to save favorites", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.logInfoError(TAG, "unable to save favorites", e);
				}
			}
		}
	}

	private static void close(ObjectInputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
	}
}
