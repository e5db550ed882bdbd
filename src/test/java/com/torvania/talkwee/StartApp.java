/*
 * Starts the launcher activity with the backend replacement running, lets the first answers
 * arrive, then draws the window's decor view into an ARGB bitmap and writes it out as a PNG.
 */
package com.torvania.talkwee;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torvania.talkwee.activities.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the launcher activity under Robolectric with the backend replacement,
 * signed in as -Dtalkwee.uid; leaves target/screenshots/start.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // Picasso's provider is set up before the activity is built, so the image loader exists
        // when screens load pictures.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.torvania.talkwee.com.squareup.picasso");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idle(3000);
        View decor = splash.getWindow().getDecorView();
        // Under native graphics mode the decor view is really drawn, and its laid-out size sets
        // the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect; the assertion fails if
            // compression reports failure.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot of " + splash.getClass().getSimpleName() + ": " + png.getAbsolutePath());
    }
}
