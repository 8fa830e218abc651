/*
 * Message codes for the statistics worker thread: getValue supplies Message.what when a message is
 * posted, and fromValue maps it back by scanning all constants, throwing IllegalArgumentException
 * for any number not listed.
 */
package com.belvaren.talkingspunya.statistics;

enum EventType {

	START(1),
	EVENT(3),
	REFERRER_EVENT(4),
	STOP(100);

	private int value;

	EventType(int value) {
		this.value = value;
	}
	
	public final int getValue() {
		return this.value;
	}
	
	public static EventType fromValue(int value) {
		for (EventType eventType : EventType.values()) {
			if(eventType.value == value) {
				return eventType;
			}
		}

		throw new IllegalArgumentException("unknown value " + value);
	}
}
