/*
 * Starts a BugSense crash-reporting session when the application object is created, using the test
 * key for debuggable builds and the release key otherwise, and closes that session in onTerminate.
 */
package com.belvaren.talkingspunya;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;
import com.belvaren.youtube.util.AppInfo;

public class TalkingSpunyaApplication extends Application {

    private static final String TAG = TalkingSpunyaApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        AppInfo appInfo = new AppInfo(this);
        String bugsenseKey;
        if (appInfo.isDebuggable())
            bugsenseKey = getString(R.string.test_bugsense_key);
        else
            bugsenseKey = getString(R.string.bugsense_key);

        BugSenseHandler.initAndStartSession(this, bugsenseKey);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        BugSenseHandler.closeSession(this);
        super.onTerminate();
    }
}
