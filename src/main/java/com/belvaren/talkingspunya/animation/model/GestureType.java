/*
 * The six gesture kinds that code tables are keyed by. toString returns the lowercase label, for
 * example SWIPE_LEFT gives "swipe_left".
 */
package com.belvaren.talkingspunya.animation.model;

public enum GestureType {
	TOUCH("touch"),
	TICKLE("tickle"),
	ROTATE("rotate"),
	SWIPE_RIGHT("swipe_right"),
	SWIPE_LEFT("swipe_left"),
	SWIPE_DOWN("swipe_down"),
	;

	private String label;

	GestureType(String label) {
		this.label = label;
	}

	@Override
	public final String toString() {
		return label;
	}
}
