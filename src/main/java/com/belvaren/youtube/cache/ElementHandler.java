/*
 * Base for the sub-handlers that a feed handler hands an element subtree to; text is collected
 * only while a subclass has set it non-null.
 */
package com.belvaren.youtube.cache;

import org.xml.sax.Attributes;

abstract class ElementHandler {
	protected String text;

	ElementHandler() {}

	public final void appendText(char[] ch, int start, int length) {
		if (text != null) {
			text += new String(ch, start, length);
		}
	}

	public abstract void handleStart(String s, Attributes atts, VideoItem videoItem);

	public abstract boolean handleEnd(String s, VideoItem videoItem);
}
