package com.rallarel.imageLib.model;

import java.util.ArrayList;

/**
 * A saved card: its frame image (background), a small picture of it (thumbnail), and its texts,
 * stickers and photos.
 */
public class CardData {
    public ArrayList<TextItem> texts = new ArrayList<TextItem>();
    public ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
    public ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    public byte[] background;
    public byte[] thumbnail;
    private long cardNumber;
    private long timestamp;

    public long getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(long cardNumber) {
        this.cardNumber = cardNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
