/*
 * Carries one analytics event from StatisticsManager's public methods to its worker thread. The
 * event name and params go to Flurry, while the category, action, label and the params' "length"
 * entry go to Google Analytics. The constructor requires a non-empty category and event and
 * non-null params; action and label may be empty or null.
 */
package com.belvaren.talkingspunya.statistics;

import android.text.TextUtils;

import java.util.Map;

final class StatsEvent {

	private String category, event, action, label;
	
	/**
	 * Stored as given, not copied, so every event built with the shared empty map holds that same
	 * instance.
	 */
	private Map params;

	public StatsEvent(String category, String event, Map params, String action, String label) {
		if(TextUtils.isEmpty(category)) {
			throw new IllegalArgumentException("category can't be empty or null");
		}
		
		if(TextUtils.isEmpty(event)) {
			throw new IllegalArgumentException("event can't be empty or null");
		}
		
		if(params == null) {
			throw new IllegalArgumentException("params can't be null");
		}
		
		this.category = category;
		this.event = event;
		this.params = params;

		this.action = action;
		this.label = label;
	}
	
	@Override
	public final String toString() {
		return String.format("cat=%s, event=%s, action=%s, label=%s, params=%s", category, event, action, label, params);
	}
	
	public final Map getParams() {
		return params;
	}
	
	public final String getEvent() {
		return event;
	}
	
	public final String getCategory() {
		return category;
	}

	public final String getAction() {
		return this.action;
	}

	public final String getLabel() {
		return label;
	}
}
