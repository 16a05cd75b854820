package com.rallarel.imageLib.Main;

import android.graphics.Bitmap;

import com.rallarel.utils.ImageUtils;

public class BitmapFilter {

    /** The longer side of the copy that the effects list's previews are made from. */
    private static final int PREVIEW_SIZE = 96;

    /** A small copy of the bitmap, at most PREVIEW_SIZE on its longer side. */
    public Bitmap filter(Bitmap bitmap) {
        float scale = Math.min(1f, (float) PREVIEW_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return ImageUtils.scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }
}
