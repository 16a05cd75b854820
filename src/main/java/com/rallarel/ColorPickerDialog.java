/*
 * Builds one AlertDialog in the constructor and shows it on each call to show. The list rows come
 * from an ArrayAdapter over NAMES, coloured from COLORS at the same index. A tap on row which
 * reports COLORS[which], so the two arrays must stay the same length and in the same order. The
 * Cancel button and a cancel of the dialog, such as Back, both end in listener.onCancel.
 */
package com.rallarel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * A plain dialog to choose a colour: one row per colour, shown in that colour, the current one
 * marked. A row hands its colour to the listener; Cancel and Back tell onCancel.
 */
public class ColorPickerDialog {

    /**
     * Receives the result; each callback gets the dialog it came from.
     */
    public interface ColorPickerListener {
        void onColorSelected(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    /**
     * Entry 1, orange, is built with Color.rgb because Color has no constant for it.
     */
    static final int[] COLORS = { Color.RED, Color.rgb(255, 152, 0), Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE, Color.GRAY, Color.BLACK };
    private static final String[] NAMES = { "Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta", "White",
            "Grey", "Black" };

    private final AlertDialog dialog;

    public ColorPickerDialog(Context context, final int initialColor, final ColorPickerListener listener) {
        ArrayAdapter<String> swatches = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, NAMES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Background, text colour and text are set again on every call, so a recycled row
                // from another colour still shows correctly.
                TextView row = (TextView) super.getView(position, convertView, parent);
                int color = COLORS[position];
                row.setBackgroundColor(color);
                // Dark words on light colours, light words on dark ones.
                int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
                // The weights 299, 587 and 114 sum to 1000, so light runs from 0 to 255. Orange
                // (255, 152, 0) gives 165, so its text is black; blue gives 29, so its text is
                // white.
                row.setTextColor(light > 128 ? Color.BLACK : Color.WHITE);
                // Exact int match, so an initial colour that is not in COLORS marks no row.
                row.setText(color == initialColor ? NAMES[position] + "  (current)" : NAMES[position]);
                return row;
            }
        };
        dialog = new AlertDialog.Builder(context).setTitle("Choose a colour")
                .setAdapter(swatches, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the row index, and the adapter maps rows one to one onto
                        // COLORS.
                        listener.onColorSelected(ColorPickerDialog.this, COLORS[which]);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }
}
