/*
 * Handles results from the GetJar SDK by checking every value in the result bundle by its type. A
 * successful purchase is saved in AppPreferences and announced with a long toast, a close response
 * sets the reward-page-closed flag, and blacklisted or other purchase responses change nothing.
 * The constructor clears that flag, so each new receiver starts from false.
 */
package com.belvaren.talkingspunya.offerwall.getjar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.preferences.PurchaseType;

import java.util.Set;

public class RewardsReceiver extends ResultReceiver {

    private static final String TAG = RewardsReceiver.class.getSimpleName();
    private AppPreferences preferences;
    private Activity activity;

    public RewardsReceiver(Handler handler, AppPreferences preferences, Activity activity) {
        super(null);
        this.preferences = preferences;
        this.activity = activity;

        // Cleared before any result can arrive; within this receiver, only the CloseResponse
        // branch below sets it back to true.
        this.preferences.setRewardPageClosed(false);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Object[] params = {resultCode, resultData};

        // Every entry of the bundle is examined, so a bundle holding several responses runs the
        // matching branch once for each of them.
        Set<String> keys = resultData.keySet();
        for (String key : keys) {
            Object value = resultData.get(key);

            Object[] params2 = {value};

            // The branches are tested in order and the first match wins, so the last
            // PurchaseResponse check sees only values that matched none of the three before it.
            if (value instanceof PurchaseSucceededResponse) {
                PurchaseSucceededResponse response = (PurchaseSucceededResponse) value;

                String.format("onReceiveResult: [itemCost: %d itemId: %s itemName: %s transactionId: %s]",
                        response.getAmount(),
                        response.getProductId(),
                        response.getProductName(),
                        response.getTransactionId());

                // The purchase is persisted before the toast is shown.
                preferences.savePurchase(PurchaseType.GET_JAR);

                // Uses the activity given to the constructor as the toast's context.
                Toast.makeText(activity, R.string.payment_new_animations_available, Toast.LENGTH_LONG).show();
            } else if (value instanceof BlacklistedResponse) {
                // blacklisted users get nothing
            } else if (value instanceof CloseResponse) {
                preferences.setRewardPageClosed(true);
            } else if (PurchaseResponse.class.isAssignableFrom(value.getClass())) {
                PurchaseResponse response = (PurchaseResponse) value;

                String.format("onReceiveResult: [itemCost: %d itemId: %s itemName: %s transactionId: %s]",
                        response.getAmount(),
                        response.getProductId(),
                        response.getProductName(),
                        response.getTransactionId());

            }
        }
    }
}
