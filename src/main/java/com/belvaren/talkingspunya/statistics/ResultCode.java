/*
 * Outcome of a user action; its string value is sent as both the "result" parameter and the label
 * of statistics events.
 */
package com.belvaren.talkingspunya.statistics;

public enum ResultCode {
	OK("OK"),
	CANCEL("Cancel"),
	ERROR("Error");

	private ResultCode(String value) {
		this.value = value;
	}
	
	private String value;
	
	public final String getValue() {
		return value;
	}
}
