/*
 * Three playback states whose toString gives a lowercase word such as "playing" instead of the
 * constant name.
 */
package com.belvaren.talkingspunya.audio;

public enum PlaybackStatus {
	STATUS_STOPPED("stopped"), STATUS_PLAYING("playing"), STATUS_ERROR("error");

	private String description;
	
	private PlaybackStatus (String description) {
		this.description = description;
	}
	
	public final String toString() {
		return description;
	}
}
