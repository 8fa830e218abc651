// Stand-in for the BugSense crash-report SDK (com.bugsense.trace.BugSenseHandler): nothing is
// sent; each call is recorded in calls as [method, arguments...] (the Context is left out).
package com.bugsense.trace;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BugSenseHandler {

    public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

    public static void initAndStartSession(Context context, String apiKey) {
        calls.add(Arrays.<Object>asList("initAndStartSession", apiKey));
    }

    public static void closeSession(Context context) {
        calls.add(Arrays.<Object>asList("closeSession"));
    }
}
