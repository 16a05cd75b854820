/*
 * Runs a camera preview on the surface of a SurfaceView that the caller supplies. The caller opens
 * a camera with openBackCamera or openFrontCamera, which bind it to that surface's holder. The
 * surface callbacks then set the display orientation and the preview and picture sizes, start the
 * preview, and on teardown stop and release the camera. The public camera field is the shared
 * state and is null whenever no camera is open. Errors are caught everywhere and only printed when
 * MainActivity.debug is set.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rallarel.imageLib.Activities.MainActivity;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;
    public boolean hasFrontCamera;
    public boolean hasBackCamera;
    private SurfaceHolder holder;
    private Context context;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        try {
            this.context = context;
            holder = surfaceView.getHolder();
            // Callbacks are registered on the given view's holder, so surface events come from
            // that view, not from this one.
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (MainActivity.debug)
                Log.e("", "surfaceCreated() is called");

            // If no camera is open yet, nothing is bound here; the open methods bind the display
            // themselves once a camera opens.
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
            // A camera that could not be bound is released and cleared, so later callbacks skip
            // it.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (MainActivity.debug)
                Log.e("", "surfaceDestroyed() is called");

            // The preview is stopped and its callback cleared before release, and the field is
            // nulled so no other method reuses the released camera.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                this.getHolder().removeCallback(this);
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }

    /**
     * Picks the size whose ratio is within 0.05 of w/h and whose height is closest to h, for
     * example w=1920 and h=1080 with sizes 1280x720, 1920x1080 and 640x480 gives 1920x1080. If no
     * ratio matches it takes the closest height alone, so 640x480 and 800x600 give 800x600. Strict
     * less-than keeps the first of equally close sizes.
     */
    private Size getOptimalSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;

        Size optimalSize = null;
        try {
            double minDiff = Double.MAX_VALUE;
            int targetHeight = h;

            for (Size ss : sizes) {
                double ratio = (double) ss.width / ss.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                if (Math.abs(ss.height - targetHeight) < minDiff) {
                    optimalSize = ss;
                    minDiff = Math.abs(ss.height - targetHeight);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the
            // requirement
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Size s : sizes) {
                    if (Math.abs(s.height - targetHeight) < minDiff) {
                        optimalSize = s;
                        minDiff = Math.abs(s.height - targetHeight);
                    }
                }
            }
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
            optimalSize = null;
        }

        return optimalSize;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            if (camera != null) {
                if (MainActivity.debug)
                    Log.e("", "surfaceChanged() is called");

                // Only portrait gets the 90 degree rotation; in other orientations the display
                // orientation is left as it is.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();

                List<Size> sizes = parameters.getSupportedPreviewSizes();
                Size optimalSize = getOptimalSize(sizes, w, h);
                sizes.clear();

                if (MainActivity.debug)
                    Log.i("", "Camera width and height are " + optimalSize.width
                            + " , " + optimalSize.height);

                // The preview size is applied and the preview started before the picture size is
                // chosen.
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);

                camera.setParameters(parameters);
                camera.startPreview();

                // Fresh parameters are read after the preview starts, and the picture size is
                // chosen from the supported picture sizes against the same w and h.
                parameters = camera.getParameters();
                sizes = parameters.getSupportedPictureSizes();
                optimalSize = getOptimalSize(sizes, w, h);
                sizes.clear();

                parameters.setPictureSize(optimalSize.width, optimalSize.height);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }

    /**
     * Only sets the flags to true; a camera that has gone away does not clear them.
     */
    public void getTypeOfCamerasAvailable() {
        try {
            CameraInfo cameraInfo = new CameraInfo();
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
                    hasFrontCamera = true;
                else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
                    hasBackCamera = true;
            }
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }

    /**
     * Releases any open camera, then opens the first back-facing camera that opens without error;
     * a failed open is logged and the loop tries the next one. If none opens, camera stays null. A
     * RuntimeException from the camera queries shows a message dialog, while an IOException from
     * setPreviewDisplay skips the inner catch and ends in the outer one.
     */
    public void openBackCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }

            CameraInfo cameraInfo = new CameraInfo();
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        camera = Camera.open(i);
                        camera.setPreviewDisplay(holder);
                        return;
                    } catch (RuntimeException e) {
                        if (MainActivity.debug)
                            Log.e("",
                                    "Camera failed to open: "
                                            + e.getLocalizedMessage());
                    }

                }
            }
        } catch (RuntimeException e) {
            if (MainActivity.debug)
                e.printStackTrace();
            MessageDialog mDialog = new MessageDialog();
            mDialog.show(context, "Camera is not available. Please restart.");
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }

    /**
     * Works the same way as openBackCamera, but looks for a front-facing camera instead.
     */
    public void openFrontCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            CameraInfo cameraInfo = new CameraInfo();
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        camera = Camera.open(i);
                        camera.setPreviewDisplay(holder);
                        return;
                    } catch (RuntimeException e) {
                        if (MainActivity.debug)
                            Log.e("",
                                    "Camera failed to open: "
                                            + e.getLocalizedMessage());
                    }
                }
            }
        } catch (RuntimeException e) {
            if (MainActivity.debug)
                e.printStackTrace();
            MessageDialog mDialog = new MessageDialog();
            mDialog.show(context, "Camera is not available. Please restart.");
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }
}
