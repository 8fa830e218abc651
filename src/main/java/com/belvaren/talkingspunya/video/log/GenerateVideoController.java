/*
 * Links a GenerateVideoTask to a progress dialog and a GenerateVideoListener. The constructor
 * registers this object as the task's listener, getDialog builds the dialog and keeps its progress
 * bar, and start runs the task. Task callbacks then update that bar or pass the ShareAction on to
 * the listener. getDialog has to be called before progress arrives, because onProgress uses the
 * bar.
 */
package com.belvaren.talkingspunya.video.log;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.video.share.ShareAction;

public class GenerateVideoController implements GenerateVideoTask.GenerateVideoTaskListener {
    private static final String TAG = GenerateVideoController.class.getSimpleName();
    final GenerateVideoTask mTask;
    private ProgressBar mProgressBar;
    private final GenerateVideoListener mListener;

    public GenerateVideoController(GenerateVideoTask task, GenerateVideoListener listener) {
        this.mTask = task;
        this.mListener = listener;
        this.mTask.setGenerateVideoTaskListener(this);
    }

    public Dialog getDialog(Context context) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.generate_video_progress);
        // The back key cannot close the dialog. The close button cancels the task without
        // interrupting its thread, which ends in onCancel rather than onDone.
        dialog.setCancelable(false);
        ((ImageButton)dialog.findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTask.cancel(false);
            }
        });
        this.mProgressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        return dialog;
    }

    public void start() {
        this.mTask.execute((Void) null);
    }

    /**
     * The video path is dropped, so the listener only receives the share action.
     */
    @Override
    public void onCancel(ShareAction share, String videoPath) {
        this.mListener.onGenerateVideoCancel(share);
    }

    @Override
    public void onDone(ShareAction share, String videoPath) {
        this.mListener.onGenerateVideoDone(share);
    }

    @Override
    public void onProgress(int val, int maxVal) {
        this.mProgressBar.setProgress(val);
        this.mProgressBar.setMax(maxVal);
    }

    public interface GenerateVideoListener {
        void onGenerateVideoAbort(ShareAction shareAction);

        void onGenerateVideoCancel(ShareAction shareAction);

        void onGenerateVideoDone(ShareAction shareAction);
    }
}
