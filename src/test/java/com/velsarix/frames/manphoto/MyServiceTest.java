/*
 * Runs the wallpaper service's engine in Robolectric and checks it through private fields read by
 * reflection. The first test stores an image path and a frame-set index in the default shared
 * preferences before the engine is created. It then picks another set in the settings grid and
 * expects the same running engine to reload its frames. The second test checks that showing a
 * surface posts exactly one draw message to the main looper.
 */
package com.velsarix.frames.manphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.GridView;

import com.velsarix.frames.manphoto.activity.Screens;
import com.velsarix.frames.manphoto.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyServiceTest {

    /**
     * The preferences are written with commit before onCreateEngine and onCreate, so they are on
     * disk by the time the test expects the engine to have read them.
     */
    private WallpaperService.Engine engine(String image, int set) {
        MyService service = Robolectric.setupService(MyService.class);
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString("bgImagePref", image).putInt(SettingsActivity.KEY_SELECTED_GIF, set).commit();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(new ShadowSurfaceView.FakeSurfaceHolder());
        return engine;
    }

    /**
     * getDeclaredField does not search superclasses, so the name must be declared on the concrete
     * engine class itself.
     */
    private static Object field(Object engine, String name) throws Exception {
        java.lang.reflect.Field f = engine.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(engine);
    }

    @Test
    public void engineLoadsChosenSetAndImageThenReloadsOnSettingsTap() throws Exception {
        File png = Screens.photo(Environment.getExternalStorageDirectory(), "wallpaper.png", 40, 60, Bitmap.CompressFormat.PNG);
        WallpaperService.Engine engine = engine(png.getAbsolutePath(), 4);
        // Set 4 should give six frames, each decoded into frameBitmaps. The 40x60 PNG should
        // become the background at its own height of 60.
        assertEquals(6, field(engine, "frameCount"));
        assertEquals(6, ((List<?>) field(engine, "frameBitmaps")).size());
        assertEquals(60, AppConfig.backgroundBitmap.getHeight());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.idle(0);
        GridView grid = (GridView) settings.findViewById(R.id.grid);
        // The child at index 10 is clicked with position and id 10, so the grid must already show
        // at least eleven cells after idling.
        grid.performItemClick(grid.getChildAt(10), 10, 10);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals(10, prefs.getInt(SettingsActivity.KEY_SELECTED_GIF, -1));
        assertTrue(settings.isFinishing());
        // The engine object is the same one created earlier, so the new choice must reach the
        // running engine without it being recreated.
        assertEquals(5, field(engine, "frameCount"));
        assertEquals(5, ((List<?>) field(engine, "frameBitmaps")).size());
    }

    @Test
    public void shownSurfaceRunsOneDrawLoop() {
        WallpaperService.Engine engine = engine(null, 0);
        engine.onSurfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            // lockCanvas is overridden so that a draw finds a real canvas to paint on.
            public Canvas lockCanvas() { return new Canvas(); }
        });
        engine.onVisibilityChanged(true);
        // One queued message is expected after the surface is shown; a second would mean the draw
        // loop was posted twice.
        assertEquals(1, ((ShadowPausedMessageQueue) shadowOf(Looper.myQueue())).internalGetSize());
    }
}
