package com.rallarel.imageLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.storage.CardStorage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The device's part of a start: what a phone has and Robolectric does not. */
public final class Device {

    private Device() {
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        for (String name : new String[] { "com.whatsapp", "com.twitter.android" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The process is new on a phone: no ad manager, selection or storage from an earlier start.
        MainActivity.adManager = null;
        MainActivity.selectedSticker = null;
        MainActivity.selectedColor = Color.RED;
        ReflectionHelpers.setStaticField(CardStorage.class, "instance", null);
    }
}
