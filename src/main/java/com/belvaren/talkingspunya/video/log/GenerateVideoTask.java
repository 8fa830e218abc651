/*
 * Builds a video off the UI thread by passing an array of VideoFragment, the frame size, a splash
 * path and an output path to the native generateVideo method. Progress runs from zero toward the
 * total logged frames of all fragments, one step per incrementProgress call. Results reach a
 * single GenerateVideoTaskListener through the AsyncTask UI-thread callbacks.
 */
package com.belvaren.talkingspunya.video.log;

import android.os.AsyncTask;

import com.belvaren.talkingspunya.video.share.ShareAction;

public class GenerateVideoTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = GenerateVideoTask.class.getSimpleName();
    private final int mWidth;
    private final int mHeight;
    private final int mMaxProgress;
    private final VideoFragment[] mVideoFragments;
    private final String mOutputPath;
    private final String mSplashPath;
    private final ShareAction mShare;
    private int mProgress;
    private GenerateVideoTaskListener mListener;

    public GenerateVideoTask(int width, int height, ShareAction share, VideoFragment[] videoFragments, String splashPath, String outputPath) {
        this.mWidth = width;
        this.mHeight = height;
        this.mShare = share;
        this.mVideoFragments = videoFragments;
        this.mOutputPath = outputPath;
        // Example: fragments counting 10 and 5 frames give a maximum of 15. The value is computed
        // once, so later changes to the fragments do not move it.
        this.mMaxProgress = getMaxProgress(this.mVideoFragments);
        this.mSplashPath = splashPath;
    }

    private int getMaxProgress(VideoFragment[] videoFragments) {
        int max = 0;
        for (VideoFragment fragment : videoFragments) {
            max += fragment.getFramesCount();
        }
        return max;
    }

    @Override
    protected void onCancelled() {
        // Runs both when the controller's close button cancels the task and when doInBackground
        // cancels after a failed render.
        if (this.mListener != null) {
            this.mListener.onCancel(this.mShare, this.mOutputPath);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (this.mListener != null) {
            this.mListener.onDone(this.mShare, this.mOutputPath);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The published value is ignored and the field is read instead, so the UI sees the count
        // at delivery time, which may be ahead of the value that triggered it.
        if (this.mListener != null) {
            this.mListener.onProgress(this.mProgress, this.mMaxProgress);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A failed render ends as a cancel, so onCancelled reports it instead of onPostExecute.
        if (generateVideo(this.mVideoFragments, this.mWidth, this.mHeight, this.mSplashPath, this.mOutputPath) != 0) {
            cancel(false);
        }
        return null;
    }

    public void setGenerateVideoTaskListener(GenerateVideoTaskListener listener) {
        this.mListener = listener;
    }

    public void incrementProgress() {
        // Each call advances the counter by one and queues a UI update through publishProgress.
        this.mProgress++;
        publishProgress(this.mProgress);
    }

    private native int generateVideo(VideoFragment[] videoFragments, int width, int height, String splashPath, String outputPath);

    public interface GenerateVideoTaskListener {
        void onCancel(ShareAction share, String outputPath);

        void onDone(ShareAction share, String outputPath);

        void onProgress(int progress, int maxProgress);
    }
}
