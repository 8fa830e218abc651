/*
 * Starts the activity under Robolectric and checks three things: the friends'-apps dialog, opened
 * from its button and shown on its own at the fifth start; the analytics calls; and the volume and
 * back keys. The analytics classes keep each call in a static calls list as the method name
 * followed by its arguments. The helpers here filter and wait on those lists. Waits go through
 * AppTestSupport.waitFor with a timeout, because the scene reaches its states on its own threads.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends' apps, statistics and the system keys in a started scene.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void friendsAppsFromTheButtonAndOnTheFifthStart() throws Exception {
        AppTestSupport.installAnimationSet();
        // Registers a package with the package manager, so the dialog treats that app as installed
        // and marks it with a check.
        install("com.belvaren.talkingcat");
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // Three increments plus the coming start make it the fourth start, one short of the fifth,
        // which opens the dialog by itself.
        for (int i = 0; i < 3; i++) {
            preferences.incrementStartCount();
        }
        // Clears calls recorded earlier, so the event waits below see only this start.
        FlurryAgent.calls.clear();

        ActivityController<TalkingSpunyaActivity> fourth = AppTestSupport.startScene();
        TalkingSpunyaActivity activity = fourth.get();
        waitForIdle(activity);
        AppTestSupport.idle(300);
        // No dialog may be showing on the fourth start; getLatestDialog is null when no dialog was
        // ever shown.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.btn_top_button_apps).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Talking Friend", text(dialog.findViewById(R.id.first_promo_app_title)));
        // The top promotion's package is not installed, so its check stays invisible.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.first_promo_app_icon_check).getVisibility());
        // Position 0 is the installed package, so its check is visible; position 1 is not
        // installed, so its check is not.
        View cat = promoApp(dialog, 0, "Talking Cat");
        assertEquals(View.VISIBLE, cat.findViewById(R.id.promo_app_icon_check).getVisibility());
        assertEquals(View.INVISIBLE, promoApp(dialog, 1, "Talking Dog")
                .findViewById(R.id.promo_app_icon_check).getVisibility());
        // Clicking an installed app starts its launcher intent and finishes the activity.
        cat.performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belvaren.talkingcat", launch.getPackage());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(activity.isFinishing());
        // A button-opened dialog and the app chosen from it are both logged with method "manual".
        waitForFlurryEvent("Friends_show", map("method", "manual"));
        waitForFlurryEvent("Friends_go2app", map("app", "com.belvaren.talkingcat", "method", "manual"));
        fourth.pause().stop().destroy();

        FlurryAgent.calls.clear();
        ActivityController<TalkingSpunyaActivity> fifth = AppTestSupport.startScene();
        TalkingSpunyaActivity again = fifth.get();
        assertEquals(5, preferences.getStartCount());
        // On the fifth start the dialog appears while the character idles; comparing with the
        // earlier dialog makes sure a new one is seen.
        AppTestSupport.waitFor("friends' apps on idle", 20000,
                () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("idle", again.animator.getCurrentWord());
        // An app that is not installed opens a view intent for its link instead of launching.
        promoApp(ShadowDialog.getLatestDialog(), 1, "Talking Dog").performClick();
        Intent link = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8765/apps/com.belvaren.talkingdog", link.getDataString());
        assertTrue(again.isFinishing());
        waitForFlurryEvent("Friends_go2app", map("app", "com.belvaren.talkingdog", "method", "auto"));
        // Exactly one show event is logged on this start, and its parameters say "auto".
        assertEquals(1, flurryEvents("Friends_show").size());
        assertEquals(map("method", "auto"), flurryEvents("Friends_show").get(0).get(2));
        fifth.pause().stop().destroy();
    }

    @Test
    public void sessionsEventsAndTheReferrerReachTheAnalytics() throws Exception {
        // the application started the crash-report session before this test ran
        List<Object> bugSense = BugSenseHandler.calls.get(BugSenseHandler.calls.size() - 1);
        assertEquals(Arrays.<Object>asList("initAndStartSession", "local-bugsense-key"), bugSense);
        AppTestSupport.installAnimationSet();
        FlurryAgent.calls.clear();
        GoogleAnalyticsTracker.calls.clear();
        // a length that is no number is reported as 0
        String referrer = "utm_source=friends&utm_medium=banner&length=long";
        Application app = RuntimeEnvironment.getApplication();
        // Sent as an install-referrer broadcast; the short idle lets the receiver handle it before
        // the scene starts.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        AppTestSupport.idle(50);

        ActivityController<TalkingSpunyaActivity> scene = AppTestSupport.startScene();
        // Flurry gets the referrer split into key-value pairs, while Google Analytics gets the
        // whole string as the event label.
        waitForFlurryEvent("Install", map("utm_source", "friends", "utm_medium", "banner", "length", "long"));
        // The session start must be the third Flurry call recorded since the clear.
        assertEquals(Arrays.<Object>asList("onStartSession", "local-flurry-code"), FlurryAgent.calls.get(2));
        waitForFlurryEvent("Open_App", map());
        waitForIdle(scene.get());
        scene.get().findViewById(R.id.btn_top_button_apps).performClick();
        waitForFlurryEvent("Friends_show", map("method", "manual"));
        scene.pause().stop().destroy();
        // The Google Analytics session ends some time after destroy, so the test waits until
        // stopSession is the last recorded call.
        AppTestSupport.waitFor("session end", 5000,
                () -> GoogleAnalyticsTracker.calls.get(GoogleAnalyticsTracker.calls.size() - 1).equals(
                        Arrays.<Object>asList("stopSession")));
        // Copying the calls keeps later calls from changing the list while it is checked.
        List<List<Object>> ga = new ArrayList<>(GoogleAnalyticsTracker.calls);
        assertTrue(ga.contains(Arrays.<Object>asList("startNewSession", "UA-00000000-1", 60)));
        assertTrue(ga.contains(Arrays.<Object>asList("setReferrer", referrer)));
        assertTrue(ga.contains(Arrays.<Object>asList("trackEvent", "System", "Open_App", "", 0)));
        assertTrue(ga.contains(Arrays.<Object>asList("trackEvent", "System", "Install", referrer, 0)));
        assertTrue(ga.contains(Arrays.<Object>asList("trackEvent", "Friends", "show", "manual", 0)));
        assertTrue(FlurryAgent.calls.contains(Arrays.<Object>asList("onEndSession")));

        FlurryAgent.calls.clear();
        ActivityController<TalkingSpunyaActivity> next = AppTestSupport.startScene();
        waitForFlurryEvent("Open_App", map());
        waitForIdle(next.get());
        // A later start logs no Install event, so the referrer is reported only once.
        assertEquals(0, flurryEvents("Install").size());
        next.pause().stop().destroy();
    }

    @Test
    public void volumeKeysSetMusicVolumeAndBackLeaves() throws Exception {
        AppTestSupport.installAnimationSet();
        ActivityController<TalkingSpunyaActivity> scene = AppTestSupport.startScene();
        TalkingSpunyaActivity activity = scene.get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5 makes each key visible: one up gives 6, then two downs give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        pressKey(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(activity.isFinishing());

        // Back finishes the activity, while the volume keys did not.
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        scene.pause().stop().destroy();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package is added through Robolectric's shadow package manager, not on a device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void pressKey(TalkingSpunyaActivity activity, int keyCode) {
        // Down and up are sent as a pair, like a real press; the 20 ms idle lets queued work run
        // before the volume is checked.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppTestSupport.idle(20);
    }

    private static void waitForIdle(TalkingSpunyaActivity activity) throws Exception {
        // Waits up to 20 s until the animator's current word is "idle".
        AppTestSupport.waitFor("idle after hello", 20000, () -> "idle".equals(activity.animator.getCurrentWord()));
    }

    /** The grid entry at a position of dialog 7, once the dialog has filled its grid. */
    private static View promoApp(Dialog dialog, int position, String title) throws Exception {
        GridView grid = (GridView) dialog.findViewById(R.id.promo_apps_container);
        AppTestSupport.waitFor("friends' apps grid", 5000, () -> grid.getAdapter() != null);
        // The grid is never laid out on its own here, so it is measured and laid out at 480x800 by
        // hand; without this, getChildAt finds no children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View item = grid.getChildAt(position);
        assertEquals(title, text(item.findViewById(R.id.promo_app_title)));
        return item;
    }

    private static List<List<Object>> flurryEvents(String name) {
        List<List<Object>> events = new ArrayList<>();
        // The list is iterated under its own lock, because the app may still be logging while the
        // test reads.
        synchronized (FlurryAgent.calls) {
            for (List<Object> call : FlurryAgent.calls) {
                // Each recorded call is a list of the method name, the event name and then the
                // parameter map.
                if (call.get(0).equals("logEvent") && call.get(1).equals(name)) {
                    events.add(call);
                }
            }
        }
        return events;
    }

    private static void waitForFlurryEvent(String name, Map<String, String> params) throws Exception {
        AppTestSupport.waitFor("flurry event " + name + " " + params, 5000,
                () -> flurryEvents(name).contains(Arrays.<Object>asList("logEvent", name, params)));
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> result = new HashMap<>();
        // Arguments are read as key, value pairs: map("a", "1", "b", "2") gives {a=1, b=2}, and an
        // odd count throws IndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            result.put(pairs[i], pairs[i + 1]);
        }
        return result;
    }

    private static String text(View view) {
        // The cast throws when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
