// Test-only stand-in: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 type, which
// SDK 35 lacks, so WallpaperManager fails to load under SDK 35 without it. Nothing calls it.
package android.app.wallpaper;

/**
 * Only its fully qualified name has to resolve, so the class declares no members.
 */
public final class WallpaperDescription {
}
