package com.belvaren.talkingspunya.googleinapp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belvaren.talkingspunya.R;

/**
 * Client of the market's in-app billing service. A purchase request binds the service, sends
 * REQUEST_PURCHASE and hands the purchase screen the market returns to the observer.
 */
public class BillingService implements ServiceConnection {

    private static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    private static final String MARKET_PACKAGE = "com.android.vending";
    private static final String SERVICE_DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    private Context context;
    private PurchaseObserver observer;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * False when the billing service cannot be bound. Otherwise the observer gets the answer when
     * the service connects.
     */
    final boolean requestPurchase(PurchaseObserver purchaseObserver) {
        observer = purchaseObserver;
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(MARKET_PACKAGE);
        try {
            return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * A connection without a binder means no billing service answered.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PendingIntent purchaseIntent = service == null ? null : sendPurchaseRequest(service);
        context.unbindService(this);
        observer.onPurchaseRequested(purchaseIntent);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // the request is answered in onServiceConnected, nothing is pending here
    }

    // IMarketBillingService.sendBillingRequest(Bundle): returns the purchase screen, or null
    private PendingIntent sendPurchaseRequest(IBinder service) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", "REQUEST_PURCHASE");
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", context.getPackageName());
        request.putString("ITEM_ID", context.getString(R.string.google_product_id));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            request.writeToParcel(data, 0);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            Bundle response = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            // RESPONSE_CODE 0 is RESULT_OK
            if (response == null || response.getInt("RESPONSE_CODE", -1) != 0) {
                return null;
            }
            return (PendingIntent) response.getParcelable("PURCHASE_INTENT");
        } catch (RemoteException e) {
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
