/*
 * Callback that receives a category's list of VideoItem results, or word that the search failed.
 */
package com.belvaren.youtube.cache;

import java.util.List;

public interface SearchListener {
	public void onSearchResults(List entries, SearchCategory cat);

	public void onSearchFailed(SearchCategory cat);
}
