/*
 * Callback that a gesture invokes after its perform step has run.
 */
package com.belvaren.talkingspunya.animation.gesture;

public interface AnimationCompletionListener {
	void onComplete();
}
