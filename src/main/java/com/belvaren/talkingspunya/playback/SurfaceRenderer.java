package com.belvaren.talkingspunya.playback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Draws on the surface at the animation set's size, centred horizontally (as the touch grid
 * expects): the splash image, or a frame over the background. It owns the frames it is given and
 * keeps the last one for the listening screen.
 */
public class SurfaceRenderer {
    private SurfaceHolder holder;
    private int width;
    private int height;
    private String imagePath;
    private String backgroundPath;
    private Bitmap splash;
    private Bitmap background;
    private Bitmap lastFrame;

    public SurfaceRenderer(SurfaceHolder holder, int width, int height, String imagePath, String backgroundPath) {
        this.holder = holder;
        this.width = width;
        this.height = height;
        this.imagePath = imagePath;
        this.backgroundPath = backgroundPath;
    }

    public final void start() {
        this.splash = BitmapFactory.decodeFile(this.imagePath);
        this.background = BitmapFactory.decodeFile(this.backgroundPath);
    }

    public final void stop() {
        if (this.splash != null) {
            this.splash.recycle();
            this.splash = null;
        }
        if (this.background != null) {
            this.background.recycle();
            this.background = null;
        }
        if (this.lastFrame != null) {
            this.lastFrame.recycle();
            this.lastFrame = null;
        }
    }

    public final void drawFrame(Bitmap bitmap) {
        if (this.lastFrame != null && this.lastFrame != bitmap) {
            this.lastFrame.recycle();
        }
        this.lastFrame = bitmap;
        draw(this.background, bitmap);
    }

    public final void drawSplash() {
        draw(this.splash, null);
    }

    /**
     * The character keeps its last frame while it listens.
     */
    public final void drawListening() {
        draw(this.background, this.lastFrame);
    }

    private void draw(Bitmap under, Bitmap over) {
        Canvas canvas = this.holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            int left = (canvas.getWidth() - this.width) / 2;
            Rect target = new Rect(left, 0, left + this.width, this.height);
            canvas.drawColor(Color.BLACK);
            if (under != null) {
                canvas.drawBitmap(under, null, target, null);
            }
            if (over != null) {
                canvas.drawBitmap(over, null, target, null);
            }
        } finally {
            this.holder.unlockCanvasAndPost(canvas);
        }
    }
}
