/*
 * Points ExitStore at a data file under .exit before each test and clears its saved flag. The
 * first test saves two items through ExitActivity.saveItems, waits for the flag, opens
 * ExitActivity and checks the titles, icons, that tapping the second icon opens its market link,
 * and that the exit button finishes with RESULT_OK. The second test deletes the data file and
 * expects the activity to finish with RESULT_OK as soon as it is set up.
 */
package com.velsarix.frames.manphoto.exitpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.activity.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitActivityTest {

    private final File dir = new File(Environment.getExternalStorageDirectory(), ".exit");

    @Before
    public void setUp() {
        // Run before each test, so saved starts false and the wait below only passes on this
        // test's save.
        ExitStore.dataPath = new File(dir, "exit_data.json").getAbsolutePath();
        ExitStore.saved = false;
    }

    /**
     * localUrl points at an icon written on disk, so the screen can show each icon from a local
     * file.
     */
    private ExitItem item(String name, String pkg, File icon) {
        ExitItem item = new ExitItem();
        item.name = name;
        item.link = "market://details?id=" + pkg;
        item.iconUrl = "https://example.com/" + pkg + ".png";
        item.localUrl = icon.getAbsolutePath();
        item.version = 3;
        return item;
    }

    @Test
    public void savedEntriesAreShownTapOpensLinkAndExitGivesOk() throws Exception {
        File icon = Screens.photo(dir, "icon.png", 16, 16, Bitmap.CompressFormat.PNG);
        ArrayList<ExitItem> items = new ArrayList<>();
        items.add(item("Alpha", "x.y", icon));
        items.add(item("Beta", "x.z", icon));
        ExitActivity.saveItems(items);
        // waitFor returns once saved is true or after two seconds, so the next assertion catches a
        // save that never finished.
        Screens.waitFor(2000, () -> ExitStore.saved);
        assertTrue(ExitStore.saved);

        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.app_title_1)).getText().toString());
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.app_title_2)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.app_icon_1)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.app_icon_2)).getDrawable());

        // The second icon belongs to Beta, so its link ends in x.z.
        activity.findViewById(R.id.app_icon_2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x.z", view.getDataString());

        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutDataFileItClosesWithOk() {
        // The file is deleted first, so this test gets no data whether or not the other test wrote
        // it.
        new File(ExitStore.dataPath).delete();
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
