/*
 * Gesture that queues the animation found for a tapped grid cell under the TICKLE table. It is
 * created disabled when no code is found or when that code is already the engine's current word.
 */
package com.belvaren.talkingspunya.animation.gesture;

import android.text.TextUtils;
import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.animation.model.GestureType;

public final class TickleGesture extends AnimationGesture {
	private String animationCode;

	public TickleGesture(PlaybackHandler engine, int gridX, int gridY) {
		super(engine);

		animationCode = findAnimationCode(gridX, gridY);
		// Read once at construction, so a later change in the current word does not re-enable or
		// disable the gesture.
		String currentAnimationCode = engine.getCurrentWord();

		if (TextUtils.isEmpty(animationCode)) {
			enabled = false;
		}

		// tickling the animation that is already playing does nothing
		if (enabled && currentAnimationCode != null && currentAnimationCode.equals(animationCode)) {
			enabled = false;
		}
	}

	@Override
	public final GestureType getType() {
		return GestureType.TICKLE;
	}

	@Override
	public final void perform() {
		// perform does not check enabled itself. It queues only a non-empty code, but it notifies
		// the listener either way.
		if (!TextUtils.isEmpty(animationCode)) {
			engine.queueWord(animationCode);
		}

		if (listener != null) {
			listener.onComplete();
		}
	}

	@Override
	public final void cancel() {
	}
}
