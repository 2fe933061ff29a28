/*
 * Holds app-wide static state shared across screens and the wallpaper service. It keeps the app
 * name, image paths, thumbnail ids for the twelve animations (the first frame of each), and the
 * background bitmap that MyService decodes, draws and recycles.
 */
package com.velsarix.frames.manphoto;

import android.graphics.Bitmap;

public class AppConfig {

    public static String appName = "Nature Photo Frames";

    public static String imagePath;
    public static enum FrameShape {
        SHAPES
    }

    public static final int[] thumbnailIds = {

            R.drawable.gif1_1,
            R.drawable.gif2_1,
            R.drawable.gif3_1,
            R.drawable.gif4_1,
            R.drawable.gif5_1,
            R.drawable.gif6_1,
            R.drawable.gif7_1,
            R.drawable.gif8_1,
            R.drawable.gif9_1,
            R.drawable.gif10_1,
            R.drawable.gif11_1,
            R.drawable.gif12_1,


    };

    public static String lastImagePath;
    public static Bitmap backgroundBitmap;

}
