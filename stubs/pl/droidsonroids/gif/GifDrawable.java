// Stand-in for the GIF library: the served AAR decodes with native code built for Android devices,
// which cannot load here. This one decodes the file's first frame with BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

/**
 * Shows the first frame of a GIF file, stretched to the drawable's bounds.
 */
public class GifDrawable extends Drawable {

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * @throws IOException when the path is null, the file is missing, or it cannot be decoded
     */
    public GifDrawable(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new IOException("No GIF file at " + filePath);
        }
        frame = BitmapFactory.decodeFile(filePath);
        if (frame == null) {
            throw new IOException("Cannot decode " + filePath);
        }
    }

    /**
     * 0 loops forever. The stand-in shows one frame, so there is nothing to loop.
     */
    public void setLoopCount(int loopCount) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
