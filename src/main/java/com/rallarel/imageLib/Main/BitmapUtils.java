package com.rallarel.imageLib.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Calculate inSample size to scale down the bitmap.
     *
     * @param width  : bitmap width
     * @param height : bitmap height
     * @return : inSample size to scale down the bitmap
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Halves both sides until both fall below the request, doubling the sample size each time.
        // For example, 4000x3000 with a 1000x1000 request goes to 2000x1500, 1000x750 and 500x375,
        // giving 8.
        while (width >= reqWidth || height >= reqHeight) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static BitmapFactory.Options getBitmapOptions(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixel data is
        // decoded.
        Bitmap photo = BitmapFactory.decodeFile(path, options);

        options.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, width,
                height);
        options.inJustDecodeBounds = false;

        if ((photo != null) && (!photo.isRecycled()))
            photo.recycle();

        return options;
    }

    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = BitmapUtils.getBitmapOptions(path, width,
                height);
        // Decodes with the computed sample size, then passes the result to ImageUtils.scale
        // with a fixed 534 by 956.
        return com.rallarel.utils.ImageUtils.scale(BitmapFactory.decodeFile(path, options), 534, 956);
    }
}
