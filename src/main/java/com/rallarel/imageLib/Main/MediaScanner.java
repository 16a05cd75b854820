/*
 * Sends one file under the app's folder on external storage to the media scanner, then opens the
 * scanned item in a viewer. scanFile builds the path and connects, onMediaScannerConnected asks
 * for the scan, and onScanCompleted starts a view intent and clears all fields. The path and
 * activity are kept in fields between these callbacks. Calling scanFile again drops any earlier
 * connection.
 */
package com.rallarel.imageLib.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.rallarel.imageLib.Activities.MainActivity;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection scanner;
    private Activity activity;
    private String filePath;
    private String mimeType = null;

    public void scanFile(Activity activity, String[] paths) {
        try {
            this.activity = activity;
            // activity is assigned first because getAppName reads it; if the label cannot be read,
            // getAppName returns null.
            filePath = Environment.getExternalStorageDirectory().toString() + File.separator + getAppName();
            if (MainActivity.debug)
                Log.d("Connected", "success " + scanner);
            // Only the last element of paths is used; an empty array throws here and the catch
            // ends the call before any connection is made.
            filePath += File.separator + paths[paths.length - 1];
            if (scanner != null)
                scanner.disconnect();
            scanner = new MediaScannerConnection(this.activity, this);
            scanner.connect();
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        try {
            // A null mime type lets the scanner infer it from the file extension.
            scanner.scanFile(filePath, mimeType);
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            // The viewer is only started when the scan produced a uri; in every case the finally
            // block disconnects and clears the state so the object can scan again.
            if (uri != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (MainActivity.debug)
                        e.printStackTrace();
                } catch (Exception e) {
                    if (MainActivity.debug)
                        e.printStackTrace();
                }
            }
        } finally {
            scanner.disconnect();
            scanner = null;
            filePath = null;
            mimeType = null;
            activity = null;
        }
    }

    @SuppressLint("NewApi")
    private String getAppName() {
        String appName = null;
        try {
            int stringId = activity.getApplicationInfo().labelRes;

            appName = activity.getString(stringId);
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
        return appName;
    }

}
