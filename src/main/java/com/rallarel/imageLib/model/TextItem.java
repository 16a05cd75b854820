package com.rallarel.imageLib.model;

/**
 * A text box of a saved card; fontName is an asset path such as "fonts/font10.ttf".
 */
public class TextItem {
    public String text;
    public int left;
    public int top;
    public int width;
    public int height;
    public int textColor;
    public float textSize;
    public String fontName;
}
