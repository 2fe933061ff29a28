/*
 * Adds two identical items to the editor and works them only through drags on the canvas, using
 * CropTest.drag. It checks hit-testing, selection, moving, the flip control and the delete
 * control. The selected item is read from the editor's private currentItem field by reflection.
 * The touch positions assume each 100x50 item starts centred on the canvas at its own size.
 */
package com.velsarix.frames.manphoto.activity;

import static com.velsarix.frames.manphoto.activity.CropTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;

import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.views.EditableItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditableItemTest {

    /**
     * The clip limits the blue fill to x 50..100, so a mirror shows up as a colour change at a
     * single pixel.
     */
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(50, 0, 100, 50);
        canvas.drawColor(Color.BLUE);
        return bitmap;
    }

    @Test
    public void itemsAreSelectedMovedFlippedAndDeleted() throws Exception {
        MainGifActivity editor = Screens.editor(
                Screens.photo(Environment.getExternalStorageDirectory(), "p.png", 40, 40, Bitmap.CompressFormat.PNG), 1, false).get();
        ViewGroup canvas = editor.findViewById(R.id.mainRelative);
        editor.addBitmapItem(halves());
        editor.addBitmapItem(halves());
        Screens.idle(0);
        EditableItemView lower = (EditableItemView) canvas.getChildAt(0);
        EditableItemView upper = (EditableItemView) canvas.getChildAt(1);
        Field current = MainGifActivity.class.getDeclaredField("currentItem");
        current.setAccessible(true);
        // The item added last is on top and is the selected one.
        assertSame(upper, current.get(editor));
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;

        // Move the upper item right, off the lower one.
        drag(canvas, cx, cy, cx + 150, cy);
        // isDragging is static and shared by all items, so it must read false once the UP has
        // arrived.
        assertFalse(EditableItemView.isDragging);
        // A touch where only the lower item lies passes the upper one and selects the lower.
        drag(canvas, cx - 30, cy, cx - 30, cy);
        assertSame(lower, current.get(editor));

        // Flip control, top right of the lower item: the bitmap is mirrored.
        drag(canvas, cx + 50, cy - 25, cx + 50, cy - 25);
        assertTrue(lower.isFlipped());
        assertEquals(Color.BLUE, lower.croppedBitmap.getPixel(5, 25));
        // Pixel (5, 25) starts red on both items, so only the selected item turns blue there.
        assertEquals(Color.RED, upper.croppedBitmap.getPixel(5, 25));

        // Delete control, top left of the lower item.
        drag(canvas, cx - 50, cy - 25, cx - 50, cy - 25);
        assertEquals(1, canvas.getChildCount());
        assertSame(upper, canvas.getChildAt(0));
    }
}
