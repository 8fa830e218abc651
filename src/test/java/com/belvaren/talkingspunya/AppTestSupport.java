package com.belvaren.talkingspunya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvaren.talkingspunya.install.InstallManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the stub server on the port that R.string.server_url names, the
 * animation set installed as the install job leaves it, and a scene started as the device does.
 */
public final class AppTestSupport {
    public static final int PORT = 8765;
    public static final File ANIMATION_SET = new File("src/main/animationset");

    private static StubServer server;

    private AppTestSupport() {
    }

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(PORT, ANIMATION_SET);
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Clears what an earlier test left in the process-wide installer and the files dir. */
    public static File resetInstall() {
        Application app = RuntimeEnvironment.getApplication();
        InstallManager.getInstance(app).clear();
        InstallManager.getInstance(app).resetState();
        return app.getExternalFilesDir(null);
    }

    /** Puts the animation set where a finished install leaves it. */
    public static void installAnimationSet() throws IOException {
        copy(ANIMATION_SET, resetInstall());
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            in.transferTo(out);
        }
    }

    /** Creates, starts, resumes and shows the activity, gives it focus and a surface. */
    public static ActivityController<TalkingSpunyaActivity> startScene() {
        ActivityController<TalkingSpunyaActivity> controller =
                org.robolectric.Robolectric.buildActivity(TalkingSpunyaActivity.class).setup();
        controller.windowFocusChanged(true);
        SurfaceView view = controller.get().characterView;
        if (view != null) {
            SurfaceHolder holder = view.getHolder();
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }
        }
        idle(100);
        return controller;
    }

    /** Runs the main looper for the given time, letting background threads work meanwhile. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            SystemClock.sleep(0);
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
