/*
 * Opens the editor on generated photos through the Screens helpers and checks how each photo lands
 * in the static canvas bitmap. Photos are fitted and centred, subsampled when large, and turned by
 * their EXIF orientation. The third argument to Screens.editor selects the crop screen the editor
 * asks for next: true gives CroppingActivity, false gives CropWithShapeActivity.
 */
package com.velsarix.frames.manphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLoadTest {

    private final File dir = Environment.getExternalStorageDirectory();

    @Test
    public void galleryPhotoIsFittedCentredAndOpensFreeHandCrop() throws Exception {
        File photo = Screens.photo(dir, "wide.png", 400, 200, Bitmap.CompressFormat.PNG);
        MainGifActivity editor = Screens.editor(photo, 1, true).get();

        Bitmap canvas = MainGifActivity.canvasBitmap;
        assertEquals(MainGifActivity.canvasWidth, canvas.getWidth());
        assertEquals(MainGifActivity.canvasHeight, canvas.getHeight());
        // The 400x200 photo is fitted to the full canvas width, so keeping its 2:1 ratio makes the
        // fitted height half that width.
        assertEquals(canvas.getWidth(), (int) MainGifActivity.fittedWidth);
        assertEquals(canvas.getWidth() / 2, (int) MainGifActivity.fittedHeight);
        int middle = canvas.getHeight() / 2;
        // Two pixels in from each edge on the middle row show the red left half and the blue right
        // half. The corner at (2, 2) lies outside the photo band and stays fully transparent.
        assertEquals(Color.RED, canvas.getPixel(2, middle));
        assertEquals(Color.BLUE, canvas.getPixel(canvas.getWidth() - 3, middle));
        assertEquals(0, canvas.getPixel(2, 2));

        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CroppingActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(65675, crop.requestCode);
    }

    @Test
    public void largeGalleryPhotoIsSubsampled() throws Exception {
        // A 4000x200 photo should be decoded with inSampleSize 4, that is to 1000x50. The options
        // are read from a private field by reflection.
        File photo = Screens.photo(dir, "large.png", 4000, 200, Bitmap.CompressFormat.PNG);
        MainGifActivity editor = Screens.editor(photo, 1, false).get();
        java.lang.reflect.Field options = MainGifActivity.class.getDeclaredField("decodeOptions");
        options.setAccessible(true);
        assertEquals(4, ((android.graphics.BitmapFactory.Options) options.get(editor)).inSampleSize);
        assertEquals(CropWithShapeActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cameraPhotoIsTurnedByItsExifTag() throws Exception {
        File photo = Screens.photo(dir, "camera.jpg", 400, 200, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Only the tag is written, after the JPEG is created, so the orientation alone says the
        // photo is turned; the pixels are not.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Screens.editor(photo, 2, true);

        Bitmap canvas = MainGifActivity.canvasBitmap;
        // After a quarter turn the 400x200 photo stands 200x400, so it is fitted to the canvas
        // height and its width is half of that.
        assertEquals(canvas.getHeight(), (int) MainGifActivity.fittedHeight);
        assertEquals(canvas.getHeight() / 2, (int) MainGifActivity.fittedWidth);
        int x = canvas.getWidth() / 2;
        // Turned a quarter clockwise: the left (red) half is now on top.
        int top = canvas.getPixel(x, canvas.getHeight() / 4);
        int bottom = canvas.getPixel(x, canvas.getHeight() * 3 / 4);
        // Thresholds are used instead of exact colours because JPEG compression shifts the pixel
        // values.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }
}
