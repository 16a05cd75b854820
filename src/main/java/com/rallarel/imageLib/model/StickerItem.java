package com.rallarel.imageLib.model;

import com.rallarel.singletouch.model.StickerTransform;

/**
 * A sticker of a saved card: its PNG bytes and where it stood.
 */
public class StickerItem {
    public byte[] bytes;
    public StickerTransform transform;
}
