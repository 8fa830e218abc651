// Stand-in for the Google Analytics SDK (com.google.android.apps.analytics.GoogleAnalyticsTracker):
// nothing is sent; each call is recorded in calls as [method, arguments...] (the Context is left
// out).
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {

    /**
     * Not part of the real tracker: being static, it collects the calls from every tracker and
     * every run in the process until a caller clears it.
     */
    public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

    private static GoogleAnalyticsTracker instance;

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void setProductVersion(String product, String version) {
        calls.add(Arrays.<Object>asList("setProductVersion", product, version));
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        calls.add(Arrays.<Object>asList("startNewSession", accountId, dispatchPeriod));
    }

    public void setReferrer(String referrer) {
        calls.add(Arrays.<Object>asList("setReferrer", referrer));
    }

    public void trackPageView(String pageUrl) {
        calls.add(Arrays.<Object>asList("trackPageView", pageUrl));
    }

    public void trackEvent(String category, String action, String label, int value) {
        calls.add(Arrays.<Object>asList("trackEvent", category, action, label, value));
    }

    public void dispatch() {
        calls.add(Arrays.<Object>asList("dispatch"));
    }

    public void stopSession() {
        calls.add(Arrays.<Object>asList("stopSession"));
    }
}
