/*
 * Runnable that makes the gallery adapter redraw all its rows through notifyDataSetChanged
 * whenever it runs.
 */
package com.belvaren.talkingspunya.video;

final class GalleryRefresher implements Runnable {
    private VideoGalleryAdapter adapter;

    GalleryRefresher(VideoGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}
