/*
 * Turns SAX events from a video feed into a list of VideoItem objects, one per entry element.
 * Start and end events inside author or media:group go to an AuthorHandler or MediaHandler until
 * that handler's handleEnd returns false at its closing tag. The link, published date, rating and
 * view count are read here directly. Character data goes either to the active sub-handler or to
 * the published-date buffer. Each finished entry is added to a list that getEntries returns after
 * parsing.
 */
package com.belvaren.youtube.cache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.belvaren.youtube.util.Logger;

final class FeedHandler extends DefaultHandler {

	private ElementHandler currentHandler;
	/**
	 * Raw list of VideoItem, appended in document order as each entry element closes.
	 */
	private LinkedList entries = new LinkedList();
	private VideoItem currentEntry = null;
	/**
	 * Non-null only between the start and end of a published element inside an entry; it starts
	 * empty so that appended chunks accumulate.
	 */
	private String publishedText = null;
	private final SimpleDateFormat dateFormat;

	public FeedHandler() {
		// The pattern has no zone field, so the GMT calendar fixes the zone; parse(String) reads
		// from the start of the text and ignores any trailing text, such as a zone suffix.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		dateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
	}

	public final void characters(char[] ch, int start, int length) {
		if (currentHandler != null) {
			currentHandler.appendText(ch, start, length);
		} else {
			if (publishedText != null) {
				publishedText = publishedText + new String(ch, start, length);
			}
		}
	}

	public final void endElement(String uri, String localName, String qName) {
		// The sub-handler keeps control until it reports the end of its own enclosing element by
		// returning false.
		if ((currentHandler != null) && (currentEntry != null)) {
			if (!currentHandler.handleEnd(qName, currentEntry)) {
				currentHandler = null;
			}
		} else {
			if (("entry".equals(qName)) && (currentEntry != null)) {
				entries.add(currentEntry);
				currentEntry = null;
			} else {
				if (("published".equals(qName)) && (publishedText != null) && (currentEntry != null)) {
					long millis;
					try {
						millis = dateFormat.parse(publishedText).getTime();
					} catch (ParseException e) {
						Logger.logDebugError(VideoFeedParser.TAG, "unable to parse " + publishedText, e);
						// -1 marks a failed parse, so the published time is left unset.
						millis = -1;
					}
					if (millis != -1) {
						currentEntry.setPublished(millis);
					}
					publishedText = null;
				}
			}
		}
	}

	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (currentHandler != null) {
			// While a sub-handler is active, nested start tags go only to it, even ones this class
			// would otherwise handle.
			currentHandler.handleStart(qName, attributes, currentEntry);
		} else {
			if ("entry".equals(qName)) {
				currentEntry = new VideoItem();
			} else {
				if (("author".equals(qName)) && (currentEntry != null)) {
					currentHandler = new AuthorHandler();
					// The opening tag itself is passed on, so the handler sees its whole subtree.
					currentHandler.handleStart(qName, attributes, currentEntry);
				} else {
					if (("media:group".equals(qName)) && (currentEntry != null)) {
						currentHandler = new MediaHandler();
						currentHandler.handleStart(qName, attributes, currentEntry);
					} else {
						if ("link".equals(qName)) {
							if (currentEntry != null) {
								String rel = attributes.getValue("rel");
								// Only the first link with rel=alternate is kept; later ones are
								// ignored once the URL is set.
								if ((rel != null) && (rel.equals("alternate"))
										&& (currentEntry.getVideoUrl() == null)) {
									currentEntry.setVideoUrl(attributes.getValue("href"));
								}
							}
						} else {
							if (("published".equals(qName)) && (currentEntry != null)) {
								publishedText = new String();
							} else {
								if ("yt:rating".equals(qName)) {
									String likes = attributes.getValue("numLikes");
									String dislikes = attributes.getValue("numDislikes");
									// Both counts must be present. If likes parses but dislikes
									// does not, likes is already stored when the exception is
									// logged.
									if ((dislikes != null) && (likes != null)) {
										try {
											currentEntry.setLikes(Integer.parseInt(likes));
											currentEntry.setDislikes(Integer.parseInt(dislikes));
										} catch (NumberFormatException e) {
											Logger.logInfoError(VideoFeedParser.TAG,
													"unable to parse likes/dislikes values", e);
										}
									}
								} else {
									if ("yt:statistics".equals(qName)) {
										String countStr = attributes.getValue("viewCount");
										if (countStr != null) {
											try {
												currentEntry.setViewCount(Long.parseLong(countStr));
											} catch (NumberFormatException e) {
												Logger.logWarning(VideoFeedParser.TAG, "unable to parse view count");
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public final List getEntries() {
		return entries;
	}
}
