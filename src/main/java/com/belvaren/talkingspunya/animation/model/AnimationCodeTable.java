/*
 * Lookup table from key values to animation codes for one gesture type. It keeps a primary map and
 * a secondary map, and only the primary map can be read back.
 */
package com.belvaren.talkingspunya.animation.model;

import java.util.HashMap;
import java.util.Map;

public final class AnimationCodeTable {
	private GestureType type;
	private Map primaryCodes;
	private Map secondaryCodes;

	public AnimationCodeTable() {
		this.primaryCodes = new HashMap();
		this.secondaryCodes = new HashMap();
	}

	public final GestureType getType() {
		return type;
	}

	public final void setType(GestureType type) {
		this.type = type;
	}

	/**
	 * A repeated key replaces the earlier code.
	 */
	public final void addPrimaryCode(String key, String code) {
		primaryCodes.put(key, code);
	}

	public final void addSecondaryCode(String key, String code) {
		secondaryCodes.put(key, code);
	}

	/**
	 * Returns null for a key that was never added.
	 */
	public final String getPrimaryCode(String key) {
		return (String) primaryCodes.get(key);
	}
}
