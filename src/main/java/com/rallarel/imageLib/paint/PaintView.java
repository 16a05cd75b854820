package com.rallarel.imageLib.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.PaintController;

import java.util.Stack;

/**
 * Finger paint over the card. While active, a finger draws a stroke in MainActivity.selectedColor
 * as it is when the stroke starts. undoStack holds the strokes on the card, the last on top; undo
 * moves the last one onto redoStack and redo moves it back. A new stroke clears redoStack.
 */
public class PaintView extends View {

    /** One finger stroke and the paint it is drawn with. */
    public static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, float width) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    public boolean active;
    public final Stack<Stroke> undoStack = new Stack<Stroke>();
    public final Stack<Stroke> redoStack = new Stack<Stroke>();
    private Stroke stroke;

    public PaintView(Context context, PaintController controller) {
        super(context);
        controller.attach(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!active)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new Stroke(MainActivity.selectedColor, 6 * getResources().getDisplayMetrics().density);
                stroke.path.moveTo(x, y);
                undoStack.push(stroke);
                redoStack.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null)
                    stroke.path.lineTo(x, y);
                break;
            default:
                stroke = null;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke s : undoStack)
            canvas.drawPath(s.path, s.paint);
    }

    /** Takes the last stroke off the card, while painting is on. */
    public void undo() {
        if (active && !undoStack.isEmpty()) {
            redoStack.push(undoStack.pop());
            invalidate();
        }
    }

    /** Puts the last undone stroke back, while painting is on. */
    public void redo() {
        if (active && !redoStack.isEmpty()) {
            undoStack.push(redoStack.pop());
            invalidate();
        }
    }
}
