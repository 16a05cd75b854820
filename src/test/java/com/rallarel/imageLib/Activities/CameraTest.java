/*
 * Drives the editor's camera flow under Robolectric: the camera button, the permission request, a
 * popup choosing the front or back camera, the preview, and a tap on it that takes a picture. Each
 * test starts a fresh activity through Editor.start. It plays the camera's part by calling the
 * activity's callbacks with built input, then checks the preview, the new layer, the saved file or
 * the dialog. near() turns JPEG colours into plain ones, since compression shifts pixel values.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;

import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.R;
import com.rallarel.singletouch.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Clicks the item in the latest popup whose id is the given camera facing, as a user choosing
     * a camera would.
     */
    private static void pick(int facing) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(facing));
    }

    /** The plain colour a JPEG pixel stands for. */
    private static int near(int pixel) {
        // Rounds each channel to 0 or 255 at 128: (240, 20, 10) becomes red.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0,
                Color.blue(pixel) > 128 ? 255 : 0);
    }

    @Test
    public void cameraAsksPermissionsThenOffersTheCamerasAndOpensThePickedOne() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonCamera).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);

        // Grants both permissions; 10 is the request code the activity is told was answered.
        activity.onRequestPermissionsResult(10, asked,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, menu.getMenu().size());
        assertEquals("Front camera", menu.getMenu().findItem(Camera.CameraInfo.CAMERA_FACING_FRONT).getTitle());

        pick(Camera.CameraInfo.CAMERA_FACING_BACK);
        // The back camera opens as camera 0 here.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, MainActivity.cameraFacing);
        assertEquals(View.VISIBLE, activity.cameraPreview.getVisibility());

        // the preview's surface callbacks start it, at the supported size nearest the surface's
        activity.cameraManager.surfaceChanged(activity.cameraPreview.getHolder(), 0, 320, 240);
        assertTrue(shadowOf(activity.cameraManager.camera).isPreviewing());
        assertEquals(320, activity.cameraManager.camera.getParameters().getPreviewSize().width);
    }

    @Test
    public void aTapTakesThePictureIntoDcimTurnedAndAddsItAsALayer() throws Exception {
        // Granted up front, so this test picks a camera without answering a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonCamera).performClick();
        pick(Camera.CameraInfo.CAMERA_FACING_BACK);
        activity.cameraPreview.performClick();

        // the picture a back camera hands over: its top left quarter red, the rest white
        Bitmap shot = Editor.solid(200, 100, Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers x 0 to 100 and y 0 to 50 of the 200x100 picture.
        new Canvas(shot).drawRect(0, 0, 100, 50, red);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, plain);
        // its EXIF orientation is 6: the picture is to be turned 90 degrees
        byte[] exif = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The EXIF block goes right after the first two bytes of the encoded JPEG, and the rest of
        // the picture follows unchanged.
        jpeg.write(plain.toByteArray(), 0, 2);
        jpeg.write(exif);
        jpeg.write(plain.toByteArray(), 2, plain.size() - 2);
        // Hands over the bytes as the camera would after a shot.
        activity.jpegPictureCallback.onPictureTaken(jpeg.toByteArray(), activity.cameraManager.camera);

        // turned 90 degrees: the red quarter ends top right
        StickerView layer = MainActivity.selectedSticker;
        // Turned clockwise, the 200x100 picture becomes 100x200, and a pixel (x, y) moves to (99 -
        // y, x). The red part, x 0 to 99 and y 0 to 49, lands on x 50 to 99 and y 0 to 99. So (75,
        // 50) is red, while (25, 50) and (75, 150) are white.
        assertEquals(100, layer.getBitmap().getWidth());
        assertEquals(200, layer.getBitmap().getHeight());
        assertEquals(Color.RED, near(layer.getBitmap().getPixel(75, 50)));
        assertEquals(Color.WHITE, near(layer.getBitmap().getPixel(25, 50)));
        assertEquals(Color.WHITE, near(layer.getBitmap().getPixel(75, 150)));
        // DCIM holds exactly one file, named as eight digits, an underscore, six digits and .jpeg,
        // and its width of 100 shows it holds the turned picture.
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        assertEquals(100, BitmapFactory.decodeFile(pictures[0].getPath()).getWidth());
        assertEquals(View.GONE, activity.cameraPreview.getVisibility());
    }

    @Test
    public void aTapWithNoCameraOpenSaysItIsNotAvailable() {
        MainActivity activity = Editor.start();
        // No camera was picked, so a tap on the preview only brings up the message.
        activity.cameraPreview.performClick();
        assertEquals("Camera is not available. Please restart.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
