package com.belvaren.talkingspunya.video.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends the video straight to the VKontakte app. The video menu offers this only when that app
 * accepts the same intent. The return comes to the activity as request 44, the VKontakte result.
 */
public final class DirectShare extends ShareAction {
    @Override
    public final void doShare(String filePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("video/mp4");
        intent.setPackage("com.vkontakte.android");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        activity.startActivityForResult(intent, 44);
    }
}
