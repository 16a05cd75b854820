/*
 * Robolectric tests that drive MainActivity's crop flow by clicking its buttons and dragging on
 * the crop image. A 200 by 100 photo layer is added, the crop screen is opened, the rectangle's
 * corner is dragged and Done is pressed. The test then expects a new, smaller layer to be selected
 * and the crop screen to be closed. A second crop is cancelled and must leave the card's child
 * count as it was. A crop with nothing selected must show an alert.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.R;
import com.rallarel.singletouch.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** The crop screen's column: the image under the rectangle, then Cancel and Done. */
    private static ViewGroup cropScreen(MainActivity activity) {
        // The crop layout's first child is that column, so its index 0 is the image and index 1 is
        // the button row.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.crop_layout)).getChildAt(0);
    }

    /**
     * button is an index into the button row: 0 presses Cancel and 1 presses Done, as the test
     * uses them.
     */
    private static void press(MainActivity activity, int button) {
        ((ViewGroup) cropScreen(activity).getChildAt(1)).getChildAt(button).performClick();
        Editor.idle();
    }

    @Test
    public void cropAddsTheRectangleAsALayerAndCropsAgainOrCancels() {
        MainActivity activity = Editor.start();
        View cropLayout = activity.findViewById(R.id.crop_layout);
        activity.addStickerFromBitmap(Editor.solid(200, 100, Color.GREEN), true, false);
        StickerView photo = MainActivity.selectedSticker;

        activity.findViewById(R.id.buttonCrop).performClick();
        Editor.idle();
        assertEquals(View.VISIBLE, cropLayout.getVisibility());
        // the rectangle starts a tenth in from each side; its top left corner is dragged 40 x 20 pixels in
        View image = cropScreen(activity).getChildAt(0);
        // The test takes the image to fit the 200 by 100 bitmap inside the view and centre it, so
        // one bitmap pixel is scale view pixels. For a 400 by 300 view, scale is min(2, 3) = 2,
        // the bitmap fills 400 by 200 with 50 pixels above it, and the corner is at left 0 + 40 =
        // 40, top 50 + 20 = 70.
        float scale = Math.min(image.getWidth() / 200f, image.getHeight() / 100f);
        float left = (image.getWidth() - 200 * scale) / 2 + 20 * scale;
        float top = (image.getHeight() - 100 * scale) / 2 + 10 * scale;
        Editor.drag(image, left, top, left + 40 * scale, top + 20 * scale);
        // Done is pressed with the rectangle now spanning 20 + 40 = 60 to 180 across and 10 + 20 =
        // 30 to 90 down, which gives the 120 by 60 bitmap asserted below.
        press(activity, 1);
        StickerView cropped = MainActivity.selectedSticker;
        assertNotSame(photo, cropped);
        assertEquals(120, cropped.getBitmap().getWidth());
        assertEquals(60, cropped.getBitmap().getHeight());
        assertEquals(View.GONE, cropLayout.getVisibility());
        assertFalse(activity.cropInProgress);

        // Counted before the second crop, so that Cancel can be shown to add no layer.
        int children = activity.cardLayout.getChildCount();
        activity.findViewById(R.id.buttonCrop).performClick();
        assertEquals(View.VISIBLE, cropLayout.getVisibility());
        press(activity, 0);
        assertEquals(View.GONE, cropLayout.getVisibility());
        assertFalse(activity.cropInProgress);
        assertEquals(children, activity.cardLayout.getChildCount());
    }

    @Test
    public void cropWithNothingSelectedAsksForAnImage() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonCrop).performClick();
        assertEquals("Please select image and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
