/*
 * Test helpers that start activities the way the system would, either from the manifest's launch
 * intent or from the intent a tapped thumbnail started. Each start runs Robolectric's full
 * lifecycle setup and then pumps the main looper until every ImageView in the window has a
 * drawable, so callers can inspect images right away. Other helpers reach a viewer page through
 * its pager adapter, read streams fully, and click items in the dialog a long press opens.
 */
package com.mivorio.dev741887.app865780;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Test helpers: start a screen as the system does, and wait for its images. */
final class Screens {
    /** Starts the manifest's launcher activity, as a launcher does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest, so a change of launcher activity is picked
        // up here without touching the tests.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
    }

    /** Starts the activity that the intent names, and waits for its images. */
    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The intent must name an explicit component. asSubclass fails if that class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible. The intent is handed over
        // so the screen sees the same extras it would get on a device.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        waitForImages(controller.get());
        return controller;
    }

    /** Launches the grid, taps the thumbnail at that index, and starts the viewer it asks for. */
    static ActivityController<? extends Activity> tapThumbnail(int index) throws Exception {
        Activity grid = launch();
        thumbnail(grid, index).performClick();
        // Pops the intent the tap started. If the tap started nothing, this is null and start
        // fails on it.
        return start(org.robolectric.Shadows.shadowOf(grid).getNextStartedActivity());
    }

    /** The viewer, opened from the grid on the photo at that index. */
    static Gallery176987_Content openPhoto(int index) throws Exception {
        return (Gallery176987_Content) tapThumbnail(index).get();
    }

    static View thumbnail(Activity grid, int index) {
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(index);
    }

    /** The viewer's page at that position. */
    static View page(Gallery176987_Content viewer, int position) {
        // Reads the page through the adapter's fragmentRefs, so only a position that list holds
        // can be read.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1, then closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Long-presses the view and picks the item of that title from the context menu it opens. */
    static void chooseFromContextMenu(View view, String title) {
        view.performLongClick();
        // The casts assume the long press opened its context menu as an AlertDialog whose list
        // holds MenuItems.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches on the title's text and clicks the first match; if no title matches, the
            // method throws.
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                org.robolectric.Shadows.shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("No item " + title);
    }

    /** Runs the main looper until Glide has handed every shown image to its view. */
    static void waitForImages(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // Gives up silently after 500 rounds of 10 ms, about 5 s. The sleep lets Glide's
        // background threads finish decoding between idles.
        for (int i = 0; i < 500 && waiting(root); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs callbacks posted during the final round.
        ShadowLooper.idleMainLooper();
    }

    /** A view still waits while an ImageView in it has no image. */
    private static boolean waiting(View view) {
        // Visibility is not checked, so an ImageView that is meant to stay empty makes every wait
        // run the full 500 rounds.
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (waiting(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
