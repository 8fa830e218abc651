/*
 * Drives talk back in a started scene by feeding speech or silence into AppTestSupport.Microphone
 * and watching the activity's session and PlaybackHandler. Frames wraps the activity's animation
 * logger to count frame callbacks and record the speaking frame, forwarding each call so the app's
 * logging still runs. The tests work out the expected pitch, length and mouth frames from the
 * sample arrays themselves and drive the AudioPlayer's AudioTrack callbacks by hand. Private state
 * such as sceneState and audioTrack is read by reflection. startIdleScene gives each test the same
 * start: set installed, noise measured, hello played, idle.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.belvaren.audio.AudioPlayer;
import com.belvaren.audio.AudioRecorder;
import com.belvaren.talkingspunya.playback.AnimationList;
import com.belvaren.talkingspunya.playback.AnimationListener;
import com.belvaren.talkingspunya.playback.PlaybackHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * Talk back: words spoken into the microphone (espeak-ng, 8 kHz mono 16-bit) are said back
 * in a higher voice with the mouth following the level; silence, a failing microphone, screen off/on
 * and stop/start.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkBackTest {

    /** Counts the scene's frames and keeps the last speaking frame, passing them on to the app's logger. */
    static final class Frames implements AnimationListener {
        /**
         * Receives every callback after it has been counted.
         */
        final AnimationListener next;
        /**
         * Volatile, so the test thread's polling sees values written on the thread that reports
         * frames.
         */
        volatile int updates;
        volatile int speakingFrame;

        Frames(AnimationListener next) {
            this.next = next;
        }

        @Override
        public void onAnimationUpdate(AnimationList update, int currentFrame) {
            updates++;
            next.onAnimationUpdate(update, currentFrame);
        }

        @Override
        public void onSpeakingAnimation(AnimationList update, int currentFrame) {
            updates++;
            speakingFrame = currentFrame;
            next.onSpeakingAnimation(update, currentFrame);
        }
    }

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh microphone and frame
     * counter.
     */
    private final AppTestSupport.Microphone mic = new AppTestSupport.Microphone();
    private ActivityController<TalkingSpunyaActivity> scene;

    @After
    public void tearDown() {
        if (scene != null) {
            scene.pause().stop().destroy();
            AppTestSupport.idle(100);
        }
    }

    @Test
    public void speechIsSaidBackInAHigherVoiceWithTheMouthFollowingTheLevel() throws Exception {
        short[] speech = AppTestSupport.speech();
        TalkingSpunyaActivity activity = startIdleScene();
        PlaybackHandler animator = activity.animator;
        Frames frames = new Frames(activity.animationLogger);
        animator.setFrameListener(frames);

        mic.say(speech);
        // The scene reaches LISTENING once the microphone's speech is detected.
        AppTestSupport.waitFor("listening", 5000, () -> "LISTENING".equals(sceneState(activity)));
        AppTestSupport.waitFor("talking", 5000, () -> animator.isTalking());
        short[] played = activity.session.processedAudio;
        assertNotNull(played);
        // A higher pitch means a shorter period: an original lag of 100 samples must drop below
        // 80.
        assertTrue("pitch raised", pitchLag(played) < 0.8 * pitchLag(speech));
        // all that was heard is said back, 10 % faster: none of it stays behind in SoundTouch
        int heard = activity.session.recorder.getSpeechFrames().size() * 160;
        // Played 10 % faster, 32000 heard samples become about 29091, and the result may be off by
        // up to 80 samples.
        assertEquals(heard / 1.1, played.length, 80);

        // The device reports each 320 played samples; the mouth frame is that period's level.
        AudioPlayer player = activity.session.audioController;
        // One mouth value per 320-sample period (40 ms at 8 kHz); any shorter tail is left out.
        int[] mouth = new int[played.length / 320];
        int change = 0;
        for (int k = 0; k < mouth.length; k++) {
            int level = 0;
            for (int i = k * 320; i < (k + 1) * 320; i++) {
                level = Math.max(level, Math.abs(played[i]));
            }
            // The period's peak picks the frame: 0 to 4999 gives 1, 20000 to 24999 gives 5, and
            // anything from 25000 up gives 6.
            mouth[k] = level > 25000 ? 6 : level / 5000 + 1;
            // change is the first period whose frame differs from period 0; it stays 0 if none
            // does, and the assert below then fails.
            if (change == 0 && mouth[k] != mouth[0]) {
                change = k;
            }
        }
        assertTrue(change > 0);
        // Before any notification, the mouth shows period 0's level.
        AppTestSupport.waitFor("mouth at period 0", 3000, () -> frames.speakingFrame == mouth[0]);
        AudioTrack track = (AudioTrack) field(player, "audioTrack");
        // Each call stands for the device reporting one more played period, so after change calls
        // the player is at period change.
        for (int k = 0; k < change; k++) {
            player.onPeriodicNotification(track);
        }
        // An effectively final copy of change, so the lambda can capture it.
        int at = change;
        AppTestSupport.waitFor("mouth at period " + at, 3000, () -> frames.speakingFrame == mouth[at]);

        // The marker ends playback, and the scene must go back to idle.
        player.onMarkerReached(track);
        AppTestSupport.waitFor("idle after playback", 5000,
                () -> "IDLE".equals(sceneState(activity)) && "idle".equals(animator.getCurrentWord()));
        AppTestSupport.waitFor("recorder resumed", 5000, () -> !activity.session.recorder.isPaused());
        // After playback the recorder listens again and hears new speech.
        mic.say(speech);
        AppTestSupport.waitFor("listening again", 5000, () -> "LISTENING".equals(sceneState(activity)));

        // A full-scale negative sample is the loudest: the peak that speech is scaled by, and the widest mouth.
        assertEquals(Short.MAX_VALUE, AudioRecorder.peakAmplitude(new short[] {100, Short.MIN_VALUE}));
        // 640 samples are two periods; the first holds the loudest possible sample.
        short[] loud = new short[640];
        loud[0] = Short.MIN_VALUE;
        assertTrue(player.play(loud, activity.session, null));
        // Combining level 1 with level 6 gives 6.
        assertEquals(6, player.combine(1, 6));
    }

    @Test
    public void silenceIsNeverPlayedAndAFailingMicrophoneShowsDialog8() throws Exception {
        TalkingSpunyaActivity activity = startIdleScene();
        AppTestSupport.waitFor("recorder resumed", 5000, () -> !activity.session.recorder.isPaused());
        // Baseline count of frames read from the microphone.
        int before = mic.frames.get();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.idle(50);
            assertFalse("talking on silence", activity.animator.isTalking());
            assertFalse("listening on silence", "LISTENING".equals(sceneState(activity)));
        }
        // 3 s at 20 ms per frame is about 150 frames, so more than 50 shows the recorder kept
        // reading during the silence.
        assertTrue("silence was read", mic.frames.get() - before > 50);
        // No audio was processed for playback, so the session's processed audio stays null.
        assertNull(activity.session.processedAudio);

        mic.failing = true;
        AppTestSupport.waitFor("dialog 8", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.audio_input_initialization_error),
                shadowOf(dialog).getMessage().toString());
        // The dialog takes the window's focus, as on the device.
        scene.windowFocusChanged(false);
    }

    @Test
    public void screenOffPausesAndScreenOnResumesAndAfterStopStartItListensAgain() throws Exception {
        TalkingSpunyaActivity activity = startIdleScene();
        Frames frames = new Frames(activity.animationLogger);
        activity.animator.setFrameListener(frames);

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppTestSupport.idle(200);
        // Snapshot taken after the pause has settled; from here no update may arrive while the
        // screen is off.
        int ticks = frames.updates;
        mic.say(AppTestSupport.speech());
        AppTestSupport.idle(1500);
        assertEquals("frames while the screen is off", ticks, frames.updates);
        assertTrue(activity.session.recorder.isPaused());
        assertFalse("listening while the screen is off", "LISTENING".equals(sceneState(activity)));

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // More than two new updates show ticking has resumed, rather than one stray update.
        AppTestSupport.waitFor("ticks again", 3000, () -> frames.updates > ticks + 2);
        AppTestSupport.waitFor("recorder resumed", 5000, () -> !activity.session.recorder.isPaused());

        scene.pause().stop();
        SurfaceHolder holder = activity.characterView.getHolder();
        // Each callback registered on the fake holder is told the surface is gone, as when the
        // window stops.
        for (SurfaceHolder.Callback callback : shadowOf(activity.characterView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(activity.session.recorder.isStopped());
        // The user comes back a while later; the stopped recorder's thread has ended by then.
        AppTestSupport.idle(500);
        scene.restart().resume();
        scene.windowFocusChanged(true);
        activity.animator.setFrameListener(frames);
        AppTestSupport.idle(100);
        // as on the device, the surface comes back after the activity resumed
        for (SurfaceHolder.Callback callback : shadowOf(activity.characterView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Baseline for the ticks after the restart.
        int restarted = frames.updates;
        AppTestSupport.waitFor("ticks after restart", 3000, () -> frames.updates > restarted + 2);
        // Listening needs the recorder both restarted and not paused.
        AppTestSupport.waitFor("recorder restarted", 5000,
                () -> !activity.session.recorder.isStopped() && !activity.session.recorder.isPaused());
        mic.say(AppTestSupport.speech());
        AppTestSupport.waitFor("listening after restart", 5000, () -> "LISTENING".equals(sceneState(activity)));
    }

    /** The set installed, the scene started with focus, then the microphone: noise measured, "hello", idle. */
    private TalkingSpunyaActivity startIdleScene() throws Exception {
        AppTestSupport.installAnimationSet();
        // On the device the window has focus long before the 2 s of noise measuring end.
        scene = AppTestSupport.startScene(mic);
        PlaybackHandler animator = scene.get().animator;
        AppTestSupport.waitFor("hello", 10000, () -> "hello".equals(animator.getCurrentWord()));
        int measured = mic.frames.get();
        // 2 s of 20 ms frames is 100 frames; the upper bound of 150 allows for frames read before
        // hello is seen.
        assertTrue("noise measured for 2 s: " + measured + " frames", measured >= 100 && measured < 150);
        AppTestSupport.waitFor("idle", 10000, () -> "idle".equals(animator.getCurrentWord()));
        return scene.get();
    }

    /** Lag (samples) of the strongest normalized autocorrelation between 50 and 400 Hz. */
    private static int pitchLag(short[] s) {
        // At 8 kHz, lags of 20 to 160 samples are periods of 400 Hz down to 50 Hz.
        int best = 0;
        double bestValue = -1;
        for (int lag = 20; lag <= 160; lag++) {
            double c = 0;
            double e = 0;
            for (int i = 0; i + lag < s.length; i++) {
                // c correlates the signal with itself shifted by lag, and e is the energy of the
                // shifted part it is normalized by.
                c += (double) s[i] * s[i + lag];
                e += (double) s[i + lag] * s[i + lag];
            }
            // Adding 1 avoids dividing by zero; on all-zero input every value is 0, and lag 20,
            // the first tried, is returned.
            double v = c / Math.sqrt(e + 1);
            // Strictly greater, so the first lag keeps a tie.
            if (v > bestValue) {
                bestValue = v;
                best = lag;
            }
        }
        return best;
    }

    private static String sceneState(TalkingSpunyaActivity activity) throws Exception {
        // String.valueOf turns a null state into "null", so the comparisons with state names never
        // throw.
        return String.valueOf(field(activity.animator, "sceneState"));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
