/*
 * Shows video feeds by category in a list with category buttons at the top. Feeds are cached per
 * category in feedsByCategory; a missing feed is fetched asynchronously through VideoManager and
 * arrives in onSearchResults. Favorites are fetched again on every selection, and like and dislike
 * buttons edit both the stored favorites and the cached list. Tapping a row opens the video in
 * another app, and on return the adapter marks that row as selected.
 */
package com.belvaren.talkingspunya;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.statistics.StatisticsManager;
import com.belvaren.talkingspunya.video.VideoGalleryAdapter;
import com.belvaren.youtube.cache.SearchCategory;
import com.belvaren.youtube.cache.SearchListener;
import com.belvaren.youtube.cache.VideoItem;
import com.belvaren.youtube.cache.VideoManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class VideoGalleryActivity extends Activity implements OnClickListener, OnItemClickListener, SearchListener {
	
	private static final String TAG = VideoGalleryActivity.class.getSimpleName();
	
	ListView videoList;
	VideoGalleryAdapter adapter;
	private VideoManager feedLoader;
	/**
	 * Maps each SearchCategory to its loaded List of VideoItem; a category with no entry has not
	 * finished loading.
	 */
	private HashMap feedsByCategory;
	/**
	 * Selected category; onSearchResults compares against it to skip showing results for
	 * categories the user has left.
	 */
	private SearchCategory category = SearchCategory.TOP;
	private AppPreferences preferences;
	private StatisticsManager statistics;
	/**
	 * Row last opened, or -1 before any row is tapped; onActivityResult highlights it.
	 */
	private int selectedPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video_gallery);
		preferences = new AppPreferences(this);
		statistics = new StatisticsManager(getApplicationContext(), preferences);
		statistics.start();
		videoList = (ListView) findViewById(R.id.video_feed_list);
		
	    // Video data is cached under a youtube folder in the external cache dir, cleared in
	    // onDestroy.
	    File extDir = new File(getApplicationContext().getExternalCacheDir(), "youtube");
		feedLoader = new VideoManager(extDir);
		
		feedsByCategory = new HashMap();
		setupTopButtons();
		// TOP is both the highlighted button and the first feed loaded, matching the field's
		// initial category.
		updateTopButtons(SearchCategory.TOP.getLabel());
		loadFeed(SearchCategory.TOP);
	}
	
	@Override
	protected void onDestroy() {
		feedLoader.clearCache();
		if (adapter!=null) adapter.release();		
		super.onDestroy();
	}
	
	private void loadFeed(SearchCategory category) {
		final View spinner = findViewById(R.id.progress);
		
		// Favorites are refreshed on every call from search's return value; a null result returns
		// early and leaves the views as they are.
		if (category.equals(SearchCategory.FAVORITES)) {
			List list = feedLoader.search(category, this, getResources().getStringArray(R.array.youtube_video_search_keywords));
			if (list == null) return;
			feedsByCategory.put(category, list);
		}
			
		List feed = (List) feedsByCategory.get(category);
		// No cached feed: show the spinner and start a search whose result comes back through
		// onSearchResults or onSearchFailed.
		if (feed == null) {
			spinner.setVisibility(View.VISIBLE);
			videoList.setVisibility(View.GONE);
			
			feedLoader.search(category, this, getResources().getStringArray(R.array.youtube_video_search_keywords));
		} else {
			spinner.setVisibility(View.GONE);
			videoList.setVisibility(View.VISIBLE);
			// One adapter is created on first display and reused afterwards by swapping its items.
			if (adapter==null) adapter = new VideoGalleryAdapter(feed, getApplicationContext(), feedLoader, this);
			else adapter.replaceItems(feed);
			
			runOnUiThread(new CachedFeedListUpdater(this));
		}
	}
	
	private void setupTopButtons() {
		ViewGroup buttonsContainer = (ViewGroup) findViewById(R.id.top_buttons_container);
		// Every Button in the container gets this activity as click listener; onClick then reads
		// its String tag as a category label.
		for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
			View child = buttonsContainer.getChildAt(i);
			if (child instanceof Button) {
				((Button) child).setOnClickListener(this);
			}
			
		}
		ImageButton closeButton = (ImageButton) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.btn_close) {
			finish();
		}
		else if (view.getId()==R.id.dislike_btn) {
			statistics.dislikeUsersVideo();
			
			VideoItem videoVO = (VideoItem) view.getTag();
			feedLoader.removeFavorite(videoVO);
			
			// The cached favorites list, if loaded, is edited too so the shown list updates
			// without a new search.
			List favorites = (List) feedsByCategory.get(SearchCategory.FAVORITES);
			if (favorites!=null) {
				favorites.remove(videoVO);
			}
			adapter.notifyDataSetChanged();
		} else if(view.getId()==R.id.like_btn) {
			statistics.likeUsersVideo();
			
        	VideoItem videoVO = (VideoItem) view.getTag();
        	
        	feedLoader.addFavorite(videoVO);
        	
        	List favorites = (List) feedsByCategory.get(SearchCategory.FAVORITES);
			if (favorites!=null) {
				// The contains check keeps a repeated like from adding the video twice.
				if (!favorites.contains(videoVO)) {
					favorites.add(videoVO);
				}
			}
			adapter.notifyDataSetChanged();
		}
		else {			
			// Any other clicked view is taken to be a category button whose tag is the category
			// label.
			String newCat = (String) view.getTag();
			
			SearchCategory category = SearchCategory.fromLabel(newCat);
			
			switch (category) {
			case FAVORITES:
				statistics.bestUsersVideos();
				break;
			case NEW:
				statistics.newUsersVideos();
				break;
			case TOP:
				statistics.favoriteUsersVideos();
				break;
			default:
				break;
			}
			
			// Stored before loadFeed so asynchronous results for this category pass the check in
			// onSearchResults.
			this.category = category;
			
			updateTopButtons(newCat);
			loadFeed(category);
		}
	}
	
	private void updateTopButtons(String selectedCategory) {
		ViewGroup buttonsContainer = (ViewGroup) findViewById(R.id.top_buttons_container);
		for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
			View child = buttonsContainer.getChildAt(i);
			if (child instanceof Button) {
				Button b = (Button) child;
				// The selected button gets 17sp white text with a shadow; the others get 13sp in a
				// fixed color and a zero-radius shadow, which shows none.
				if (child.getTag().equals(selectedCategory)) {
					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					b.setTextColor(Color.WHITE);
					b.setShadowLayer(2, 3, 3, getResources().getColor(R.color.video_gallery_top_selected_button_text_shadow_color));
				} else {
					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					b.setTextColor(0xd5f3fdff);
					b.setShadowLayer(0, 0, 0, getResources().getColor(R.color.video_gallery_top_selected_button_text_shadow_color));
				}
			}
			
		}
	}
	
	/**
	 * Stores the loaded feed and shows it if it belongs to the selected category
	 */
	@Override
	public final void onSearchResults(List feed, SearchCategory completedCategory) {
		
		// Stored even when another category is selected, so switching to it later uses this cached
		// feed.
		feedsByCategory.put(completedCategory, feed);
		
        // If the completed feed is the currently chosen feed, shows the feed.
        if (completedCategory == category) {
            // hides the progressbar
            findViewById(R.id.progress).setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
            
            if (adapter==null) adapter = new VideoGalleryAdapter(feed, getApplicationContext(), feedLoader, this);
            else adapter.replaceItems(feed);
            
            runOnUiThread(new SearchResultsListUpdater(this));           
        }
    }
	
	/**
	 * Displays an error message when the feed cannot be downloaded
	 */
	@Override
	public final void onSearchFailed(SearchCategory category) {
		runOnUiThread(new NetworkErrorToast(this));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		
		statistics.playUsersVideo();
		
		final VideoItem videoVO = (VideoItem) adapter.getItem(position);
		
		selectedPosition = position;
		
		String id = videoVO.getId();
		
		Intent watchIntent = new Intent(android.content.Intent.ACTION_VIEW);
        watchIntent.setData(Uri.parse("vnd.youtube:"+id));
        watchIntent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
        
        // If no activity can handle the explicit watch intent, the video URL is opened with a
        // generic view intent instead.
        if(getApplication().getPackageManager().queryIntentActivities(watchIntent, PackageManager.GET_ACTIVITIES).isEmpty())
        {
                watchIntent = null;
        }
        
        if (watchIntent==null) {
        	// Both paths use request code 33 so onActivityResult can highlight the tapped row
        	// afterwards.
        	startActivityForResult(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(videoVO.getVideoUrl())), 33);
        } else {
        	startActivityForResult(watchIntent, 33);	
        }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    	
    	if (requestCode==33) {
    		// Result code and data are ignored; returning from the video is enough to mark the
    		// row.
    		if (adapter!=null && selectedPosition !=-1) {
    			adapter.setSelectedPosition(selectedPosition);
    			adapter.notifyDataSetChanged();
    		}
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
