/*
 * Mutable wrapper around one string value. Equality and hashing use only that value, and toString
 * returns it unchanged.
 */
package com.belvaren.talkingspunya.animation.model;

public final class AnimationKey {
	private String value;

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		return value;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		// With the value null the hash is 31 * 1 + 0 = 31. Otherwise it is 31 plus the string's
		// hash.
		result = 31 * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so only another AnimationKey can be equal.
		if (getClass() != obj.getClass())
			return false;

		AnimationKey other = (AnimationKey) obj;
		if (value == null) {
            return other.value == null;
		} else {
            return value.equals(other.value);
        }
	}
}
