package com.belvaren.talkingspunya.playback.animation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The Class GestureInput.
 */
final class GestureInput {

        /** The owner. */
        final TouchGestureDispatcher owner;

        /** The detector. */
        private GestureDetector detector;

        /**
         * Instantiates a new gesture input.
         *
         * @param eventDetector the event detector
         * @param applicationContext the application context
         */
        public GestureInput(TouchGestureDispatcher eventDetector, Context applicationContext) {
                owner = eventDetector;

                // The listener is given this instance and reaches the dispatcher through owner.
                GestureDetector.OnGestureListener listener = new GestureEventListener(this, eventDetector);
                detector = new GestureDetector(applicationContext, listener);
        }

        /**
         * Handle touch event.
         *
         * @param event the event
         */
        public final void handleTouchEvent(MotionEvent event){
                // onDown, onSingleTapUp, onScroll and onFling are delivered to
                // GestureEventListener from within this call.
                detector.onTouchEvent(event);    
        }

}
