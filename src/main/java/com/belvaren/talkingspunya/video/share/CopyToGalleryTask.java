/*
 * Copies a video into the gallery on a background thread, skipping the copy when a file with that
 * name is already there. On the UI thread it then closes the progress dialog and passes the
 * gallery path to the share action's doShare. ShareAction.shareVideo starts it, passing the dialog
 * it has already shown.
 */
package com.belvaren.talkingspunya.video.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belvaren.talkingspunya.files.VideoFiles;

import java.io.File;

final class CopyToGalleryTask extends AsyncTask {
    private ShareAction shareAction;
    private Activity activity;
    private String filePath;
    private ProgressDialog progressDialog;
    private File file;

    CopyToGalleryTask(ShareAction shareAction, Activity activity, String filePath,
                      ProgressDialog progressDialog, File file) {
        this.shareAction = shareAction;
        this.activity = activity;
        this.filePath = filePath;
        this.progressDialog = progressDialog;
        this.file = file;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the file name is used for the gallery check, so another file with the same name
        // counts as already copied.
        File file = new File(filePath);
        if (!VideoFiles.isInGallery(activity.getApplicationContext(), file.getName())) {
            VideoFiles.copyToGallery(activity.getApplicationContext(), filePath);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        shareAction.doShare(VideoFiles.getGalleryPath(activity.getApplicationContext(), file.getName()), activity);
    }
}
