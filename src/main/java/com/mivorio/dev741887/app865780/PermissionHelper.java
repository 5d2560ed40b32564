/*
 * Fixed answers for the set-as-wallpaper flow, plus a way to hand the job to the system's own
 * wallpaper action.
 */
package com.mivorio.dev741887.app865780;

import android.app.Activity;
import android.content.Intent;

/** Switches of the set-as-wallpaper flow. */
public final class PermissionHelper {
    /** False: below API 9 the photo goes straight to WallpaperManager. */
    public static boolean isChooserPreferred() {
        return false;
    }

    /** False: with no "set as" app the photo is set directly. */
    public static boolean hasAlternateHandler() {
        return false;
    }

    public static void openAlternateHandler(Activity activity) {
        // Sends ACTION_SET_WALLPAPER with no data or extras attached.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
