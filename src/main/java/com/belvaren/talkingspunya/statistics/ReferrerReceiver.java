/*
 * Saves the "referrer" extra of an incoming broadcast into AppPreferences, where StatisticsManager
 * later attaches it to its analytics session and reports it once.
 */
package com.belvaren.talkingspunya.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvaren.talkingspunya.preferences.AppPreferences;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without this extra yields null, which is passed on unchanged.
        String referrerString = extras.getString("referrer");

        AppPreferences preferences = new AppPreferences(context);
        preferences.setReferrerString(referrerString);
    }
}
