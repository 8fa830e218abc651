/*
 * Fetches animations.zip from the configured server into the external files dir on a worker
 * thread. It then extracts the animations/ and sounds/ entries and writes AnimationSet.xml last.
 * start increments runId and launches the worker, which compares its id with runId on every buffer
 * and every entry. When cancel or clear has changed runId, the worker stops with an
 * InterruptedIOException. Progress, completion and errors are posted to a main-looper handler,
 * which drops any report from a run that is no longer current.
 */
package com.belvaren.talkingspunya.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvaren.talkingspunya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the animation set archive from the server and unpacks it into the external files
 * dir, on a background thread. One instance per process; events reach the listener on the main
 * thread.
 */
public final class InstallManager {
    private static final String CONFIG_NAME = "AnimationSet.xml";
    private static final String ARCHIVE_NAME = "animations.zip";

    /**
     * Built from the application context in getInstance, so the singleton keeps no reference to
     * the caller's own Context.
     */
    private static InstallManager instance;

    private final Context context;
    /**
     * report posts here, so the worker's state changes and listener calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InstallState state = InstallState.IDLE;
    private InstallListener listener;
    // Changed by start, cancel and clear; a worker of an older run stops and its reports are dropped.
    private volatile int runId;

    public static synchronized InstallManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstallManager(context.getApplicationContext());
        }
        return instance;
    }

    private InstallManager(Context context) {
        this.context = context;
    }

    public InstallState getState() {
        return state;
    }

    /**
     * Leaves runId unchanged, so a live worker's later reports can still overwrite this IDLE.
     */
    public void resetState() {
        state = InstallState.IDLE;
    }

    /**
     * The archive is deleted only after AnimationSet.xml is written, so an archive still here
     * means an install that did not complete: the set must be installed again.
     */
    public boolean hasDownloadedAnimations() {
        return new File(context.getExternalFilesDir(null), ARCHIVE_NAME).exists();
    }

    public void setListener(InstallListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Incremented before the thread starts. For example, runId 2 becomes 3: the new worker
        // carries 3, and a worker still holding 2 fails its next checkRun.
        final int current = ++runId;
        final String url = context.getString(R.string.server_url) + "/animations.zip";
        state = InstallState.DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                install(current, url);
            }
        }, "InstallManager").start();
    }

    public void cancel() {
        runId++;
        state = InstallState.IDLE;
    }

    /**
     * Stops any run and drops what an unfinished install left: the archive and the unpacked files.
     */
    public void clear() {
        // cancel increments runId first, so the worker stops at its next check and its queued
        // reports are discarded.
        cancel();
        File dir = context.getExternalFilesDir(null);
        new File(dir, ARCHIVE_NAME).delete();
        new File(dir, CONFIG_NAME).delete();
        deleteTree(new File(dir, "animations"));
        deleteTree(new File(dir, "sounds"));
    }

    private void install(int current, String url) {
        File dir = context.getExternalFilesDir(null);
        File archive = new File(dir, ARCHIVE_NAME);
        try {
            download(current, url, archive);
            unpack(current, archive, dir);
            report(current, InstallState.FINISHED, 100);
        } catch (IOException e) {
            report(current, InstallState.ERROR, 0);
        }
    }

    private void download(int current, String url, File archive) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length. length > 0 then fails, and no download
            // percentages are reported.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(archive);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked before writing, so a cancelled run does not write the buffer it just
                    // read.
                    checkRun(current);
                    out.write(buffer, 0, count);
                    done += count;
                    // Only reports when the whole percent changes. For example, with length
                    // 200000, done 8192 gives 4 and done 16384 gives 8. The long arithmetic keeps
                    // done * 100 from overflowing on large files.
                    if (length > 0 && (int) (done * 100 / length) != percent) {
                        percent = (int) (done * 100 / length);
                        report(current, InstallState.DOWNLOADING, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * AnimationSet.xml is removed first and written last, so its presence means a complete set.
     */
    private void unpack(int current, File archive, File dir) throws IOException {
        File config = new File(dir, CONFIG_NAME);
        // Removed before extraction starts, so a half-extracted folder never contains
        // AnimationSet.xml.
        config.delete();
        report(current, InstallState.UNPACKING, 0);
        ZipFile zip = new ZipFile(archive);
        try {
            ZipEntry configEntry = null;
            // With an empty archive the loop never runs, so there is no division by zero, and the
            // missing-config check throws.
            int total = zip.size();
            int index = 0;
            int percent = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                checkRun(current);
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // The config entry is only remembered here; it is written after every other entry.
                if (name.equals(CONFIG_NAME)) {
                    configEntry = entry;
                } else if (!entry.isDirectory() && (name.startsWith("animations/") || name.startsWith("sounds/"))) {
                    File file = new File(dir, name);
                    file.getParentFile().mkdirs();
                    copy(zip.getInputStream(entry), file);
                }
                index++;
                // For example, with total 8 and index 3, the percent becomes 37.
                if (index * 100 / total != percent) {
                    percent = index * 100 / total;
                    report(current, InstallState.UNPACKING, percent);
                }
            }
            if (configEntry == null) {
                throw new IOException(CONFIG_NAME + " missing from the archive");
            }
            // A run cancelled during the loop stops here, before the config file is written.
            checkRun(current);
            copy(zip.getInputStream(configEntry), config);
        } finally {
            zip.close();
        }
        // Reached only after the config is written; on any exception the archive stays and
        // hasDownloadedAnimations returns true.
        archive.delete();
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private void checkRun(int current) throws IOException {
        // InterruptedIOException is an IOException, so it passes through the finally blocks that
        // close the streams and ends in install's catch.
        if (current != runId) {
            throw new InterruptedIOException("install cancelled");
        }
    }

    /**
     * Posts the new state to the main thread; a run cancelled meanwhile reports nothing.
     */
    private void report(final int current, final InstallState newState, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs on the main thread, so a cancel made after the
                // post still suppresses the report.
                if (current != runId) {
                    return;
                }
                // state is updated even when no listener is set.
                state = newState;
                if (listener == null) {
                    return;
                }
                switch (newState) {
                    case FINISHED:
                        listener.onFinished(true);
                        break;
                    case ERROR:
                        listener.onError();
                        break;
                    // DOWNLOADING and UNPACKING arrive here; report is never called with IDLE.
                    default:
                        listener.onProgress(newState, percent);
                        break;
                }
            }
        });
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, and the delete below handles
        // both cases.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
