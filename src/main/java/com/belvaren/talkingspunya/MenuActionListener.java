/*
 * Handles the actions offered for a finished recording. Sharing and saving each pass the
 * activity's static generateVideo a share object chosen for the target, some carrying the tracker
 * or the uploader. Play replays the recorded fragments through the animator and hides the
 * auxiliary buttons until ResetListener restores the controls. Close discards the fragments and
 * the recorded file, then asks the animator to reset.
 */
package com.belvaren.talkingspunya;

import android.app.Dialog;
import android.view.View;

import com.belvaren.talkingspunya.dialog.DialogActions;
import com.belvaren.talkingspunya.files.VideoFiles;
import com.belvaren.talkingspunya.video.share.BasicShare;
import com.belvaren.talkingspunya.video.share.DialogShare;
import com.belvaren.talkingspunya.video.share.DirectShare;
import com.belvaren.talkingspunya.video.share.FacebookShare;
import com.belvaren.talkingspunya.video.share.NoOpShare;

/**
 * Each action hands the activity a different share strategy.
 */
final class MenuActionListener implements DialogActions {
    /**
     * Package-visible because ResetListener reaches the activity through this listener.
     */
    final TalkingSpunyaActivity activity;

    MenuActionListener(TalkingSpunyaActivity activity) {
        this.activity = activity;
    }

    @Override // com.belvaren.talkingspunya.dialog.DialogActions
    public final void onSendViaEmail() {
        TalkingSpunyaActivity.generateVideo(this.activity, new BasicShare());
    }

    @Override // com.belvaren.talkingspunya.dialog.DialogActions
    public final void onSaveToGallery() {
        // The save is logged before generation starts; the other share actions log nothing here.
        this.activity.statisticsTracker.saveVideo();
        TalkingSpunyaActivity.generateVideo(this.activity, new NoOpShare());
    }

    @Override // com.belvaren.talkingspunya.dialog.DialogActions
    public final void onPostToYouTube() {
        TalkingSpunyaActivity.generateVideo(this.activity, new DialogShare(this.activity.youtubeUploader, this.activity.statisticsTracker));
    }

    @Override // com.belvaren.talkingspunya.dialog.DialogActions
    public final void onPostToVkontakte() {
        TalkingSpunyaActivity.generateVideo(this.activity, new DirectShare());
    }

    @Override // com.belvaren.talkingspunya.dialog.DialogActions
    public final void onPostToFacebook() {
        TalkingSpunyaActivity.generateVideo(this.activity, new FacebookShare(this.activity.statisticsTracker));
    }

    @Override // com.belvaren.talkingspunya.dialog.DialogActions
    public final void onPlayVideo(Dialog dialog) {
        this.activity.statisticsTracker.playVideo();
        // ResetListener is the completion callback: once the animator reports the replay complete,
        // it restores the main controls and unchecks the video button.
        this.activity.animator.playSequence(this.activity.videoFragments, new ResetListener(this));
        // INVISIBLE, so these views keep their layout space during the replay.
        this.activity.findViewById(R.id.bottom_aux_buttons_container).setVisibility(View.INVISIBLE);
        this.activity.findViewById(R.id.btn_top_button_video_gallery).setVisibility(View.INVISIBLE);
        this.activity.findViewById(R.id.btn_top_button_apps).setVisibility(View.INVISIBLE);
        // Checked for the length of the replay, and unchecked again by ResetListener when the
        // replay completes.
        this.activity.videoButton.setChecked(true);
        dialog.dismiss();
    }

    @Override // com.belvaren.talkingspunya.dialog.DialogActions
    public final void onCloseVideo(Dialog dialog) {
        // The fragment list is emptied in place rather than replaced; a null list is skipped.
        if (this.activity.videoFragments != null) {
            this.activity.videoFragments.clear();
        }
        dialog.dismiss();
        // The recorded file is deleted before videoFilePath is cleared and the controller is reset.
        VideoFiles.delete(this.activity.videoFilePath);
        // Clearing the path after the file is deleted means later actions find no recording to
        // share.
        TalkingSpunyaActivity.clearVideoFilePath(this.activity, null);
        this.activity.animator.requestReset();
    }
}
