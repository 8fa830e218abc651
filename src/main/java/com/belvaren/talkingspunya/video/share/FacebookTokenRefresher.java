/*
 * Runnable that calls the share's facebook object with a context and discards any
 * MalformedURLException or IOException; FacebookUploadListener calls run directly, on its own
 * thread, after each upload outcome.
 */
package com.belvaren.talkingspunya.video.share;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

final class FacebookTokenRefresher implements Runnable{
    private FacebookShare share;
    private Context context;

    FacebookTokenRefresher(FacebookShare share, Context context) {
        this.share = share;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            share.facebook.a(context);
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
    }
}
