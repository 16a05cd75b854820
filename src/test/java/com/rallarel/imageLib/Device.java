/*
 * Puts a Robolectric runtime into the shape a phone has before MainActivity starts. That means a
 * device id, mounted external storage with registered space, a back and a front camera, two
 * installed share-target packages and a media-store provider. prepare also clears the editor's
 * static fields and CardStorage's singleton, so each start begins like a new process. It must run
 * before the activity is built, as Editor.start and AppLauncher do.
 */
package com.rallarel.imageLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.storage.CardStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The device's part of a start: what a phone has and Robolectric does not. */
public final class Device {

    /**
     * Only static members are used; no instance is ever made.
     */
    private Device() {
    }

    /**
     * The device's media store: a query answers the last picked image's path in the DATA column,
     * a scan gives the scanned file a content Uri.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Public and static so a test can choose what the next query returns, whatever the Uri,
         * projection or selection.
         */
        public static String pickedPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column with one row, so a caller reading the first row gets pickedPath, or
            // null if it was never set.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { pickedPath });
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Each scanned path gets a content Uri ending in its string hash, so the same path
            // always maps to the same Uri. For example, arg "a" ends in /97.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + arg.hashCode()));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // This store supports no typing, inserting, deleting or updating; each call reports
            // that nothing was done.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is registered with 100000 blocks in all, 50000 of them free and 50000
        // available, so a free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Clearing first keeps exactly two cameras across repeated prepare calls.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Installing both packages lets the app find its share targets on the device.
        for (String name : new String[] { "com.whatsapp", "com.twitter.android" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The process is new on a phone: no ad manager, selection or storage from an earlier start.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity.adManager = null;
        MainActivity.selectedSticker = null;
        MainActivity.selectedColor = Color.RED;
        // CardStorage keeps a static instance. Nulling it by reflection drops the one left by an
        // earlier start.
        ReflectionHelpers.setStaticField(CardStorage.class, "instance", null);
    }
}
