/*
 * Shows or hides the banner container by whether preferences record a PurchaseType.GOOGLE
 * purchase, and counts banner touches in statistics. The constructor finds the container, the
 * AdWhirl layout and a touch-interceptor view in the host activity. Only when no such purchase is
 * recorded does it configure AdWhirl and register itself as the interceptor's touch listener.
 * hideBanner records any AdView child before hiding the container, and destroy relies on that
 * reference to stop and release the ad.
 */
package com.belvaren.talkingspunya.ads;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.google.ads.AdView;
import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.preferences.PurchaseType;
import com.belvaren.talkingspunya.statistics.StatisticsManager;

public class AdBannerController implements View.OnTouchListener {
	private static final String logTag = AdBannerController.class.getSimpleName();

	private ViewGroup bannerContainer;

	private AppPreferences settings;
	/**
	 * Read only in hideBanner, where it is scanned for an AdView child.
	 */
	private AdWhirlLayout adWhirlLayout;
	/**
	 * Set only by hideBanner; destroy stops and destroys it, then clears it.
	 */
	private AdView adView;
	private StatisticsManager statistics;

	/**
	 * A view laid over the banner; it gets this listener so touches can be counted.
	 */
	private View touchInterceptor;

	public AdBannerController(Activity host, AppPreferences settings, AdWhirlLayout.AdWhirlInterface adWhirlListener, StatisticsManager statistics) {
		this.settings = settings;
		bannerContainer = (ViewGroup) host.findViewById(R.id.banner_container);
		adWhirlLayout = (AdWhirlLayout) bannerContainer.findViewById(R.id.adwhirl_layout);
		this.statistics = statistics;
		touchInterceptor = bannerContainer.findViewById(R.id.banner_touch_interceptor);

		if (this.settings.isPurchasedVia(PurchaseType.GOOGLE)) {
			bannerContainer.setVisibility(View.GONE);
		} else {
			// The timeout evaluates to 1000 * 60 * 4 = 240,000.
			AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 4);
			AdWhirlTargeting.setTestMode(false);
			adWhirlLayout.setAdWhirlInterface(adWhirlListener);
			bannerContainer.setVisibility(View.VISIBLE);
			// Attached only on this branch, so if a purchase is already recorded at construction,
			// touches are never counted, even if updateVisibility later shows the container.
			touchInterceptor.setOnTouchListener(this);
		}
	}

	/**
	 * Re-applies the purchase check, for example after a purchase completes. Any Throwable,
	 * including one from the preferences check, is swallowed, so the container keeps its previous
	 * visibility.
	 */
	public final void updateVisibility() {
		try {
			if (settings.isPurchasedVia(PurchaseType.GOOGLE)) {
				bannerContainer.setVisibility(View.GONE);
			} else {
				bannerContainer.setVisibility(View.VISIBLE);
			}
		} catch (Throwable t) {
			// visibility errors are ignored
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Counts only ACTION_DOWN, so one tap or drag is counted once rather than once per move or
		// up event. Nothing is counted while the container is GONE.
		if (v == touchInterceptor) {
			if (bannerContainer.getVisibility() != View.GONE) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					statistics.banner();
				}
			}

			// Returning false leaves the event unconsumed, so it still reaches the banner beneath.
			return false;
		}

		return false;
	}

	public final void hideBanner() {
		if (adWhirlLayout != null) {
			// If several children are AdViews, the last one found is the one kept.
			for (int i = 0; i < adWhirlLayout.getChildCount(); i++) {
				View view = adWhirlLayout.getChildAt(i);
				if (view instanceof AdView) {
					adView = (AdView) view;
				}
			}
		}

		try {
			bannerContainer.setVisibility(View.GONE);
		} catch (Throwable t) {
			// visibility errors are ignored
		}
	}

	public final void destroy() {
		// Finds the AdView when the banner was never hidden.
		hideBanner();
		if (touchInterceptor != null) {
			touchInterceptor.setOnTouchListener(null);
		}

		// Stops loading before destroying the view. The reference is then cleared, so this block
		// does not run again for the same view.
		if (adView != null) {
			adView.stopLoading();
			adView.destroy();
			adView = null;
		}
	}
}
