/*
 * Fits the bitmap through one matrix: onLayout builds it, onDraw applies it to the bitmap and to
 * the outline path, and onTouchEvent inverts it to turn screen touches into bitmap pixels. The
 * outline lives in the public static points list, so every instance shares it and other classes
 * can read it after the view is gone. Each constructor call replaces it with an empty list.
 */
package com.velsarix.frames.manphoto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted into the view and lets the user draw a free-hand outline over it. A new
 * touch starts a new outline. The outline's points are kept in the bitmap's own coordinates.
 */
public class SomeView extends View {

    /**
     * Points are truncated to whole bitmap pixels. Because the list is static, a DOWN on any
     * instance clears what other code may still be reading.
     */
    public static ArrayList<Point> points = new ArrayList<>();

    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels. It stays identity until onLayout sees a bitmap and a
     * non-zero view size.
     */
    private final Matrix matrix = new Matrix();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SomeView(Context context) {
        this(context, null);
    }

    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.YELLOW);
        points = new ArrayList<>();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // requestLayout makes onLayout recompute the matrix for the new bitmap's size; invalidate
        // repaints with it.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        matrix.reset();
        // A zero view size would give scale 0 and a matrix with no inverse, which onTouchEvent
        // relies on.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // Uniform fit: a 300x600 bitmap in a 600x600 view gives min(2, 1) = 1, so the bitmap is
        // drawn at 300x600 and shifted (600 - 300) / 2 = 150 to the right.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        if (points.isEmpty()) return;
        Path path = new Path();
        // The path is built in bitmap units and mapped to the screen only at the end. The first
        // point is both moved to and lined to, which adds a zero-length segment.
        path.moveTo(points.get(0).x, points.get(0).y);
        for (Point point : points) {
            path.lineTo(point.x, point.y);
        }
        path.transform(matrix);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each DOWN starts a fresh outline. MOVE points append to it, and UP adds nothing.
            points.clear();
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            // The cast truncates the mapped point toward zero, so each point can lose up to one
            // pixel.
            points.add(new Point((int) p[0], (int) p[1]));
            invalidate();
        }
        // Consuming the DOWN is what makes the following MOVE events arrive here.
        return true;
    }
}
