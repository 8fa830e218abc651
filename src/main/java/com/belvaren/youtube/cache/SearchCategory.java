/*
 * Search categories, each carrying a label equal to its constant name.
 */
package com.belvaren.youtube.cache;

public enum SearchCategory {
	TOP("TOP"),

	NEW("NEW"),

	FAVORITES("FAVORITES");

	private String label;

	SearchCategory(String value) {
		label = value;
	}

	/**
	 * Matches labels one by one; an unknown or null label throws IllegalArgumentException.
	 */
	public static SearchCategory fromLabel(String label) {
		SearchCategory[] values = values();
		for (SearchCategory cat : values) {
			if (cat.label.equals(label)) {
				return cat;
			}
		}
		throw new IllegalArgumentException("unknown value " + label);
	}

	public final String getLabel() {
		return label;
	}

}
