package com.rallarel.imageLib.Main;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies effect number position to a copy of a bitmap. The pixel work is the native library
 * ImageFilters, which MainActivity loads.
 */
public class EffectApplier {

    /** The effects by number, as the effects list shows them. */
    public static final String[] NAMES = { "Grey", "Sepia", "Negative", "Brighter", "Darker", "Cool" };

    /** Changes the ARGB pixels in place with effect number effect. */
    private static native void filter(int[] pixels, int width, int height, int effect);

    public Bitmap apply(Context context, Bitmap source, int position) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        filter(pixels, width, height, position);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
