/*
 * Adapter for a GridView over an array of drawable resource ids. The count is the array length,
 * getItem returns the id at the position, and getItemId returns the position itself. Cells are
 * ImageViews that are reused, and a new one is made only when the grid passes no view to reuse.
 */
package com.velsarix.frames.manphoto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid cells that each show one drawable, in the order of the given ids.
 */
public class StickerAdapter extends BaseAdapter {

    private final Context context;
    private final int[] drawableIds;

    public StickerAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The int id is autoboxed to an Integer.
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Cells are 80 dp square; for example, density 3 gives 240 px. The padding below is 8
            // raw pixels, not dp.
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(8, 8, 8, 8);
        }
        // The drawable is set on every call so that a reused cell shows the drawable for its new
        // position.
        imageView.setImageResource(drawableIds[position]);
        return imageView;
    }
}
