/*
 * Lists the purchase channels with the integer codes AppPreferences stores. fromValue maps a code
 * back and throws for any code not listed.
 */
package com.belvaren.talkingspunya.preferences;

public enum PurchaseType {
	GOOGLE(1), GET_JAR(2);

	private int value;

	private PurchaseType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	public static final PurchaseType fromValue(int value) {
		for (PurchaseType type : PurchaseType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("unknown value " + value);
	}

}
