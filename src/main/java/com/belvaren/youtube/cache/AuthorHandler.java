/*
 * Stores the text of the name element inside an entry's author element as the video's author;
 * returning false at the closing author tag hands control back to the feed handler.
 */
package com.belvaren.youtube.cache;

import org.xml.sax.Attributes;

final class AuthorHandler extends ElementHandler {

	public boolean handleEnd(String qName, VideoItem videoItem)
	{
		if ("author".equals(qName)) {
			return false;
		}
		if ("name".equals(qName)) {
			videoItem.setAuthor(text);
			text = null;
		}
		return true;
	}

	public void handleStart(String qName, Attributes atts, VideoItem videoItem)
	{
		if ("name".equals(qName)) {
			text = new String();
		}
	}

}
