package com.rallarel.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {

    /** Hands a written picture to the media scanner, so that galleries list it. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }
}
