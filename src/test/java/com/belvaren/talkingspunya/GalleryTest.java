/*
 * Runs the video gallery against the stub server and its four seeded videos, checking row
 * contents, category order, thumbnails, opening a video, and likes that add a video to FAVORITES.
 * A second activity is then opened to show that favorites survive into it, and a dislike removes
 * the video. A separate test stops the server and expects the network-error toast. The helpers
 * re-lay out the list at 480×800 before reading rows, and each wait re-runs the main looper until
 * the list matches.
 */
package com.belvaren.talkingspunya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvaren.youtube.cache.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The video gallery against the stub server's four seeded videos.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void feedsThumbnailsOpenLikeAndDislike() throws Exception {
        AppTestSupport.startServer();
        // Removes favorites left by earlier runs, so that FAVORITES starts empty.
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "youtube/favorites").delete();

        ActivityController<VideoGalleryActivity> first = openGallery();
        VideoGalleryActivity activity = first.get();
        // The list opens on its default category, in this order.
        waitForTitles(activity, "Tickling Spunya", "Spunya says hello", "Spunya sings", "Spunya dance");
        View row = row(activity, 0);
        assertEquals("petro77", text(row, R.id.author_text));
        assertEquals("0:30", text(row, R.id.duration_text));
        assertEquals("12000 views", text(row, R.id.view_count_text));
        assertEquals("99%", text(row, R.id.like_percent_text));
        AppTestSupport.waitFor("thumbnail", 10000, () -> {
            ImageView image = (ImageView) row(activity, 0).findViewById(R.id.feed_image);
            return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
        });

        // NEW shows the same four videos in reverse order.
        tapCategory(activity, "NEW");
        waitForTitles(activity, "Spunya dance", "Spunya sings", "Spunya says hello", "Tickling Spunya");

        VideoItem opened = openRow(activity, 1);
        assertEquals("Spunya sings", opened.getTitle());
        // Liking row 1 ("Spunya sings") makes it the only favorite.
        row(activity, 1).findViewById(R.id.like_btn).performClick();
        tapCategory(activity, "FAVORITES");
        waitForTitles(activity, "Spunya sings");
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
        first.pause().stop().destroy();

        // A new activity must read the favorites saved by the first one.
        ActivityController<VideoGalleryActivity> gallery = openGallery();
        VideoGalleryActivity again = gallery.get();
        waitForTitles(again, "Tickling Spunya", "Spunya says hello", "Spunya sings", "Spunya dance");
        tapCategory(again, "FAVORITES");
        waitForTitles(again, "Spunya sings");
        openRow(again, 0);
        row(again, 0).findViewById(R.id.dislike_btn).performClick();
        // With no titles, the list must become empty (a count of 0).
        waitForTitles(again);
        // Switching away and back shows that the removal persists.
        tapCategory(again, "TOP");
        tapCategory(again, "FAVORITES");
        waitForTitles(again);
        gallery.pause().stop().destroy();
    }

    @Test
    public void serverDownShowsNetworkToast() throws Exception {
        AppTestSupport.stopServer();
        try {
            ActivityController<VideoGalleryActivity> gallery = openGallery();
            String message = gallery.get().getString(R.string.video_gallery_general_network_error);
            AppTestSupport.waitFor("network toast", 10000, () -> message.equals(ShadowToast.getTextOfLatestToast()));
            gallery.pause().stop().destroy();
        } finally {
            // Restarting the server in finally keeps it up for later tests in the process, even
            // when the wait fails.
            AppTestSupport.startServer();
        }
    }

    private static ActivityController<VideoGalleryActivity> openGallery() {
        ActivityController<VideoGalleryActivity> gallery =
                Robolectric.buildActivity(VideoGalleryActivity.class).setup();
        AppTestSupport.idle(50);
        return gallery;
    }

    /** Opens a row as a tap does, then comes back from the viewer; the row is then selected. */
    private static VideoItem openRow(VideoGalleryActivity activity, int position) throws Exception {
        ListView list = activity.videoList;
        // Clicks with the position also used as the id, the way a tap on that row would.
        list.performItemClick(row(activity, position), position, position);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        VideoItem item = (VideoItem) activity.adapter.getItem(position);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        // The viewer intent is expected to carry the video's id in its data URI.
        assertTrue(started.intent.getDataString().contains(item.getId()));
        // Simulates the return from the viewer, after which the row shows its selected layout with
        // the title.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppTestSupport.waitFor("selected row", 5000,
                () -> row(activity, position).findViewById(R.id.selected_item).getVisibility() == View.VISIBLE);
        assertEquals(item.getTitle(), text(row(activity, position), R.id.title_selected_text));
        return item;
    }

    private static void tapCategory(VideoGalleryActivity activity, String label) {
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.top_buttons_container);
        buttons.findViewWithTag(label).performClick();
        AppTestSupport.idle(50);
    }

    private static void waitForTitles(VideoGalleryActivity activity, String... titles) throws Exception {
        AppTestSupport.waitFor("titles " + String.join(", ", titles), 10000, () -> {
            // Waits until the list is visible, has an adapter and holds exactly these titles in
            // this order.
            if (activity.videoList.getVisibility() != View.VISIBLE
                    || activity.videoList.getAdapter() == null || activity.videoList.getCount() != titles.length) {
                return false;
            }
            for (int i = 0; i < titles.length; i++) {
                if (!titles[i].equals(((VideoItem) activity.videoList.getItemAtPosition(i)).getTitle())) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < titles.length; i++) {
            // After the adapter data matches, the drawn rows must show the same titles.
            assertEquals(titles[i], text(row(activity, i), R.id.title_text));
        }
    }

    /** The row the list shows for a position, laid out as the screen draws it. */
    private static View row(VideoGalleryActivity activity, int position) {
        ListView list = activity.videoList;
        // Measuring and laying out forces the list to create its child views. getChildAt counts
        // from the first visible position, so a row off screen gives null and fails the assert.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
