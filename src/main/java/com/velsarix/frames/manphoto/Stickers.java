/*
 * A screen showing a grid of 30 sticker drawables above a banner ad. Tapping a cell stores the
 * choice in static fields and closes the screen. Because the fields are static, they outlive this
 * activity and can be read after it finishes. The up arrow closes the screen without changing
 * them.
 */
package com.velsarix.frames.manphoto;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velsarix.frames.manphoto.adapter.StickerAdapter;

public class Stickers extends AppCompatActivity {

    /**
     * Set to true by a grid tap and never reset here.
     */
    public static boolean stickerSelected;
    /**
     * Drawable id of the tapped sticker, taken from stickerIds at the tapped position.
     */
    public static Integer selectedSticker;

    /**
     * Grid order follows this array, so a tapped position is an index into it.
     */
    int[] stickerIds = {
            R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6,
            R.drawable.sticker_7,R.drawable.sticker_8,R.drawable.sticker_9,R.drawable.sticker_10,R.drawable.sticker_11,R.drawable.sticker_12,
            R.drawable.sticker_13,R.drawable.sticker_14,R.drawable.sticker_15,R.drawable.sticker_16,R.drawable.sticker_17,R.drawable.sticker_18,
            R.drawable.sticker_19,R.drawable.sticker_20,R.drawable.sticker_21,R.drawable.sticker_22,R.drawable.sticker_23,R.drawable.sticker_24,
            R.drawable.sticker_25, R.drawable.sticker_26, R.drawable.sticker_27, R.drawable.sticker_28, R.drawable.sticker_29, R.drawable.sticker_30};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_gridview_layout);
        setTitle("Select Stickers");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar gets a fixed green background and an up arrow, which
            // onOptionsItemSelected handles.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#06720a")));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final AdView adView = findViewById(R.id.adView);
        // The device id from string resources is registered as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // GONE removes the banner from layout, so a failed ad leaves no empty space.
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);
        GridView gridview = findViewById(R.id.stickers_gridview);
        // The adapter receives the same array that onItemClick indexes, which keeps positions and
        // ids aligned.
        gridview.setAdapter(new StickerAdapter(getApplicationContext(), stickerIds));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, final View v, final int position, final long id) {
                stickerSelected = true;
                // onBackPressed finishes the activity, but this handler keeps running, so the
                // selectedSticker assignment below still takes effect.
                selectedPosition = position;
                onBackPressed();
                selectedSticker = stickerIds[position];
            }
        });
    }

    /**
     * Grid position of the last tapped sticker, shared statically like the fields above.
     */
    static int selectedPosition;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every exit path from this screen ends here: the back key, the up arrow and a grid tap.
        finish();
    }
}
