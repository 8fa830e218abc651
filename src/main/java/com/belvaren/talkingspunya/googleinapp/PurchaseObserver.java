package com.belvaren.talkingspunya.googleinapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.preferences.PurchaseType;

/**
 * Follows one Google in-app purchase for the activity: starts it through the billing service,
 * shows dialog 3 when it cannot start, and records it when the market reports it purchased.
 */
public class PurchaseObserver {

    private Activity activity;
    private Handler handler;
    private BillingService billingService;

    public PurchaseObserver(Activity activity, Handler handler, BillingService billingService) {
        this.activity = activity;
        this.handler = handler;
        this.billingService = billingService;
    }

    public final void requestPurchase() {
        if (!billingService.requestPurchase(this)) {
            activity.showDialog(3);
        }
    }

    /**
     * The billing service's answer: the market's purchase screen, or null when none answered.
     */
    final void onPurchaseRequested(PendingIntent purchaseIntent) {
        if (purchaseIntent == null) {
            activity.showDialog(3);
            return;
        }
        try {
            activity.startIntentSender(purchaseIntent.getIntentSender(), new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            activity.showDialog(3);
        }
    }

    /**
     * Runs on the handler's thread with the purchase state the market reported.
     */
    public void onPurchaseStateChange(boolean purchased) {
        if (purchased) {
            new AppPreferences(activity).savePurchase(PurchaseType.GOOGLE);
        }
    }

    final void postPurchaseStateChange(final boolean purchased) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchased);
            }
        });
    }
}
