/*
 * Hosts a SomeView over MainGifActivity.canvasBitmap. On crop, it turns the points in SomeView's
 * static list into a closed path and passes that path with the bitmap to cutOut. The source and
 * the result are left in static fields before RESULT_OK, for the caller to read after finish, and
 * back reports RESULT_CANCELED. cutOut is package-visible and CropWithShapeActivity uses it too,
 * for its circle.
 */
package com.velsarix.frames.manphoto.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.views.SomeView;

/**
 * Free-hand crop: the user draws an outline over the editor's canvas bitmap. Crop keeps the
 * pixels inside the outline in a bitmap of the same size, transparent elsewhere.
 */
public class CroppingActivity extends AppCompatActivity {

    public static Bitmap originalBitmap;
    public static Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropping);
        setTitle("Draw around the part to keep");
        final SomeView someView = new SomeView(this);
        someView.setBitmap(MainGifActivity.canvasBitmap);
        ((FrameLayout) findViewById(R.id.crop_area)).addView(someView);

        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than three points cannot enclose an area, so the user is asked to draw an
                // outline and nothing is cropped.
                if (SomeView.points.size() < 3) {
                    Toast.makeText(getApplicationContext(), "Draw an outline first", Toast.LENGTH_SHORT).show();
                    return;
                }
                Path path = new Path();
                path.moveTo(SomeView.points.get(0).x, SomeView.points.get(0).y);
                for (Point point : SomeView.points) {
                    path.lineTo(point.x, point.y);
                }
                // Closing joins the last point back to the first, so an outline that does not end
                // at its start still encloses an area.
                path.close();
                originalBitmap = MainGifActivity.canvasBitmap;
                croppedBitmap = cutOut(originalBitmap, path);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Returns a bitmap of the source's size that keeps the source's pixels inside the path (in the
     * source's coordinates) and is transparent elsewhere.
     */
    static Bitmap cutOut(Bitmap source, Path path) {
        // ARGB_8888 gives the result an alpha channel, and a new bitmap starts fully transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The filled path, drawn in the paint's default opaque colour, becomes a mask: alpha is
        // set inside the outline and stays zero outside, and anti-aliasing gives the edge partial
        // alpha.
        canvas.drawPath(path, paint);
        // SRC_IN keeps the source's colour only where the mask already has alpha, weighted by that
        // alpha. This is why the mask must be drawn before the bitmap, and why pixels outside the
        // path stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel so the caller does not read the static bitmaps from an earlier run as a
        // new result.
        setResult(RESULT_CANCELED);
        finish();
    }
}
