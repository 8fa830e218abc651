package com.belvaren.talkingspunya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvaren.talkingspunya.install.InstallManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the stub server on the port that R.string.server_url names, the
 * animation set installed as a finished install leaves it, and a scene started as the device does.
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

    /**
     * The device's microphone: its first samples come once on is set, then each read of 160 samples
     * takes 20 ms; queued speech, else silence.
     */
    public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final AtomicInteger frames = new AtomicInteger();
        volatile boolean on;
        volatile short[] speech;
        volatile boolean failing;
        private int pos;

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            do {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            } while (!on);
            if (failing) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
            frames.incrementAndGet();
            short[] s = speech;
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = s != null && pos < s.length ? s[pos++] : 0;
            }
            if (s != null && pos >= s.length) {
                speech = null;
                pos = 0;
            }
            return size;
        }

        void say(short[] samples) {
            speech = samples;
        }
    }

    /** Words spoken by espeak-ng, 8 kHz mono 16-bit. */
    public static short[] speech() throws IOException {
        try (InputStream in = AppTestSupport.class.getResourceAsStream("/talkback_speech.wav")) {
            byte[] wav = in.readAllBytes();
            short[] samples = new short[(wav.length - 44) / 2];
            ByteBuffer.wrap(wav, 44, samples.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }

    /** Starts the scene with a quiet microphone. */
    public static ActivityController<TalkingSpunyaActivity> startScene() {
        return startScene(new Microphone());
    }

    /**
     * Creates, starts, resumes and shows the activity, gives it focus and a surface, then opens the
     * microphone: as on the device, the noise is not measured before the window has focus.
     */
    public static ActivityController<TalkingSpunyaActivity> startScene(Microphone mic) {
        ShadowAudioRecord.setSource(mic);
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
        mic.on = true;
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
