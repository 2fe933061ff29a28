/*
 * Checks the editor's three picker tools: stickers, themes and saved cut-outs. Each test opens a
 * tool, builds the screen it asked for from the sent intent, taps a grid cell as a user would and
 * returns that screen's result to the editor. openTool first drains the crop request the editor
 * sends on opening, so the next started activity is the tool's. The saved cut-out test first
 * writes a cut, its original and its JSON state under the app folder.
 */
package com.velsarix.frames.manphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.velsarix.frames.manphoto.AppConfig;
import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.Stickers;
import com.velsarix.frames.manphoto.model.ItemState;
import com.velsarix.frames.manphoto.util.ProjectStorage;
import com.velsarix.frames.manphoto.views.EditableItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    private final File app = new File(Environment.getExternalStorageDirectory(), AppConfig.appName);
    private MainGifActivity editor;

    /** Opens the tool, checks its screen and request code, and opens that screen. */
    private <T extends Activity> T openTool(int button, Class<T> screen, int requestCode) throws Exception {
        // Each call replaces the editor field, so tapAndReturn and lastItem act on the editor
        // opened last.
        editor = Screens.editor(Screens.photo(app, "p.png", 200, 100, Bitmap.CompressFormat.PNG), 1, true).get();
        // Opening with true queues a crop request; taking it here keeps it from being read as the
        // tool's request.
        shadowOf(editor).getNextStartedActivityForResult(); // the crop screen
        Screens.tool(editor, button);
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(screen.getName(), sent.intent.getComponent().getClassName());
        assertEquals(requestCode, sent.requestCode);
        T activity = Robolectric.buildActivity(screen, sent.intent).setup().get();
        Screens.idle(0);
        return activity;
    }

    /** Taps a grid cell, as the user does, and hands the screen's result back to the editor. */
    private void tapAndReturn(Activity screen, int gridId, int position) {
        GridView grid = screen.findViewById(gridId);
        // Clicks the child at the given position, using the position as the id, so the grid must
        // already show that many cells.
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        // The screen's own starting intent is passed back because the shadow matches a result to
        // its request by that intent.
        shadowOf(editor).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The item added last to the editor's canvas. */
    private EditableItemView lastItem() {
        ViewGroup canvas = editor.findViewById(R.id.mainRelative);
        View last = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(last instanceof EditableItemView);
        return (EditableItemView) last;
    }

    @Test
    public void chosenStickerBecomesAStickerItem() throws Exception {
        Stickers stickers = openTool(R.id.sticker_select1, Stickers.class, 143);
        // The sticker picker is expected to hide its ad view.
        assertEquals(View.GONE, stickers.findViewById(R.id.adView).getVisibility());

        // Cell 3 is expected to be sticker_4, so the item's bitmap takes that drawable's intrinsic
        // size.
        tapAndReturn(stickers, R.id.stickers_gridview, 3);
        EditableItemView item = lastItem();
        assertTrue(item.isSticker());
        Drawable sticker = editor.getResources().getDrawable(R.drawable.sticker_4, null);
        assertEquals(sticker.getIntrinsicWidth(), item.croppedBitmap.getWidth());
        assertEquals(sticker.getIntrinsicHeight(), item.croppedBitmap.getHeight());
    }

    @Test
    public void chosenThemeBecomesTheAnimatedBackground() throws Exception {
        WallpaperActivity themes = openTool(R.id.select_bg1, WallpaperActivity.class, 144);
        tapAndReturn(themes, R.id.grid, 4);
        // The choice is kept in a static on the picker and also copied to the editor's
        // backgroundIndex. Theme 4 should animate six frames.
        assertEquals(4, WallpaperActivity.selectedTheme);
        assertEquals(4, editor.backgroundIndex);
        assertEquals(6, ((AnimationDrawable) editor.backgroundView.getBackground()).getNumberOfFrames());
    }

    @Test
    public void savedCutOutComesBackWithItsOriginalAndState() throws Exception {
        // The 60x40 cut and its 120x80 original share the name Image-1.png in the .crop and
        // .original folders. That shared name is how the item finds its original.
        File crop = Screens.photo(new File(app, ".crop"), "Image-1.png", 60, 40, Bitmap.CompressFormat.PNG);
        Screens.photo(new File(app, ".original"), "Image-1.png", 120, 80, Bitmap.CompressFormat.PNG);
        ItemState state = new ItemState();
        state.setPath(crop.getAbsolutePath());
        state.setFeatherLevel(5);
        state.setFlipped(true);
        // The state is stored under the cut's path, so choosing the first cell restores feather
        // level 5 and the flip.
        new ProjectStorage(RuntimeEnvironment.getApplication())
                .save(new Gson().toJson(state), crop.getAbsolutePath());

        Crop_Activity saved = openTool(R.id.select_photo1, Crop_Activity.class, 2);
        tapAndReturn(saved, R.id.grid, 0);
        EditableItemView item = lastItem();
        assertEquals(crop.getAbsolutePath(), item.savedPath);
        assertEquals(5, item.featherLevel);
        assertTrue(item.isFlipped());
        assertEquals(120, item.originalBitmap.getWidth());
        assertEquals(80, item.originalBitmap.getHeight());
        // With the original deleted, a result for request code 2 with imagePath set to the cut
        // falls back to the cut itself, which is 60 wide.
        new File(app, ".original/Image-1.png").delete();
        AppConfig.imagePath = crop.getPath();
        editor.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(60, lastItem().originalBitmap.getWidth());
    }
}
