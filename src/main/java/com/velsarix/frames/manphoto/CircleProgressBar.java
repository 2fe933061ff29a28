/*
 * A custom view that draws a ring with a white arc for progress and the percentage as text in its
 * centre. Call setMax before setProgress, because setProgress multiplies by the degrees per unit
 * that setMax computes; before that, progress stays at 0 degrees. The arc's square bounds are
 * computed on the first draw and reused until setRadius clears them.
 */
package com.velsarix.frames.manphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private Paint ringPaint;
    private Paint progressPaint;
    private float progress;
    private float degreesPerUnit;
    private Paint textPaint;
    private int centerX;
    private int centerY;
    private float radiusDivisor;
    private boolean boundsComputed;
    private RectF arcBounds;
    private float startAngle;

    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initPaints();
    }

    void initPaints() {
        radiusDivisor = 10.0f;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        ringPaint.setStrokeWidth(30);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(20);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        progress = 0.0f;
        startAngle = 270.0f;
        arcBounds = new RectF(5.f, 5.f, 145.f, 145.f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(60);
        textPaint.setTypeface(Typeface.SANS_SERIF);
    }


    public void setRadius(float radius) {
        // Clamps radius to 0.5–8.5, so the divisor falls between 1.5 and 9.5. Larger radius values
        // give a smaller divisor and a bigger ring.
        if (radius >= 8.5f) radius = 8.5f;
        else if (radius <= 0.5f) radius = 0.5f;
        radiusDivisor = 10.0f - radius;
        boundsComputed = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!boundsComputed) {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
            // The half side is the shorter half-dimension divided by the divisor. For example, a
            // 300x200 canvas with radius 5 gives min(150,100)/5 = 20, so the bounds are
            // (130,80)-(170,120).
            float halfWidth = Math.min(centerX, centerY) / radiusDivisor;
            arcBounds.set(centerX - halfWidth, centerY - halfWidth, centerX + halfWidth, centerY + halfWidth);
            boundsComputed = true;
        }
        canvas.drawArc(arcBounds, 0, 360, false, ringPaint);
        // A start angle of 270 is the top, because Canvas angles run clockwise from 3 o'clock. The
        // arc sweeps clockwise by progress degrees over the full grey ring.
        canvas.drawArc(arcBounds, startAngle, progress, false, progressPaint);

        // Converts degrees back to a percentage: 180 degrees gives 50%. The text baseline sits at
        // the centre point.
        int progressInt = (int)(100.0f * progress / 360.0f);
        String progressStr = progressInt + "%";
        canvas.drawText(progressStr, centerX, centerY, textPaint);
    }

    public void setMax(int max) {
        // For example, setMax(100) gives 3.6 degrees per unit, so setProgress(50) sweeps 180
        // degrees.
        degreesPerUnit = 360f / max;
    }

    public void setProgress(int progress) {
        this.progress = progress * degreesPerUnit;
        invalidate();
    }

}
