package com.belvaren.talkingspunya.playback.animation;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The Class GestureEventListener is in charge of analyzing gesture events
 * and decide if and how the are dispatched.
 */
final class GestureEventListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * The time (timestamp) when ACTION_DOWN is performed on a touch event, which
	 * starts a gesture.
	 */
	private long downTime;
	
	/**
	 * The parent gesture input handler.
	 */
	private GestureInput owner;
	
	/**
	 * Instantiates a new gesture event listener.
	 *
	 * @param gestureInput the owner
	 * @param eventDetector the event detector
	 */
	GestureEventListener(GestureInput gestureInput, TouchGestureDispatcher eventDetector) {
		super();
		owner = gestureInput;
	}

	/**
	 * Stores the time of ACTION_DOWN of a touch event.
	 *
	 * @param v the v
	 * 
	 * @return true, if on down
	 */
	@Override
	public final boolean onDown(MotionEvent v) {
		// Each new touch-down resets the reference time for the 250 ms fling and scroll
		// thresholds.
		downTime = System.currentTimeMillis();
		/*
		 * NOTE: if you return false other types of motions like fling 
		 * don't work (including single tap)
		 */
		return true;
	}


	/**
	 * Times elapsed since ACTION_DOWN
	 * @return milliseconds elapsed since ACTION_DOWN
	 */
	private long elapsedSinceDown(){
		return System.currentTimeMillis() - downTime;
	}
	
	
	/**
	 * Notifies about single tap.
	 *
	 * @param event the event returned by the OS
	 * 
	 * @return true, if on single tap up
	 */
	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		// The tap event is passed on so the dispatcher can turn its position into a grid cell.
		owner.owner.dispatchGesture(GestureType.TAP, event, null);
		return true;
	}
	
	
	/**
	 * Calculates and notifies about any fling gestures. 
	 *
	 * @param first the first
	 * @param second the second
	 * @param velocityX the velocity x
	 * @param velocityY the velocity y
	 * 
	 * @return true, if on fling
	 */
	@Override
	public final boolean onFling(MotionEvent first, MotionEvent second, float velocityX,
			float velocityY) {
		// Only flings finishing within 250 ms of the down count. Sideways movement over width/3
		// wins first, then downward movement over height/5; example: width 480 gives 160 px.
		if (elapsedSinceDown() < 250) {
			if (Math.abs(second.getX() - first.getX()) > owner.owner.width / 3) {
				// fast sideways swipe
				if (first.getX() < second.getX())
					owner.owner.dispatchGesture(GestureType.SWIPE_RIGHT, null, null);
				else
					owner.owner.dispatchGesture(GestureType.SWIPE_LEFT, null, null);
			} else if (second.getY() - first.getY() > owner.owner.height / 5) {
				// fast vertical swipe
				if (first.getY() < second.getY())
					owner.owner.dispatchGesture(GestureType.SWIPE_DOWN, null, null);
			} else if (Math.abs(second.getY() - first.getY()) < owner.owner.width / 3 || Math.abs(second.getX() - first.getX()) < owner.owner.width / 3){
				// Flings that fail both earlier tests land here, upward flicks included.
				owner.owner.dispatchGesture(GestureType.TICKLE, first, null);
			}	
		} 
		return true;
	}	
	
	/**
	 * Dispatches a frozen swipe down when the finger has moved down far enough
	 * more than 250 ms after ACTION_DOWN.
	 *
	 * @param first event corresponding to first MotionEvent.ACTION_DOWN of the gesture
	 * @param second event corresponding with last
	 * @param distanceX variation of x coordinate
	 * @param distanceY variation of y coordinate
	 * 
	 * @return true, if on scroll
	 */
	@Override
	public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX,
			float distanceY) {
		// After 250 ms, every scroll event further than height/5 below the start dispatches
		// SWIPE_DOWN_FREEZED again, once per event.
		if (first != null && second != null && elapsedSinceDown() > 250) {
			if ((second.getY() - first.getY()) > owner.owner.height / 5) {
				owner.owner.dispatchGesture(GestureType.SWIPE_DOWN_FREEZED, null, null);
			}
		}
		return true;		
	}
}
