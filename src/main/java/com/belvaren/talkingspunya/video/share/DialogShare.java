/*
 * Share action that opens a ShareDialog for the video's gallery path, giving it the uploader and
 * the statistics manager.
 */
package com.belvaren.talkingspunya.video.share;

import android.app.Activity;
import android.app.Dialog;

import com.belvaren.talkingspunya.statistics.StatisticsManager;
import com.belvaren.talkingspunya.view.ShareDialog;
import com.belvaren.youtube.YouTubeUploader;

public final class DialogShare extends ShareAction {

    private YouTubeUploader source;
    private StatisticsManager statistics;

    public DialogShare(YouTubeUploader source, StatisticsManager statistics) {
        this.source = source;
        this.statistics = statistics;
    }

    @Override
    public final void doShare(String filePath, Activity activity) {
        Dialog dialog = new ShareDialog(activity, filePath, source, statistics);
        // Made non-cancelable, so the back key does not dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
