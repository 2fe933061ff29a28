package com.velsarix.frames.manphoto.util;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an endlessly looping GIF to a stream, one frame per bitmap. The GIF's screen takes the
 * size of the first frame. The encoding itself is com.squareup.gifencoder's.
 */
public class GifEncoder {

    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private int delay;

    public void start(OutputStream out) {
        this.out = out;
        encoder = null;
    }

    /**
     * Delay after each frame that follows, in milliseconds.
     */
    public void setDelay(int ms) {
        delay = ms;
    }

    public void addFrame(Bitmap frame) throws IOException {
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (encoder == null) {
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        encoder.addImage(pixels, width, new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS));
    }

    public void finish() throws IOException {
        if (encoder != null) {
            encoder.finishEncoding();
        }
        out.flush();
    }
}
