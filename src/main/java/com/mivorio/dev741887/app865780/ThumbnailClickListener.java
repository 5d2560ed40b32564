/*
 * Callback for a tapped thumbnail, given that thumbnail's index.
 */
package com.mivorio.dev741887.app865780;

public interface ThumbnailClickListener {
    void openPhoto(int index);
}
