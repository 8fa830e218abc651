package com.belvaren.talkingspunya.animation.model;

import java.util.Map;

/**
 * Plain holder for two maps. The setters store the given map reference as is.
 */
public class AnimationTables {
	private Map firstTable;
	private Map secondTable;

	public final Map getSecondTable() {
		return secondTable;
	}

	public final void setSecondTable(Map secondTable) {
		this.secondTable = secondTable;
	}

	public final Map getFirstTable() {
		return firstTable;
	}

	public final void setFirstTable(Map firstTable) {
		this.firstTable = firstTable;
	}
}
