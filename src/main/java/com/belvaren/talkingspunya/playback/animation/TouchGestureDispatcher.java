package com.belvaren.talkingspunya.playback.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.animation.gesture.AnimationCompletionListener;
import com.belvaren.talkingspunya.animation.gesture.AnimationGesture;
import com.belvaren.talkingspunya.animation.gesture.TickleGesture;
import com.belvaren.talkingspunya.animation.gesture.TouchGesture;

/**
 * The Class TouchGestureDispatcher.
 * 
 * Turns touch events on the animation view into animation gestures.
 */
public class TouchGestureDispatcher implements View.OnTouchListener, AnimationCompletionListener {

	/** The Constant TAG. */
	private static final String TAG = TouchGestureDispatcher.class.getSimpleName();
	
	/** The current gesture. */
	private volatile AnimationGesture currentGesture;
	
	/** The engine. */
	private final PlaybackHandler engine;
	
	/** The animation view width. */
	final int width;
	
	/** The height. */
	final int height;
	
	/** The horizontal offset. */
	private final int horizontalOffset;
	
	/** The vertical unit. */
	private final int verticalUnit;
	
	/** The horizontal unit. */
	private final int horizontalUnit;
	
	/** The detector. */
	private GestureInput detector;
	
	/**
	 * Instantiates a new touch gesture dispatcher.
	 *
	 * @param context the context
	 * @param animationEngine the animation engine
	 * @param animationViewWidth the animation view width
	 * @param animationViewheight the animation viewheight
	 * @param spunyaVisibleWidth the spunya visible width
	 */
	@SuppressLint("FloatMath")
	public TouchGestureDispatcher(Context context, PlaybackHandler animationEngine, 
			int animationViewWidth, int animationViewheight, int spunyaVisibleWidth) {
		engine = animationEngine;
		width = animationViewWidth;
		height = animationViewheight;
		// Half the margin around the visible width. Example: view 480, visible 400 gives 40, added
		// to x before finding the column.
		horizontalOffset = (animationViewWidth-spunyaVisibleWidth)/2;
		int verticalRows = 15;
		int horizontalColumns = 10;
		// The view is split into a 10 x 15 grid using integer division. Example: width 480 gives
		// 48 px columns, so a tap at x=100 falls in column floor((100+40)/48) = 2.
		verticalUnit = height/verticalRows;
		horizontalUnit = width/horizontalColumns;
		detector = new GestureInput(this, context);
	}
	
	@Override
	public final void onComplete() {
		synchronized(TouchGestureDispatcher.class) {
			currentGesture = null;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a gesture is active, any touch cancels it and is not passed to the detector. The
		// field is checked again under the lock because onComplete may clear it in between.
		if (currentGesture != null){ //tap to cancel current animation
			synchronized(TouchGestureDispatcher.class) {
				if (currentGesture != null)
					currentGesture.cancel();
			}
		} else {
			detector.handleTouchEvent(event);
		}
		return true;
	}
	
	/**
	 * Dispatch gesture.
	 *
	 * @param gesture the gesture
	 * @param firstEvent the first event
	 * @param secondEvent the second event
	 */
	synchronized final void dispatchGesture(GestureType gesture, MotionEvent firstEvent, MotionEvent secondEvent) {

		// Gestures arriving while the engine is busy are dropped, not queued.
		if (engine.isBusy()) { // engine is busy, not really accepting gestures.
			return;
		}

		// Swipes pass no event, so they get column 0 and row 0.
		int xColumn = 0;
		int yRow = 0; 
		if (firstEvent != null){
			xColumn = (int) FloatMath.floor((firstEvent.getX()+horizontalOffset)/horizontalUnit);
			yRow = (int) FloatMath.floor(firstEvent.getY()/verticalUnit); // warning, float->int rounding
		}

		// Only TAP and TICKLE create a gesture. Swipe types start nothing when no gesture is
		// active.
		if (currentGesture == null) { // no gesture in progress
			switch(gesture){
			case TAP:
				
				currentGesture = new TouchGesture(engine, xColumn, yRow);
				break;
			case TICKLE:
				currentGesture = new TickleGesture(engine, xColumn, yRow);
				break;
			}
		}
		// A disabled gesture is discarded at once, so the next touch goes to the detector instead
		// of cancelling it.
		if (currentGesture != null) {
			currentGesture.setListener(this); // assigns reference to listener
			if (currentGesture.isEnabled()) {
				currentGesture.perform(); // this is where the main thing takes place
				// A non-null second event makes the gesture perform and then cancel immediately.
				if (secondEvent!= null)
					currentGesture.cancel();

			} else
				currentGesture = null;// dismissed.
		}
	}
	
}
