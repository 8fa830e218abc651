/*
 * Plain holder for a key map and a code-table map. The setters store the given map references as
 * they are, and the getters return them, possibly null.
 */
package com.belvaren.talkingspunya.animation.model;

import java.util.Map;

public class AnimationTables {
	private Map keys;
	private Map codeTables;

	public final Map getCodeTables() {
		return codeTables;
	}

	public final void setCodeTables(Map codeTables) {
		this.codeTables = codeTables;
	}

	public final Map getKeys() {
		return keys;
	}

	public final void setKeys(Map keys) {
		this.keys = keys;
	}
}
