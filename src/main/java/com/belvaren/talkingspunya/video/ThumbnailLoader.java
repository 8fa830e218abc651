/*
 * Decodes video thumbnails from local files on its own background looper thread and keeps the
 * cropped results in a shared map of weak references. UI code asks for a bitmap with getThumbnail
 * and, on a miss, queues a decode with requestThumbnail. handleMessage then runs on the loader
 * thread and reports each outcome to the listener from that thread, not the UI thread. A message
 * with what 2 quits the looper, after which no further requests are handled.
 */
package com.belvaren.talkingspunya.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belvaren.youtube.cache.VideoItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailLoader implements Handler.Callback {
    private static final String TAG = ThumbnailLoader.class.getSimpleName();
    /**
     * Bound to the looper of the thread started in the constructor, so handleMessage runs on that
     * thread.
     */
    private Handler handler;
    /**
     * Maps each VideoItem to a WeakReference to its cropped Bitmap, or to null when there is no
     * bitmap yet or decoding failed. Synchronized, as the UI thread and this loader's thread both use it.
     */
    private Map cache;
    private ThumbnailListener listener;

    public ThumbnailLoader(ThumbnailListener listener) {
        this.listener = listener;
        this.cache = Collections.synchronizedMap(new HashMap());

        // Each loader starts its own thread, which lives until shutdown quits its looper.
        HandlerThread handlerThread = new HandlerThread("thumbnail loading thread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
    }

    public final Bitmap getThumbnail(VideoItem item) {
        WeakReference ref = (WeakReference) cache.get(item);
        // Null covers both a missing entry and a reference the garbage collector has cleared, so
        // callers treat null as "ask again".
        Bitmap bitmap = ref == null ? null : (ref.get() == null ? null : (Bitmap) ref.get());
        return bitmap;
    }

    public final void requestThumbnail(VideoItem item) {
        if (cache.get(item) == null) {
            cache.put(item, null);
        }
        // Code 1 means decode; a message is queued on every call, and a repeated request for an
        // item already decoded is answered from the cache in handleMessage.
        handler.obtainMessage(1, item).sendToTarget();
    }

    public final void shutdown() {
        // Quitting goes through the queue, so requests already queued ahead of it are still
        // handled first.
        handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        VideoItem item;
        WeakReference ref;

        if (msg.what == 2) {
            //shut down
            handler.getLooper().quit();
        } else {
            //bitmap request
            item = (VideoItem) msg.obj;

            ref = (WeakReference) cache.get(item);
            // A cached bitmap that is still reachable needs no decoding, and the listener is told
            // again that it is ready.
            if (ref != null && ref.get() != null) {
                //bitmap is already present
                listener.onThumbnailReady(item);
                return true;
            }

            //bitmap should be decoded
            if (item.getLocalThumbnailPath() == null || !new File(item.getLocalThumbnailPath()).exists()) {
                //file is not created or persisted
                cache.put(item, null);
                listener.onThumbnailFailed(item);
                return true;
            }
            //file exists
            Bitmap bitmap = BitmapFactory.decodeFile(item.getLocalThumbnailPath());
            if (bitmap == null) {
                cache.put(item, null);
                listener.onThumbnailFailed(item);
            } else {
                // crop a 60x90 area starting at x = 30
                Bitmap cropped = Bitmap.createBitmap(bitmap, 30, 0, 60, 90);
                // createBitmap can return the source bitmap itself, and in that case recycling is
                // skipped so the cropped result is not freed with it.
                if (bitmap != cropped) {
                    bitmap.recycle();
                }
                if (cropped != null) {
                    // Only a weak reference is kept, so under memory pressure the bitmap can be
                    // dropped and a later getThumbnail returns null again.
                    cache.put(item, new WeakReference(cropped));
                    listener.onThumbnailReady(item);
                } else {
                    cache.put(item, null);
                    listener.onThumbnailFailed(item);
                }
            }
        }
        return true;
    }
}
