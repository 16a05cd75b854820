/*
 * Robolectric tests for finger painting on the card. The FingerPaint button toggles a PaintView
 * inside frameLayoutFingerPaint. A stroke drawn on it shows in a capture of cardLayout, and Undo
 * and Redo remove and restore it. Turning painting off stops touches without losing the stroke
 * history. The colour dialog sets MainActivity.selectedColor, which new strokes use.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.paint.PaintView;
import com.rallarel.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    private static int cardPixel(MainActivity activity) {
        // (90, 100) lies on the line the tests draw at y 100 from x 60 to 140, so this pixel has
        // the stroke's colour while the stroke is shown.
        return ImageUtils.captureView(activity.cardLayout).getPixel(90, 100);
    }

    @Test
    public void paintDrawsUndoesRedoesAndKeepsItsHistoryWhileOff() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonFingerPaint).performClick();
        PaintView paint = (PaintView) ((FrameLayout) activity.findViewById(R.id.frameLayoutFingerPaint)).getChildAt(0);
        Editor.drag(paint, 60, 100, 140, 100);
        assertEquals(Color.RED, cardPixel(activity));
        activity.findViewById(R.id.buttonUndo).performClick();
        assertNotEquals(Color.RED, cardPixel(activity));
        activity.findViewById(R.id.buttonRedo).performClick();
        assertEquals(Color.RED, cardPixel(activity));

        // A second click turns painting off: a touch is no longer consumed and the stroke stays.
        activity.findViewById(R.id.buttonFingerPaint).performClick();
        assertFalse(paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 150, 0)));
        assertEquals(Color.RED, cardPixel(activity));

        // With painting back on, Undo and Redo still act on the stroke drawn earlier.
        activity.findViewById(R.id.buttonFingerPaint).performClick();
        activity.findViewById(R.id.buttonUndo).performClick();
        assertNotEquals(Color.RED, cardPixel(activity));
        activity.findViewById(R.id.buttonRedo).performClick();
        assertEquals(Color.RED, cardPixel(activity));
    }

    @Test
    public void newStrokesUseTheColourPicked() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonColor).performClick();
        // Item 5 of the colour list sets the colour to blue.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals(Color.BLUE, MainActivity.selectedColor);
        activity.findViewById(R.id.buttonFingerPaint).performClick();
        PaintView paint = (PaintView) ((FrameLayout) activity.findViewById(R.id.frameLayoutFingerPaint)).getChildAt(0);
        Editor.drag(paint, 60, 100, 140, 100);
        assertEquals(Color.BLUE, cardPixel(activity));
    }
}
