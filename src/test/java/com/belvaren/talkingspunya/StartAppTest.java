/*
 * Walks the whole first start under Robolectric against the stub server: the activity asks, shows
 * a progress dialog while downloading, writes AnimationSet.xml and starts itself again. A second
 * activity built by AppTestSupport.startScene must then play hello and reach idle with no other
 * dialog showing. The test renders the decor view into a bitmap and paints the renderer's
 * background and last frame, read by reflection, over the character view's area. It then redraws
 * the content view on top and writes the image to target/screenshot.png.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;

/**
 * The app as its user starts it (README's start command): first start installs the animation set
 * from the stub server, the activity restarts into the scene, and a screenshot is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void firstStartInstallsTheSetAndEntersTheScene() throws Exception {
        AppTestSupport.startServer();
        File filesDir = AppTestSupport.resetInstall();
        // Also deletes the descriptor, so the activity must take the install path.
        new File(filesDir, "AnimationSet.xml").delete();

        ActivityController<TalkingSpunyaActivity> first =
                Robolectric.buildActivity(TalkingSpunyaActivity.class).setup();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(50);
        // Confirming swaps the question for the download's progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The activity finishes once the install is done and it has started itself again; the wait
        // allows up to 20 s.
        AppTestSupport.waitFor("restart after install", 20000, () -> first.get().isFinishing());
        assertTrue(new File(filesDir, "AnimationSet.xml").exists());
        // Robolectric records the started intent, which must target this same activity class.
        Intent restart = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(TalkingSpunyaActivity.class.getName(), restart.getComponent().getClassName());
        first.pause().stop().destroy();

        // The recorded intent is not launched, so the scene is built here as a second activity.
        ActivityController<TalkingSpunyaActivity> scene = AppTestSupport.startScene();
        TalkingSpunyaActivity activity = scene.get();
        assertNotNull(activity.animator);
        assertEquals(View.GONE, activity.findViewById(R.id.installation_splash).getVisibility());
        AppTestSupport.waitFor("hello", 20000, () -> "hello".equals(activity.animator.getCurrentWord()));
        AppTestSupport.waitFor("idle after hello", 20000, () -> "idle".equals(activity.animator.getCurrentWord()));
        // Once idle, no dialog other than a progress dialog may be showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        View root = activity.getWindow().getDecorView();
        // Each side is at least 1, because Bitmap.createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        // The surface's background and last frame, composited where the SurfaceView stands and at
        // the set's size, as a device shows them.
        Field rendererField = activity.animator.getClass().getDeclaredField("primaryRenderer");
        rendererField.setAccessible(true);
        Object renderer = rendererField.get(activity.animator);
        // Centres the video within the character view; for example, a 480-wide view and a 320-wide
        // video give left = 80.
        int left = (activity.characterView.getWidth() - activity.videoWidth) / 2;
        int top = activity.characterView.getTop();
        Rect target = new Rect(left, top, left + activity.videoWidth, top + activity.videoHeight);
        for (String name : new String[] {"background", "lastFrame"}) {
            Field layer = renderer.getClass().getDeclaredField(name);
            layer.setAccessible(true);
            assertNotNull(name, layer.get(renderer));
            // A null source rectangle scales the whole layer into the target, background first and
            // then the frame.
            canvas.drawBitmap((Bitmap) layer.get(renderer), null, target, null);
        }
        // The content view is drawn again so its buttons sit above the surface's layers.
        activity.findViewById(android.R.id.content).draw(canvas);
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // A non-empty file shows the PNG was written.
        assertTrue(out.length() > 0);
        scene.pause().stop().destroy();
    }
}
