/*
 * Drives TalkingSpunyaActivity under Robolectric through first-start branches that end without a
 * finished install, using AppTestSupport to stage or reset the files directory and to stop or
 * start the stub HTTP server. Each test reaches the download question through startAtQuestion and
 * acts on the dialog the activity shows. It then checks whether the activity is finishing, which
 * state the installer from InstallManager.getInstance reports, and which files remain. Tests that
 * stop or replace the stub server restart it in a finally block, so later tests find it running
 * even after a failed assertion.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.belvaren.talkingspunya.install.InstallManager;
import com.belvaren.talkingspunya.install.InstallState;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The first-start paths other than a completed install: a start with the set installed, disagree
 * and back on the download question, an unreachable server, and a cancel during the download.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @Test
    public void installedSetEntersTheSceneElseDisagreeOrBackCloses() throws Exception {
        // With the set already installed, the activity must skip the question, build its animator
        // and hide the installation splash.
        AppTestSupport.installAnimationSet();
        ActivityController<TalkingSpunyaActivity> scene = AppTestSupport.startScene();
        assertNotNull(scene.get().animator);
        assertEquals(View.GONE, scene.get().findViewById(R.id.installation_splash).getVisibility());
        scene.pause().stop().destroy();

        // resetInstall brings back the state in which a start shows the download question, which
        // startAtQuestion asserts.
        AppTestSupport.resetInstall();
        ActivityController<TalkingSpunyaActivity> declined = startAtQuestion();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before the finishing check.
        AppTestSupport.idle(50);
        assertTrue(declined.get().isFinishing());
        declined.pause().stop().destroy();

        ActivityController<TalkingSpunyaActivity> backed = startAtQuestion();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // A back press is delivered as a down event followed by an up event, so both go to the
        // dialog.
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle(50);
        assertTrue(backed.get().isFinishing());
        backed.pause().stop().destroy();
        // Neither refusal may start the installer, so its state is still IDLE.
        assertEquals(InstallState.IDLE, installer().getState());
    }

    @Test
    public void serverDownShowsTheErrorAndOkClearsAndCloses() throws Exception {
        File filesDir = AppTestSupport.resetInstall();
        // What an earlier, cancelled run left behind.
        write(new File(filesDir, "animations.zip"), new byte[100]);
        // The leftover sits in a subdirectory, so the later check proves the whole sounds
        // directory is removed and not only top-level files.
        write(new File(filesDir, "sounds/song.ogg"), new byte[100]);
        // With the server down, the download cannot connect and the installer must reach ERROR.
        AppTestSupport.stopServer();
        try {
            ActivityController<TalkingSpunyaActivity> first = startAtQuestion();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download runs off the main thread, so the state is polled for up to 10000 ms
            // instead of read once.
            AppTestSupport.waitFor("install error", 10000, () -> installer().getState() == InstallState.ERROR);
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            assertEquals(first.get().getString(R.string.installation_error_message),
                    shadowOf(error).getMessage().toString());

            // The error dialog's OK is its neutral button.
            error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AppTestSupport.idle(50);
            assertEquals(InstallState.IDLE, installer().getState());
            // Acknowledging the error removes the archive, the sounds directory and any set
            // descriptor, and returns the installer to IDLE.
            assertFalse(new File(filesDir, "animations.zip").exists());
            assertFalse(new File(filesDir, "sounds").exists());
            assertFalse(new File(filesDir, "AnimationSet.xml").exists());
            assertTrue(first.get().isFinishing());
            first.pause().stop().destroy();
        } finally {
            AppTestSupport.startServer();
        }
    }

    @Test
    public void cancelDuringDownloadClosesAndNextStartAsksAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.startServer();
        // The real archive is read first from the stub server, so the slow server can send the
        // same bytes.
        byte[] archive;
        try (InputStream in = new URL(app.getString(R.string.server_url) + "/animations.zip").openStream()) {
            archive = in.readAllBytes();
        }
        // The stub server's place is taken by one that sends half the archive and then holds the
        // rest until the user has cancelled.
        AppTestSupport.stopServer();
        // Released after the cancel click, and again in finally, so the handler never waits its
        // full 20 s when the test fails early.
        final CountDownLatch cancelled = new CountDownLatch(1);
        // Binds the stub server's port, so the app's configured server_url reaches this server; a
        // backlog of 0 asks for the system default.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", AppTestSupport.PORT), 0);
        slow.createContext("/animations.zip", exchange -> {
            // The header announces the full length, so the client keeps waiting for the second
            // half instead of seeing the end of the stream.
            exchange.sendResponseHeaders(200, archive.length);
            OutputStream out = exchange.getResponseBody();
            // The archive is split at length / 2: a 1001-byte archive sends bytes 0 to 499 now and
            // the remaining 501 after the latch.
            out.write(archive, 0, archive.length / 2);
            out.flush();
            try {
                cancelled.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the rest of the body is written.
                Thread.currentThread().interrupt();
            }
            out.write(archive, archive.length / 2, archive.length - archive.length / 2);
            out.close();
        });
        slow.start();
        try {
            File filesDir = AppTestSupport.resetInstall();
            ActivityController<TalkingSpunyaActivity> first = startAtQuestion();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle(50);
            // Confirming the download replaces the question with a progress dialog.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // Progress above zero shows the first half arrived and the transfer is now blocked, so
            // the cancel lands while the state is DOWNLOADING.
            AppTestSupport.waitFor("download progress", 10000, () -> progress.getProgress() > 0);
            assertEquals(InstallState.DOWNLOADING, installer().getState());

            // The progress dialog's neutral button cancels the download.
            progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AppTestSupport.idle(50);
            assertTrue(first.get().isFinishing());
            first.pause().stop().destroy();
            // Lets the handler finish the response, so the installer's worker can return from its
            // read and act on the cancel.
            cancelled.countDown();
            // Finds the installer's worker by its thread name and waits up to 10 s for each such
            // thread, so the state is checked only after the worker has settled.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("InstallManager".equals(thread.getName())) {
                    thread.join(10000);
                }
            }
            AppTestSupport.idle(50);
            assertEquals(InstallState.IDLE, installer().getState());
            // A cancelled install leaves no set descriptor behind.
            assertFalse(new File(filesDir, "AnimationSet.xml").exists());

            // startAtQuestion asserts the question again, and with no set installed the animator
            // stays null.
            ActivityController<TalkingSpunyaActivity> next = startAtQuestion();
            assertNull(next.get().animator);
            next.pause().stop().destroy();
        } finally {
            // Counting down an already released latch has no effect, so this is harmless after the
            // normal path.
            cancelled.countDown();
            // A delay of 0 closes the server without waiting for open exchanges.
            slow.stop(0);
            AppTestSupport.startServer();
        }
    }

    /** Starts the activity and checks that it asks to download the set (dialog 4). */
    private static ActivityController<TalkingSpunyaActivity> startAtQuestion() {
        // setup() runs the activity through create, start, postCreate, resume and visible, so its
        // first dialog is already shown.
        ActivityController<TalkingSpunyaActivity> controller =
                Robolectric.buildActivity(TalkingSpunyaActivity.class).setup();
        // The question must be the newest dialog, and it must be showing.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertEquals(controller.get().getString(R.string.download_confirmation_message),
                shadowOf(question).getMessage().toString());
        return controller;
    }

    private static InstallManager installer() {
        // Looked up from the application context on each call, so every check reads the installer
        // the activity uses.
        return InstallManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates parent directories such as sounds for nested paths, and does nothing when they
        // already exist.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
