/*
 * Backs a list of video items. Each row is drawn either as a compact entry with title,
 * description, author, view count, rating and duration or, for the one selected position, as an
 * expanded entry with like and dislike buttons. Thumbnails arrive in two stages: the VideoManager
 * is asked to fetch the image file, and its onDownloaded callback asks the ThumbnailLoader to
 * decode it. A successful decode makes onThumbnailReady schedule a delayed GalleryRefresher, and
 * the next getView takes the bitmap from the loader's cache. release cancels pending refreshes and
 * shuts the loader thread down.
 */
package com.belvaren.talkingspunya.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvaren.talkingspunya.R;
import com.belvaren.youtube.cache.VideoItem;

import java.util.List;

/**
 * Implements two listener interfaces with the same simple name, so the cache package's one is
 * fully qualified.
 */
public class VideoGalleryAdapter extends BaseAdapter
        implements ThumbnailListener, com.belvaren.youtube.cache.ThumbnailListener {
    private static final String TAG = VideoGalleryAdapter.class.getSimpleName();

    private List items;
    private Context context;

    private LayoutInflater inflater;

    private ThumbnailLoader thumbnailLoader;
    /**
     * -1 means no row is selected; replaceItems goes back to it because old positions do not carry
     * over to a new list.
     */
    private int selectedPosition = -1;

    /**
     * Built with no arguments, so it posts to the looper of the thread that creates the adapter;
     * refreshes triggered by loader-thread callbacks run there.
     */
    private Handler handler;

    /**
     * A single shared instance, so removeCallbacks can find and cancel a pending refresh.
     */
    private final Runnable refreshRunnable = new GalleryRefresher(this);

    private View.OnClickListener clickListener;

    private com.belvaren.youtube.cache.VideoManager imageLoader;

    private String viewCountFormat;

    public VideoGalleryAdapter(List items, Context context, com.belvaren.youtube.cache.VideoManager imageLoader, View.OnClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.imageLoader = imageLoader;
        this.thumbnailLoader = new ThumbnailLoader(this);

        this.handler = new Handler();

        this.clickListener = clickListener;

        viewCountFormat = context.getString(R.string.video_gallery_view_count_format_text);

    }

    /**
     * Only the list and the selection change here; the view redraws when notifyDataSetChanged is
     * next called.
     */
    public final void replaceItems(List items) {
        this.items = items;
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup row;
        // Only the row at selectedPosition gets the expanded layout, and with -1 no row does.
        boolean showSelected = selectedPosition == -1 ? false : selectedPosition == position;
        if (convertView == null) {
            row = (ViewGroup) inflater.inflate(R.layout.video_gallery_item, null);
        } else {
            row = (ViewGroup) convertView;
        }

        // Every row holds both layouts and visibility picks one, so a recycled row has both set
        // again on each bind.
        View idleItem = row.findViewById(R.id.idle_item);
        View selectedItem = row.findViewById(R.id.selected_item);

        if (showSelected) {
            VideoItem item = (VideoItem) items.get(selectedPosition);

            idleItem.setVisibility(View.GONE);
            selectedItem.setVisibility(View.VISIBLE);

            TextView selectedTitle = (TextView) row.findViewById(R.id.title_selected_text);

            final ImageButton like = (ImageButton) row.findViewById(R.id.like_btn);
            final ImageButton dislike = (ImageButton) row.findViewById(R.id.dislike_btn);
            // The item is stored as the tag so the shared click listener can tell which video a
            // like or dislike is for.
            like.setTag(item);
            dislike.setTag(item);
            like.setOnClickListener(clickListener);
            dislike.setOnClickListener(clickListener);

            selectedTitle.setText(item.getTitle());
            row = bindThumbnail(row, item, R.id.selected_item_image, R.id.selected_item_image_progress);
            return row;
        }
        idleItem.setVisibility(View.VISIBLE);
        selectedItem.setVisibility(View.GONE);
        VideoItem item = (VideoItem) items.get(position);
        TextView titleView = (TextView) row.findViewById(R.id.title_text);
        TextView descriptionView = (TextView) row.findViewById(R.id.description_text);
        TextView authorView = (TextView) row.findViewById(R.id.author_text);
        TextView viewCountView = (TextView) row.findViewById(R.id.view_count_text);

        titleView.setText(item.getTitle());
        descriptionView.setText(item.getDescription());
        authorView.setText(item.getAuthor());
        // A view count of -1 is shown as empty text.
        if (item.getViewCount() == -1) {
            viewCountView.setText("");
        } else {
            viewCountView.setText(String.format(viewCountFormat, item.getViewCount()));
        }

        // Likes of -1 means no rating, and so does a video nobody rated: both rating containers
        // are hidden.
        if (item.getLikes() == -1 || item.getLikes() + item.getDislikes() == 0) {
            row.findViewById(R.id.dislike_container).setVisibility(View.GONE);
            row.findViewById(R.id.like_container).setVisibility(View.GONE);
        } else {
            View dislikeContainer = row.findViewById(R.id.dislike_container);
            View likeContainer = row.findViewById(R.id.like_container);
            // Example: 30 likes and 10 dislikes give 75 and 25, so only the like container shows,
            // with "75%"; on a tie such as 5 and 5, likes are shown.
            float total = item.getLikes() + item.getDislikes();
            float dislikesPercent = (float) item.getDislikes() / total;
            float likesPercent = (float) item.getLikes() / total;
            dislikesPercent *= 100f;
            likesPercent *= 100f;
            if (likesPercent >= dislikesPercent) {
                dislikeContainer.setVisibility(View.GONE);
                likeContainer.setVisibility(View.VISIBLE);
                ((TextView) likeContainer.findViewById(R.id.like_percent_text)).setText(Math.round(likesPercent) + "%");
            } else {
                likeContainer.setVisibility(View.GONE);
                dislikeContainer.setVisibility(View.VISIBLE);
                ((TextView) dislikeContainer.findViewById(R.id.dislike_percent_text)).setText(Math.round(dislikesPercent) + "%");
            }
        }

        TextView duration = (TextView) row.findViewById(R.id.duration_text);
        int totalSeconds = item.getDuration();
        // Example: 125 seconds gives 2 minutes and 5 seconds, shown as "2:05"; seconds below 10
        // get a leading zero, minutes do not.
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        duration.setText(minutes + ":" + (seconds < 10 ? ("0" + seconds) : Integer.toString(seconds)));
        row = bindThumbnail(row, item, R.id.feed_image, R.id.feed_image_progress);
        return row;
    }

    private ViewGroup bindThumbnail(ViewGroup parent, final VideoItem item, int imageId, int progressBarId) {
        final ProgressBar progressBar = (ProgressBar) parent.findViewById(progressBarId);
        final ImageView imageView = (ImageView) parent.findViewById(imageId);
        // fetchImage runs only when the item has no local path, and this adapter is passed so
        // onDownloaded can queue decoding once the file arrives.
        if (item.getLocalThumbnailPath() == null && imageLoader.fetchImage(item, this) == null) {
            // thumbnail download has not started yet
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            final Bitmap bitmap = thumbnailLoader.getThumbnail(item);
            // Null means never decoded or already collected; either way a decode is queued and the
            // spinner stays until the refresh redraws the row.
            if (bitmap == null) {
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                thumbnailLoader.requestThumbnail(item);
            } else {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
            }
        }
        return parent;
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public final void onDownloaded(VideoItem item) {
        // Downloads for items no longer in the list, for example after replaceItems, are ignored.
        if (!items.contains(item)) {
            return;
        }

        thumbnailLoader.requestThumbnail(item);
    }

    @Override
    public final void onFailed(VideoItem item) {
    }

    @Override
    public final void onThumbnailReady(VideoItem item) {
        // Runs on the loader thread, and items outside the current list trigger no refresh.
        if (!items.contains(item)) {
            return;
        }
        // coalesce refreshes of several thumbnails arriving close together
        handler.removeCallbacks(refreshRunnable);
        // One notifyDataSetChanged runs 200 ms after the last ready thumbnail, however many
        // arrived before it.
        handler.postDelayed(refreshRunnable, 200);
    }

    @Override
    public final void onThumbnailFailed(VideoItem item) {
    }

    public final void release() {
        // Cancelling first stops a pending refresh from running after release; shutdown then stops
        // the loader once its queued decodes are handled.
        handler.removeCallbacks(refreshRunnable);
        thumbnailLoader.shutdown();
    }
}
