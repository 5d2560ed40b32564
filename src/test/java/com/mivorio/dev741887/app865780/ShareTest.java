/*
 * Checks sharing from the grid's long-press menu and from both the viewer's action and its
 * long-press menu. Each must start a chooser wrapping an image/jpeg ACTION_SEND whose stream URI
 * points into FileAssetProvider, and reading that URI must give the asset's exact bytes. A URI
 * that names no asset must fail with FileNotFoundException.
 */
package com.mivorio.dev741887.app865780;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Sharing a photo: the chooser's intent, and the photo read back through FileAssetProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The asset folder of the photos; a shared URI's path is this prefix followed by the file
     * name.
     */
    private static final String PHOTOS = "Gallery176987/gallery_865780_741887_176987/";

    /** The chooser was started for the photo, and its URI gives the asset's bytes. */
    private static void assertSharedPhoto(Activity activity, String photo) throws IOException {
        // Consumes the latest started intent, so each share has to be checked before the next one
        // starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev741887.app865780.provider.FileAssetProvider/" + PHOTOS + photo, uri.toString());
        assertEquals("image/jpeg", activity.getContentResolver().getType(uri));
        // Comparing bytes read through the resolver with bytes read straight from the assets
        // proves the provider opened exactly the named file.
        assertArrayEquals(Screens.read(activity.getAssets().open(PHOTOS + photo)), Screens.read(activity.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void shareFromTheGridsLongPressMenu() throws Exception {
        Activity grid = Screens.launch();
        // Thumbnail index 1 shares photo2.jpg: indices start at 0 while the file names start at 1.
        Screens.chooseFromContextMenu(Screens.thumbnail(grid, 1), "Share");
        assertSharedPhoto(grid, "photo2.jpg");
    }

    @Test
    public void shareFromTheViewersActionAndLongPressMenu() throws Exception {
        Gallery176987_Content viewer = Screens.openPhoto(2);
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertSharedPhoto(viewer, "photo3.jpg");

        // The long press on page 2's photo must share the same file as the action did.
        Screens.chooseFromContextMenu(Screens.page(viewer, 2).findViewById(R.id.photo), "Share");
        assertSharedPhoto(viewer, "photo3.jpg");
    }

    @Test(expected = FileNotFoundException.class)
    public void providerRefusesAUriThatNamesNoAsset() throws Exception {
        Activity grid = Screens.launch();
        grid.getContentResolver().openInputStream(Uri.parse("content://com.mivorio.dev741887.app865780.provider.FileAssetProvider/" + PHOTOS + "missing.jpg"));
    }
}
