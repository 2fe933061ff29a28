/*
 * Builds the launcher activity through its full lifecycle and draws its window's decor view into a
 * bitmap of the same size. It then writes that bitmap out as a PNG and asserts nothing.
 */
package com.velsarix.frames.manphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velsarix.frames.manphoto.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the launcher in Robolectric and writes what it shows to
 * target/start-screen.png (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenRun {

    @Test
    public void run() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // setup() must already have laid out the decor view. A zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect. The target directory must
            // exist, or the stream fails to open.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
