/*
 * Drives the real screens under Robolectric with native graphics, starting them through the
 * manifest's launch intent and the grid's tap so the tests see real decoded bitmaps and the
 * intents the app sends. Before reading any view, each test lets Screens wait until Glide has
 * delivered every shown image. Viewer pages are reached through the pager adapter's fragments.
 */
package com.mivorio.dev741887.app865780;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The grid and the viewer, started as the manifest starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Follows the pager's current item, so after setCurrentItem it reads the newly shown page.
     */
    private static String shownTitle(Gallery176987_Content viewer) {
        View page = Screens.page(viewer, viewer.pager.getCurrentItem());
        return ((TextView) page.findViewById(R.id.photo_title)).getText().toString();
    }

    /**
     * Asserts that the ad slot holds exactly one child, and returns that child's text; the child
     * must be a TextView.
     */
    private static String adText(Activity activity) {
        LinearLayout slot = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
        assertEquals(1, slot.getChildCount());
        return ((TextView) slot.getChildAt(0)).getText().toString();
    }

    /**
     * Expects exactly three thumbnails on screen, each decoded in ARGB_8888 and 96 px wide, plus
     * filled ad text.
     */
    @Test
    public void launcherShowsTheGridOfThumbnailsDecodedAsArgb8888() throws Exception {
        Activity grid = Screens.launch();
        assertTrue(grid instanceof Gallery176987);
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            assertEquals(96, bitmap.getWidth());
        }
        assertTrue(adText(grid).contains("Ad"));
    }

    /**
     * Tapping index 1 must open the pager on page 1 with that photo's title and caption. The
     * bitmap is sampled at x 160, the middle of its 320 px width.
     */
    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception {
        Gallery176987_Content viewer = Screens.openPhoto(1);
        assertEquals(1, viewer.pager.getCurrentItem());
        View page = Screens.page(viewer, 1);
        assertEquals("Green square", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A green square on a light ground.", ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        Bitmap photo = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertEquals(320, photo.getWidth());
        assertEquals(0xFF388E3C, photo.getPixel(160, 120), 0x0A0A0A);
        assertTrue(adText(viewer).contains("Ad"));
    }

    /**
     * The new page's image may arrive after the page change, so the test waits before checking
     * that it has a drawable.
     */
    @Test
    public void pagingShowsTheNextPhoto() throws Exception {
        Gallery176987_Content viewer = Screens.openPhoto(0);
        assertEquals("Red circle", shownTitle(viewer));
        viewer.pager.setCurrentItem(1);
        Screens.waitForImages(viewer);
        assertEquals("Green square", shownTitle(viewer));
        assertTrue(((ImageView) Screens.page(viewer, 1).findViewById(R.id.photo)).getDrawable() != null);
    }

    @Test
    public void captionsItemHidesAndShowsCaptionsOnEveryPageAndRotationKeepsIt() throws Exception {
        ActivityController<? extends Activity> controller = Screens.tapThumbnail(0);
        Gallery176987_Content viewer = (Gallery176987_Content) controller.get();
        // Captions start visible, so this first click hides them on every page.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        // Pages 0 and 1 are live; page 2 is created later, in the state it was given.
        assertFalse(Screens.page(viewer, 0).findViewById(R.id.photo_title).isShown());
        assertFalse(Screens.page(viewer, 1).findViewById(R.id.photo_caption).isShown());
        viewer.pager.setCurrentItem(2);
        Screens.waitForImages(viewer);
        assertFalse(Screens.page(viewer, 2).findViewById(R.id.photo_title).isShown());

        // recreate rebuilds the activity and its fragments from saved state. Captions must stay
        // hidden on both restored pages, and one more click must show them again on each.
        viewer = (Gallery176987_Content) controller.recreate().get();
        Screens.waitForImages(viewer);
        assertFalse(Screens.page(viewer, 2).findViewById(R.id.photo_caption).isShown());
        assertFalse(Screens.page(viewer, 1).findViewById(R.id.photo_caption).isShown());
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertTrue(Screens.page(viewer, 2).findViewById(R.id.photo_caption).isShown());
        assertTrue(Screens.page(viewer, 1).findViewById(R.id.photo_title).isShown());
    }

    /**
     * Up from page 2 must start the grid and finish the viewer, so the viewer's first listed
     * activity class is Gallery176987.
     */
    @Test
    public void upInTheViewerReturnsToTheGrid() throws Exception {
        Gallery176987_Content viewer = Screens.openPhoto(2);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery176987.class.getName(), up.getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    /**
     * The grid has already shown thumb1, so the first load is a cache hit. The second load passes
     * a null request, which a hit never touches.
     */
    @Test
    public void loaderAnswersFromItsCacheAndSkipsAViewThatWaitsForAnotherPhoto() throws Exception {
        Activity grid = Screens.launch();
        ImageCacheLoader loader = ImageCacheLoader.getInstance(grid);
        String url = "Gallery176987/gallery_865780_741887_176987/thumb1.jpg";
        ImageView recycled = new ImageView(grid);
        recycled.setTag("Gallery176987/gallery_865780_741887_176987/thumb2.jpg");
        BitmapDrawable cached = loader.load(url, new ImageLoadRequest(recycled, url));
        assertTrue(cached != null);
        assertSame(cached, loader.load(url, null));

        // The view is tagged with thumb2, so a delivery for thumb1 is ignored.
        new ImageLoadRequest(recycled, url).onLoaded(cached);
        assertNull(recycled.getDrawable());
        // Once the tag matches, the drawable is applied and the tag is cleared.
        recycled.setTag(url);
        new ImageLoadRequest(recycled, url).onLoaded(cached);
        assertSame(cached, recycled.getDrawable());
        assertNull(recycled.getTag());
    }
}
