/*
 * Handles taps on purchase buttons whose view tag is a PurchaseType. GET_JAR opens a GetJar offer
 * page, and GOOGLE starts an in-app purchase through a new BillingService and a registered
 * PurchaseObserver. Each tap is first logged with the StatisticsManager. pauseBilling and
 * resumeBilling unregister and re-register the latest observer around the activity's lifecycle.
 * The offer callbacks reopen the GetJar page while canShowOffers allows it.
 */
package com.belvaren.talkingspunya.purchase;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.googleinapp.BillingService;
import com.belvaren.talkingspunya.googleinapp.PurchaseObserver;
import com.belvaren.talkingspunya.googleinapp.PurchaseObserverRegistry;
import com.belvaren.talkingspunya.offerwall.getjar.RewardsReceiver;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.preferences.PurchaseType;
import com.belvaren.talkingspunya.statistics.StatisticsManager;

public class OfferwallClickListener implements View.OnClickListener {

	private static final String TAG = OfferwallClickListener.class.getSimpleName();

	private Activity activity;
	private RewardsReceiver rewardsReceiver;
	private AppPreferences preferences;
	private StatisticsManager tracker;
	private GetJarContext getJarContext;
	private GetJarPage getJarPage;

	private PurchaseObserver purchaseObserver;
	private BillingService billingService;
	private Handler handler;

	public OfferwallClickListener(Activity activity, AppPreferences preferences,
			StatisticsManager tracker) {
		if (activity == null) {
			throw new IllegalArgumentException("activity can't be null");
		}
		this.activity = activity;
		if (preferences == null) {
			throw new IllegalArgumentException("preferences can't be null");
		}
		this.preferences = preferences;
		// tracker is used unchecked in onClick, so it must not be null.
		this.tracker = tracker;
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag == null) {
			return;
		}

		// Any non-null tag other than a PurchaseType throws ClassCastException here.
		PurchaseType purchType = (PurchaseType) tag;

		// removeDialog drops the saved managed dialog, so a later showDialog rebuilds it.
		activity.removeDialog(2);

		if (purchType == PurchaseType.GET_JAR) {
			tracker.buyAnimation("oferwall");
			startGetJarOffer();
		} else if (purchType == PurchaseType.GOOGLE) {
			tracker.buyAnimation("money");
			// new Handler() binds to the calling thread's looper, here the UI thread handling the
			// click.
			handler = new Handler();
			billingService = new BillingService();
			billingService.setContext(activity);
			purchaseObserver = new PurchaseObserver(activity, handler, billingService);
			PurchaseObserverRegistry.register(purchaseObserver);
			purchaseObserver.requestPurchase();
		}
	}

	private void startGetJarOffer() {
		rewardsReceiver = new RewardsReceiver(null, preferences, activity);
		try {
			getJarContext = GetJarManager.createContext(
					"YOUR_GETJAR_APP_KEY",
					activity,
					rewardsReceiver);
		} catch (InterruptedException excep) {
			rewardsReceiver = null;
			return;
		}

		getJarPage = new GetJarPage(getJarContext);
		getJarPage.setProduct(
				activity.getString(R.string.getjar_product_id),
				activity.getString(R.string.getjar_product_name),
				activity.getString(R.string.getjar_product_description),
				activity.getResources().getInteger(R.integer.getjar_product_cost));

		getJarPage.showPage();
	}

	public final void resumeBilling() {
		if (purchaseObserver != null) {
			PurchaseObserverRegistry.register(purchaseObserver);
		}
	}

	public final void pauseBilling() {
		if (purchaseObserver != null) {
			// unregister takes no argument, so this clears whatever observer the registry
			// currently holds.
			PurchaseObserverRegistry.unregister();
		}
	}

	public final boolean canShowOffers() {
		// Since isRewardPageClosed defaults to true, offers show only after false was stored, and
		// only while no purchase is recorded.
		return !preferences.isRewardPageClosed() && !preferences.isPurchaseRecorded();
	}

	private void showOfferIfAllowed() {
		if (canShowOffers()) {
			startGetJarOffer();
		}
	}

	public final void onOfferDismissed() {
		showOfferIfAllowed();
	}

	public final void onOfferClosed() {
		showOfferIfAllowed();
	}
}
