/*
 * Sends app usage events to Flurry and Google Analytics from a dedicated HandlerThread. Each
 * public method builds a StatsEvent on the caller's thread and posts it as a message;
 * handleMessage then decodes the EventType on the worker thread and logs the event to both
 * services. START creates the Google Analytics tracker, so start() has to be posted before any
 * event, and stop() ends both sessions and quits the looper. Some fields carry values from one
 * call into later events: the last video length, the friends method and the animation sequence.
 * The install referrer from AppPreferences is attached to the session and reported once as its own
 * event.
 */
package com.belvaren.talkingspunya.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import android.text.TextUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.preferences.AppPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class StatisticsManager implements Handler.Callback {

    private static final String TAG = StatisticsManager.class.getSimpleName();

    /**
     * Service keys read from resources in the constructor; the Google Analytics key depends on the
     * debuggable flag.
     */
    private final String flurryCode;
    private final String gaCode;

    /**
     * Worker thread and its handler; every analytics call runs there, one message at a time, in
     * posting order.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private Context context;

    /**
     * Shared map for events without parameters; every such event gets this same instance.
     */
    private static Map emptyParams = new HashMap();

    private String packageName;
    private String versionName;

    private boolean debuggable;

    /**
     * Created only when START is handled on the worker thread, so it is null until then.
     */
    private GoogleAnalyticsTracker tracker;

    /**
     * Both stay -1 until the first recording; play, save and share events sent before any
     * recording carry "-1" as their length.
     */
    private long startTime = -1;
    private long videoLength = -1;

    /**
     * Sent with buyAnimation; set by setAnimationsSequence or restoreState, otherwise "unknown".
     */
    private String animationsSequence = "unknown";

    /**
     * Remembered from the last showFriends call and attached to later goToApp events.
     */
    private String friendsMethod = "unknown";

    private AppPreferences preferences;

    /**
     * Rejects a null context or preferences, starts the worker thread and reads the package
     * details once, so every later event reuses the same version, package name and keys.
     */
    public StatisticsManager(Context context, AppPreferences preferences) {
        if (context == null) {
            throw new IllegalArgumentException("context null!!!");
        }
        this.context = context;

        if (preferences == null) {
            throw new IllegalArgumentException("preferences null");
        }
        this.flurryCode = context.getString(R.string.flurry_statistics_code);

        this.preferences = preferences;

        // The thread must be running before getLooper is called; getLooper then waits until the
        // thread's looper exists.
        handlerThread = new HandlerThread("StatisticsManager thread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), this);

        PackageInfo packageInfo = getPackageInfo(context);
        this.versionName = packageInfo.versionName;
        this.packageName = packageInfo.packageName;

        // Bitmask test: the app counts as debuggable when FLAG_DEBUGGABLE is set, which enables
        // Flurry logging and selects the test Google Analytics key.
        this.debuggable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        this.gaCode = context.getString(debuggable ? R.string.test_GA_code : R.string.ga_statistics_code);
    }

    /**
     * Looks up this app's own package; on NameNotFoundException it prints the stack trace and
     * returns null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // fromValue throws for any code it does not know, so only EventType values should be
        // posted to this handler.
        EventType eventType = EventType.fromValue(msg.what);
        boolean handled = false;
        switch (eventType) {
            case START: {
                FlurryAgent.setVersionName(versionName);
                FlurryAgent.setLogEnabled(debuggable);
                FlurryAgent.onStartSession(context, flurryCode);

                tracker = GoogleAnalyticsTracker.getInstance();
                tracker.setProductVersion(packageName, versionName);
                // Uses the application context rather than the one passed in; the second argument
                // is the tracker's dispatch period in seconds.
                tracker.startNewSession(gaCode, 60, context.getApplicationContext());

                String referrerString = this.preferences.getReferrerString();
                // The stored referrer is attached to the session only when one has been saved.
                if (referrerString != null) {
                    tracker.setReferrer(referrerString);
                }

                tracker.trackPageView("ApplicationUI");
                // Sends the page view at once instead of waiting for the next periodic dispatch.
                tracker.dispatch();

                // report the install referrer once
                if (!this.preferences.isReferrerStringSent()) {
                    // For example, "utm_source=market&utm_medium=banner" becomes a two-entry
                    // parameter map, and the raw string is used as the label.
                    String unsentReferrer = this.preferences.getReferrerString();
                    if (!TextUtils.isEmpty(unsentReferrer)) {
                        Map referrerParams = parseParams(unsentReferrer);
                        StatsEvent statsEvent = new StatsEvent("System", "Install", referrerParams, "Install", unsentReferrer);
                        // Posted instead of logged here, so it queues behind messages already
                        // waiting; the sent flag is set only when that message is handled, not at
                        // this point.
                        this.handler.obtainMessage(EventType.REFERRER_EVENT.getValue(), statsEvent).sendToTarget();
                    }
                }

                handled = true;
                break;
            }
            case STOP: {
                FlurryAgent.onEndSession(context);

                // Pending hits are dispatched before the session is stopped.
                tracker.dispatch();

                tracker.stopSession();
                // Quitting ends the worker thread; the thread is never recreated, so messages
                // posted afterwards, including a later start(), are not handled.
                this.handler.getLooper().quit();

                handled = true;
                break;
            }
            case EVENT: {
                // EVENT messages must carry a StatsEvent in obj; anything else fails this cast.
                StatsEvent event = (StatsEvent) msg.obj;
                logFlurryEvent(event);
                trackGoogleAnalytics(event);

                handled = true;
                break;
            }
            case REFERRER_EVENT: {
                StatsEvent referrerEvent = (StatsEvent) msg.obj;
                logFlurryEvent(referrerEvent);
                trackGoogleAnalytics(referrerEvent);

                // Marked only after both services have been given the event.
                this.preferences.markReferrerStringSent();

                handled = true;
                break;
            }
            // Not reached, because fromValue already throws for unknown codes.
            default:
                break;
        }
        return handled;
    }

    // splits "key=value&key=value" into a map, skipping malformed pairs
    private static Map parseParams(String query) {
        Map params = new HashMap();

        // For example, "a=1&b&c=2=3&d=" yields only {a=1}: "b" and "d=" split into one piece each
        // and "c=2=3" into three, so all three are skipped; for a repeated key the later value
        // wins, and nothing is URL-decoded.
        String[] parts = query.split("&");
        for (String part : parts) {
            try {
                String[] currParams = part.split("=");

                if (currParams.length == 2) {
                    params.put(currParams[0], currParams[1]);
                }
            } catch (Exception e) {
            }
        }

        return params;
    }

    /**
     * Turns the "length" parameter into the event's integer value, e.g. "3500" gives 3500 and "-1"
     * gives -1; events without that key send 0.
     */
    private void trackGoogleAnalytics(StatsEvent event) {
        int length = 0;
        if (!event.getParams().isEmpty() && event.getParams().containsKey("length")) {
            String lengthStr = (String) event.getParams().get("length");
            try {
                // Parsed as a long and then narrowed to int, so values beyond the int range wrap.
                length = Long.valueOf(lengthStr).intValue();
            } catch (NumberFormatException e) {
                // a length that is no number is sent as 0
            }
        }

        String label = event.getLabel();
        String action = event.getAction();
        tracker.trackEvent(event.getCategory(), action, label, length);
    }

    private static void logFlurryEvent(StatsEvent event) {
        // Flurry gets the event name and the whole parameter map; category, action and label are
        // used only for Google Analytics.
        FlurryAgent.logEvent(event.getEvent(), event.getParams());
    }

    /**
     * Only posts the message and returns; the sessions end later on the worker thread.
     */
    public final void stop() {
        this.handler.obtainMessage(EventType.STOP.getValue()).sendToTarget();
    }

    /**
     * Must be called before any event method, because the tracker those events need is created
     * when this message is handled.
     */
    public final void start() {
        this.handler.obtainMessage(EventType.START.getValue()).sendToTarget();
    }

    public final void openApp() {
        StatsEvent event = new StatsEvent("System", "Open_App", emptyParams, "Open_App", "");
        this.handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void downloadAnimations(ResultCode resultCode) {
        Map params = new HashMap();
        params.put("result", resultCode.getValue());

        StatsEvent event = new StatsEvent("System", "Download_Animations", params, "Download_Animations", resultCode.getValue());
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    /**
     * The animation name is used as both event name and action, so a null or empty name makes
     * StatsEvent throw on the caller's thread.
     */
    public final void trackAnimation(String animationName) {
        StatsEvent event = new StatsEvent("Animations", animationName, emptyParams, animationName, "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void listen() {
        StatsEvent event = new StatsEvent("Voice", "Listen", emptyParams, "Listen", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void talking() {
        StatsEvent event = new StatsEvent("Voice", "Talking", emptyParams, "Talking", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void startVideoRecording() {
        // Taken on the caller's thread in epoch milliseconds; stopVideoRecording subtracts it.
        startTime = Calendar.getInstance().getTimeInMillis();

        StatsEvent event = new StatsEvent("Video", "Video_rec_start", emptyParams, "rec_start", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void stopVideoRecording() {
        long endTime = Calendar.getInstance().getTimeInMillis();

        // Example: a start at 10,000 ms and a stop at 13,500 ms give 3500, sent as "3500"; without
        // an earlier start, startTime is still -1 and the result is the current time plus one.
        videoLength = endTime - startTime;

        Map params = new HashMap();
        params.put("length", Long.toString(videoLength));

        StatsEvent event = new StatsEvent("Video", "Video_rec_stop", params, "rec_stop", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    /**
     * Reuses the length of the last recording rather than measuring this playback.
     */
    public final void playVideo() {
        Map params = new HashMap();
        params.put("length", Long.toString(videoLength));

        StatsEvent event = new StatsEvent("Video", "Video_play", params, "play", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void saveVideo() {
        Map params = new HashMap();
        params.put("length", Long.toString(videoLength));

        StatsEvent event = new StatsEvent("Video", "Video_save", params, "save", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    /**
     * The share and email methods differ only in event name and action; each sends the result plus
     * the last recorded length.
     */
    public final void emailVideo(ResultCode resultCode) {
        Map params = new HashMap();
        params.put("result", resultCode.getValue());
        params.put("length", Long.toString(videoLength));

        StatsEvent event = new StatsEvent("Video", "Video_email", params, "email", resultCode.getValue());
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void shareVk(ResultCode resultCode) {
        Map params = new HashMap();
        params.put("result", resultCode.getValue());
        params.put("length", Long.toString(videoLength));

        StatsEvent event = new StatsEvent("Video", "Video_VK", params, "VK", resultCode.getValue());
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void shareYouTube(ResultCode resultCode) {
        Map params = new HashMap();
        params.put("result", resultCode.getValue());
        params.put("length", Long.toString(videoLength));

        StatsEvent event = new StatsEvent("Video", "Video_YouTube", params, "YouTube", resultCode.getValue());
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void shareFacebook(ResultCode resultCode) {
        Map params = new HashMap();
        params.put("result", resultCode.getValue());
        params.put("length", Long.toString(videoLength));

        StatsEvent event = new StatsEvent("Video", "Video_FB", params, "FB", resultCode.getValue());
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void shareLink(ResultCode resultCode) {
        Map params = new HashMap();
        params.put("length", Long.toString(videoLength));
        params.put("result", resultCode.getValue());

        StatsEvent event = new StatsEvent("Video", "Video_share_link", params, "share_link", resultCode.getValue());
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    /**
     * Events for the users' video lists, all sent with the shared empty map and an empty label.
     */
    public final void bestUsersVideos() {
        StatsEvent event = new StatsEvent("UsersVideo", "UsersVideo_best", emptyParams, "best", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void newUsersVideos() {
        StatsEvent event = new StatsEvent("UsersVideo", "UsersVideo_new", emptyParams, "new", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void favoriteUsersVideos() {
        StatsEvent event = new StatsEvent("UsersVideo", "UsersVideo_favorites", emptyParams, "favorites", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void playUsersVideo() {
        StatsEvent event = new StatsEvent("UsersVideo", "UsersVideo_play", emptyParams, "play", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void dislikeUsersVideo() {
        StatsEvent event = new StatsEvent("UsersVideo", "UsersVideo_dislike", emptyParams, "dislike", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void likeUsersVideo() {
        StatsEvent event = new StatsEvent("UsersVideo", "UsersVideo_like", emptyParams, "like", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    /**
     * The method is kept so that a later goToApp can report how the friends list was opened.
     */
    public final void showFriends(String method) {
        this.friendsMethod = method;

        Map params = new HashMap();
        params.put("method", method);

        StatsEvent event = new StatsEvent("Friends", "Friends_show", params, "show", method);
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    /**
     * Reports "unknown" as the method if showFriends has not been called yet.
     */
    public final void goToApp(String appName) {
        Map params = new HashMap();
        params.put("app", appName);
        params.put("method", this.friendsMethod);

        StatsEvent event = new StatsEvent("Friends", "Friends_go2app", params, "go2app", appName);
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    /**
     * Action and label are empty; StatsEvent allows this because it checks only category, event
     * and params.
     */
    public final void banner() {
        StatsEvent event = new StatsEvent("Banner", "Banner", emptyParams, "", "");
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void setAnimationsSequence(String animationsSequence) {
        // Rejected here so that buyAnimation never sends an empty action.
        if (TextUtils.isEmpty(animationsSequence)) {
            throw new IllegalArgumentException("animationsSequence can't be null or empty");
        }

        this.animationsSequence = animationsSequence;
    }

    /**
     * The current sequence is sent as both the "anim" parameter and the action, and the result
     * string is also used as the label.
     */
    public final void buyAnimation(String result) {
        Map params = new HashMap();
        params.put("anim", animationsSequence);
        params.put("result", result);

        StatsEvent event = new StatsEvent("Buy_anim", "Buy_anim", params, animationsSequence, result);
        handler.obtainMessage(EventType.EVENT.getValue(), event).sendToTarget();
    }

    public final void saveState(Bundle outState) {
        // The default "unknown" is not saved, so after a restore the field stays at its default.
        if (animationsSequence != null && !animationsSequence.equals("unknown")) {
            outState.putString("SELECTED_ANIMATION_SEQUENCE", animationsSequence);
        }
    }

    public final void restoreState(Bundle savedInstanceState) {
        // The bundle must not be null; the field changes only when the key is present.
        if (savedInstanceState.containsKey("SELECTED_ANIMATION_SEQUENCE")) {
            this.animationsSequence = savedInstanceState.getString("SELECTED_ANIMATION_SEQUENCE");
        }
    }
}
