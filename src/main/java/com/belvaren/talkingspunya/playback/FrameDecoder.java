/*
 * Turns frame numbers into bitmaps on one background thread that start creates and stop ends.
 * decodeFrame builds the file path on the caller's thread, then posts a job to the thread's
 * handler; the job decodes the file and hands the bitmap to the callback from the background
 * thread. Calls made before start or after stop return at once, and stop throws away jobs still
 * waiting in the queue.
 */
package com.belvaren.talkingspunya.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Decodes frame files on its own thread and hands each bitmap to the callback.
 */
public class FrameDecoder {
    private FrameCallback callback;
    private HandlerThread thread;
    private Handler handler;

    public FrameDecoder(Context context, FrameCallback callback) {
        this.callback = callback;
    }

    public final void start() {
        this.thread = new HandlerThread("FrameDecoder");
        this.thread.start();
        // The handler is bound to the new thread's looper, so every posted decode runs there, one
        // after another in posting order.
        this.handler = new Handler(this.thread.getLooper());
    }

    /**
     * Pending decodes are dropped.
     */
    public final void stop() {
        // A non-null thread marks the decoder as running; decodeFrame checks the same field.
        if (this.thread != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.thread.quit();
            this.thread = null;
        }
    }

    /**
     * Decodes frame frameNo (1-based) of the sequence; a missing file gives no callback.
     */
    public final void decodeFrame(AnimationList sequence, int frameNo) {
        if (this.thread == null) {
            return;
        }
        // With a path format such as "%d.png", frame 7 gives "7.png"; the path is fixed before
        // posting, so the job holds only the final string.
        final String path = String.format(sequence.getPathFormat(), Integer.valueOf(frameNo));
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // decodeFile gives null when the file is missing or can't be decoded, and then
                // nothing is reported.
                if (bitmap != null) {
                    callback.onFrameReady(bitmap);
                }
            }
        });
    }

    public final void decodeSequenceFrame(AnimationList sequence, int frameNo) {
        decodeFrame(sequence, frameNo);
    }
}
