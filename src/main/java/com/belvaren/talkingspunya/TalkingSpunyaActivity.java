/*
 * Runs the main screen of a talking-character app. onCreate reads the animation install state and
 * either shows an install dialog or builds the playback pipeline: the animation loader,
 * PlaybackHandler, touch dispatcher, aux buttons, billing and YouTube upload helpers. onStart then
 * creates or resumes the SceneController session and the AnimationLogger, but only when onCreate
 * got as far as creating animator. The static startRecording and stopRecording helpers switch
 * frame logging and speech saving on and off, and stopping takes a snapshot of the logged video
 * fragments. generateVideo later renders that snapshot through GenerateVideoController and shares
 * the file. Numbered dialogs built in onCreateDialog drive the UI, and onDestroy tears everything
 * down through releaseResources.
 */
package com.belvaren.talkingspunya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.adwhirl.AdWhirlLayout;
import com.belvaren.animation.AnimationLogger;
import com.belvaren.talkingspunya.ads.AdBannerController;
import com.belvaren.talkingspunya.dialog.DialogFactory;
import com.belvaren.talkingspunya.files.VideoFiles;
import com.belvaren.talkingspunya.install.InstallManager;
import com.belvaren.talkingspunya.install.InstallState;
import com.belvaren.talkingspunya.playback.AnimationLoader;
import com.belvaren.talkingspunya.playback.PlaybackHandler;
import com.belvaren.talkingspunya.playback.PlaybackListener;
import com.belvaren.talkingspunya.playback.sequence.AuxButtonController;
import com.belvaren.talkingspunya.playback.animation.TouchGestureDispatcher;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.preferences.PurchaseType;
import com.belvaren.talkingspunya.purchase.OfferwallClickListener;
import com.belvaren.talkingspunya.audio.SoundEffectPlayer;
import com.belvaren.talkingspunya.statistics.ResultCode;
import com.belvaren.talkingspunya.statistics.StatisticsManager;
import com.belvaren.talkingspunya.video.log.GenerateVideoController;
import com.belvaren.talkingspunya.video.log.GenerateVideoTask;
import com.belvaren.talkingspunya.video.log.VideoFragment;
import com.belvaren.talkingspunya.video.share.ShareAction;
import com.belvaren.talkingspunya.view.CheckButton;
import com.belvaren.wav.SaveCompleteListener;
import com.belvaren.wav.WavFileWriter;
import com.belvaren.youtube.YouTubeUploader;
import com.belvaren.youtube.util.AppInfo;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Also acts as the callback target for the WAV writer's save completion, playback state changes,
 * AdWhirl, the recorder and video generation.
 */
public class TalkingSpunyaActivity extends Activity implements View.OnClickListener, SaveCompleteListener, PlaybackListener,
        AdWhirlLayout.AdWhirlInterface, RecordingCallback, GenerateVideoController.GenerateVideoListener {

    static final String TAG = TalkingSpunyaActivity.class.getSimpleName();

    /**
     * Returned by getCodes when standby is enabled; it holds the single code "idle".
     */
    private static final HashSet<String> idleStates = new HashSet<String>();
    static {
        // Runs once when the class is first initialized, before any instance exists, so the native
        // library "vid" is loaded before any playback object is built.
        System.loadLibrary("vid");
        idleStates.add("idle");
    }

    SurfaceView characterView;

    PlaybackHandler animator;
    /**
     * Set by stopRecording from the frame log and read by generateVideo when it starts a render.
     */
    LinkedList<VideoFragment> videoFragments;
    /**
     * Path of the last rendered video. generateVideo reuses the file while it exists,
     * onGenerateVideoCancel deletes it and clears the path, and releaseResources deletes it.
     */
    String videoFilePath;
    SceneController session;
    /**
     * When true, window focus changes post an AuxButtonsUpdater, onResume may dismiss an offer or
     * keep the session paused, and the screen receiver is told the app was paused.
     */
    boolean resumePending = false;
    AudioManager audioManager;

    /**
     * Non-null only while a render is in progress; generateVideo starts no second render until
     * onGenerateVideoDone or onGenerateVideoCancel clears it.
     */
    GenerateVideoController videoController;

    SoundEffectPlayer soundEffectPlayer;
    AppPreferences settings;
    StatisticsManager statisticsTracker;

    int videoWidth;
    int videoHeight;
    String splashPath;
    CheckButton videoButton;
    AdBannerController adBannerController;
    AuxButtonController auxButtonController;
    OfferwallClickListener promoController;
    YouTubeUploader youtubeUploader;
    TouchGestureDispatcher touchListener;
    ScreenStateReceiver screenReceiver;
    AnimationLogger animationLogger;
    InstallManager installer;
    private ImageButton galleryButton;
    private ImageButton appsButton;

    private Handler handler;

    /**
     * Posted to the UI thread when the recorded speech WAV has been saved.
     */
    private final Runnable onIdleRunnable = new DialogSwapRunnable(this);
    /**
     * Posted to the UI thread when the recorder reports a cancelled recording.
     */
    private Runnable audioErrorRunnable = new DelayedDialogRunnable(this);
    /**
     * This runnable and the next are removed from videoButton's queue in onDestroy so they cannot
     * run after teardown.
     */
    Runnable warningRunnable = new ScheduleRunnable(this);
    Runnable stopRecordingRunnable = new StopRunnable(this);

    /**
     * Clears the stored video path and returns null.
     */
    static String clearVideoFilePath(TalkingSpunyaActivity activity, String path) {
        activity.videoFilePath = null;
        return null;
    }

    /**
     * Shares an already generated video file, otherwise starts rendering a new one from the logged fragments.
     */
    static void generateVideo(TalkingSpunyaActivity activity, ShareAction action) {
        // An existing rendered file is shared straight away. Otherwise a render starts only if
        // none is running, so a repeated call during rendering does nothing.
        if (VideoFiles.exists(activity.videoFilePath)) {
            action.shareVideo(activity.videoFilePath, activity);
        } else if (activity.videoController == null) {
            // The new path is stored before rendering, so onGenerateVideoDone can share it and
            // onGenerateVideoCancel can delete the partial output.
            activity.videoFilePath = VideoFiles.createVideoPath(activity);
            // Copies the fragments into a new array, so the task is not affected if videoFragments
            // is replaced later.
            VideoFragment[] fragments = activity.videoFragments.toArray(new VideoFragment[0]);
            GenerateVideoTask task = new GenerateVideoTask(activity.videoWidth, activity.videoHeight, action, fragments,
                    activity.splashPath, activity.videoFilePath);
            activity.videoController = new GenerateVideoController(task, activity);
            // Dialog 9 takes its content from videoController.getDialog, so the controller must be
            // assigned before this call.
            activity.showDialog(9);
            activity.videoController.start();
        }
    }

    /**
     * Marks a resume as pending and returns true.
     */
    static boolean markResumePending(TalkingSpunyaActivity activity, boolean pending) {
        activity.resumePending = true;
        return true;
    }

    /**
     * Clears any completion listener left from an earlier stopRecording, so the speech encoder
     * does not report to a stale listener during the new recording.
     */
    static void startRecording(TalkingSpunyaActivity activity) {
        activity.animationLogger.enableLogging();
        activity.session.enableSpeechSaving();
        activity.session.getSpeechEncoder().setCompletionListener(null);
        activity.statisticsTracker.startVideoRecording();
    }

    /**
     * Stops audio and pauses playback before copying the logged fragments, so the snapshot is
     * complete before logging is disabled and the log is dumped.
     */
    static void stopRecording(TalkingSpunyaActivity activity) {
        activity.statisticsTracker.stopVideoRecording();
        activity.session.disableSpeechSaving();
        activity.session.stopAudio();
        activity.animator.requestPause(true);
        // The copy must happen before disableLogging and dump, which follow.
        activity.videoFragments = new LinkedList<>(activity.animationLogger.getFramesLog().getVideoFragments());
        activity.animationLogger.disableLogging();
        activity.auxButtonController.stopCurrent();
        activity.animationLogger.getFramesLog().dump();
        WavFileWriter recording = activity.session.getSpeechEncoder();
        // An idle encoder has nothing left to write, so the main menu (dialog 10) opens at once.
        // Otherwise the progress dialog stays up until onWavSaved posts onIdleRunnable.
        if (recording.isIdle()) {
            activity.showDialog(10);
        } else {
            // Wait for the recorded speech to be saved
            recording.setCompletionListener(activity);
            activity.showDialog(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created on the main thread, so the TickRunnable posted in onResume runs there.
        handler = new Handler();

        // Analytics statistics collecting
        settings = new AppPreferences(this);
        statisticsTracker = new StatisticsManager(getApplicationContext(), settings);
        // Saved counters are restored before start and openApp, so the tracker continues from its
        // earlier state.
        if (savedInstanceState != null) {
            statisticsTracker.restoreState(savedInstanceState);
        }
        statisticsTracker.start();
        statisticsTracker.openApp();

        adBannerController = new AdBannerController(this, settings, this, statisticsTracker);

        installer = InstallManager.getInstance(this);
        File filesDir = getExternalFilesDir(null);
        File animationSetConfig = new File(filesDir, "AnimationSet.xml");

        InstallState state = installer.getState();

        // DOWNLOADING and UNPACKING show the install progress dialog (5), and ERROR shows the
        // install error dialog (6). IDLE without AnimationSet.xml asks to download (dialog 4);
        // IDLE with the config falls through into default. In every branch that ends early,
        // animator stays null, so onStart and onBackPressed skip the session logic.
        switch (state) {
            case DOWNLOADING:
            case UNPACKING:
                showDialog(5);
                break;
            case ERROR:
                showDialog(6);
                break;
            case IDLE:
                if (!animationSetConfig.exists()) {
                    showDialog(4);
                    break;
                }
            default:
                // Resets the installer state. If it reports downloaded animations, the download
                // confirmation is shown and onCreate returns before any playback objects exist.
                installer.resetState();

                if (installer.hasDownloadedAnimations()) {
                    showDialog(4);
                    return;
                }

                findViewById(R.id.installation_splash).setVisibility(View.GONE);
                File animationDirectory = new File(filesDir, "animations");

                characterView = (SurfaceView) findViewById(R.id.view_character);
                soundEffectPlayer = SoundEffectPlayer.getInstance(getApplicationContext());

                // The loader's frame size becomes both the output video size and the touch
                // dispatcher's coordinate space, which is matched against the display width.
                AnimationLoader loader = AnimationLoader.load(getApplicationContext(), animationSetConfig.getAbsolutePath(), animationDirectory.getAbsolutePath());
                videoWidth = loader.getWidth();
                videoHeight = loader.getHeight();
                splashPath = loader.getSplashPath();
                animator = new PlaybackHandler(characterView, loader, soundEffectPlayer, statisticsTracker);

                Display display = getWindow().getWindowManager().getDefaultDisplay();
                touchListener = new TouchGestureDispatcher(TalkingSpunyaActivity.this,
                        animator,
                        loader.getWidth(),
                        loader.getHeight(),
                        display.getWidth());
                characterView.setOnTouchListener(touchListener);
                videoButton = (CheckButton) findViewById(R.id.btn_video);

                auxButtonController = new AuxButtonController(this, animator, settings, statisticsTracker);

                audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
                promoController = new OfferwallClickListener(this, settings, statisticsTracker);

                // Uploading video at YouTube Service
                Context appContext = getApplicationContext();
                AppInfo info = new AppInfo(appContext);
                String[] youtubeUploadKeywordsArray = getResources().getStringArray(R.array.youtube_upload_keywords);
                this.youtubeUploader = new YouTubeUploader(youtubeUploadKeywordsArray, info);

                galleryButton = (ImageButton) findViewById(R.id.btn_top_button_video_gallery);
                galleryButton.setOnClickListener(this);
                appsButton = (ImageButton) findViewById(R.id.btn_top_button_apps);
                appsButton.setOnClickListener(this);

                // onChanged removes this listener on its first call, so its offer logic runs at
                // most once per activity creation.
                animator.addListener(this);

                // The count incremented here drives the every-fifth-start check in onChanged.
                settings.incrementStartCount();
                break;
        }
    }

    /**
     * Control the sound level via volume keys
     *
     * @param keyCode KeyEvent corresponding to Volume key pressed
     * @param event   KeyEvent instance
     * @return true for volume keys, otherwise the result of the default handling
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Volume keys adjust the music stream, show the system volume UI and consume the event;
        // every other key goes to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        // The session follows window focus, pausing when focus is lost and resuming when it
        // returns.
        if (hasWindowFocus) {
            if (session != null) {
                session.resume();
            }
        } else {
            if (session != null) {
                session.pause();
            }
        }
        // Aux buttons are refreshed on the UI thread only while a resume is pending.
        if (resumePending) {
            runOnUiThread(new AuxButtonsUpdater(this, hasWindowFocus));
        }
    }

    /**
     * Leaves replay mode, restores the top and bottom buttons, and opens the main menu dialog.
     */
    final void showMainControls() {
        animator.stopReplay();
        findViewById(R.id.btn_top_button_video_gallery).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_top_button_apps).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_aux_buttons_container).setVisibility(View.VISIBLE);
        showDialog(10);
    }

    /**
     * Use back key press to stop/restart recorder.
     */
    @Override
    public void onBackPressed() {
        // animator is null when onCreate stopped at an install dialog, so Back then simply exits.
        if (animator == null || !animator.isReplaying()) { // Exit app if not recording
            super.onBackPressed();
        } else { // Stop recording
            showMainControls();
            videoButton.setChecked(false);
        }
    }

    @Override
    public final void onWavSaved() {
        // runOnUiThread ensures dialogs and views are touched only on the UI thread.
        runOnUiThread(onIdleRunnable);
    }

    @Override
    public final void onNoiseMeasured() {
        runOnUiThread(new UpdateViewsRunnable(this));
    }

    @Override
    public final void onRecordingCancelled() {
        runOnUiThread(audioErrorRunnable);
    }

    /**
     * Handle top buttons click
     *
     * @param view short click target
     */
    @Override
    public void onClick(final View view) {
        // The gallery button opens VideoGalleryActivity. The apps button records a "manual"
        // friends impression and opens dialog 7.
        switch (view.getId()) {
            case R.id.btn_top_button_video_gallery: {
                Intent intent = new Intent(getApplicationContext(), VideoGalleryActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_top_button_apps: {
                statisticsTracker.showFriends("manual");
                showDialog(7);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void adWhirlGeneric() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session survives onStop and is resumed here. It is created only on the first start,
        // and the activity is then registered as its recorder listener.
        if (animator != null) {      // Initialization okay
            if (session != null) {
                session.resumeOrRecord();
            } else {
                session = new SceneController(animator, getApplicationContext(), SoundEffectPlayer.getInstance(this), statisticsTracker);
                session.setRecorderListener(this);
            }
            // The receiver is created once, then registered on every start and unregistered in
            // onStop.
            if (screenReceiver == null) {
                screenReceiver = new ScreenStateReceiver(this);
            }
            screenReceiver.setListener(session);
            screenReceiver.setWasPaused(resumePending);
            screenReceiver.register();

            // animationLogger is only ever non-null after onStart has created it, so the null
            // check below ensures it is built once.
            if (animationLogger == null) {
                // The logger is created once and needs both session and auxButtonController to exist.
                animationLogger = new AnimationLogger(animator, session, auxButtonController);
            }
            // The frame listener and the video toggle listener are set again on each start.
            animator.setFrameListener(animationLogger);

            videoButton.setOnClickListener(new ToggleClickListener(this));
            promoController.resumeBilling();
        }
    }

    /**
     * Pause the scene and the banners while the activity is not in the foreground
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (session != null) {
            session.pause();
            adBannerController.hideBanner();
        }
    }

    /**
     * Resume the scene if it has window focus and update controls status
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (session != null) {
            // When a resume is pending and offers may be shown, the offer is treated as dismissed
            // on return.
            if (resumePending && promoController.canShowOffers()) {
                promoController.onOfferDismissed();
            }
            // Without focus, a pending resume keeps the session paused until onWindowFocusChanged
            // resumes it.
            if (hasWindowFocus()) {
                session.resume();
            } else if (resumePending) {
                session.pause();
            }
            // The tick runs 500 ms after resuming, on the main-thread handler.
            handler.postDelayed(new TickRunnable(this), 500);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Makes sure a bundle exists before the tracker writes its state into it.
        if (state == null) {
            state = new Bundle();
        }
        if (statisticsTracker != null) {
            statisticsTracker.saveState(state);
        }
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Both the tracker restore and the framework restore are skipped when there is no saved
        // bundle.
        if (state != null) {
            if (statisticsTracker != null) {
                statisticsTracker.restoreState(state);
            }
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        Dialog result;
        switch (id) {
            case 11: { // confirmation for sharing an uploaded video link
                // Dialog 11 needs args carrying a non-null "key_watch_url". Without them, the
                // default implementation is used.
                if (args == null) {
                    result = super.onCreateDialog(id, args);
                } else {
                    String linkToShare = args.getString("key_watch_url");
                    if (linkToShare != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.video_share_link_confirmation_message);
                        builder.setPositiveButton(android.R.string.ok, new ShareLinkConfirmListener(this, linkToShare));
                        builder.setNegativeButton(android.R.string.no, new CancelDialogListener(this));
                        result = builder.create();
                    } else {
                        result = super.onCreateDialog(id, args);
                    }
                }
                break;
            }
            default:
                result = super.onCreateDialog(id, args);
                break;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result;
        Dialog dialog;
        switch (id) {
            case 1: // speech processing progress
                ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.progress_collecting_speech));
                break;
            case 2: // payment method choice
                // A full-screen translucent payment dialog. Both payment buttons share
                // promoController as their listener, and the PurchaseType tag on each button tells
                // them apart.
                result = dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                View mainView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_payment_type, null);
                dialog.setCancelable(true);
                Button getJarButton = (Button) mainView.findViewById(R.id.btn_pay_via_get_jar);
                getJarButton.setTag(PurchaseType.GET_JAR);
                getJarButton.setOnClickListener(promoController);
                Button googleButton = (Button) mainView.findViewById(R.id.btn_pay_via_google);
                googleButton.setTag(PurchaseType.GOOGLE);
                googleButton.setOnClickListener(promoController);
                dialog.setContentView(mainView);
                ImageButton closeButton = (ImageButton) mainView.findViewById(R.id.close_button);
                closeButton.setOnClickListener(new DismissOnClickListener(this, dialog));
                break;
            case 10: // main menu
                result = DialogFactory.createVideoDialog(this, new MenuActionListener(this));
                break;
            case 4:
                result = DialogFactory.createDownloadConfirmDialog(this, new DownloadConfirmListener(this));
                break;
            case 7: // friends' apps
                result = DialogFactory.createPromoDialog(this, new AppLaunchHandler(this));
                break;
            case 3:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.payment_can_not_start_google_in_dialog_message));
                builder.setOnKeyListener(new DismissOnKeyListener(this));
                result = builder.create();
                break;
            case 5: // download in progress
                result = DialogFactory.createInstallProgressDialog(this, new ResultDialogListener(this));
                break;
            case 6: // download error
                result = DialogFactory.createInstallErrorDialog(this, new ConfirmListener(this));
                break;
            case 9: { // video generation progress
                // Valid only while videoController is non-null, which generateVideo ensures before
                // showing dialog 9.
                result = videoController.getDialog(this);
                break;
            }
            case 8:
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
                errorBuilder.setCancelable(false);
                errorBuilder.setMessage(R.string.audio_input_initialization_error);
                errorBuilder.setPositiveButton(android.R.string.ok, new ExitDialogListener(this));
                result = errorBuilder.create();
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * Each component is null-checked because onCreate may have returned before creating it. Fields
     * are nulled after release, so a second call does not release them twice.
     */
    final void releaseResources() {
        if (session != null) {
            session.destroy();
            session = null;
        }
        if (auxButtonController != null) {
            auxButtonController.stopCurrent();
            auxButtonController = null;
        }
        if (soundEffectPlayer != null) {
            soundEffectPlayer.release();
            soundEffectPlayer = null;
        }
        VideoFiles.delete(videoFilePath);
        if (statisticsTracker != null) {
            statisticsTracker.stop();
            statisticsTracker = null;
        }
        if (animator != null) {
            animator.release();
        }
        animator = null;
        touchListener = null;
        animationLogger = null;
        if (characterView != null) {
            characterView.setOnTouchListener(null);
            characterView = null;
        }
        if (adBannerController != null) {
            adBannerController.destroy();
        }
    }

    /**
     * Release resources associated with an application
     */
    @Override
    protected void onDestroy() {
        releaseResources();

        if (videoButton != null) {
            // Drops pending warning and stop callbacks so they cannot fire on a destroyed
            // activity.
            videoButton.removeCallbacks(warningRunnable);
            videoButton.removeCallbacks(stopRecordingRunnable);
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Interrupts the session but keeps it for onStart to resume. It also pauses billing,
        // unregisters the screen receiver and detaches the installer listener.
        if (session != null) {
            session.interrupt();
        }
        if (promoController != null) {
            promoController.pauseBilling();
        }
        if (screenReceiver != null) {
            screenReceiver.unregister();
        }
        if (installer != null) {
            installer.setListener(null);
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 32) {
            // Request 32 records an email share and request 44 a VK share. Any result other than
            // RESULT_OK, such as RESULT_CANCELED, counts as CANCEL.
            ResultCode shareResult = resultCode == RESULT_OK ? ResultCode.OK : ResultCode.CANCEL;
            statisticsTracker.emailVideo(shareResult);
        } else if (requestCode == 44) {
            ResultCode shareResult = resultCode == RESULT_OK ? ResultCode.OK : ResultCode.CANCEL;
            statisticsTracker.shareVk(shareResult);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGenerateVideoDone(ShareAction action) {
        // Clearing the controller lets the next generateVideo call start a render.
        videoController = null;
        // Managed dialogs are cached per id, so removing dialog 9 makes the next showDialog(9)
        // rebuild it from the new controller.
        removeDialog(9);
        // Shares the file whose path generateVideo stored before rendering.
        action.shareVideo(videoFilePath, this);
    }

    @Override
    public void onGenerateVideoCancel(ShareAction action) {
        videoController = null;
        removeDialog(9);
        // Deletes the partial output and clears the path, so the next generateVideo call renders
        // again instead of sharing an incomplete file.
        if (videoFilePath != null) {
            new File(videoFilePath).delete();
            videoFilePath = null;
        }
    }

    @Override
    public void onGenerateVideoAbort(ShareAction action) {}

    @Override
    public final Set getCodes(final boolean enableStandby) {
        // With standby on, returns the set holding "idle"; otherwise returns null.
        return enableStandby ? idleStates : null;
    }

    @Override
    public final void onChanged() {
        // Unregisters first, so this runs only once even when it returns early because a recording
        // is in progress.
        animator.removeListener(this);
        if (videoButton.isChecked()) {
            return;
        }
        if (promoController.canShowOffers()) {
            promoController.onOfferClosed();
        } else {
            // Offer the friends' apps on every fifth start
            long startCount = settings.getStartCount();
            // Example: a start count of 10 gives 10 % 5 == 0, so the friends dialog opens with an
            // "auto" impression. A count of 7 does not, and a count of 0 is excluded.
            if (startCount > 0 && startCount % 5 == 0) {
                statisticsTracker.showFriends("auto");
                showDialog(7);
            }
        }
    }
}
