package com.rallarel.velosyscrop;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The base of an activity that crops with ImageCropper: it takes the cropped image back as a new
 * layer, and knows whether a crop is on screen.
 */
public abstract class BaseActivity extends Activity {

    /** Set while a crop is on screen; ImageCropper clears it on Done and on Cancel. */
    public boolean cropInProgress;

    public abstract void addStickerFromBitmap(Bitmap bitmap, boolean isFrame, boolean isSticker);
}
