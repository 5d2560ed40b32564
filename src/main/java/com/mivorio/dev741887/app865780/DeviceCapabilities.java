/*
 * Answers from the device's SDK level alone, with no runtime probe, whether wallpaper features are
 * switched off.
 */
package com.mivorio.dev741887.app865780;

import android.os.Build;

public final class DeviceCapabilities {
    /** WallpaperManager exists from API 5. */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
