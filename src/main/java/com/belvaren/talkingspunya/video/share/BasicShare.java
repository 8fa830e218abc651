package com.belvaren.talkingspunya.video.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.talkingspunya.R;

import java.io.File;

/**
 * Shares by e-mail with the video attached. The return comes to the activity as request 32, which
 * it counts as the e-mail result.
 */
public final class BasicShare extends ShareAction {
    @Override
    public final void doShare(String filePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        activity.startActivityForResult(Intent.createChooser(intent, null), 32);
    }
}
