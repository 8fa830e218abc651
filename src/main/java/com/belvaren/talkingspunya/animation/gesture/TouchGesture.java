/*
 * Gesture that queues the animation found for a grid cell under the TOUCH table. It is created
 * disabled when no usable code is found.
 */
package com.belvaren.talkingspunya.animation.gesture;

import android.text.TextUtils;
import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.animation.model.GestureType;

public class TouchGesture extends AnimationGesture {
	private static final String logTag = TouchGesture.class.getSimpleName();

	private String animationCode;

	public TouchGesture(PlaybackHandler engine, int gridX, int gridY) {
		super(engine);

		animationCode = findAnimationCode(gridX, gridY);

		// Covers both null and an empty string from the lookup.
		if (TextUtils.isEmpty(animationCode)) {
			enabled = false;
		}
	}

	@Override
	public final GestureType getType() {
		return GestureType.TOUCH;
	}

	@Override
	public final void perform() {
		if (!TextUtils.isEmpty(animationCode)) {
			engine.queueWord(animationCode);
		}

		// The listener is notified even when nothing was queued.
		if (listener != null) {
			listener.onComplete();
		}
	}

	@Override
	public final void cancel() {
	}
}
