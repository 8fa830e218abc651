package com.belvaren.talkingspunya.playback.animation;

/**
 * Represents the types of touch gestures supported
 * by this app.
 */
enum GestureType {
	/** Tap event. */
	TAP, 
	/** Tickle event. */
	TICKLE, 
	/** Swipe left event. */
	SWIPE_LEFT, 
	/** Swipe down event. */
	SWIPE_DOWN, 
	/** Swipe down event with freezes until it's lifted. */
	SWIPE_DOWN_FREEZED, 
	/** Swipe right event. */
	SWIPE_RIGHT,
	
}
