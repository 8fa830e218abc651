/*
 * Runs the character's animation as an Android Handler, so every playback step happens on its
 * Looper's thread in message order. Surface callbacks post 15 and 2 to build or tear down the
 * renderer and frame decoder. Message 5 is a self-reposting tick that advances either a replay
 * through FramesPlayer or the live animation through ActionController, every 80 ms, or 40 ms while
 * speaking. Public methods only post messages or set fields; scene, replay and reset requests jump
 * to the front of the queue. running is the shared switch: null until the first surface starts
 * ticking, true while ticking, false after a pause or surface loss.
 */
package com.belvaren.talkingspunya.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvaren.talkingspunya.IntCombiner;
import com.belvaren.talkingspunya.audio.SoundEffectPlayer;
import com.belvaren.talkingspunya.statistics.StatisticsManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlaybackHandler extends Handler implements SurfaceHolder.Callback, FrameCallback {
    static final String TAG = PlaybackHandler.class.getSimpleName();
    AnimationLoader animationLoader;
    private Context appContext;
    IntCombiner combiner;
    /**
     * Last name passed to notifyWordChanged, compared by reference.
     */
    String currentWord;
    /**
     * The idle animation, reset by setWords, startTalking and startListening.
     */
    final Animation idleSequence;
    AnimationListener frameListener;
    /**
     * Changed only by posted runnables, so on the same thread that iterates it.
     */
    List listeners;
    /**
     * Written on the caller's thread by startPlayback and read during ticks, hence volatile.
     */
    volatile boolean forced;
    /**
     * Set by playSequence and called once when the replay ends, then cleared; stopReplay clears it
     * without calling it.
     */
    private CompletionCallback pendingCallback;
    SurfaceRenderer primaryRenderer;
    FrameDecoder frameDecoder;
    private Boolean running;
    final SoundEffectPlayer soundEffectPlayer;
    SceneListener sceneListener;
    SceneState sceneState;
    final int speakingFrameCount;
    final StatisticsManager statistics;
    private SurfaceHolder surfaceHolder;
    private ActionController controller;
    private FramesPlayer framesPlayer;

    /**
     * Size changes are ignored; only surface creation and loss matter.
     */
    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * Static access for ActionController to the private scene setter.
     */
    static void changeSceneState(PlaybackHandler playback, SceneState sceneState) {
        playback.setSceneState(sceneState);
    }

    /**
     * A listener is notified when its inclusive set holds the word, and again when its exclusive
     * set lacks it: inclusive {a} and exclusive {b} with word a give two onChanged calls.
     */
    void notifyWordChanged(String str) {
        if (this.currentWord != str) {
            this.currentWord = str;
            for (PlaybackListener playbackListener : (List<PlaybackListener>) this.listeners) {
                Set codes = playbackListener.getCodes(true);
                Set excludedCodes = playbackListener.getCodes(false);
                if (codes != null && codes.contains(str)) {
                    playbackListener.onChanged();
                }
                if (excludedCodes != null && !excludedCodes.contains(str)) {
                    playbackListener.onChanged();
                }
            }
        }
    }

    /**
     * Starts in SPLASH with running null; registering as the holder's callback turns surface
     * events into messages 15 and 2.
     */
    public PlaybackHandler(SurfaceView surfaceView, AnimationLoader loader, SoundEffectPlayer player, StatisticsManager statisticsManager) {
        this.running = null;
        this.listeners = new LinkedList();
        this.sceneState = SceneState.SPLASH;
        this.forced = false;
        this.appContext = surfaceView.getContext().getApplicationContext();
        this.animationLoader = loader;
        this.idleSequence = loader.getAnimation("idle");
        this.controller = new ActionController(this);
        SurfaceHolder holder = surfaceView.getHolder();
        this.surfaceHolder = holder;
        holder.addCallback(this);
        this.soundEffectPlayer = player;
        this.statistics = statisticsManager;
        Animation speaking = this.animationLoader.getAnimation("speaking");
        // speakingFrameCount is the first speaking sequence's frame count, or 10 when the loader
        // has no speaking animation.
        this.speakingFrameCount = speaking == null ? 10 : speaking.getFirstSequence().getFrameCount();
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        sendEmptyMessage(15);
    }

    /**
     * Goes through message 1, which enters INTERACTIVITY with this one-word list.
     */
    public final void requestHello() {
        LinkedList linkedList = new LinkedList();
        linkedList.add("hello");
        sendMessage(obtainMessage(1, linkedList));
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        sendEmptyMessage(2);
    }

    @Override // com.belvaren.talkingspunya.playback.FrameCallback
    public final void onFrameReady(Bitmap bitmap) {
        // Decoded frames reach the handler thread through message 6.
        sendMessage(obtainMessage(6, bitmap));
    }

    /**
     * The category's words are copied, so the controller's dequeuing leaves the loader's list
     * intact.
     */
    public final void playCategory(String category) {
        List list = this.animationLoader.getWords(category);
        startPlayback(new LinkedList(list), false, false);
    }

    public final void queueWord(String word) {
        queueWord(word, false);
    }

    public final void queueWord(String word, boolean flag) {
        List list = new LinkedList();
        list.add(word);
        startPlayback(list, flag, false);
    }

    /**
     * forced is written at once, before the message is handled; flag travels as arg1 1 or 0.
     */
    private void startPlayback(List list, boolean flag, boolean force) {
        this.forced = force;
        sendMessage(obtainMessage(7, !flag ? 0 : 1, 0, list));
    }

    /**
     * The caller's list is passed as is and forced is set, so its last word repeats.
     */
    public final void playWords(List list) {
        startPlayback(list, false, true);
    }

    /**
     * arg1 1 asks the pause to reset the controller too.
     */
    public final void requestPause(boolean resetScene) {
        sendMessage(obtainMessage(3, resetScene ? 1 : 0, 0));
    }

    public final void requestResume() {
        sendEmptyMessage(4);
    }

    /**
     * A replay lasts from message 9 until a tick finds no frames or message 10 arrives.
     */
    public final boolean isReplaying() {
        return this.framesPlayer != null;
    }

    /**
     * Gestures are dropped while the splash shows or a recorded video replays.
     */
    public final boolean isBusy() {
        return isSplash() || isReplaying();
    }

    public final Map getKeys() {
        return this.animationLoader.getKeys();
    }

    public final Map getCodeTables() {
        return this.animationLoader.getCodeTables();
    }

    public final void addListener(PlaybackListener playbackListener) {
        post(new AddListenerRunnable(this, playbackListener));
    }

    public final void removeListener(PlaybackListener playbackListener) {
        post(new RemoveListenerRunnable(this, playbackListener));
    }

    public final boolean containsCode(String code) {
        AnimationLoader loader = this.animationLoader;
        // False when no loader is set.
        return loader != null && loader.hasCode(code);
    }

    /**
     * The callback is stored at once; the fragment list is taken up only when message 9 runs,
     * ahead of queued messages.
     */
    public final void playSequence(LinkedList linkedList, CompletionCallback completionCallback) {
        this.pendingCallback = completionCallback;
        sendMessageAtFrontOfQueue(obtainMessage(9, linkedList));
    }

    public final void stopReplay() {
        sendMessageAtFrontOfQueue(obtainMessage(10));
    }

    public final void requestListening() {
        sendMessageAtFrontOfQueue(obtainMessage(11));
    }

    public final void requestIdle() {
        sendMessageAtFrontOfQueue(obtainMessage(12));
    }

    public final void requestTalking() {
        sendMessageAtFrontOfQueue(obtainMessage(13));
    }

    public final void requestReset() {
        sendMessageAtFrontOfQueue(obtainMessage(14));
    }

    public final void setSceneListener(SceneListener sceneListener) {
        this.sceneListener = sceneListener;
    }

    public final void setFrameListener(AnimationListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Listeners hear only real changes, and hear them before the field is updated.
     */
    private void setSceneState(SceneState sceneState) {
        if (this.sceneState != sceneState && this.sceneListener != null) {
            this.sceneListener.onSceneState(sceneState);
        }
        this.sceneState = sceneState;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // Set directly, without notification, so the INTERACTIVITY change made by setWords
                // is always reported.
                this.sceneState = SceneState.IDLE;
                this.controller.setWords((List) message.obj, false);
                return;
            case 2:
                SurfaceRenderer renderer = this.primaryRenderer;
                if (renderer != null) {
                    renderer.stop();
                }
                FrameDecoder decoder = this.frameDecoder;
                if (decoder != null) {
                    decoder.stop();
                }
                // Pending ticks are dropped and running goes false, so a later message 15 will not
                // restart ticking; only a resume does.
                removeMessages(5);
                this.running = false;
                this.primaryRenderer = null;
                this.frameDecoder = null;
                return;
            case 3:
                // Without a renderer there is no tick chain to stop, so running keeps its value.
                if (this.primaryRenderer != null) {
                    removeMessages(5);
                    this.running = false;
                }
                if (message.arg1 == 1) {
                    this.controller.reset();
                }
                this.soundEffectPlayer.pauseSound();
                return;
            case 4:
                // Resume resets the controller unless a replay is running. Ticks restart only if
                // stopped, so at most one tick chain exists. With no surface yet, running goes back
                // to null, so the next surface starts them.
                if (this.sceneState != SceneState.REPLAYING) {
                    this.controller.reset();
                }
                if (this.primaryRenderer == null) {
                    this.running = null;
                } else if (!this.running) {
                    this.running = true;
                    sendEmptyMessage(5);
                }
                this.soundEffectPlayer.resumeSound();
                return;
            case 5:
                // 80 ms is about 12.5 ticks a second and 40 ms about 25, ignoring the work time.
                int delay = 80;
                if (this.framesPlayer != null) {
                    // When the replay runs dry, the callback fires once and is cleared, and the
                    // controller resets to IDLE, so the next tick runs live animation.
                    if (!this.framesPlayer.nextFrame()) {
                        CompletionCallback completionCallback = this.pendingCallback;
                        if (completionCallback != null) {
                            completionCallback.onComplete();
                            this.pendingCallback = null;
                        }
                        this.framesPlayer = null;
                        this.controller.reset();
                    } else if (this.framesPlayer.speaking) {
                        delay = 40;
                    }
                    // Ticks repost only while running, so a pause or surface loss ends the chain
                    // after this tick.
                    if (this.running) {
                        sendEmptyMessageDelayed(5, delay);
                        return;
                    }
                    return;
                }
                this.controller.update();
                if (isTalking()) {
                    delay = 40;
                }
                if (this.running) {
                    sendEmptyMessageDelayed(5, delay);
                }
                return;
            case 6:
                // The bitmap goes to the replay while one is active, otherwise to the live
                // controller.
                FramesPlayer player = this.framesPlayer;
                if (player != null) {
                    player.setPendingBitmap((Bitmap) message.obj);
                } else {
                    this.controller.setPendingBitmap((Bitmap) message.obj);
                }
                return;
            case 7:
                // arg1 above 0 restores the flag given to startPlayback.
                this.controller.setWords((List) message.obj, message.arg1 > 0);
                return;
            case 8:
                this.controller.addWordFront((String) message.obj);
                return;
            case 9:
                LinkedList fragments = (LinkedList) message.obj;
                // From the next tick on, the replay branch runs instead of the controller.
                this.framesPlayer = new FramesPlayer(this, fragments);
                setSceneState(SceneState.REPLAYING);
                return;
            case 10:
                // Unlike a finished replay, a stopped one never calls its callback.
                this.pendingCallback = null;
                this.framesPlayer = null;
                this.controller.reset();
                return;
            case 11:
                // Listening here, and talking below, start only while ticking and not replaying;
                // null is checked before unboxing running.
                if (this.running != null && this.running.booleanValue() && this.framesPlayer == null) {
                    this.controller.startListening();
                    return;
                }
                return;
            case 12: {
                ActionController actionController = this.controller;
                // Idle requests only end listening; other scenes are left alone.
                if (actionController.playback.sceneState == SceneState.LISTENING) {
                    actionController.playback.setSceneState(SceneState.IDLE);
                    return;
                }
                return;
            }
            case 13:
                if (this.running != null && this.running.booleanValue() && this.framesPlayer == null) {
                    this.controller.startTalking();
                    return;
                }
                return;
            case 14: {
                ActionController actionController = this.controller;
                // Reset requests only end talking.
                if (actionController.playback.sceneState == SceneState.TALKING) {
                    actionController.reset();
                    return;
                }
                return;
            }
            case 15:
                // A new renderer and decoder are built for each created surface, with size, splash
                // and background taken from the loader.
                this.primaryRenderer = new SurfaceRenderer(this.surfaceHolder, this.animationLoader.getWidth(), this.animationLoader.getHeight(), this.animationLoader.getSplashPath(), this.animationLoader.getBackgroundPath());
                this.frameDecoder = new FrameDecoder(this.appContext, this);
                this.primaryRenderer.start();
                this.frameDecoder.start();
                // Only the first surface starts ticking; later ones draw a single update, and if
                // running is false they wait for a resume.
                if (this.running == null) {
                    this.running = true;
                    sendEmptyMessage(5);
                    return;
                }
                this.controller.update();
                return;
            default:
                return;
        }
    }

    public final String getCurrentWord() {
        // Null between sequences.
        return this.controller.currentWordName();
    }

    public final boolean isSplash() {
        return this.sceneState == SceneState.SPLASH;
    }

    public final boolean isTalking() {
        return this.sceneState == SceneState.TALKING;
    }

    public final List getWords(String category) {
        return this.animationLoader.getWords(category);
    }

    public final void setCombiner(IntCombiner intCombiner) {
        this.combiner = intCombiner;
    }

    /**
     * Unregisters from the surface holder, so later surface creation or loss posts nothing.
     */
    public final void release() {
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
    }
}
