/*
 * Builds a crop screen inside the activity's crop_layout: a CropView over a row holding Cancel and
 * Done. CropView keeps its rectangle in bitmap pixels. Drawing maps it to view pixels through
 * onView, using the fit scale and centring offsets from onSizeChanged, and touch deltas are
 * divided by that scale to go back. A down picks a grip, each move drags by the change since the
 * last event, and any other action releases the grip. Done cuts out the rectangle with crop() and
 * hands it to the activity; either button empties and hides the layout and clears cropInProgress.
 */
package com.rallarel.velosyscrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallarel.imageLib.R;

/**
 * Shows a bitmap in the activity's crop_layout with a crop rectangle that the user drags by its
 * inside and resizes by its corners, and Done and Cancel. Done hands the part inside the rectangle
 * back to the activity as a new layer; both close the crop screen.
 */
public class ImageCropper {

    private final BaseActivity activity;
    private final ViewGroup cropLayout;
    private final boolean isFrame;
    private final CropView cropView;

    public ImageCropper(BaseActivity activity, Context context, Bitmap bitmap, boolean isFrame) {
        this.activity = activity;
        this.isFrame = isFrame;
        cropLayout = (ViewGroup) activity.findViewById(R.id.crop_layout);
        // Clears whatever an earlier crop left in the layout, so only one crop screen shows.
        cropLayout.removeAllViews();

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView(context, bitmap);
        // Height 0 with weight 1 gives the crop view all the height the button row leaves.
        column.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        // Equal weights split the row's width evenly between the two buttons.
        buttons.addView(button(context, "Cancel", false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, "Done", true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        column.addView(buttons);
        cropLayout.addView(column);
    }

    private Button button(Context context, String text, final boolean done) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cut is taken before the views are removed, and it enters the activity as a
                // layer with isSticker false.
                if (done)
                    activity.addStickerFromBitmap(cropView.crop(), isFrame, false);
                // Both buttons close the screen the same way; after this the activity no longer
                // counts a crop as on screen.
                cropLayout.removeAllViews();
                cropLayout.setVisibility(View.GONE);
                activity.cropInProgress = false;
            }
        });
        return button;
    }

    /** The bitmap, fitted into the view, under the crop rectangle. */
    static class CropView extends View {
        private final Bitmap bitmap;
        /** The crop rectangle in the bitmap's pixels. */
        final RectF crop;
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float handleRadius;
        private float scale = 1;
        private float offsetX;
        private float offsetY;
        /** The corner being dragged (0 top left, 1 top right, 2 bottom right, 3 bottom left), -1 to move, -2 for none. */
        private int grip = -2;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            // Starts inset by a tenth on each side: a 1000x500 bitmap starts with (100, 50, 900,
            // 450).
            crop = new RectF(bitmap.getWidth() * 0.1f, bitmap.getHeight() * 0.1f, bitmap.getWidth() * 0.9f,
                    bitmap.getHeight() * 0.9f);
            shade.setColor(Color.argb(140, 0, 0, 0));
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            // Corner hit radius, 14 dp; the circles drawn at the corners are half this.
            handleRadius = 14 * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole bitmap, enlarging as well as shrinking. A 1000x500 bitmap in a
            // 1080x1500 view gets min(1.08, 3) = 1.08, becomes 1080x540, and sits (1500 - 540) / 2
            // = 480 px down. Before the first layout the scale is 1 and the offsets are 0.
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            offsetX = (w - bitmap.getWidth() * scale) / 2;
            offsetY = (h - bitmap.getHeight() * scale) / 2;
        }

        private RectF onView(RectF r) {
            return new RectF(offsetX + r.left * scale, offsetY + r.top * scale, offsetX + r.right * scale,
                    offsetY + r.bottom * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF image = onView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            canvas.drawBitmap(bitmap, null, image, null);
            RectF r = onView(crop);
            // Shades the image outside the rectangle: full-width bands above and below it, then
            // side pieces only between its top and bottom, so no area is darkened twice.
            canvas.drawRect(image.left, image.top, image.right, r.top, shade);
            canvas.drawRect(image.left, r.bottom, image.right, image.bottom, shade);
            canvas.drawRect(image.left, r.top, r.left, r.bottom, shade);
            canvas.drawRect(r.right, r.top, image.right, r.bottom, shade);
            canvas.drawRect(r, border);
            float[] corners = { r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom };
            for (int i = 0; i < 8; i += 2)
                canvas.drawCircle(corners[i], corners[i + 1], handleRadius / 2, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    RectF r = onView(crop);
                    float[] corners = { r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom };
                    // A down inside the rectangle moves it; a down anywhere else grips nothing.
                    grip = r.contains(x, y) ? -1 : -2;
                    // A corner within handleRadius wins over moving; where corners lie that close
                    // together, the last one in the loop wins.
                    for (int i = 0; i < 4; i++)
                        if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= handleRadius)
                            grip = i;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // View pixels become bitmap pixels: at scale 2, a 10 px finger move is 5 px of
                    // bitmap.
                    drag((x - lastX) / scale, (y - lastY) / scale);
                    invalidate();
                    break;
                default:
                    // Up, cancel and any other action release the grip, so later moves change
                    // nothing.
                    grip = -2;
            }
            lastX = x;
            lastY = y;
            return true;
        }

        /** Moves the rectangle or the gripped corner by dx, dy bitmap pixels, inside the bitmap. */
        private void drag(float dx, float dy) {
            // The narrowest the rectangle may get: 5% of the bitmap's shorter side, which is 25 px
            // for 1000x500.
            float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.05f;
            if (grip == -1) {
                // The shift is clamped so the whole rectangle stays on the bitmap: with left at
                // 100, a dx of -150 becomes -100.
                dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                crop.offset(dx, dy);
                return;
            }
            // Each corner moves its own two edges. Every edge stays on the bitmap and at least min
            // from the opposite edge. With grip -2 no branch matches and nothing changes.
            if (grip == 0 || grip == 3)
                crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
            if (grip == 1 || grip == 2)
                crop.right = Math.min(bitmap.getWidth(), Math.max(crop.left + min, crop.right + dx));
            if (grip == 0 || grip == 1)
                crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
            if (grip == 2 || grip == 3)
                crop.bottom = Math.min(bitmap.getHeight(), Math.max(crop.top + min, crop.bottom + dy));
        }

        /** The part of the bitmap inside the rectangle, the rectangle's size. */
        Bitmap crop() {
            // Rounds to whole pixels and keeps the size inside the bitmap and at least 1. A left
            // of 99.6 becomes 100, and a width of 800.4 becomes 800, which is under 1000 - 100 =
            // 900.
            int left = Math.round(crop.left);
            int top = Math.round(crop.top);
            int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width())));
            int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height())));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
