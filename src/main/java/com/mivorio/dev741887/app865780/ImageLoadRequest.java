/*
 * Delivers a loaded drawable to its ImageView only while the view's tag still equals the URL it
 * was requested for, then clears the tag.
 */
package com.mivorio.dev741887.app865780;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** A view waiting for an image. The view's tag names the URL it waits for. */
public class ImageLoadRequest {
    private final ImageView view;
    private final String url;

    public ImageLoadRequest(ImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    /** A recycled view that now waits for another URL keeps its image. */
    public void onLoaded(BitmapDrawable drawable) {
        // A null or different tag fails this check, so the drawable is dropped.
        if (url.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting, so a second delivery for the
            // same URL does nothing.
            view.setTag(null);
        }
    }
}
