/*
 * Share action that passes the activity, its permission list and a new FacebookLoginListener to
 * the shared facebook object; that listener later performs the upload. progressDialog and
 * statistics are package-visible so the listeners can update them.
 */
package com.belvaren.talkingspunya.video.share;

import android.app.Activity;
import android.app.ProgressDialog;

import com.belvaren.talkingspunya.statistics.StatisticsManager;

public class FacebookShare extends ShareAction {
    static final String TAG = FacebookShare.class.getSimpleName();

    private static String[] permissions = {
            "publish_stream",
            "read_stream",
            "offline_access",
            "video_upload"
    };

    final com.b.a.e facebook = new com.b.a.e("YOUR_FACEBOOK_APP_ID");
    ProgressDialog progressDialog;

    StatisticsManager statistics;

    public FacebookShare(StatisticsManager statistics) {
        this.statistics = statistics;
    }

    @Override
    public final void doShare(String filePath, Activity activity) {
        facebook.a(activity, permissions, -1, new FacebookLoginListener(this, activity, filePath));
    }
}
