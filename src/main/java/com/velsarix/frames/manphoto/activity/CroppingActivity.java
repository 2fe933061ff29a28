package com.velsarix.frames.manphoto.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.views.SomeView;

/**
 * Free-hand crop: the user draws an outline over the editor's canvas bitmap. Crop keeps the
 * pixels inside the outline in a bitmap of the same size, transparent elsewhere.
 */
public class CroppingActivity extends Activity {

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
                if (SomeView.points.size() < 3) {
                    Toast.makeText(getApplicationContext(), "Draw an outline first", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap source = MainGifActivity.canvasBitmap;
                Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Path path = new Path();
                path.moveTo(SomeView.points.get(0).x, SomeView.points.get(0).y);
                for (Point point : SomeView.points) {
                    path.lineTo(point.x, point.y);
                }
                path.close();
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, 0, 0, paint);
                originalBitmap = source;
                croppedBitmap = result;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
