/*
 * Robolectric tests for how layers get onto the card and how they are handled there. A gallery
 * photo is reached through a storage permission request and an ACTION_PICK result, and it becomes
 * a non-sticker layer below frameImage. Frames and objects come from ImageGridLayoutActivity,
 * whose result intent is fed back to MainActivity. Layers are moved by dragging their body and are
 * scaled, rotated, brought to front or removed through corner handles. The stamp strip lists every
 * layer, and selecting one keeps photos under the frame and objects above it in their order.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;

import com.rallarel.imageLib.Device;
import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.Main.BitmapUtils;
import com.rallarel.imageLib.R;
import com.rallarel.singletouch.model.StickerTransform;
import com.rallarel.singletouch.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    /**
     * The result the picker set before finishing, read through its shadow so it can be passed back
     * to MainActivity.
     */
    private static Intent picked(Activity picker) {
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void galleryPhotoAsksPermissionThenBecomesALayerUnderTheFrame() throws Exception {
        MainActivity activity = Editor.start();
        // A 300 by 200 PNG in the cache directory. Its path is handed to
        // Device.MediaProvider.pickedPath before the pick result arrives.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Editor.solid(300, 200, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Device.MediaProvider.pickedPath = photo.getPath();

        activity.findViewById(R.id.buttonSetBackground).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission()
                .requestedPermissions[0]);
        // Grants the permission under request code 11. The ACTION_PICK intent is started only
        // after this.
        activity.onRequestPermissionsResult(11, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        activity.onWindowFocusChanged(true);
        StickerView layer = MainActivity.selectedSticker;
        // The 300 by 200 photo arrives as a layer 534 pixels wide.
        assertEquals(534, layer.getBitmap().getWidth());
        // a photo three halvings larger than asked for is decoded at an eighth
        assertEquals(8, BitmapUtils.calculateInSampleSize(4000, 3000, 1000, 1000));
        assertFalse(layer.isSticker);
        // A photo layer sits below frameImage in cardLayout, whereas an object sticker sits above
        // it, as the objects test checks.
        assertTrue(activity.cardLayout.indexOfChild(activity.frameImage) > activity.cardLayout.indexOfChild(layer));
        // a photo touched in frame mode dims the frame
        Editor.idle();
        // Down and up at the same point, so the layer is tapped, not moved.
        Editor.drag(layer, layer.getWidth() / 2, layer.getHeight() / 2, layer.getWidth() / 2, layer.getHeight() / 2);
        assertEquals(150, activity.frameImage.getImageAlpha());
    }

    @Test
    public void framesPickerSetsTheChosenFrame() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonFrames).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The frames picker is started for a result with code 99. The objects picker uses 98.
        assertEquals(99, intent.getIntExtra("code", 0));
        // Built from the same intent, so the picker sees the code it was started with.
        ImageGridLayoutActivity picker = Robolectric.buildActivity(ImageGridLayoutActivity.class, intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        // Tapping grid position 1 finishes the picker with id 2 in its result. In the objects
        // test, position 0 gives id 0.
        grid.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(2, picked(picker).getIntExtra("id", -1));

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, picked(picker));
        // Once the result reaches MainActivity, the frame image shows the chosen frame's bitmap.
        assertEquals(Color.rgb(33, 150, 243),
                ((BitmapDrawable) activity.frameImage.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void objectsPickerAddsTheChosenObjectAboveTheFrame() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonObjects).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(98, intent.getIntExtra("code", 0));
        ImageGridLayoutActivity picker = Robolectric.buildActivity(ImageGridLayoutActivity.class, intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(0, picked(picker).getIntExtra("id", -1));

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, picked(picker));
        StickerView sticker = MainActivity.selectedSticker;
        assertTrue(sticker.isSticker);
        assertEquals(Color.rgb(229, 57, 53), sticker.getBitmap().getPixel(64, 64));
        // Unlike a photo, the object is placed above frameImage.
        assertTrue(activity.cardLayout.indexOfChild(sticker) > activity.cardLayout.indexOfChild(activity.frameImage));
    }

    /**
     * The layer's transform as nine values. The tests read indices 2 and 5 as its left and top
     * translation, and the length of (values[0], values[3]) as its scale.
     */
    private static float[] values(StickerView view) {
        return view.getTransform(new StickerTransform()).values;
    }

    @Test
    public void layerMovesScalesRotatesComesToFrontAndIsRemoved() {
        MainActivity activity = Editor.start();
        activity.addStickerFromBitmap(Editor.solid(80, 80, Color.RED), false, true);
        StickerView first = MainActivity.selectedSticker;
        activity.addStickerFromBitmap(Editor.solid(40, 40, Color.BLUE), false, true);
        StickerView second = MainActivity.selectedSticker;
        Editor.idle();
        float[] start = values(second);
        float left = start[2];
        float top = start[5];

        // a touch outside the bitmap is not taken
        long t = 0;
        // Down at (1, 1) lies outside the layer's bitmap, so dispatchTouchEvent returns false and
        // the touch is not consumed.
        assertFalse(second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        // Grabs at 20, 20 inside the 40 by 40 bitmap and moves by 30 across and 10 down. The
        // translation must move by the same amounts.
        Editor.drag(second, left + 20, top + 20, left + 50, top + 30);
        assertEquals(left + 30, values(second)[2], 0.5f);
        assertEquals(top + 10, values(second)[5], 0.5f);

        // the bottom right handle scales and rotates: dragged straight out from the centre, it scales
        float[] moved = values(second);
        float right = moved[2] + 40;
        float bottom = moved[5] + 40;
        // The handle starts 20, 20 from the centre (about 28.3 away) and ends 40, 40 from it
        // (about 56.6 away), along the same diagonal. The layer therefore doubles in size and does
        // not turn.
        Editor.drag(second, right, bottom, right + 20, bottom + 20);
        float[] scaled = values(second);
        // hypot of values 0 and 3 gives the scale whatever the rotation.
        assertEquals(2f, (float) Math.hypot(scaled[0], scaled[3]), 0.05f);

        // selecting the first layer, then its top right handle brings it to front
        float[] f = values(first);
        // A tap 5 pixels inside the first layer's corner makes it the selected layer.
        Editor.drag(first, f[2] + 5, f[5] + 5, f[2] + 5, f[5] + 5);
        assertSame(first, MainActivity.selectedSticker);
        f = values(first);
        // The first layer is 80 wide, so its top right handle is at left + 80 on the top edge. The
        // front layer is the card's last child.
        Editor.drag(first, f[2] + 80, f[5], f[2] + 80, f[5]);
        assertEquals(activity.cardLayout.getChildCount() - 1, activity.cardLayout.indexOfChild(first));

        // the top left handle removes it, from the card and from the strip, and it is no longer selected
        Editor.drag(first, f[2], f[5], f[2], f[5]);
        assertEquals(-1, activity.cardLayout.indexOfChild(first));
        // The strip now lists only the second layer. With nothing selected, Effects shows its
        // alert.
        assertEquals(1, ((Gallery) activity.findViewById(R.id.galleryStamp)).getAdapter().getCount());
        activity.findViewById(R.id.buttonEffects).performClick();
        assertEquals("Please choose an image and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void stampStripListsTheLayersAndSelectsOne() {
        MainActivity activity = Editor.start();
        activity.addStickerFromBitmap(Editor.solid(80, 80, Color.BLUE), true, false);
        StickerView photo = MainActivity.selectedSticker;
        // Each addition selects the new layer, so each one is read straight after it is added.
        activity.addStickerFromBitmap(Editor.solid(80, 80, Color.RED), false, true);
        StickerView red = MainActivity.selectedSticker;
        activity.addStickerFromBitmap(Editor.solid(40, 40, Color.YELLOW), false, true);
        StickerView yellow = MainActivity.selectedSticker;
        Gallery strip = (Gallery) activity.findViewById(R.id.galleryStamp);
        Editor.idle();
        assertEquals(3, strip.getAdapter().getCount());
        assertEquals(3, strip.getChildCount());
        // Strip item 0 is the first layer added, the photo.
        strip.performItemClick(null, 0, 0);
        assertSame(photo, MainActivity.selectedSticker);
        // the photo goes under the frame; both objects stay above it, red under yellow
        ViewGroup card = activity.cardLayout;
        assertTrue(card.indexOfChild(photo) < card.indexOfChild(activity.frameImage));
        assertTrue(card.indexOfChild(activity.frameImage) < card.indexOfChild(red));
        assertTrue(card.indexOfChild(red) < card.indexOfChild(yellow));
        Bitmap shown = Editor.draw(card);
        float[] r = values(red);
        float[] y = values(yellow);
        assertEquals(Color.RED, shown.getPixel((int) r[2] + 10, (int) r[5] + 40));
        // The rendered card shows yellow at 20, 20 into the 40 by 40 yellow layer, and red at a
        // point of the red layer.
        assertEquals(Color.YELLOW, shown.getPixel((int) y[2] + 20, (int) y[5] + 20));
    }
}
