/*
 * Shows the drawables in AppConfig.thumbnailIds as a grid. A tap stores the tapped grid position
 * under KEY_SELECTED_GIF in the default shared preferences and closes the screen. Backing out
 * stores nothing.
 */
package com.velsarix.frames.manphoto.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velsarix.frames.manphoto.AppConfig;
import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.adapter.StickerAdapter;

/**
 * The live wallpaper's settings: a tap stores the frame set's index (0..11), which MyService
 * reads and reloads on.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * MyShareActivity writes this same key when setting the wallpaper, so whichever of the two
     * screens ran last sets the frame set.
     */
    public static final String KEY_SELECTED_GIF = "selected_gif";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        setTitle("Select Frame");
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new StickerAdapter(this, AppConfig.thumbnailIds));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is stored as is, so it matches a frame set only as long as
                // thumbnailIds lists the sets in index order.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putInt(KEY_SELECTED_GIF, position).apply();
                finish();
            }
        });
    }
}
