/*
 * Drives both crop screens end to end. The editor is opened on a generated photo, and its pending
 * crop request is built as a real activity. Touches are fed to the crop view, and the result goes
 * back to the editor through the shadow's receiveResult. The free-hand case checks that the cut
 * keeps the source size, is transparent outside the outline and hands its points to the new item.
 * The shape case checks that a dragged circle cuts its new place and that the added item is
 * trimmed to the circle.
 */
package com.velsarix.frames.manphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.views.EditableItemView;
import com.velsarix.frames.manphoto.views.SomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    /**
     * Builds a single-pointer event with down time and event time both set to now and meta state
     * 0. It sends the event through the normal dispatch path and then recycles it, because obtain
     * takes events from a shared pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends a DOWN, then four evenly spaced MOVEs ending on the target, then an UP. For example,
     * going from x = 100 to 200 puts the moves at 125, 150, 175 and 200. Equal start and end
     * points make a tap.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void freeHandOutlineCutsThePhotoAndTheEditorAddsAFeatherableItem() throws Exception {
        File photo = Screens.photo(Environment.getExternalStorageDirectory(), "tall.png", 300, 600, Bitmap.CompressFormat.PNG);
        MainGifActivity editor = Screens.editor(photo, 1, true).get();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();

        CroppingActivity crop = Robolectric.buildActivity(CroppingActivity.class, request.intent).setup().get();
        // Touch coordinates are in the outline view's own pixels, so the square from 30% to 70% of
        // its size stays in the middle whatever size the view measures.
        View outline = ((ViewGroup) crop.findViewById(R.id.crop_area)).getChildAt(0);
        float w = outline.getWidth(), h = outline.getHeight();
        touch(outline, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f);
        touch(outline, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.3f);
        touch(outline, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.7f);
        touch(outline, MotionEvent.ACTION_MOVE, w * 0.3f, h * 0.7f);
        touch(outline, MotionEvent.ACTION_UP, w * 0.3f, h * 0.7f);
        crop.findViewById(R.id.crop).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap source = MainGifActivity.canvasBitmap, cut = CroppingActivity.croppedBitmap;
        // This compares identity, not equality: the crop screen must hold the editor's canvas
        // bitmap itself.
        assertTrue(CroppingActivity.originalBitmap == source);
        assertEquals(source.getWidth(), cut.getWidth());
        assertEquals(source.getHeight(), cut.getHeight());
        int cx = source.getWidth() / 2, cy = source.getHeight() / 2;
        assertEquals(source.getPixel(cx, cy), cut.getPixel(cx, cy));
        // Pixels a tenth of the height from the top and the bottom lie outside the traced square
        // and must be fully transparent, while the centre keeps the source pixel.
        assertEquals(0, Color.alpha(cut.getPixel(cx, source.getHeight() / 10)));
        assertEquals(0, Color.alpha(cut.getPixel(cx, source.getHeight() * 9 / 10)));

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        ViewGroup canvas = editor.findViewById(R.id.mainRelative);
        EditableItemView item = (EditableItemView) canvas.getChildAt(canvas.getChildCount() - 1);
        assertFalse(item.isSticker());
        assertTrue(item.croppedBitmap == cut);
        // The item's points must equal the static outline element by element.
        assertEquals(SomeView.points, item.points);
        Screens.tool(editor, R.id.feather1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.feather_seekbar_layout).getVisibility());
    }

    @Test
    public void movedShapeCutsTheNewPlaceAndTheEditorAddsTheTrimmedCut() throws Exception {
        // Left half red, right half blue; the shape starts across both and is moved onto blue.
        File photo = Screens.photo(Environment.getExternalStorageDirectory(), "square.png", 400, 400, Bitmap.CompressFormat.PNG);
        MainGifActivity editor = Screens.editor(photo, 1, false).get();
        editor.findViewById(R.id.check_done).performClick(); // no item yet
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();

        CropWithShapeActivity crop = Robolectric.buildActivity(CropWithShapeActivity.class, request.intent).setup().get();
        CropWithShapeActivity.ShapeView shape = (CropWithShapeActivity.ShapeView)
                ((ViewGroup) crop.findViewById(R.id.crop_area)).getChildAt(0);
        Bitmap source = MainGifActivity.canvasBitmap;
        // Repeats the fit the shape view is expected to use, mapping the shape centre from bitmap
        // pixels to view pixels. For example, a 400x400 bitmap in an 800x600 view gives scale 1.5
        // and an x offset of (800 - 600) / 2 = 100.
        float scale = Math.min((float) shape.getWidth() / source.getWidth(), (float) shape.getHeight() / source.getHeight());
        float x = (shape.getWidth() - source.getWidth() * scale) / 2 + shape.centerX * scale;
        float y = (shape.getHeight() - source.getHeight() * scale) / 2 + shape.centerY * scale;
        float radius = shape.radius;
        // Starts on the centre and moves right by the radius plus 10 bitmap pixels, scaled to view
        // pixels. This should move the shape rather than resize it, pushing it onto the blue half.
        drag(shape, x, y, x + (radius + 10) * scale, y);
        crop.findViewById(R.id.crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(source.getWidth(), CropWithShapeActivity.croppedBitmap.getWidth());

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        ViewGroup canvas = editor.findViewById(R.id.mainRelative);
        Bitmap item = ((EditableItemView) canvas.getChildAt(canvas.getChildCount() - 1)).croppedBitmap;
        // The item is trimmed to the circle, so its height is the diameter within two pixels of
        // rounding.
        assertTrue(Math.abs(item.getHeight() - 2 * radius) <= 2);
        for (int i = 0; i < item.getWidth(); i++) {
            int pixel = item.getPixel(i, item.getHeight() / 2);
            // Along the middle row, any mostly opaque pixel must not be red. Antialiased edge
            // pixels with alpha under 200 are let through.
            assertTrue("red at " + i, Color.alpha(pixel) < 200 || Color.red(pixel) < 60);
        }
        assertEquals(Color.BLUE, item.getPixel(item.getWidth() / 2, item.getHeight() / 2));
    }
}
