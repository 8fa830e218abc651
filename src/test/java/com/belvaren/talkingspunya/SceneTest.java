/*
 * Runs the installed animation set in a live TalkingSpunyaActivity and checks its playback through
 * PlaybackHandler's current word and the renderer's last drawn bitmap, which is read by
 * reflection. Touches are synthetic MotionEvents dispatched to the character view: cell turns a
 * grid column and row into screen coordinates from the activity's video size and display width,
 * and tap and fling build event sequences on top of it. One test loads the set directly with
 * AnimationLoader and walks each named animation's sequences to check that its frame and sound
 * files exist. Scene tests keep their controller in a field, so closeScene tears it down even
 * after a failure.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvaren.talkingspunya.animation.gesture.TickleGesture;
import com.belvaren.talkingspunya.animation.gesture.TouchGesture;
import com.belvaren.talkingspunya.animation.model.AnimationCodeTable;
import com.belvaren.talkingspunya.animation.model.GestureType;
import com.belvaren.talkingspunya.playback.Animation;
import com.belvaren.talkingspunya.playback.AnimationList;
import com.belvaren.talkingspunya.playback.AnimationLoader;
import com.belvaren.talkingspunya.playback.PlaybackHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The live scene and touch and tickle on the shipped animation set: the scene says
 * hello, then draws idle frames; taps on the 10 x 15 grid and flings play the mapped animations.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * Frame names in the order the idle animation must draw them, frames 1 to 4 of sequence 1 then
     * of sequence 2; their count also bounds the capture loop.
     */
    private static final String[] IDLE_ORDER = {"idle_1_01", "idle_1_02", "idle_1_03", "idle_1_04",
            "idle_2_01", "idle_2_02", "idle_2_03", "idle_2_04"};

    /**
     * Set by start; it stays null for the loader test, so teardown skips it.
     */
    private ActivityController<TalkingSpunyaActivity> scene;

    @After
    public void closeScene() {
        if (scene != null) {
            scene.pause().stop().destroy();
        }
    }

    @Test
    public void sceneSaysHelloThenDrawsIdleFramesInOrder() throws Exception {
        start();
        TalkingSpunyaActivity activity = scene.get();
        // The splash is shown until the scene starts saying hello.
        assertTrue(activity.animator.isSplash());
        AppTestSupport.waitFor("hello", 20000, () -> "hello".equals(activity.animator.getCurrentWord()));
        assertFalse(activity.animator.isSplash());
        AppTestSupport.waitFor("idle", 5000, () -> "idle".equals(activity.animator.getCurrentWord()));

        // The renderer's frames, in the order drawn, are idle sequence 1 then sequence 2.
        List<Bitmap> drawn = new ArrayList<>();
        // Baseline frame: only frames drawn after it are counted, so a frame still on screen when
        // idle began is not taken as the first idle frame.
        Bitmap last = shownFrame(activity.animator);
        long end = System.currentTimeMillis() + 10000;
        // Stops once all eight frames have been seen, or after 10 s.
        while (drawn.size() < IDLE_ORDER.length && System.currentTimeMillis() < end) {
            AppTestSupport.idle(10);
            Bitmap frame = shownFrame(activity.animator);
            // A new frame is detected by a changed bitmap reference, so polling the same frame
            // twice does not count it twice; each new frame must match, pixel for pixel, the PNG
            // expected at its position.
            if (frame != null && frame != last) {
                assertTrue("frame " + drawn.size(), frame.sameAs(frameFile("idle/" + IDLE_ORDER[drawn.size()])));
                drawn.add(frame);
                last = frame;
            }
        }
        assertEquals(IDLE_ORDER.length, drawn.size());
        // The top auxiliary buttons are visible once the scene idles.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_aux_buttons_container).getVisibility());
    }

    @Test
    public void tapsAndFlingPlayMappedAnimationsAndAreDroppedDuringReplay() throws Exception {
        start();
        TalkingSpunyaActivity activity = scene.get();
        PlaybackHandler animator = activity.animator;
        AppTestSupport.waitFor("idle", 20000, () -> "idle".equals(animator.getCurrentWord()));

        // Cell (4,3) is in the head area of the grid, which the touch table maps to the head
        // animation.
        tap(activity, 4, 3);
        AppTestSupport.waitFor("head", 5000, () -> "head".equals(animator.getCurrentWord()));
        AppTestSupport.waitFor("idle after head", 5000, () -> "idle".equals(animator.getCurrentWord()));

        // The fling starts on belly cell (4,9) and plays tickle.
        fling(activity, 4, 9);
        AppTestSupport.waitFor("tickle", 5000, () -> "tickle".equals(animator.getCurrentWord()));
        AppTestSupport.waitFor("idle after tickle", 5000, () -> "idle".equals(animator.getCurrentWord()));

        // Cell (0,0) has no key, so the tap must play nothing but idle for the next second.
        tap(activity, 0, 0);
        assertOnlyIdleFor(animator, 1000);

        // Record a little, stop, and replay it from the video menu as the device does.
        activity.findViewById(R.id.btn_video).performClick();
        // Gives the recording some time between the start click and the stop click.
        AppTestSupport.idle(500);
        activity.findViewById(R.id.btn_video).performClick();
        // The menu is identified by its play button, since the newest dialog could be a different
        // one.
        AppTestSupport.waitFor("video menu", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_play) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        // Focus goes to the menu while its button is clicked and returns afterwards.
        scene.windowFocusChanged(false);
        menu.findViewById(R.id.btn_play).performClick();
        scene.windowFocusChanged(true);
        AppTestSupport.idle(100);
        assertTrue(animator.isReplaying());

        // A tap that got through would queue "head" and leave the replay's scene.
        tap(activity, 4, 3);
        AppTestSupport.idle(200);
        assertTrue(animator.isReplaying());
        // sceneState is private and read by reflection; it is still REPLAYING, so the tap was
        // dropped.
        assertEquals("REPLAYING", String.valueOf(field(animator, "sceneState")));
    }

    @Test
    public void loaderMapsTheShippedGridAndFindsEveryFrame() throws Exception {
        // The loader is used directly on the shipped set, without any activity.
        File set = AppTestSupport.ANIMATION_SET;
        AnimationLoader loader = AnimationLoader.load(RuntimeEnvironment.getApplication(),
                new File(set, "AnimationSet.xml").getPath(), new File(set, "animations").getPath());
        Map keys = loader.getKeys();
        // Cells are y * 10 + x: ears at (3,1) and (6,1), head (3..6, 2..5), belly (3..6, 8..10).
        assertEquals("ear", String.valueOf(keys.get(13)));
        assertEquals("ear", String.valueOf(keys.get(16)));
        assertEquals("head", String.valueOf(keys.get(23)));
        assertEquals("head", String.valueOf(keys.get(56)));
        assertEquals("belly", String.valueOf(keys.get(106)));
        assertNull(keys.get(0));
        assertNull(keys.get(14));
        assertNull(keys.get(27));
        // 2 ear cells, 16 head cells (4 columns by 4 rows) and 12 belly cells (4 by 3) make 30, so
        // any other mapped cell fails this.
        assertEquals(2 + 16 + 12, keys.size());
        AnimationCodeTable touch = (AnimationCodeTable) loader.getCodeTables().get(GestureType.TOUCH);
        AnimationCodeTable tickle = (AnimationCodeTable) loader.getCodeTables().get(GestureType.TICKLE);
        // Touch codes turn an area name into an animation name: a touch on an ear plays listening.
        assertEquals("listening", touch.getPrimaryCode("ear"));
        assertEquals("belly", touch.getPrimaryCode("belly"));
        assertEquals("tickle", tickle.getPrimaryCode("head"));
        // The ear has no tickle code, which the tickle gesture test relies on.
        assertNull(tickle.getPrimaryCode("ear"));

        String[] names = {"idle", "hello", "speaking", "listening", "head", "belly", "tickle"};
        for (String name : names) {
            Animation animation = loader.getAnimation(name);
            // Starts at the sequence nextSequence returns and walks on until the walk comes back
            // to the first sequence.
            AnimationList sequence = animation.nextSequence();
            do {
                for (int frame = 1; frame <= sequence.getFrameCount(); frame++) {
                    // Frame numbers run from 1 to getFrameCount and are formatted into the
                    // sequence's path pattern.
                    String path = String.format(sequence.getPathFormat(), frame);
                    assertTrue(path, new File(path).isFile());
                }
                // A sequence may have no sound, but any sound it names must exist.
                assertTrue(name, sequence.getSoundPath() == null || new File(sequence.getSoundPath()).isFile());
                sequence = animation.nextSequence();
            } while (sequence != animation.getFirstSequence());
        }
        // The first speaking sequence has six frames, the same as the mouth levels 1 to 6 in the
        // talk-back test.
        assertEquals(6, loader.getAnimation("speaking").getFirstSequence().getFrameCount());
    }

    @Test
    public void tickleFindsNothingWhereOnlyTouchIsMappedOrForTheAnimationPlaying() throws Exception {
        start();
        PlaybackHandler animator = scene.get().animator;
        AppTestSupport.waitFor("idle", 20000, () -> "idle".equals(animator.getCurrentWord()));
        // (6,1) is an ear cell: a touch there is enabled, but a tickle is not, since the ear has
        // no tickle code.
        assertTrue(new TouchGesture(animator, 6, 1).isEnabled());
        assertFalse(new TickleGesture(animator, 6, 1).isEnabled());
        // (3,10) is a belly cell, where a tickle is enabled.
        assertTrue(new TickleGesture(animator, 3, 10).isEnabled());

        animator.queueWord("tickle");
        AppTestSupport.waitFor("tickle", 5000, () -> "tickle".equals(animator.getCurrentWord()));
        // While tickle is playing, the tickle gesture for that cell is disabled.
        assertFalse(new TickleGesture(animator, 3, 10).isEnabled());
    }

    private void start() throws Exception {
        AppTestSupport.installAnimationSet();
        scene = AppTestSupport.startScene();
    }

    /** Polls the scene: nothing but idle may play meanwhile. */
    private static void assertOnlyIdleFor(PlaybackHandler animator, long millis) {
        // Polls about every 10 ms; a null word, between animations, is allowed as well as idle.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.idle(10);
            String word = animator.getCurrentWord();
            assertTrue(word, word == null || word.equals("idle"));
        }
    }

    /** Screen x and y of the middle of grid cell (column, row), mapped as TouchGestureDispatcher maps them. */
    private static float[] cell(TalkingSpunyaActivity activity, int column, int row) {
        // The display width is needed to undo the offset of a video wider than the screen.
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The video is centred, so half of its overhang is taken off x. For example, a 480-wide
        // video on a 320-wide display gives an offset of 80.
        int offset = (activity.videoWidth - displayWidth) / 2;
        // Grid units use integer division: 10 columns across the video width and 15 rows down its
        // height.
        int unitX = activity.videoWidth / 10;
        int unitY = activity.videoHeight / 15;
        // Middle of the cell: with unitX 48 and offset 80, column 4 gives 4 * 48 + 24 - 80 = 136.
        return new float[] {column * unitX + unitX / 2 - offset, row * unitY + unitY / 2};
    }

    private static void tap(TalkingSpunyaActivity activity, int column, int row) {
        float[] at = cell(activity, column, row);
        // Both events share the down time, and the up event follows 50 ms later.
        long down = SystemClock.uptimeMillis();
        touch(activity, down, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(activity, down, down + 50, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** A quick short flick to the right, starting on the cell. */
    private static void fling(TalkingSpunyaActivity activity, int column, int row) {
        float[] at = cell(activity, column, row);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Moves 15 px every 10 ms along the row, 45 px in 30 ms in all.
        touch(activity, down, down + 10, MotionEvent.ACTION_MOVE, at[0] + 15, at[1]);
        touch(activity, down, down + 20, MotionEvent.ACTION_MOVE, at[0] + 30, at[1]);
        touch(activity, down, down + 30, MotionEvent.ACTION_UP, at[0] + 45, at[1]);
    }

    private static void touch(TalkingSpunyaActivity activity, long down, long time, int action, float x, float y) {
        // Meta state is 0; the event is recycled back to the pool once dispatch returns.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.characterView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The frame the scene's renderer drew last. */
    private static Bitmap shownFrame(PlaybackHandler animator) throws Exception {
        // A null renderer yields a null frame, which the capture loop skips.
        Object renderer = field(animator, "primaryRenderer");
        return renderer == null ? null : (Bitmap) field(renderer, "lastFrame");
    }

    private static Bitmap frameFile(String name) {
        return BitmapFactory.decodeFile(new File(AppTestSupport.ANIMATION_SET, "animations/" + name + ".png").getPath());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
