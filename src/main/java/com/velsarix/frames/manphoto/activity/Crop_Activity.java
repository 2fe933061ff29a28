/*
 * Lists the PNG files in the .crop folder under the app's external storage folder as a grid of
 * thumbnails, sorted by path. Tapping one stores its absolute path in the static
 * AppConfig.imagePath and finishes with RESULT_OK, so the caller reads that field when it gets the
 * result. The files array is loaded once in onCreate and is shared by the adapter and the click
 * listener, so grid positions index the same array.
 */
package com.velsarix.frames.manphoto.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velsarix.frames.manphoto.AppConfig;
import com.velsarix.frames.manphoto.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The saved cut-outs: a grid of the PNGs under .crop. A tap hands the file back through
 * AppConfig.imagePath.
 */
public class Crop_Activity extends AppCompatActivity {

    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        setTitle("Saved Photos");
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.appName + "/.crop/");
        // Only names ending in ".png" are kept, and the check is case sensitive.
        files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.endsWith(".png");
            }
        });
        // listFiles returns null when the folder is missing or cannot be read; an empty array
        // gives an empty grid instead.
        if (files == null) files = new File[0];
        // File ordering compares the path strings, so the grid is in file-name order within the
        // folder.
        Arrays.sort(files);

        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.length;
            }

            @Override
            public Object getItem(int position) {
                return files[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    // Each cell is 90 dp square, converted to pixels with the screen density; for
                    // example, density 2 gives 180 px.
                    int size = (int) (90 * getResources().getDisplayMetrics().density);
                    imageView = new ImageView(Crop_Activity.this);
                    imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // inSampleSize 4 decodes at a quarter of the width and height, which is a
                // sixteenth of the pixels. The file is decoded again on every call, including for
                // a reused cell.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                imageView.setImageBitmap(BitmapFactory.decodeFile(files[position].getAbsolutePath(), options));
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppConfig.imagePath = files[position].getAbsolutePath();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
