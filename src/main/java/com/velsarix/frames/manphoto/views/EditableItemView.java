/*
 * Draws croppedBitmap through one matrix, which fits and centres it once the view has a size and
 * then accumulates drags and scales. A touch-down picks the action: a corner control when the item
 * is in edit, otherwise a drag when the touch lands on an opaque pixel. Any other touch-down
 * returns false so the views below get the touch. Actions are reported through ItemListener, and
 * the static isDragging and isScaling flags are raised while a gesture runs. originalBitmap,
 * points, featherLevel and savedPath are stored here for callers but never read by this view.
 */
package com.velsarix.frames.manphoto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * One cut-out or sticker on the editor's canvas. Items fill their parent and are stacked, so a
 * touch outside the item's opaque pixels is not consumed and reaches the item below. The item in
 * edit shows its frame and three controls: delete (top left), flip (top right) and scale (bottom
 * right). A flip is baked into croppedBitmap; the view never mirrors at draw time.
 */
public class EditableItemView extends View {

    /**
     * Callbacks into the editor: onDelete comes from the delete control, onSelect from a touch on
     * an item that is not in edit, and onHideOptions from the start of a drag. When
     * isFeatherVisible returns true, a touch on the bitmap selects the item but does not drag it.
     */
    public interface ItemListener {
        void onDelete();

        void onSelect(EditableItemView item);

        void onHideOptions();

        boolean isFeatherVisible();
    }

    /**
     * These flags are static, so every item shares them; they are raised on DOWN and cleared on UP
     * or CANCEL by whichever item took the gesture.
     */
    public static boolean isDragging;
    public static boolean isScaling;

    public Bitmap originalBitmap;
    public Bitmap croppedBitmap;
    /**
     * The crop outline in the original bitmap's coordinates; empty for stickers and shape crops.
     */
    public ArrayList<Point> points = new ArrayList<>();
    public int featherLevel;
    public String savedPath;

    private final boolean sticker;
    private boolean inEdit;
    private boolean flipped;
    /**
     * Stays false until place has run with a non-zero size, so later size changes do not reset an
     * item that was moved or scaled.
     */
    private boolean placed;
    private ItemListener listener;

    /**
     * Maps croppedBitmap's pixels onto the view.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of each control in pixels, 14 dp (42 px at density 3); it is also the label's text
     * size.
     */
    private final float controlRadius;

    /**
     * Gesture modes: DRAG moves the matrix, SCALE scales it about the bitmap's centre, and NONE
     * ignores moves.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2;
    private int mode = NONE;
    private float lastX, lastY;

    public EditableItemView(Context context, boolean isSticker) {
        super(context);
        sticker = isSticker;
        controlRadius = 14 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(controlRadius);
    }

    public void setOriginal(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /**
     * Sets the first image and places it: centred, shrunk to fit the view if it is larger.
     */
    public void setMyImage(Bitmap bitmap) {
        croppedBitmap = bitmap;
        // Clearing placed lets place run again. If the view has no size yet, placing waits for
        // onSizeChanged.
        placed = false;
        place();
        invalidate();
    }

    /**
     * Replaces the shown bitmap and keeps the placement.
     */
    public void setCropped(Bitmap bitmap) {
        // The matrix is kept, so a new bitmap is drawn at the old scale from the same top-left
        // corner; a different size extends right and down from there.
        croppedBitmap = bitmap;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        setMyImage(bitmap);
    }

    public void setImageResource(int resId) {
        setMyImage(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Only records the flag; the bitmap is not mirrored.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isSticker() {
        return sticker;
    }

    public void setOperationListener(ItemListener listener) {
        this.listener = listener;
    }

    private void place() {
        // Placement waits while there is no bitmap or no size; onSizeChanged calls this again once
        // layout gives the view a size.
        if (placed || croppedBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // Placing never enlarges the bitmap. A 2000x1000 bitmap in a 1000x1000 view gets min(1,
        // 0.5, 1) = 0.5 and is drawn 1000x500 at y offset 250. A 400x300 bitmap stays at 1:1 with
        // its top left at (300, 350).
        float scale = Math.min(1f, Math.min((float) getWidth() / croppedBitmap.getWidth(),
                (float) getHeight() / croppedBitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - croppedBitmap.getWidth() * scale) / 2,
                (getHeight() - croppedBitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * The bitmap's rectangle on the view.
     */
    private RectF bounds() {
        // The matrix only translates and scales uniformly, so the mapped rectangle matches the
        // drawn bitmap exactly.
        RectF rect = new RectF(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (croppedBitmap == null) return;
        canvas.drawBitmap(croppedBitmap, matrix, bitmapPaint);
        if (!inEdit) return;
        RectF rect = bounds();
        canvas.drawRect(rect, framePaint);
        // The delete, flip and scale controls sit on the top-left, top-right and bottom-right
        // corners, which are the same points onTouchEvent tests.
        drawControl(canvas, rect.left, rect.top, Color.rgb(211, 47, 47), "X");
        drawControl(canvas, rect.right, rect.top, Color.rgb(25, 118, 210), "F");
        drawControl(canvas, rect.right, rect.bottom, Color.rgb(56, 142, 60), "S");
    }

    private void drawControl(Canvas canvas, float x, float y, int color, String label) {
        controlPaint.setColor(color);
        canvas.drawCircle(x, y, controlRadius, controlPaint);
        // Dropping the baseline by a third of the radius roughly centres the capital letter
        // vertically in the circle.
        canvas.drawText(label, x, y + controlRadius / 3, labelPaint);
    }

    private boolean onControl(float x, float y, float cx, float cy) {
        // The hit area is 1.5 times the drawn radius, so 21 dp around a 14 dp control.
        return Math.hypot(x - cx, y - cy) <= controlRadius * 1.5f;
    }

    /**
     * True where the touch lies on one of the bitmap's non-transparent pixels.
     */
    private boolean onBitmap(float x, float y) {
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        // The matrix is built only from positive scales and translations, so it can be inverted.
        matrix.invert(inverse);
        inverse.mapPoints(p);
        // Casting to int picks the pixel that holds the point. Values between -1 and 0 also become
        // 0, so a strip under one pixel wide just left of or above the bitmap counts as its first
        // column or row.
        int px = (int) p[0], py = (int) p[1];
        // A transparent pixel returns false, so a touch on the empty part of a cut-out passes to
        // the item below.
        return px >= 0 && py >= 0 && px < croppedBitmap.getWidth() && py < croppedBitmap.getHeight()
                && Color.alpha(croppedBitmap.getPixel(px, py)) > 0;
    }

    /**
     * Mirrors the shown bitmap left to right and toggles the flag.
     */
    private void flip() {
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1);
        // The mirror makes a new bitmap of the same size while the layout matrix is left alone, so
        // the item stays in place and only its content flips. A second flip restores the original
        // orientation.
        croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(),
                croppedBitmap.getHeight(), mirror, true);
        flipped = !flipped;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the touch is not consumed and reaches the views below.
        if (croppedBitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The controls are tested in the order delete, flip, scale, so on an item small
                // enough for hit areas to overlap, the earlier control wins.
                RectF rect = bounds();
                if (inEdit && onControl(x, y, rect.left, rect.top)) {
                    if (listener != null) listener.onDelete();
                    // Delete and flip act on touch-down and set no mode, so the MOVEs that follow
                    // return false and UP only clears the flags.
                    return true;
                }
                if (inEdit && onControl(x, y, rect.right, rect.top)) {
                    flip();
                    return true;
                }
                if (inEdit && onControl(x, y, rect.right, rect.bottom)) {
                    mode = SCALE;
                    isScaling = true;
                } else if (onBitmap(x, y)) {
                    if (!inEdit && listener != null) listener.onSelect(this);
                    // While the feather control is visible, a touch selects the item without
                    // dragging it or hiding the options. Returning true still takes the gesture,
                    // so the items below do not get it.
                    if (listener != null && listener.isFeatherVisible()) return true;
                    mode = DRAG;
                    isDragging = true;
                    if (listener != null) listener.onHideOptions();
                } else {
                    return false;
                }
                // The start point is kept so that each MOVE applies only the change since the
                // previous event.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // A drag translates by the finger's movement in view pixels.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    RectF r = bounds();
                    // Scales by the ratio of the finger's distance from the bitmap's centre after
                    // and before the move, around that centre. Going from 100 px to 150 px away
                    // gives a factor of 1.5, and the centre stays put. A zero distance is skipped
                    // to avoid dividing by zero or collapsing the scale to 0.
                    double before = Math.hypot(lastX - r.centerX(), lastY - r.centerY());
                    double after = Math.hypot(x - r.centerX(), y - r.centerY());
                    if (before > 0 && after > 0) {
                        float factor = (float) (after / before);
                        matrix.postScale(factor, factor, r.centerX(), r.centerY());
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                // Moves are consumed only while a gesture runs.
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ends and the shared flags are cleared, so other code no longer sees
                // a drag or scale in progress.
                mode = NONE;
                isDragging = false;
                isScaling = false;
                return true;
        }
        // Any other action, such as a second finger going down, is consumed only while a gesture
        // runs.
        return mode != NONE;
    }
}
