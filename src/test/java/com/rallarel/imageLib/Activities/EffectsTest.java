/*
 * Robolectric tests for the effects list, the pixel rules of EffectApplier and the frame blur. The
 * list has one previewed row for each effect name. Tapping a row runs that effect on the selected
 * layer without blocking, and the test polls until the result appears. The result is stored in the
 * layer's cachedBitmap, while getBitmap keeps the original pixels. A second tap during that run
 * only raises a toast. Blur asks for confirmation and then replaces the frame image with one of
 * the same width.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.Main.EffectApplier;
import com.rallarel.imageLib.R;
import com.rallarel.singletouch.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    @Test
    public void effectsListShowsPreviewsAndATapAppliesThatEffect() throws Exception {
        MainActivity activity = Editor.start();
        activity.addStickerFromBitmap(Editor.solid(120, 80, Color.rgb(200, 100, 50)), true, false);
        final StickerView layer = MainActivity.selectedSticker;
        activity.findViewById(R.id.buttonEffects).performClick();
        Editor.idle();
        assertEquals(View.VISIBLE, activity.effectsList.getVisibility());
        // The adapter has one row for each entry in EffectApplier.NAMES.
        assertEquals(EffectApplier.NAMES.length, activity.effectsList.getAdapter().getCount());
        // Row 2 is built straight from the adapter. Its first child is the preview ImageView,
        // showing that effect applied to the selected layer.
        LinearLayout row = (LinearLayout) activity.effectsList.getAdapter().getView(2, null, activity.effectsList);
        Bitmap preview = ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(96, preview.getWidth());
        // Each channel is 255 minus the layer's: 255 - 200 = 55, 255 - 100 = 155 and 255 - 50 =
        // 205.
        assertEquals(Color.rgb(55, 155, 205), preview.getPixel(10, 10));

        // Two taps before the first effect has finished. The second is refused with a toast, and
        // only effect 0 ends up in the cache.
        activity.effectsList.performItemClick(null, 0, 0);
        activity.effectsList.performItemClick(null, 1, 1);
        assertEquals("Effect is already getting applied. Please wait", ShadowToast.getTextOfLatestToast());
        Editor.until(() -> layer.cachedBitmap != null);
        assertEquals(Color.rgb(124, 124, 124), layer.cachedBitmap.getPixel(5, 5));
        assertEquals(Color.rgb(200, 100, 50), layer.getBitmap().getPixel(5, 5));
        // Drawing the layer shows the cached result, not the original bitmap.
        assertEquals(Color.rgb(124, 124, 124), Editor.draw(layer).getPixel(layer.getWidth() / 2, layer.getHeight() / 2));
    }

    @Test
    public void effectsWithNothingSelectedAsksForAnImage() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonEffects).performClick();
        assertEquals("Please choose an image and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, activity.effectsList.getVisibility());
    }

    @Test
    public void eachEffectChangesPixelsByItsRule() {
        // One row for each effect index, for a source of 200, 100, 50, each checked to within 1
        // per channel. Row 0 is one grey level for all three channels, row 2 is each channel taken
        // from 255, and rows 3 and 4 add and subtract 40.
        int[][] expected = { { 124, 124, 124 }, { 164, 146, 114 }, { 55, 155, 205 }, { 240, 140, 90 },
                { 160, 60, 10 }, { 180, 100, 90 } };
        // Alpha 128 checks that every effect keeps a half-transparent pixel's alpha while changing
        // its colour.
        Bitmap source = Editor.solid(2, 2, Color.argb(128, 200, 100, 50));
        int original = source.getPixel(1, 1);
        for (int effect = 0; effect < expected.length; effect++) {
            Bitmap result = new EffectApplier().apply(RuntimeEnvironment.getApplication(), source, effect);
            int pixel = result.getPixel(1, 1);
            assertEquals("effect " + effect, 128, Color.alpha(pixel));
            assertEquals("effect " + effect, expected[effect][0], Color.red(pixel), 1);
            assertEquals("effect " + effect, expected[effect][1], Color.green(pixel), 1);
            assertEquals("effect " + effect, expected[effect][2], Color.blue(pixel), 1);
        }
        // apply must leave the source bitmap unchanged across all six calls.
        assertEquals(original, source.getPixel(1, 1));
    }

    @Test
    public void blurAsksThenBlursTheFrame() {
        MainActivity activity = Editor.start();
        Bitmap before = ((BitmapDrawable) activity.frameImage.getDrawable()).getBitmap();
        // Before the blur the frame is fully transparent at (52, 400). Afterwards that edge pixel
        // must be partly opaque, while (5, 400) keeps its exact colour.
        assertEquals(0, Color.alpha(before.getPixel(52, 400)));
        activity.findViewById(R.id.buttonBlur).performClick();
        assertEquals("Sure to blur Frame?", Editor.latestDialogMessage());
        // Answers yes to the confirmation. The frame is only replaced after this.
        Editor.answer(true);
        Bitmap after = ((BitmapDrawable) activity.frameImage.getDrawable()).getBitmap();
        assertNotNull(after);
        assertEquals(before.getWidth(), after.getWidth());
        int edge = Color.alpha(after.getPixel(52, 400));
        assertTrue("blurred edge alpha " + edge, edge > 0 && edge < 255);
        assertEquals(Color.rgb(233, 30, 99), after.getPixel(5, 400));
    }
}
