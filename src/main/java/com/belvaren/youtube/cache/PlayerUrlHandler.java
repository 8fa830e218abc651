/*
 * SAX handler that records the url attribute of a media:player element, matched without regard to
 * case; if several appear, the last one seen is kept.
 */
package com.belvaren.youtube.cache;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class PlayerUrlHandler extends DefaultHandler {
	private String playerUrl;

	public final void startElement(String uri, String localName, String qName, Attributes list) {
		if (qName.equalsIgnoreCase("media:player")) {
			playerUrl = list.getValue("url");
		}
	}

	public final void endElement(String uri, String localName, String qName) {
	}

	public final String getPlayerUrl() {
		return playerUrl;
	}
}
