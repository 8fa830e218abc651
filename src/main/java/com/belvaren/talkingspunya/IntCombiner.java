/*
 * Single-method callback that merges two int values into one result.
 */
package com.belvaren.talkingspunya;

public interface IntCombiner {
	int combine(int x, int y);
}
