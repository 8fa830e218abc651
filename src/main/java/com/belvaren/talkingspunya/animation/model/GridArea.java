/*
 * Rectangle of cells on a 10-wide grid that expands to the same row * 10 + column codes that
 * AnimationGesture uses.
 */
package com.belvaren.talkingspunya.animation.model;

public final class GridArea {
	private int startX;
	private int startY;

	private int width;
	private int height;

	public GridArea(int startX, int startY, int width, int height) {
		this.startX = startX;
		this.startY = startY;
		this.width = width;
		this.height = height;
	}

	/**
	 * Column by column, with x in the outer loop. GridArea(1, 2, 2, 2) yields 21, 31, 22, 32. A
	 * zero width or height gives an empty array.
	 */
	public final int[] toCodes() {
		int[] result = new int[width * height];
		int index = 0;
		for (int currentX = startX; currentX < (startX + width); currentX++) {
			for (int currentY = startY; currentY < (startY + height); currentY++) {
				result[index++] = currentY * 10 + currentX;
			}
		}

		return result;
	}
}
