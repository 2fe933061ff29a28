package com.velsarix.frames.manphoto;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressBarTest {

    @Test
    public void halfProgressSweepsTheRightHalfFromTwelveOClock() {
        CircleProgressBar ring = new CircleProgressBar(RuntimeEnvironment.getApplication());
        ring.setRadius(5);
        ring.setMax(4);
        ring.setProgress(2);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        // Radius 5 gives a half width of 150 / 5 = 30 around the centre (150, 150).
        // Below the centre, clear of the text: the arc covers the lower right, not the lower left.
        assertEquals(Color.WHITE, bitmap.getPixel(171, 171));
        int ringColor = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorPrimaryDark);
        assertEquals(ringColor, bitmap.getPixel(129, 171));
    }
}
