package com.belvaren.talkingspunya.googleinapp;

/**
 * Holds the observer that hears the market's purchase state while the activity is started.
 */
public class PurchaseObserverRegistry {

    private static PurchaseObserver observer;

    public static synchronized void register(PurchaseObserver purchaseObserver) {
        observer = purchaseObserver;
    }

    public static synchronized void unregister() {
        observer = null;
    }

    /**
     * Hands a purchase state reported by the market to the registered observer. With none
     * registered the report is dropped.
     */
    public static synchronized void purchaseStateChanged(boolean purchased) {
        if (observer != null) {
            observer.postPurchaseStateChange(purchased);
        }
    }
}
