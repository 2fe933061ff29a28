/*
 * Checks the editor's feather tool on a free-hand cut. The seek bar previews a softened edge on
 * the item's bitmap, and OK stores the level and saves the cut, the original and the JSON state.
 * Cancel, a zero level and the back key each undo the preview or close the panel. editorWithCut
 * skips the crop screen: it fills the statics the crop screen would leave, SomeView.points and
 * CroppingActivity's bitmaps, then answers the pending request with RESULT_OK. edgeX and edgeY
 * mark a pixel just inside the top edge of the cut square.
 */
package com.velsarix.frames.manphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.model.ItemState;
import com.velsarix.frames.manphoto.util.ProjectStorage;
import com.velsarix.frames.manphoto.views.EditableItemView;
import com.velsarix.frames.manphoto.views.SomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatherTest {

    private MainGifActivity editor;
    private EditableItemView item;
    private int edgeX, edgeY;

    /**
     * Opens the editor on a photo and adds the free-hand cut of a square in its middle.
     */
    private void editorWithCut() throws Exception {
        File photo = Screens.photo(Environment.getExternalStorageDirectory(), "p.png", 300, 300, Bitmap.CompressFormat.PNG);
        editor = Screens.editor(photo, 1, true).get();
        Bitmap source = MainGifActivity.canvasBitmap;
        int cx = source.getWidth() / 2, cy = source.getHeight() / 2;
        // A 120x120 square around the canvas centre, in canvas bitmap pixels, written straight
        // into the static outline.
        SomeView.points = new ArrayList<>(Arrays.asList(new Point(cx - 60, cy - 60), new Point(cx + 60, cy - 60),
                new Point(cx + 60, cy + 60), new Point(cx - 60, cy + 60)));
        CroppingActivity.originalBitmap = source;
        // The cut is a full opaque copy of the canvas, so only feathering can make the edge pixel
        // partly transparent.
        CroppingActivity.croppedBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        // The request the editor sent on opening is answered with no result intent, because the
        // data travels in the statics.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ViewGroup canvas = editor.findViewById(R.id.mainRelative);
        item = (EditableItemView) canvas.getChildAt(canvas.getChildCount() - 1);
        edgeX = cx;
        // Two pixels inside the square's top edge at cy - 60, close enough for the feather to
        // reach.
        edgeY = cy - 58;
    }

    private View panel() {
        return editor.findViewById(R.id.feather_seekbar_layout);
    }

    private void feather(int level) {
        Screens.tool(editor, R.id.feather1);
        assertEquals(View.VISIBLE, panel().getVisibility());
        ((SeekBar) editor.findViewById(R.id.feather_seekbar)).setProgress(level);
    }

    @Test
    public void okCommitsTheLevelAndSavesCutOriginalAndState() throws Exception {
        editorWithCut();
        feather(10);
        // At level 10 the edge pixel is partly transparent: neither cut away nor untouched.
        int alpha = Color.alpha(item.croppedBitmap.getPixel(edgeX, edgeY));
        assertTrue(alpha > 0 && alpha < 255);
        editor.findViewById(R.id.okk).performClick();
        // Saving finishes off the main flow, so the test waits, up to the given 5000, for the
        // loading view to go.
        Screens.waitFor(5000, () -> editor.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        assertEquals(10, item.featherLevel);
        File cut = new File(item.savedPath);
        assertTrue(cut.isFile());
        // The original is saved under .original beside the cut's folder, with the same file name.
        assertTrue(new File(cut.getParentFile().getParentFile(), ".original/" + cut.getName()).isFile());
        ItemState state = new ProjectStorage(editor).load(new Gson(), item.savedPath);
        assertEquals(10, state.getFeatherLevel());
        assertEquals(SomeView.points, state.getPoints());
        assertFalse(state.isFlipped());
    }

    @Test
    public void cancelRevertsThePreviewAndBackClosesThePanel() throws Exception {
        editorWithCut();
        feather(30);
        assertTrue(Color.alpha(item.croppedBitmap.getPixel(edgeX, edgeY)) < 200);
        editor.findViewById(R.id.cancell).performClick();
        // Cancel restores full alpha, hides the panel as INVISIBLE and leaves the item's level at
        // 0.
        assertEquals(255, Color.alpha(item.croppedBitmap.getPixel(edgeX, edgeY)));
        assertEquals(View.INVISIBLE, panel().getVisibility());
        assertEquals(0, item.featherLevel);

        feather(20);
        ((SeekBar) editor.findViewById(R.id.feather_seekbar)).setProgress(0);
        assertEquals(255, Color.alpha(item.croppedBitmap.getPixel(edgeX, edgeY)));
        // Back closes the panel and shows the buttons again instead of leaving the editor.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, panel().getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.buttons).getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void featherIsRefusedWithoutACutAndForAStickerInEdit() throws Exception {
        File photo = Screens.photo(Environment.getExternalStorageDirectory(), "p.png", 30, 30, Bitmap.CompressFormat.PNG);
        editor = Screens.editor(photo, 1, false).get();
        // With only a sticker and no cut on the canvas, feather is refused with a toast.
        editor.addResourceItem(R.drawable.sticker_1);
        Screens.tool(editor, R.id.feather1);
        assertEquals("Feather can not be applied in this image", ShadowToast.getTextOfLatestToast());

        // The sticker added after the cut becomes the current item, so the refusal names stickers
        // and the panel stays hidden.
        editorWithCut();
        editor.addResourceItem(R.drawable.sticker_2);
        Screens.tool(editor, R.id.feather1);
        assertEquals("Feather can not be applied to stickers", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel().getVisibility());
    }
}
