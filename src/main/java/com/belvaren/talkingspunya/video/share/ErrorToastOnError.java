/*
 * Runnable that FacebookLoginListener posts to the UI thread to show a short general error toast
 * over its activity when its other error callback fires.
 */
package com.belvaren.talkingspunya.video.share;

import android.widget.Toast;

import com.belvaren.talkingspunya.R;

final class ErrorToastOnError implements Runnable {
    private FacebookLoginListener loginListener;

    ErrorToastOnError(FacebookLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public final void run() {
        Toast.makeText(loginListener.activity,
                R.string.facebook_general_error,
                Toast.LENGTH_SHORT).show();
    }
}
