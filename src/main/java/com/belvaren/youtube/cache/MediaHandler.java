/*
 * Fills a VideoItem from the children of a media:group element. Title, description and video id
 * come from element text, duration from the seconds attribute, and the thumbnail URL from
 * media:thumbnail attributes. handleStart opens text capture for the text-bearing tags, and
 * handleEnd stores the text and clears it. handleEnd returns false only at the closing
 * media:group, so the feed handler stops delegating there.
 */
package com.belvaren.youtube.cache;

import org.xml.sax.Attributes;

import com.belvaren.youtube.util.Logger;

final class MediaHandler extends ElementHandler {

	public boolean handleEnd(String qName, VideoItem videoItem)
	{
		if ("media:group".equals(qName)) {
			return false;
		}
		if ("media:title".equals(qName)) {
			videoItem.setTitle(text);
			text = null;
		} else {
			if ("media:description".equals(qName)) {
				videoItem.setDescription(text);
				text = null;
			} else {
				if ("yt:videoid".equals(qName)) {
					videoItem.setId(text);
					text = null;
				}
			}
		}
		return true;
	}

	public void handleStart(String qName, Attributes atts, VideoItem videoItem)
	{
		if ("yt:duration".equals(qName)) {
			String seconds = atts.getValue("seconds");
			if (seconds != null) {
				try {
					videoItem.setDuration(Integer.parseInt(seconds));
				} catch (NumberFormatException e) {
					Logger.logDebugError(VideoFeedParser.TAG, "unable to parse duration", e);
				}
			}
		} else {
			if ("media:thumbnail".equals(qName)) {
				int width = -1;
				int height = -1;
				String widthStr = atts.getValue("width");
				String heightStr = atts.getValue("height");
				// Only the first thumbnail of exactly 120 by 90 is taken. A 480x360 one is
				// skipped, and so is one whose dimension fails to parse, because that dimension
				// stays -1.
				if ((videoItem.getImageUrl() == null) && (widthStr != null) && (heightStr != null)) {
					try {
						width = Integer.parseInt(widthStr);
						height = Integer.parseInt(heightStr);
					} catch (NumberFormatException e) {
						Logger.logDebugError(VideoFeedParser.TAG, "unable to parse a dimension", e);
					}
					if ((width == 120) && (height == 90)) {
						videoItem.setImageUrl(atts.getValue("url"));
					}
				}
			} else {
				if (("media:title".equals(qName)) || ("media:description".equals(qName))
						|| ("yt:videoid".equals(qName))) {
					text = new String();
				}
			}
		}
	}

}
