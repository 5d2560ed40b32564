/*
 * A JUnit test class with its own main: main runs its single test through JUnitCore, prints each
 * failure's trace to stderr and exits with status 0 on success or 1 on failure. The test launches
 * the app's start screen under Robolectric, draws the window's decor view into an ARGB_8888 bitmap
 * and writes it as a PNG to target/start-screen.png.
 */
package com.mivorio.dev741887.app865780;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): does what a launcher does under Robolectric, the app's host here, and saves
 * a picture of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Screens.launch();
        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view that setup already laid out; createBitmap rejects a
        // zero width or height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        // Try-with-resources closes the file even if compress fails. The quality of 100 has no
        // effect, since PNG is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }
}
