/*
 * Shows the drawables in AppConfig.thumbnailIds as a grid. A tap writes the tapped position into
 * the static selectedTheme and closes without setting a result, so the caller reads the field when
 * it resumes.
 */
package com.velsarix.frames.manphoto.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velsarix.frames.manphoto.AppConfig;
import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.adapter.StickerAdapter;

/**
 * Frame theme picker. The chosen index (0..11) is handed back through the static selectedTheme.
 */
public class WallpaperActivity extends AppCompatActivity {

    /**
     * The field starts at 0 and keeps its last value across visits; backing out without a tap
     * leaves it unchanged.
     */
    public static int selectedTheme;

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
                selectedTheme = position;
                finish();
            }
        });
    }
}
