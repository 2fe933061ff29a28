/*
 * Drives the editor from a 200×100 PNG through a crop result, background choice 10 and the done
 * button, then checks that MyShareActivity is started with the GIF written to .temp/temp.gif. The
 * GIF's header must read GIF89a, and frames() walks its block structure to count exactly 5 image
 * descriptors.
 */
package com.velsarix.frames.manphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.velsarix.frames.manphoto.AppConfig;
import com.velsarix.frames.manphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareGifTest {

    /**
     * Both the source photo and the .temp/temp.gif output live in this folder under external
     * storage.
     */
    private final File app = new File(Environment.getExternalStorageDirectory(), AppConfig.appName);

    @Test
    public void doneMakesTheGifOfTheThemeAndOpensSharing() throws Exception {
        MainGifActivity editor = Screens.editor(Screens.photo(app, "p.png", 200, 100, Bitmap.CompressFormat.PNG), 1, true).get();
        ShadowActivity shadow = shadowOf(editor);
        // The first started activity is taken as the crop screen; it is answered OK after both
        // static crop bitmaps are set to the editor's canvas bitmap.
        Intent crop = shadow.getNextStartedActivity();
        CroppingActivity.originalBitmap = MainGifActivity.canvasBitmap;
        CroppingActivity.croppedBitmap = MainGifActivity.canvasBitmap;
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // Background 10 must come back as the "bgPos" extra of the share intent.
        editor.setBackground(10);

        Screens.tool(editor, R.id.check_done);
        // The GIF is made on AsyncTask's own background thread; its result comes back on the main looper.
        Screens.waitFor(60_000, () -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();

        assertNotNull(share);
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        File gif = new File(app, ".temp/temp.gif");
        assertEquals(gif.getAbsolutePath(), share.getStringExtra("path_2"));
        assertEquals(10, share.getIntExtra("bgPos", -1));
        byte[] bytes = Files.readAllBytes(gif.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        assertEquals(5, frames(bytes));
    }

    /** Counts the image descriptors of a GIF by walking its blocks. */
    private static int frames(byte[] b) {
        // Parsing starts after the 13-byte header (6-byte signature plus 7-byte screen
        // descriptor); if bit 7 of byte 10 is set, a global color table of 3 << (n + 1) bytes
        // follows, e.g. n = 7 gives 768 bytes.
        int i = 13, count = 0;
        if ((b[10] & 0x80) != 0) i += 3 << ((b[10] & 7) + 1);
        while (b[i] != 0x3B) {
            if (b[i] == 0x2C) {
                count++;
                int flags = b[i + 9];
                // An image block is the 10-byte descriptor, an optional local color table sized
                // like the global one from byte 9, and one LZW code-size byte.
                i += 10 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0) + 1;
            } else {
                i += 2; // extension introducer and label
            }
            while (b[i] != 0) i += (b[i] & 0xFF) + 1; // data sub-blocks
            // Skips the zero-length terminator that ends each block's sub-blocks, landing on the
            // next separator or the 0x3B trailer.
            i++;
        }
        return count;
    }
}
