/*
 * Base for share targets: shareVideo first makes sure the video is in the gallery, then passes the
 * gallery path to the subclass's doShare.
 */
package com.belvaren.talkingspunya.video.share;

import android.app.Activity;
import android.app.ProgressDialog;

import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.files.VideoFiles;

import java.io.File;

public abstract class ShareAction {
    public final void shareVideo(String filePath, Activity activity) {
        File file = new File(filePath);
        // If the video is already in the gallery, doShare runs at once on this thread; otherwise a
        // non-cancelable spinner shows while CopyToGalleryTask copies, and doShare runs from its
        // onPostExecute.
        if (VideoFiles.isInGallery(activity.getApplicationContext(), file.getName())) {
            filePath = VideoFiles.getGalleryPath(activity.getApplicationContext(), file.getName());
            doShare(filePath, activity);
        } else {
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.setMessage(activity.getString(R.string.progress_copy_to_gallery));
            progress.show();
            new CopyToGalleryTask(this, activity, filePath, progress, file).execute();
        }
    }

    protected abstract void doShare(String filePath, Activity activity);
}
