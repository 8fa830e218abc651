package com.belvaren.talkingspunya.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rendered videos: one file per session in the app's cache dir, and copies of them in a gallery
 * folder, where they are found by file name.
 */
public final class VideoFiles {

    private static final String GALLERY_FOLDER = "TalkingSpunya";

    private VideoFiles() {}

    /**
     * A null path does not exist.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * A new path in the cache dir, named after the current time, e.g. video_1000.mp4. The file
     * itself is made by the renderer.
     */
    public static String createVideoPath(Context context) {
        String filename = String.format("video_%d.mp4", System.currentTimeMillis());
        return new File(context.getCacheDir(), filename).getAbsolutePath();
    }

    public static boolean isInGallery(Context context, String name) {
        return new File(getGalleryPath(context, name)).exists();
    }

    public static String getGalleryPath(Context context, String name) {
        return new File(getGalleryDir(), name).getAbsolutePath();
    }

    /**
     * Copies the file into the gallery folder under the same name and lets the media scanner
     * know about it. A failed copy is removed and gives false.
     */
    public static boolean copyToGallery(Context context, String filePath) {
        File source = new File(filePath);
        File dir = getGalleryDir();
        dir.mkdirs();
        File target = new File(dir, source.getName());
        try {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            target.delete();
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        return true;
    }

    private static File getGalleryDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), GALLERY_FOLDER);
    }
}
