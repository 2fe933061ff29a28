/*
 * Writes a one-frame GIF with the app's GifEncoder, opens MyShareActivity on it through the
 * "path_2" and "bgPos" extras, and checks what the share and wallpaper buttons start. Each test
 * calls open() first, which writes the file, sets up the activity and drains the main looper
 * before returning. The share test expects a chooser wrapping an image/gif ACTION_SEND whose
 * stream is a content Uri ending in temp.gif. The wallpaper test expects the screenshot saved to a
 * file named in preferences, bgPos stored, and a live-wallpaper chooser naming MyService.
 */
package com.velsarix.frames.manphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.velsarix.frames.manphoto.GifPreviewFragment;
import com.velsarix.frames.manphoto.MyService;
import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.util.GifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyShareActivityTest {

    private MyShareActivity open() throws Exception {
        // The parent .temp folder is created first because FileOutputStream does not create
        // missing directories.
        File gif = new File(Environment.getExternalStorageDirectory(), ".temp/temp.gif");
        gif.getParentFile().mkdirs();
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Try-with-resources closes the stream after finish(), so the GIF is complete on disk
        // before the activity reads it.
        try (FileOutputStream out = new FileOutputStream(gif)) {
            GifEncoder encoder = new GifEncoder();
            encoder.start(out);
            encoder.setDelay(100);
            encoder.addFrame(frame);
            encoder.finish();
        }
        // The bgPos of 7 is what the wallpaper test later reads back under
        // SettingsActivity.KEY_SELECTED_GIF.
        Intent intent = new Intent().putExtra("path_2", gif.getAbsolutePath()).putExtra("bgPos", 7);
        MyShareActivity activity = Robolectric.buildActivity(MyShareActivity.class, intent).setup().get();
        // idle(0) runs tasks already posted to the main looper without moving the clock, so setup
        // work finishes before assertions.
        Screens.idle(0);
        return activity;
    }

    @Test
    public void showsTheGifAndSharesItAsImageGif() throws Exception {
        MyShareActivity activity = open();
        assertNotNull(((ImageView) activity.findViewById(R.id.image_content)).getDrawable());
        GifPreviewFragment shown = GifPreviewFragment.newInstance(activity.getIntent().getStringExtra("path_2"));
        GifPreviewFragment.newInstance("none");
        // commitNow applies the replace at once, so the next assertion sees the view after the
        // fragment is in place.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.gif_container, shown).commitNow();
        assertNotNull(((ImageView) activity.findViewById(R.id.image_content)).getDrawable());

        activity.findViewById(R.id.share).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("temp.gif", stream.getLastPathSegment());
    }

    @Test
    public void setAsWallpaperStoresImageAndSetThenOpensChooserForMyService() throws Exception {
        MyShareActivity activity = open();
        // The screenshot is set before the click; its height of 30 is what the decoded file must
        // show.
        MainGifActivity.screenshot = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);

        activity.findViewById(R.id.set_wallpaper).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Bitmap saved = BitmapFactory.decodeFile(prefs.getString("bgImagePref", null));
        assertEquals(30, saved.getHeight());
        // The default of -1 makes a missing key fail rather than pass.
        assertEquals(7, prefs.getInt(SettingsActivity.KEY_SELECTED_GIF, -1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, MyService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
