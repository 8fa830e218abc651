/*
 * Drives the main scene through the aux bar, the payment dialog, purchase state and the banner,
 * and judges what happened from several places: the animation words a listener records,
 * ShadowMediaPlayer states, dialog contents, entries in FlurryAgent.calls and AppPreferences.
 * startWithBar installs the set, starts the scene, waits for the bar, then attaches the listener
 * that fills words and times in step. Before each action a test takes a mark (words.size()) and
 * looks only at words recorded after it. tearDown destroys the scene and clears the purchase, the
 * reward-page flag, the purchase observer and the player listener, so every test starts unpaid.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvaren.talkingspunya.googleinapp.PurchaseObserverRegistry;
import com.belvaren.talkingspunya.playback.PlaybackListener;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.preferences.PurchaseType;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * As a new user meets them: the aux bar's sequences, the payment dialog with its
 * GetJar and Google answers, a purchase recorded by the test, and the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AuxPurchaseTest {

    /**
     * Null when a test fails before starting a scene, which is why tearDown checks it.
     */
    private ActivityController<TalkingSpunyaActivity> scene;
    private TalkingSpunyaActivity activity;
    /**
     * Parallel lists: times.get(i) is the uptimeMillis at which words.get(i) began, both appended
     * by the listener in startWithBar.
     */
    private final List<String> words = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    /**
     * Every ShadowMediaPlayer created since startWithBar, so the last one is the player of the
     * most recent song.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        if (scene != null) {
            scene.pause().stop().destroy();
        }
        // leave an unpaid app behind for the other tests
        Context app = RuntimeEnvironment.getApplication();
        // The reward-page flag is removed separately from the purchase, because a GetJar tap sets
        // it without recording a purchase.
        new AppPreferences(app).clearPurchase();
        app.getSharedPreferences(app.getPackageName() + "talking_spunya_preferences", Context.MODE_PRIVATE)
                .edit().remove("key_reward_page_closed").commit();
        // Detaches the observer and the create listener so they do not reach into the next test's
        // scene.
        PurchaseObserverRegistry.unregister();
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void auxButtonsPlaySingleDelayedAndSoundSequences() throws Exception {
        startWithBar();
        // The song stops after 1.5 s, which is short enough for the whole dance-then-bow sequence
        // to run within the wait.
        songLasts(1500);

        int mark = words.size();
        tap("1");
        waitPlayed("jump", mark);
        // The next sequence starts only from idle, so its first word is not mixed with the tail of
        // this one.
        AppTestSupport.waitFor("idle after jump", 5000, () -> "idle".equals(activity.animator.getCurrentWord()));

        mark = words.size();
        tap("2");
        waitPlayed("wave", mark);
        // Button 2 plays jump, spin and wave about 3000 ms apart, within 200 ms: jump at t, spin
        // near t+3000 and wave near t+6000.
        long spin = timeOf("spin", mark);
        assertEquals(3000, spin - timeOf("jump", mark), 200);
        assertEquals(3000, timeOf("wave", mark) - spin, 200);

        // the song: dance loops for the whole song (no idle between), bow comes when it ends
        mark = words.size();
        tap("3");
        AppTestSupport.waitFor("song playing", 5000, () -> activity.auxButtonController.isSoundPlaying());
        waitPlayed("bow", mark);
        // Turns the position within the sublist into an index in the full list, so that the
        // subList that follows spans exactly from dance to bow.
        int bow = mark + words.subList(mark, words.size()).indexOf("bow");
        assertEquals(List.of("dance", "bow"), words.subList(mark, bow + 1));
        // The song lasts 1500 ms, so the 1400 ms floor leaves 100 ms of slack for timing.
        assertTrue(timeOf("bow", mark) - timeOf("dance", mark) >= 1400);
        assertFalse(activity.auxButtonController.isSoundPlaying());

        // a second tap stops a long song
        songLasts(60000);
        mark = words.size();
        tap("3");
        waitPlayed("dance", mark);
        tap("3");
        // END means the player was released at once by the second tap.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        AppTestSupport.waitFor("idle after second tap", 5000, () -> "idle".equals(activity.animator.getCurrentWord()));

        // a touch of the character stops it too, without the last code
        mark = words.size();
        tap("3");
        waitPlayed("dance", mark);
        // The test expects this point to land on the part of the character that plays head.
        touch(activity.characterView, 150, 100);
        waitPlayed("head", mark);
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        AppTestSupport.waitFor("idle after touch", 5000, () -> "idle".equals(activity.animator.getCurrentWord()));
        // Bow must not follow, because a song stopped by a touch skips its closing code.
        assertFalse(words.subList(mark, words.size()).contains("bow"));

        // the locked one opens the payment dialog (2) and plays nothing
        mark = words.size();
        tap("4");
        Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(payment.isShowing());
        assertNotNull(payment.findViewById(R.id.btn_pay_via_get_jar));
        // Waits so that a wave started late would still be recorded before the check.
        AppTestSupport.idle(500);
        assertFalse(words.subList(mark, words.size()).contains("wave"));
    }

    @Test
    public void paymentDialogAnswersUnpaidAndARecordedGooglePurchaseUnlocks() throws Exception {
        startWithBar();
        AppPreferences prefs = new AppPreferences(activity);
        // Later log checks scan only the calls made after this point.
        int events = FlurryAgent.calls.size();

        tap("4");
        Dialog payment = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.close_button).performClick();
        assertFalse(payment.isShowing());
        waitBuyLogged(events, "cancel");

        tap("4");
        payment = ShadowDialog.getLatestDialog();
        assertTrue(payment.isShowing());
        payment.findViewById(R.id.btn_pay_via_get_jar).performClick();
        AppTestSupport.idle(100);
        // The GetJar answer is logged as "oferwall" and marks the reward page closed, but records
        // no purchase.
        waitBuyLogged(events, "oferwall");
        assertTrue(prefs.isRewardPageClosed());
        assertFalse(prefs.isPurchaseRecorded());

        int mark = words.size();
        tap("4");
        payment = ShadowDialog.getLatestDialog();
        assertTrue(payment.isShowing());
        // The test expects the Google answer to end in an AlertDialog with the can-not-start
        // message, log "money" and still record no purchase.
        payment.findViewById(R.id.btn_pay_via_google).performClick();
        AppTestSupport.waitFor("dialog 3", 5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.payment_can_not_start_google_in_dialog_message),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        waitBuyLogged(events, "money");
        assertFalse(prefs.isPurchaseRecorded());
        assertFalse(words.subList(mark, words.size()).contains("wave"));
        failed.dismiss();

        // the market reports the purchase; the user comes back to the scene
        PurchaseObserverRegistry.purchaseStateChanged(true);
        AppTestSupport.waitFor("purchase recorded", 5000, () -> prefs.isPurchasedVia(PurchaseType.GOOGLE));
        // The banner's visibility is checked again only after a pause and resume.
        scene.pause().resume();
        AppTestSupport.idle(700);
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container).getVisibility());

        // Once the Google purchase is recorded, button 4 plays wave instead of opening the dialog.
        tap("4");
        waitPlayed("wave", mark);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerPressIsCountedAndBannerHidesWhilePaused() throws Exception {
        AppTestSupport.installAnimationSet();
        scene = AppTestSupport.startScene();
        activity = scene.get();
        View banner = activity.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());

        int events = FlurryAgent.calls.size();
        // logged with anim null accepts any Banner event, whatever its parameters.
        pressBanner();
        AppTestSupport.waitFor("banner press counted", 5000, () -> logged(events, "Banner", null, null));

        scene.pause();
        assertEquals(View.GONE, banner.getVisibility());
        scene.resume();
        // The banner comes back only some time after resume, so the check waits 700 ms.
        AppTestSupport.idle(700);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void getJarPurchaseKeepsTheBannerAndGooglePurchaseHidesItFromTheStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A GetJar purchase unlocks button 4 but, as the checks below show, keeps the banner.
        new AppPreferences(app).savePurchase(PurchaseType.GET_JAR);
        startWithBar();
        int mark = words.size();
        tap("4");
        waitPlayed("wave", mark);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        scene.pause().resume();
        AppTestSupport.idle(700);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_container).getVisibility());
        // The first scene is destroyed before a second one starts on the same application.
        scene.pause().stop().destroy();

        new AppPreferences(app).savePurchase(PurchaseType.GOOGLE);
        scene = AppTestSupport.startScene();
        activity = scene.get();
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container).getVisibility());
        int events = FlurryAgent.calls.size();
        // Sent straight to the interceptor at (10,10); with a Google purchase no Banner event may
        // follow within 300 ms.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.findViewById(R.id.banner_touch_interceptor).dispatchTouchEvent(down);
        AppTestSupport.idle(300);
        assertFalse(logged(events, "Banner", null, null));
    }

    @Test
    public void interruptedSequencesStop() throws Exception {
        startWithBar();

        // another button during the delayed sequence drops its pending codes
        int mark = words.size();
        tap("2");
        waitPlayed("jump", mark);
        // One second into the delayed sequence, spin would be due about 2 s later; after tap 1
        // plus 3.5 s it must still be absent.
        AppTestSupport.idle(1000);
        tap("1");
        AppTestSupport.idle(3500);
        assertFalse(words.subList(mark, words.size()).contains("spin"));

        // another button during the song stops the song and plays its own code
        songLasts(60000);
        mark = words.size();
        tap("3");
        waitPlayed("dance", mark);
        tap("1");
        // The other button ends the song player at once, before its own code plays.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        waitPlayed("jump", mark);
        AppTestSupport.waitFor("idle after jump", 5000, () -> "idle".equals(activity.animator.getCurrentWord()));
    }

    /** Starts the scene with the set installed and waits for the bar, as a new user sees it. */
    private void startWithBar() throws Exception {
        AppTestSupport.installAnimationSet();
        // Registered before the scene starts, so that every player the scene creates is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        scene = AppTestSupport.startScene();
        activity = scene.get();
        View bar = activity.findViewById(R.id.bottom_aux_buttons_container);
        // The bar is ready only when it is visible, button 1 has a click listener and the hello
        // animation has returned to idle.
        AppTestSupport.waitFor("aux bar after hello", 20000, () -> bar.getVisibility() == View.VISIBLE
                && bar.findViewWithTag("1").hasOnClickListeners()
                && "idle".equals(activity.animator.getCurrentWord()));
        // every word the scene starts, with the scene's clock
        activity.animator.addListener(new PlaybackListener() {
            @Override
            public Set getCodes(boolean inclusive) {
                return inclusive ? null : Collections.emptySet();
            }

            @Override
            public void onChanged() {
                // Both values are appended in the same callback, which keeps the two lists the
                // same length.
                words.add(activity.animator.getCurrentWord());
                times.add(SystemClock.uptimeMillis());
            }
        });
        // Lets the listener settle before a test takes its first mark.
        AppTestSupport.idle(50);
    }

    private void songLasts(int millis) {
        // Registers a duration for this file URI, so a ShadowMediaPlayer opened on it reports that
        // length; the test relies on button 3 playing sounds/song.wav.
        File song = new File(activity.getExternalFilesDir("sounds"), "song.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getApplicationContext(),
                Uri.parse("file://" + song.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private void tap(String tag) {
        // The aux buttons carry the tags "1" to "4" inside the bar.
        activity.findViewById(R.id.bottom_aux_buttons_container).findViewWithTag(tag).performClick();
    }

    private void waitPlayed(String word, int from) throws Exception {
        // Only words recorded at or after from count, so earlier plays of the same word are
        // ignored.
        AppTestSupport.waitFor(word, 15000, () -> words.subList(from, words.size()).contains(word));
    }

    private long timeOf(String word, int from) {
        // Takes the time of the first occurrence of the word at or after from.
        return times.get(from + words.subList(from, words.size()).indexOf(word));
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private static void touch(View view, float x, float y) {
        // Down and up at the same point, with the up event 50 ms later, form a tap.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    private void pressBanner() {
        View interceptor = activity.findViewById(R.id.banner_touch_interceptor);
        int[] at = new int[2];
        interceptor.getLocationInWindow(at);
        // Aims at the interceptor's centre in window coordinates and goes through the decor view,
        // so the touch is routed as a real press would be; for example at=(0,700) with a size of
        // 480×100 gives (240,750).
        touch(activity.getWindow().getDecorView(), at[0] + interceptor.getWidth() / 2f,
                at[1] + interceptor.getHeight() / 2f);
    }

    private void waitBuyLogged(int from, String result) throws Exception {
        // Matches Buy_anim events whose anim is wave and whose result is the one given.
        AppTestSupport.waitFor("Buy_anim " + result, 5000, () -> logged(from, "Buy_anim", "wave", result));
    }

    private static boolean logged(int from, String event, String anim, String result) {
        // Holds the list's lock while scanning, because other threads may be appending to it.
        synchronized (FlurryAgent.calls) {
            for (List<Object> call : FlurryAgent.calls.subList(from, FlurryAgent.calls.size())) {
                // Each call is a list of the method name, the event name and a params map.
                if (call.get(0).equals("logEvent") && call.get(1).equals(event)) {
                    Map params = (Map) call.get(2);
                    // When anim is given, result must not be null, because result.equals is called
                    // on it.
                    if (anim == null || (anim.equals(params.get("anim")) && result.equals(params.get("result")))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
