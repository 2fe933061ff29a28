/*
 * Lets the user drag a circle over MainGifActivity.canvasBitmap, then cuts the bitmap to that
 * circle with CroppingActivity.cutOut when crop is tapped. ShapeView keeps the circle in bitmap
 * coordinates and maps it to the screen through a fit-and-centre matrix that is rebuilt on each
 * layout. Because of that, the click handler can use centerX, centerY and radius directly as path
 * coordinates. The result goes into the static croppedBitmap before RESULT_OK is set, and the
 * caller reads it after this activity finishes.
 */
package com.velsarix.frames.manphoto.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velsarix.frames.manphoto.R;

/**
 * Shape crop: a circle over the editor's canvas bitmap that the user drags into place. Crop keeps
 * the pixels inside it in a bitmap of the canvas size, transparent elsewhere.
 */
public class CropWithShapeActivity extends AppCompatActivity {

    /**
     * The result is handed back through this static, not through the result intent. It is set only
     * on crop, so a run that ends any other way leaves the previous value in place.
     */
    public static Bitmap croppedBitmap;

    private ShapeView shapeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropping);
        setTitle("Move the shape");
        // The view reads the bitmap's size in its constructor, so MainGifActivity.canvasBitmap
        // must already be set when this activity starts.
        shapeView = new ShapeView(this, MainGifActivity.canvasBitmap);
        ((FrameLayout) findViewById(R.id.crop_area)).addView(shapeView);

        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Path circle = new Path();
                // No scaling is needed here, because ShapeView already keeps the circle in the
                // bitmap's coordinates, which is what cutOut expects.
                circle.addCircle(shapeView.centerX, shapeView.centerY, shapeView.radius, Path.Direction.CW);
                croppedBitmap = CroppingActivity.cutOut(MainGifActivity.canvasBitmap, circle);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Draws the bitmap fitted into the view and the circle over it. The circle's centre and
     * radius are in the bitmap's own coordinates.
     */
    static class ShapeView extends View {
        final Bitmap bitmap;
        float centerX, centerY, radius;
        private final Matrix matrix = new Matrix();
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY;
        private boolean dragging;

        ShapeView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            // The circle starts centred with a radius of a quarter of the shorter side; for
            // example, an 800x600 bitmap gives centre (400, 300) and radius 150.
            centerX = bitmap.getWidth() / 2f;
            centerY = bitmap.getHeight() / 2f;
            radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(4);
            outline.setColor(Color.YELLOW);
        }

        private float scale() {
            // This is the fit factor that keeps the whole bitmap visible, the smaller of the two
            // axis ratios. For example, a 1000x500 view over an 800x600 bitmap gives min(1.25,
            // 0.833) = 0.833. Before layout the view's size is 0, so the factor is 0.
            return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            float s = scale();
            matrix.setScale(s, s);
            // Centres the scaled bitmap on the axis with room to spare; in the example above the
            // bitmap is 666.7 px wide, so it shifts (1000 - 666.7) / 2 = 166.7 px right and 0
            // down.
            matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            float[] c = {centerX, centerY};
            // Maps the centre from bitmap coordinates to screen coordinates; the scale is uniform,
            // so the radius only needs multiplying by the same factor.
            matrix.mapPoints(c);
            canvas.drawCircle(c[0], c[1], radius * scale(), outline);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float s = scale();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[] c = {centerX, centerY};
                    matrix.mapPoints(c);
                    // A drag starts only when the finger lands inside the circle as it is drawn on
                    // screen.
                    dragging = Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= radius * s;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Screen deltas are divided by the fit factor so that the centre moves in
                    // bitmap units. The s > 0 check avoids dividing by zero before layout. The
                    // centre is not limited to the bitmap's area.
                    if (dragging && s > 0) {
                        centerX += (event.getX() - lastX) / s;
                        centerY += (event.getY() - lastY) / s;
                        invalidate();
                    }
                    break;
                // UP, CANCEL and every other action end the drag.
                default:
                    dragging = false;
            }
            // The position is recorded on every event, including DOWN, so the first MOVE measures
            // from the touch-down point.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
