package com.rallarel.singletouch.model;

/**
 * Where a sticker stands on the card: the nine values of the matrix it is drawn through, so that a
 * saved card's layers come back where they stood.
 */
public class StickerTransform {
    public float[] values = new float[9];
}
