// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): nothing is sent; each
// call is recorded in calls as [method, arguments...] (the Context is left out).
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

    public static void setVersionName(String versionName) {
        calls.add(Arrays.<Object>asList("setVersionName", versionName));
    }

    public static void setLogEnabled(boolean enabled) {
        calls.add(Arrays.<Object>asList("setLogEnabled", enabled));
    }

    public static void onStartSession(Context context, String apiKey) {
        calls.add(Arrays.<Object>asList("onStartSession", apiKey));
    }

    public static void onEndSession(Context context) {
        calls.add(Arrays.<Object>asList("onEndSession"));
    }

    public static void logEvent(String eventId, Map parameters) {
        calls.add(Arrays.<Object>asList("logEvent", eventId, parameters));
    }
}
