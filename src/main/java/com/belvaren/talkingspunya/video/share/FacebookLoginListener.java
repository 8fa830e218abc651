/*
 * Receives the callbacks for the request that FacebookShare.doShare makes with its permission
 * list, and drives the video upload. Each of the two error callbacks shows an error toast on the
 * UI thread and records ERROR, and the no-argument callback records CANCEL. The Bundle callback
 * takes the access token, reads the whole video file into memory, shows an upload progress dialog
 * kept on the share, and posts to me/videos. A FacebookUploadListener later records the result and
 * dismisses that dialog.
 */
package com.belvaren.talkingspunya.video.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.statistics.ResultCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FacebookLoginListener implements com.b.a.g {
    /**
     * Package-visible so the toast runnables can use this activity as their context.
     */
    final Activity activity;
    private FacebookShare share;
    private String filePath;

    FacebookLoginListener(FacebookShare share, Activity activity, String filePath) {
        this.share = share;
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public final void a(com.b.a.h error) {
        activity.runOnUiThread(new ErrorToastOnError(this));

        share.statistics.shareFacebook(ResultCode.ERROR);

    }

    @Override
    public final void a(com.b.a.d dialogError) {
        activity.runOnUiThread(new ErrorToastOnDialogError(this));

        share.statistics.shareFacebook(ResultCode.ERROR);
    }

    @Override
    public final void a(Bundle values) {
        // The token is passed to the share's facebook object, and the request sends the value read
        // back from that object.
        String token = values.getString("access_token");

        share.facebook.a(token);

        com.b.a.a uploader = new com.b.a.a(share.facebook);
        Bundle params = new Bundle();
        params.putString("access_token", share.facebook.b());
        params.putString("message", "Spoony");
        params.putString("filename", filePath);
        File file = new File(filePath);

        // The whole file is held in memory: the array is sized from the file length and added as
        // the video parameter.
        byte[] fileContent = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(fileContent);
            params.putByteArray("video", fileContent);
        } catch (FileNotFoundException e) {
            // the request is sent without the video
        } catch (IOException e) {
            // the request is sent without the video
        }

        Resources resources = activity.getResources();
        // Kept on the share so FacebookUploadListener can dismiss and clear it when the request
        // ends.
        share.progressDialog = ProgressDialog.show(activity, resources.getString(R.string.progress_uploading),
                resources.getString(R.string.progress_post_to_facebook));

        uploader.a("me/videos", params, "POST", new FacebookUploadListener(share, activity), null);
    }

    @Override
    public final void a() {
        share.statistics.shareFacebook(ResultCode.CANCEL);
    }
}
