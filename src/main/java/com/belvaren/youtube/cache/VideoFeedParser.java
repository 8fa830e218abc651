/*
 * Parses a feed stream with a SAX XMLReader driven by a FeedHandler and returns the collected
 * VideoItem list.
 */
package com.belvaren.youtube.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.belvaren.youtube.util.Logger;

public class VideoFeedParser {
	static final String TAG = VideoFeedParser.class.getSimpleName();

	public VideoFeedParser() {
	
	}

	/**
	 * Returns null only if the parser cannot be created. If parsing fails midway, the entries read
	 * before the error are still returned, because the handler exists by then.
	 */
	public static List parse(InputStream in) {
		List entries = null;
		FeedHandler videoHandler = null;
		try {
			XMLReader xml = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// downloaded feeds must not pull in external entities
			try {
				xml.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xml.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support switching these features
			}
			// A new handler is made for each call, so entries never carry over between parses.
			videoHandler = new FeedHandler();
			xml.setContentHandler(videoHandler);
			InputSource source = new InputSource(in);
			xml.parse(source);
		} catch (SAXException e) {
			Logger.logInfoError(TAG, "parseVideoItems: ", e);
		} catch (ParserConfigurationException e) {
			Logger.logInfoError(TAG, "parseVideoItems: ", e);
		} catch (IOException e) {
			Logger.logInfoError(TAG, "parseVideoItems: ", e);
		}
		if (videoHandler != null) {
			entries = videoHandler.getEntries();
		}
		return entries;
	}

}
