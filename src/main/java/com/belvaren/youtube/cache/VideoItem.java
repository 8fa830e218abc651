/*
 * Holds one video's feed data as plain fields with getters and setters, and is Serializable so
 * lists of items can be written to a file. localThumbnailPath is transient, so it reads back as
 * null and has to be set again after loading. published can be set but has no getter.
 */
package com.belvaren.youtube.cache;

import java.io.Serializable;

/**
 * One feed entry. Counts of -1 mean unknown. The local thumbnail path belongs to one cache
 * directory, so it is not saved with the favorites.
 */
public class VideoItem implements Serializable {
	/**
	 * A fixed version lets items written earlier still be read, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String description;
	private String author;
	private String videoUrl;
	private String imageUrl;
	/**
	 * transient: left out when written, so null after reading.
	 */
	private transient String localThumbnailPath;
	private long published = -1;
	/**
	 * Starts at 0, unlike the counts, which start at -1.
	 */
	private int duration;
	private int likes = -1;
	private int dislikes = -1;
	private long viewCount = -1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLocalThumbnailPath() {
		return localThumbnailPath;
	}

	public void setLocalThumbnailPath(String localThumbnailPath) {
		this.localThumbnailPath = localThumbnailPath;
	}

	public void setPublished(long published) {
		this.published = published;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getDislikes() {
		return dislikes;
	}

	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}
}
