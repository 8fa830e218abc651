/*
 * Drives the talking scene under Robolectric through a video recording, from the video button
 * through the video menu, checking replay, save, shares, uploads, cancel and the recording time
 * limit. Each test begins from a started scene that has finished its greeting and is idle. Helpers
 * tap the head, count logged analytics calls, and use reflection to reach the speech writer's
 * looper and the sound pool. Pausing that looper holds back speech writes, and the sound pool's
 * shadow records which sound files played.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvaren.talkingspunya.audio.SoundEffectPlayer;
import com.belvaren.talkingspunya.files.VideoFiles;
import com.belvaren.talkingspunya.video.log.VideoFragment;
import com.belvaren.wav.WavFileWriter;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recording a session with the video button, the video menu (dialog 10) and its
 * replay and shares, as a user does them on the live scene.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * The scene is started with this microphone, so tests can feed it speech with say.
     */
    private final AppTestSupport.Microphone mic = new AppTestSupport.Microphone();
    private ActivityController<TalkingSpunyaActivity> scene;
    private TalkingSpunyaActivity activity;

    @Before
    public void enterScene() throws Exception {
        AppTestSupport.installAnimationSet();
        scene = AppTestSupport.startScene(mic);
        activity = scene.get();
        // Every test starts only once the greeting is over, that is, when resumePending is set and
        // the animator is back on "idle".
        AppTestSupport.waitFor("idle after hello", 20000,
                () -> activity.resumePending && "idle".equals(activity.animator.getCurrentWord()));
    }

    @After
    public void leaveScene() {
        // Runs the lifecycle down in pause, stop, destroy order, so each test leaves no running
        // scene behind.
        scene.pause().stop().destroy();
    }

    @Test
    public void recordingWithSpeechAndTouchOpensTheVideoMenuAndReplays() throws Exception {
        // The first click starts recording, and the button shows this by staying checked.
        activity.videoButton.performClick();
        assertTrue(activity.videoButton.isChecked());

        tapHead();
        AppTestSupport.waitFor("head animation", 10000, () -> "head".equals(activity.animator.getCurrentWord()));
        AppTestSupport.waitFor("idle after head", 10000, () -> "idle".equals(activity.animator.getCurrentWord()));

        // The speech is kept back by a slow disk until the recording has been stopped.
        Looper writer = writerLooper();
        shadowOf(writer).pause();
        // The "Listen" count is taken before the speech, so the wait below passes only on a new
        // listen event of any result.
        int listens = count("Listen");
        mic.say(AppTestSupport.speech());
        AppTestSupport.waitFor("listening", 20000, () -> count("Listen") > listens);
        AppTestSupport.waitFor("talking back", 20000, () -> "speaking".equals(activity.animator.getCurrentWord()));

        // Stopping while the writer looper is paused leaves the speech unsaved, so dialog 1, a
        // progress dialog, is shown instead of the menu.
        activity.videoButton.performClick();
        AppTestSupport.idle(50);
        assertFalse(activity.videoButton.isChecked());
        assertEquals(Integer.valueOf(1), shadowOf(activity).getLastShownDialogId());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once the looper runs the held-back writes, the menu (dialog 10) replaces the progress
        // dialog.
        shadowOf(writer).unPause();
        AppTestSupport.waitFor("video menu", 10000, () -> Integer.valueOf(10).equals(shadowOf(activity).getLastShownDialogId()));
        Dialog menu = shadowOf(activity).getDialogById(10);
        assertTrue(menu.isShowing());
        String speech = null;
        String touch = null;
        // Sorts the recorded fragments by sound path: a file name starting "speech_" is the
        // speech, and a path ending "head.wav" is the touch. Fragments with no sound are skipped.
        for (VideoFragment fragment : activity.videoFragments) {
            String sound = fragment.getSoundPath();
            if (sound != null && new File(sound).getName().startsWith("speech_")) {
                speech = sound;
            } else if (sound != null && sound.endsWith("head.wav")) {
                touch = sound;
            }
        }
        assertNotNull(touch);
        assertNotNull(speech);
        assertTrue(new File(speech).length() > 44);

        // The menu takes the window focus; play hands it back to the scene, which replays the log.
        scene.windowFocusChanged(false);
        ShadowSoundPool sounds = shadowOf(soundPool());
        // Clears the played list so that wasPathPlayed below sees only what the replay plays.
        sounds.clearPlayed();
        menu.findViewById(R.id.btn_play).performClick();
        scene.windowFocusChanged(true);
        assertFalse(menu.isShowing());
        assertTrue(activity.animator.isReplaying());
        assertTrue(activity.videoButton.isChecked());
        // The menu coming back marks the end of the replay, and by then replay mode and the
        // checked button are both off.
        AppTestSupport.waitFor("menu after replay", 20000, menu::isShowing);
        assertFalse(activity.animator.isReplaying());
        assertFalse(activity.videoButton.isChecked());
        assertTrue(sounds.wasPathPlayed(touch));
        assertTrue(sounds.wasPathPlayed(speech));
    }

    @Test
    public void videoMenuSavesSharesUploadsAndCloses() throws Exception {
        // The local server takes the uploads and answers the feed query in newestWatchUrl.
        AppTestSupport.startServer();
        // Registers an activity for a video/mp4 SEND to that package, so the package manager finds
        // an app for that share button.
        Intent vk = new Intent(Intent.ACTION_SEND).setType("video/mp4").setPackage("com.vkontakte.android");
        ResolveInfo vkApp = new ResolveInfo();
        vkApp.activityInfo = new ActivityInfo();
        vkApp.activityInfo.packageName = "com.vkontakte.android";
        vkApp.activityInfo.name = "com.vkontakte.android.SendActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(vk, vkApp);
        Dialog menu = recordTouch();

        // a replay stops at the video button or at Back, and the menu comes back
        menu.findViewById(R.id.btn_play).performClick();
        AppTestSupport.idle(50);
        assertTrue(activity.animator.isReplaying());
        activity.videoButton.performClick();
        AppTestSupport.idle(50);
        assertFalse(activity.animator.isReplaying());
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.btn_play).performClick();
        AppTestSupport.idle(50);
        // Back during a replay ends it the same way the video button does.
        activity.onBackPressed();
        AppTestSupport.idle(50);
        assertFalse(activity.animator.isReplaying());
        assertTrue(menu.isShowing());
        assertFalse(activity.videoButton.isChecked());

        // save renders the log with progress (dialog 9) and copies the file into the gallery
        menu.findViewById(R.id.btn_save_to_gallery).performClick();
        assertEquals(Integer.valueOf(9), shadowOf(activity).getLastShownDialogId());
        // videoFilePath is set as soon as the save starts, naming the file being rendered.
        File rendered = new File(activity.videoFilePath);
        File gallery = new File(VideoFiles.getGalleryPath(activity, rendered.getName()));
        // The copy is done when the rendered file is non-empty and the gallery file has the same
        // length.
        AppTestSupport.waitFor("copy in the gallery", 20000,
                () -> rendered.length() > 0 && gallery.length() == rendered.length());
        // In this setup the rendered file is text that names its inputs, so it must list the head
        // sound and a head frame.
        String listing = new String(Files.readAllBytes(gallery.toPath()), "UTF-8");
        assertTrue(listing, listing.contains("sounds/head.wav") && listing.contains("head/head_05.png"));
        Uri video = Uri.fromFile(gallery);

        menu.findViewById(R.id.btn_send_via_email).performClick();
        // The mail share starts for result with request code 32, and the mail intent carrying the
        // gallery Uri is wrapped in its EXTRA_INTENT.
        ShadowActivity.IntentForResult email = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(32, email.requestCode);
        Intent mail = email.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(video, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        menu.findViewById(R.id.btn_post_to_vkontacte).performClick();
        ShadowActivity.IntentForResult send = shadowOf(activity).getNextStartedActivityForResult();
        // This share targets the registered package directly, with request code 44 and the same
        // gallery Uri.
        assertEquals(44, send.requestCode);
        assertEquals("com.vkontakte.android", send.intent.getPackage());
        assertEquals(video, send.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Takes a snapshot of the OK count so the wait passes only on the upload this click
        // starts.
        int facebook = count("Video_FB", "OK");
        menu.findViewById(R.id.btn_post_to_facebook).performClick();
        AppTestSupport.waitFor("facebook upload", 10000, () -> count("Video_FB", "OK") > facebook);

        // YouTube: sign in, upload to the stub server, then dialog 11 offers the watch link
        int uploads = count("Video_YouTube", "OK");
        menu.findViewById(R.id.btn_post_to_youtube).performClick();
        // The upload click opens the sign-in dialog, which is the newest dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.youtube_username)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.youtube_password)).setText("secret");
        login.findViewById(R.id.btn_upload).performClick();
        AppTestSupport.waitFor("upload", 20000, () -> Integer.valueOf(11).equals(shadowOf(activity).getLastShownDialogId()));
        // Exactly one more OK means the upload was logged once.
        assertEquals(uploads + 1, count("Video_YouTube", "OK"));
        // Reads the watch link back from the server's feed, so the link shown and the one stored
        // must agree.
        String link = newestWatchUrl();
        assertTrue(link, link.startsWith("http://127.0.0.1:8765/watch?v="));
        Bundle args = new Bundle();
        args.putString("key_watch_url", link);
        // Robolectric's showDialog(id, args) calls only onCreateDialog(id): dialog 11 is built as the device does.
        AlertDialog confirm = (AlertDialog) activity.onCreateDialog(11, args);
        confirm.show();
        // Drops earlier started intents so the next one comes from the positive button.
        shadowOf(activity).clearNextStartedActivities();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(50);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        // The started intent wraps the share intent, whose text is the watch link.
        assertEquals(link, ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Taking the Cancel count first lets the wait see the event logged by the negative button.
        int cancels = count("Video_share_link", "Cancel");
        confirm = (AlertDialog) activity.onCreateDialog(11, args);
        confirm.show();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(50);
        assertFalse(confirm.isShowing());
        AppTestSupport.waitFor("cancel counted", 10000, () -> count("Video_share_link", "Cancel") > cancels);

        // close discards the recording
        menu.findViewById(R.id.close_button).performClick();
        AppTestSupport.idle(50);
        assertFalse(menu.isShowing());
        // Closing deletes the rendered file and resets the path and fragment list, so a new
        // recording starts empty.
        assertFalse(rendered.exists());
        assertNull(activity.videoFilePath);
        assertTrue(activity.videoFragments.isEmpty());
    }

    @Test
    public void cancellingTheRenderDeletesThePartialFile() throws Exception {
        Dialog menu = recordTouch();
        menu.findViewById(R.id.btn_save_to_gallery).performClick();
        Dialog progress = shadowOf(activity).getDialogById(9);
        assertTrue(progress.isShowing());
        // The path of the file being rendered is read at once, before a cancel clears it.
        File partial = new File(activity.videoFilePath);
        // the renderer has begun writing when the user presses the progress dialog's close button
        long end = System.currentTimeMillis() + 10000;
        // Polls on the wall clock with real sleeps rather than the scheduler, since the file
        // appears while this thread waits.
        while (!partial.exists() && System.currentTimeMillis() < end) {
            sleep(5);
        }
        assertTrue(partial.exists());
        progress.findViewById(R.id.close_button).performClick();
        // A null videoController marks the render as over, whether it was cancelled or failed.
        AppTestSupport.waitFor("render cancelled", 10000, () -> activity.videoController == null);
        assertFalse(partial.exists());
        assertNull(activity.videoFilePath);
        // Cancelling also keeps the partial file out of the gallery, and the menu stays open for
        // another try.
        assertFalse(VideoFiles.isInGallery(activity, partial.getName()));
        assertTrue(menu.isShowing());

        // a render that fails ends as a cancel too: here the cache folder is a file, so the renderer can't write
        File cache = activity.getCacheDir();
        // Both steps must succeed: the cache folder is moved aside, then an empty file is created
        // at its path.
        assertTrue(cache.renameTo(new File(cache.getParentFile(), "cache.moved")) && cache.createNewFile());
        menu.findViewById(R.id.btn_save_to_gallery).performClick();
        AppTestSupport.waitFor("render failed", 10000, () -> activity.videoController == null);
        assertNull(activity.videoFilePath);
    }

    @Test
    public void fiftySecondsOfRecordingWarnAndTenMoreStopIt() throws Exception {
        // The main looper is driven on fake time, so the recording limits are reached without
        // waiting.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        activity.videoButton.performClick();
        // Trace: at 49.9 s the button still shows the plain checked image; at 50.1 s it shows the
        // warning image.
        main.idleFor(Duration.ofMillis(49900));
        assertEquals(R.drawable.check_button_checked, shadowOf(activity.videoButton.getDrawable()).getCreatedFromResId());
        main.idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.check_button_warning, shadowOf(activity.videoButton.getDrawable()).getCreatedFromResId());
        assertTrue(activity.videoButton.isChecked());
        // At 59.9 s recording goes on; at 60.1 s it has stopped, the normal image is back, and the
        // menu (dialog 10) is showing.
        main.idleFor(Duration.ofMillis(9800));
        assertTrue(activity.videoButton.isChecked());
        main.idleFor(Duration.ofMillis(200));
        assertFalse(activity.videoButton.isChecked());
        assertEquals(R.drawable.check_button_normal, shadowOf(activity.videoButton.getDrawable()).getCreatedFromResId());
        assertEquals(Integer.valueOf(10), shadowOf(activity).getLastShownDialogId());
        assertTrue(shadowOf(activity).getDialogById(10).isShowing());
    }

    /** Records a touch on the head with the video button and stops: the video menu opens. */
    private Dialog recordTouch() throws Exception {
        activity.videoButton.performClick();
        tapHead();
        AppTestSupport.waitFor("head animation", 10000, () -> "head".equals(activity.animator.getCurrentWord()));
        AppTestSupport.waitFor("idle after head", 10000, () -> "idle".equals(activity.animator.getCurrentWord()));
        activity.videoButton.performClick();
        // Idling lets the stop post the menu before the last shown dialog id is read.
        AppTestSupport.idle(50);
        assertEquals(Integer.valueOf(10), shadowOf(activity).getLastShownDialogId());
        return shadowOf(activity).getDialogById(10);
    }

    /**
     * Asks the server's feed for its single newest video and returns the url of the first
     * media:player element. The &amp; entity is turned back into & because the url comes from an
     * XML attribute.
     */
    private static String newestWatchUrl() throws Exception {
        URL feed = new URL("http://127.0.0.1:" + AppTestSupport.PORT + "/feeds/api/videos/-/spunya?orderby=published&max-results=1");
        try (InputStream in = feed.openStream()) {
            Matcher player = Pattern.compile("<media:player url='([^']*)'").matcher(new String(in.readAllBytes(), "UTF-8"));
            assertTrue(player.find());
            return player.group(1).replace("&amp;", "&");
        }
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the same point (150, 120) of the
     * character view, which the scene takes as a touch on the head.
     */
    private void tapHead() {
        View view = activity.characterView;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 120, 0));
    }

    /**
     * A null result counts events of that name whatever their result.
     */
    private static int count(String event) {
        return count(event, null);
    }

    /** Analytics events of that name (and result, unless null) so far. */
    private static int count(String event, String result) {
        int n = 0;
        // The list is a synchronized list, so iterating it needs its own lock while other threads
        // add calls.
        synchronized (FlurryAgent.calls) {
            for (List<Object> call : FlurryAgent.calls) {
                // Only logEvent entries have more than two elements: [method, event id,
                // parameters]. The result is read from the parameters map.
                if (call.size() > 2 && event.equals(call.get(1))
                        && (result == null || result.equals(((Map) call.get(2)).get("result")))) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Reads the private handler of the session's speech encoder, a WavFileWriter, to reach the
     * looper its writes run on.
     */
    private Looper writerLooper() throws Exception {
        Field handler = WavFileWriter.class.getDeclaredField("handler");
        handler.setAccessible(true);
        return ((Handler) handler.get(activity.session.getSpeechEncoder())).getLooper();
    }

    /**
     * Reaches the private SoundPool of the effect player so its shadow can report which paths were
     * played.
     */
    private SoundPool soundPool() throws Exception {
        Field pool = SoundEffectPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(activity.soundEffectPlayer);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back rather than dropping it, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}

