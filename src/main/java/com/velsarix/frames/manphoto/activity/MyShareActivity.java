/*
 * Shows the GIF whose path arrives in the "path_2" extra inside a GifPreviewFragment, and either
 * shares it through the app's FileProvider or prepares the live wallpaper. For the wallpaper,
 * MainGifActivity.screenshot is written as a PNG next to the GIF. Then the image path under
 * "bgImagePref" and the "bgPos" frame-set index are stored in the default preferences, and the
 * system chooser opens on MyService. The preferences are written before the chooser starts.
 */
package com.velsarix.frames.manphoto.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.velsarix.frames.manphoto.GifPreviewFragment;
import com.velsarix.frames.manphoto.MyService;
import com.velsarix.frames.manphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the made GIF, shares it, or sets the editor's items over the chosen frame set as the live
 * wallpaper.
 */
public class MyShareActivity extends AppCompatActivity {

    private String gifPath;
    private int bgPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        gifPath = getIntent().getStringExtra("path_2");
        // Falls back to frame set 0 when the extra is absent.
        bgPos = getIntent().getIntExtra("bgPos", 0);
        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing one, so adding again would stack a second preview.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gif_container, GifPreviewFragment.newInstance(gifPath)).commit();
        }

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match the provider declared for this package. The content URI
                // lets the receiving app read the file through the granted permission rather than
                // by its path.
                Uri uri = FileProvider.getUriForFile(MyShareActivity.this,
                        getPackageName() + ".fileprovider", new File(gifPath));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/gif");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share GIF"));
            }
        });

        findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiveWallpaper();
            }
        });
    }

    /**
     * Stores the items' screenshot beside the GIF and the frame set's index where MyService reads
     * them, then opens the system's live-wallpaper chooser on MyService.
     */
    private void setLiveWallpaper() {
        // The image is saved in the GIF's folder under a fixed name, so each call overwrites the
        // previous wallpaper image.
        File image = new File(new File(gifPath).getParentFile(), "wallpaper.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            MainGifActivity.screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("bgImagePref", image.getAbsolutePath())
                .putInt(SettingsActivity.KEY_SELECTED_GIF, bgPos)
                .apply();
        // This action preselects MyService in the system's live-wallpaper preview, where the user
        // confirms it.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, MyService.class));
        startActivity(intent);
    }
}
