/*
 * Base type for gestures that turn a cell of a 10-wide grid into an animation code. The lookup
 * runs through the PlaybackHandler's key map and per-gesture code tables. Subclasses resolve their
 * code in the constructor through findAnimationCode and clear enabled when nothing is found.
 * perform then hands the code to the engine.
 */
package com.belvaren.talkingspunya.animation.gesture;

import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.animation.model.AnimationCodeTable;
import com.belvaren.talkingspunya.animation.model.AnimationKey;
import com.belvaren.talkingspunya.animation.model.GestureType;

import java.util.Map;

public abstract class AnimationGesture {
	private static final String logTag = AnimationGesture.class.getSimpleName();

	protected final PlaybackHandler engine;
	protected boolean enabled;
	protected AnimationCompletionListener listener;

	public AnimationGesture(PlaybackHandler engine) {
		this.engine = engine;
		this.enabled = true;
	}

	public abstract GestureType getType();

	public abstract void perform();

	public abstract void cancel();

	public final void setListener(AnimationCompletionListener listener) {
		this.listener = listener;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Called from subclass constructors, and it calls the abstract getType, so getType must not
	 * read subclass fields, which are not yet set at that point. Every missing map, key, table or
	 * code makes it return null, and so does a code the engine does not contain.
	 */
	protected final String findAnimationCode(int x, int y) {
		// The cell index is row * 10 + column, so x = 3, y = 2 gives 23. The index is autoboxed to
		// an Integer key for the map lookup.
		int gridIndex = y * 10 + x;

		Map keys = engine.getKeys();
		if (keys == null) {
			return null;
		}

		AnimationKey key = (AnimationKey) keys.get(gridIndex);
		if (key == null) {
			return null;
		}

		String value = key.getValue();

		Map codeTables = engine.getCodeTables();
		if (codeTables == null) {
			return null;
		}

		// Code tables are keyed by GestureType, so touch and tickle can map the same key value to
		// different codes.
		AnimationCodeTable codeTable = (AnimationCodeTable) codeTables.get(getType());
		if (codeTable == null) {
			return null;
		}

		String result = codeTable.getPrimaryCode(value);
		if (result == null || !engine.containsCode(result)) {
			return null;
		}

		return result;
	}
}
