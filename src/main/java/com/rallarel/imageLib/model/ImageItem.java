package com.rallarel.imageLib.model;

import com.rallarel.singletouch.model.StickerTransform;

/**
 * A photo of a saved card: its PNG bytes and where it stood.
 */
public class ImageItem {
    public byte[] bytes;
    public StickerTransform transform;
}
