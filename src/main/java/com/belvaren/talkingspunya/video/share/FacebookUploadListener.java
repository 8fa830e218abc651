/*
 * Handles the end of the upload request. Each of the four callbacks, three for errors and one for
 * a response string, records ERROR or OK, dismisses the progress dialog that FacebookLoginListener
 * set on the share and clears that field, then runs FacebookTokenRefresher. Only the string
 * callback counts as success.
 */
package com.belvaren.talkingspunya.video.share;

import android.app.Activity;

import com.belvaren.talkingspunya.statistics.ResultCode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class FacebookUploadListener implements com.b.a.c {
    private FacebookShare share;
    private Activity activity;

    FacebookUploadListener(FacebookShare share, Activity activity) {
        this.share = share;
        this.activity = activity;
    }

    @Override
    public final void a(MalformedURLException error) {
        share.statistics.shareFacebook(ResultCode.ERROR);
        share.progressDialog.dismiss();
        // Cleared so the share keeps no dismissed dialog; the next upload sets a new one.
        share.progressDialog = null;

        new FacebookTokenRefresher(share, activity).run();
    }

    @Override
    public final void a(IOException error) {
        share.statistics.shareFacebook(ResultCode.ERROR);
        share.progressDialog.dismiss();
        share.progressDialog = null;

        new FacebookTokenRefresher(share, activity).run();
    }

    @Override
    public final void a(FileNotFoundException error) {
        share.statistics.shareFacebook(ResultCode.ERROR);
        share.progressDialog.dismiss();
        share.progressDialog = null;

        new FacebookTokenRefresher(share, activity).run();
    }

    @Override
    public final void a(String response) {
        // Any response string counts as OK, and its content is not inspected.
        share.statistics.shareFacebook(ResultCode.OK);
        share.progressDialog.dismiss();
        share.progressDialog = null;

        new FacebookTokenRefresher(share, activity).run();
    }
}
