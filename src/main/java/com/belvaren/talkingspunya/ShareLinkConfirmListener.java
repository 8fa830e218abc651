package com.belvaren.talkingspunya;

import android.content.DialogInterface;
import android.content.Intent;

import com.belvaren.talkingspunya.statistics.ResultCode;

/**
 * OK of dialog 11: counts the link share and offers the watch link to any app that sends text.
 */
final class ShareLinkConfirmListener implements DialogInterface.OnClickListener {
    private TalkingSpunyaActivity activity;
    private String link;

    ShareLinkConfirmListener(TalkingSpunyaActivity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.statisticsTracker.shareLink(ResultCode.OK);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, this.link);
        this.activity.startActivity(Intent.createChooser(intent, null));
        dialog.dismiss();
    }
}
