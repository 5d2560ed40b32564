/*
 * Covers set-as-wallpaper from the grid's long-press menu and from the viewer's menu and long
 * press. The photo is copied into a folder under the public Pictures directory, and a chooser for
 * ACTION_ATTACH_DATA is started on the copy's MediaStore URI. Other tests walk through the
 * storage-permission request, the denial and the rationale dialog, the fallback to
 * WallpaperManager when no "set as" app exists, and a photo named without an extension. Two
 * subclasses swap in Resources that rewrite the first photo name, so the real screens run around
 * one bad entry.
 */
package com.mivorio.dev741887.app865780;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Setting a photo as the wallpaper, from the grid and from the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The export folder's file with that name. Successive exports get distinct names:
     * wallpaper.jpg first, then wallpaper1.jpg.
     */
    private static File exported(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Jane Wallpaper"), name);
    }

    private static byte[] photo(Activity activity, String name) throws Exception {
        return Screens.read(activity.getAssets().open("Gallery176987/gallery_865780_741887_176987/" + name));
    }

    /** The photo landed in the file, and the "set as" chooser was started for its MediaStore row. */
    private static void assertSetAs(Activity activity, String photo, String file) throws Exception {
        // The exported file must hold the asset's exact bytes.
        assertArrayEquals(photo(activity, photo), Files.readAllBytes(exported(file).toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data must be a MediaStore image row, and reading that row back must give the photo's
        // bytes.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
        assertArrayEquals(photo(activity, photo), Screens.read(activity.getContentResolver().openInputStream(attach.getData())));
    }

    private static void grantStorage() {
        // Granted on the application's shadow, so every screen the test starts sees the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static Activity grid() throws Exception {
        return Screens.launch();
    }

    /**
     * Without the permission: the request comes first, a denial leaves no file; with the rationale,
     * Cancel requests nothing and OK requests; a grant then finishes the job.
     */
    private static void assertPermissionBranches(Activity screen, Runnable setAsWallpaper, String photo) throws Exception {
        // With no grant, the first attempt must request only the storage permission, using request
        // code 2.
        setAsWallpaper.run();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // A denial delivered under the same code must leave no exported file behind.
        screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(exported("wallpaper.jpg").exists());

        // With the rationale flag on, the next attempt must show a dialog instead of requesting at
        // once.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        setAsWallpaper.run();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel must request nothing, so the last request is still the same object.
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
        setAsWallpaper.run();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        // OK must make a fresh request with the same code.
        assertNotSame(request, shadowOf(screen).getLastRequestedPermission());

        grantStorage();
        // After the grant, the result completes the job as the first export, so the file is
        // wallpaper.jpg.
        screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs(screen, photo, "wallpaper.jpg");
    }

    /** With no "set as" app, WallpaperManager gets the photo, and the broadcast shows the toast. */
    private static void assertSetDirectly(Activity screen, Runnable setAsWallpaper, int colour) {
        grantStorage();
        // Robolectric now resolves started intents against installed activities, so no "set as"
        // app is found and the photo must reach WallpaperManager instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        setAsWallpaper.run();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The system wallpaper's pixel at (160, 120) must match the given colour.
        assertEquals(colour, wallpaper.getPixel(160, 120), 0x0A0A0A);
        // The toast must wait for the wallpaper-changed broadcast rather than follow the set call.
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The photo list with the first name stripped of its extension. */
    private static Resources bareFirstName(Resources base) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] names = super.getStringArray(id);
                if (id == R.array.Gallery176987_photo_files) names[0] = "photo1";
                return names;
            }
        };
    }

    /**
     * The grid, reading its photo list through the rewritten Resources.
     */
    public static class BareNameGrid extends Gallery176987 {
        @Override
        public Resources getResources() {
            return bareFirstName(super.getResources());
        }
    }

    /**
     * The viewer, reading its photo list through the rewritten Resources.
     */
    public static class BareNameViewer extends Gallery176987_Content {
        @Override
        public Resources getResources() {
            return bareFirstName(super.getResources());
        }
    }

    /** A name with no extension ends the job without a crash and offers no file. */
    @Test
    public void aPhotoNamedWithoutAnExtensionIsNotOffered() throws Exception {
        grantStorage();
        // Both screens are built directly from the subclasses, not through the launch intent.
        Activity grid = Robolectric.buildActivity(BareNameGrid.class).setup().get();
        Screens.chooseFromContextMenu(Screens.thumbnail(grid, 0), "Set as wallpaper");
        Activity viewer = Robolectric.buildActivity(BareNameViewer.class).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Neither screen may start a chooser or any other activity.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    /**
     * The lambda reopens the context menu on every run, as the branches need several attempts.
     */
    @Test
    public void permissionBranchesOnTheGrid() throws Exception {
        final Activity grid = grid();
        assertPermissionBranches(grid, () -> Screens.chooseFromContextMenu(Screens.thumbnail(grid, 0), "Set as wallpaper"), "photo1.jpg");
    }

    @Test
    public void permissionBranchesOnTheViewer() throws Exception {
        // The viewer opens on index 1, so the expected file is photo2.jpg.
        Gallery176987_Content viewer = Screens.openPhoto(1);
        assertPermissionBranches(viewer, () -> shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper), "photo2.jpg");
    }

    @Test
    public void withNoSetAsAppTheGridSetsTheWallpaperDirectly() throws Exception {
        // Thumbnail 0 is photo1.jpg; the colour is that photo's pixel at the sampled point.
        Activity grid = grid();
        assertSetDirectly(grid, () -> Screens.chooseFromContextMenu(Screens.thumbnail(grid, 0), "Set as wallpaper"), 0xFFD32F2F);
    }

    @Test
    public void withNoSetAsAppTheViewerSetsTheWallpaperDirectly() throws Exception {
        Gallery176987_Content viewer = Screens.openPhoto(2);
        assertSetDirectly(viewer, () -> shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper), 0xFF1976D2);
    }

    /**
     * Two exports in a row must not overwrite each other: the second goes to wallpaper1.jpg.
     */
    @Test
    public void setFromTheGridsLongPressMenu() throws Exception {
        grantStorage();
        Activity grid = grid();
        Screens.chooseFromContextMenu(Screens.thumbnail(grid, 1), "Set as wallpaper");
        assertSetAs(grid, "photo2.jpg", "wallpaper.jpg");
        Screens.chooseFromContextMenu(Screens.thumbnail(grid, 2), "Set as wallpaper");
        assertSetAs(grid, "photo3.jpg", "wallpaper1.jpg");
    }

    @Test
    public void setFromTheViewersMenuAndLongPressMenu() throws Exception {
        grantStorage();
        // The menu item and the long press on page 2 each export photo3.jpg, the second one to a
        // fresh name.
        Gallery176987_Content viewer = Screens.openPhoto(2);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertSetAs(viewer, "photo3.jpg", "wallpaper.jpg");
        Screens.chooseFromContextMenu(Screens.page(viewer, 2).findViewById(R.id.photo), "Set as wallpaper");
        assertSetAs(viewer, "photo3.jpg", "wallpaper1.jpg");
    }
}
