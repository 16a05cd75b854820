/*
 * Draws one bitmap layer through a matrix, and lets a single finger move, scale, rotate, remove or
 * raise it. The matrix starts as identity. It is either restored from a saved StickerTransform or
 * filled by place() the first time the view has a size. onDraw, onTouchEvent and getTransform all
 * call place() first, so whichever runs first does the fitting. ACTION_DOWN picks a mode from
 * where the finger lands, and each ACTION_MOVE applies the finger's change since the last event,
 * with lastX and lastY carrying that position between events.
 */
package com.rallarel.singletouch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.rallarel.singletouch.model.StickerTransform;

/**
 * One layer on the card: a bitmap drawn through a matrix. In edit mode it shows a border and three
 * handles: remove (top left, red), bring to front (top right, green) and scale and rotate (bottom
 * right, blue, dragged). A drag inside moves it; a touch outside its bitmap is not taken.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onRemove();

        void onSelect(StickerView stickerView);

        void onBringToFront(StickerView stickerView);

        void onDeselect(StickerView stickerView);
    }

    /**
     * Touch modes, set on ACTION_DOWN and read on each ACTION_MOVE; in NONE a move changes
     * nothing.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;

    public Bitmap bitmap;
    /** An effect's result, drawn in place of bitmap while it is set. */
    public Bitmap cachedBitmap;
    public boolean isSticker;

    /**
     * Maps bitmap pixels to view pixels; every drawing, hit test and gesture goes through it, and
     * getTransform saves its nine values.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handles' drawn radius in pixels: 12 dp, which is 24 px at density 2.
     */
    private final float handleRadius;
    /**
     * True once the matrix holds a real position, so place() neither fits twice nor overwrites a
     * restored transform.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A fresh bitmap is fitted again by place() on the next draw, touch or getTransform.
        placed = false;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, StickerTransform transform) {
        this.bitmap = bitmap;
        // The saved values are used as they are; marking the view placed keeps place() from
        // centring over them.
        matrix.setValues(transform.values);
        placed = true;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        // onDeselect fires only when edit mode goes from on to off, not when it is set off again.
        boolean leaving = this.inEdit && !inEdit;
        this.inEdit = inEdit;
        if (leaving && operationListener != null)
            operationListener.onDeselect(this);
        invalidate();
    }

    /** Fills the given transform with where this sticker stands, and returns it. */
    public StickerTransform getTransform(StickerTransform transform) {
        // Placing first means a layer that was never drawn still reports its centred position once
        // the view has a size; before that, the values are those of the identity matrix.
        place();
        matrix.getValues(transform.values);
        return transform;
    }

    /**
     * A new bitmap is centred in the view, shrunk to fit where it is larger. Nothing happens before
     * the view has a size.
     */
    private void place() {
        // Before layout the size is zero and nothing is fitted, so a later call tries again.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        // The scale is capped at 1, so a small bitmap keeps its size. For a 2160x1080 bitmap in a
        // 1080x1920 view it is min(1, 0.5, 1.78) = 0.5.
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap: in that example it is 1080x540, so the offset is (0, (1920 -
        // 540) / 2) = (0, 690).
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The bitmap's corners on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Corners in bitmap pixels, in the order the border loop and the handle checks index them;
        // once the bitmap is turned they are no longer at those places on the screen.
        float[] points = { 0, 0, w, 0, w, h, 0, h };
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An effect's result, while set and not recycled, is drawn through the same matrix in
        // place of the source.
        Bitmap shown = (cachedBitmap != null && !cachedBitmap.isRecycled()) ? cachedBitmap : bitmap;
        if (shown == null || shown.isRecycled())
            return;
        place();
        canvas.drawBitmap(shown, matrix, bitmapPaint);
        if (!inEdit)
            return;
        float[] c = corners();
        // Joins each corner to the next; the % 8 makes the last step run from the bottom left back
        // to the top left, closing the outline.
        for (int i = 0; i < 8; i += 2)
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
        drawHandle(canvas, c[0], c[1], Color.rgb(229, 57, 53));
        drawHandle(canvas, c[2], c[3], Color.rgb(67, 160, 71));
        drawHandle(canvas, c[4], c[5], Color.rgb(30, 136, 229));
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.drawCircle(x, y, handleRadius, borderPaint);
    }

    private boolean near(float x, float y, float handleX, float handleY) {
        // Hit slop: a touch within 1.5 radii counts, which is 18 dp from the corner for a 12 dp
        // handle.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5f;
    }

    private boolean contains(float x, float y) {
        // Maps the touch back into bitmap pixels, so the test follows rotation and scale; a matrix
        // with no inverse, such as one scaled to zero, contains no point.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse))
            return false;
        float[] point = { x, y };
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        // Fitting first makes corners and contains use the same matrix the user sees.
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tried before the bitmap's inside, and only in edit mode. Remove and
                // bring to front act on the down alone and leave mode NONE, so the rest of that
                // gesture moves nothing.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null)
                        operationListener.onRemove();
                    return true;
                }
                if (inEdit && near(x, y, c[2], c[3])) {
                    bringToFront();
                    if (operationListener != null)
                        operationListener.onBringToFront(this);
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    if (operationListener != null)
                        operationListener.onSelect(this);
                } else {
                    // Returning false on a down outside the bitmap leaves the gesture to the views
                    // beneath, which then get its moves.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] c2 = corners();
                    // The midpoint of the top left and bottom right corners is the bitmap's centre
                    // however it is turned; scaling and turning about it keep it in place.
                    float centerX = (c2[0] + c2[4]) / 2;
                    float centerY = (c2[1] + c2[5]) / 2;
                    float before = (float) Math.hypot(lastX - centerX, lastY - centerY);
                    float after = (float) Math.hypot(x - centerX, y - centerY);
                    // Scales by the ratio of the finger's distances from the centre. With centre
                    // (100, 100), last (150, 100) and now (200, 100), the ratio is 100 / 50 = 2. A
                    // zero distance is skipped because it would divide by zero or flatten the
                    // matrix.
                    if (before > 0 && after > 0)
                        matrix.postScale(after / before, after / before, centerX, centerY);
                    // Turns by the change in the finger's angle around the centre. From (150, 100)
                    // to (100, 150) is 0 to 90 degrees, which, with y pointing down, is clockwise
                    // on screen.
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
                            - Math.atan2(lastY - centerY, lastX - centerX)), centerX, centerY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Stored after every event that is taken, so each move is measured from the event before
        // it.
        lastX = x;
        lastY = y;
        return true;
    }
}
