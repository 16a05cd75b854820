package com.rallarel.imageLib.camera;

import android.hardware.Camera;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.rallarel.imageLib.Activities.MainActivity;

/**
 * Opens the camera the user picks. Picking one opens it through the activity's cameraManager and
 * shows the preview, whose surface callbacks start it; a tap on the preview takes the picture.
 */
public class CameraController {

    /** A menu at the camera button with the cameras the device has: front, back, or both. */
    public class Chooser {
        public void showChooser(View anchor) {
            PopupMenu menu = new PopupMenu(activity, anchor);
            if (activity.cameraManager.hasFrontCamera)
                menu.getMenu().add(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 0, "Front camera");
            if (activity.cameraManager.hasBackCamera)
                menu.getMenu().add(0, Camera.CameraInfo.CAMERA_FACING_BACK, 1, "Back camera");
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    open(item.getItemId());
                    return true;
                }
            });
            menu.show();
        }
    }

    public Chooser chooser = new Chooser();
    private final MainActivity activity;

    public CameraController(MainActivity activity) {
        this.activity = activity;
    }

    /** Looks for the cameras again: the permission to use them may just have been granted. */
    public void prepare() {
        activity.cameraManager.getTypeOfCamerasAvailable();
    }

    private void open(int facing) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            activity.cameraManager.openFrontCamera();
        else
            activity.cameraManager.openBackCamera();
        MainActivity.cameraFacing = facing;
        activity.cameraPreview.setVisibility(View.VISIBLE);
    }
}
