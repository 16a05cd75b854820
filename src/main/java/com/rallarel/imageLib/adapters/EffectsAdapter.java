/*
 * Adapts an EffectsHelper's precomputed previews to a list. Each row is a vertical layout holding
 * an ImageView and then a TextView, and rows are reused through convertView and refilled by child
 * index.
 */
package com.rallarel.imageLib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarel.imageLib.Main.EffectApplier;
import com.rallarel.imageLib.Main.EffectsHelper;

/**
 * The effects list: row i shows EffectApplier's effect i, its preview above its name.
 */
public class EffectsAdapter extends BaseAdapter {

    private final Context context;
    private final EffectsHelper helper;

    public EffectsAdapter(Context context, EffectsHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    @Override
    public int getCount() {
        // previews has one slot per EffectApplier.NAMES entry, so every position has both a
        // preview and a name.
        return helper.previews.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a single row type, convertView is a row this adapter built, so the cast and the
        // child indexes 0 and 1 hold.
        LinearLayout row = (LinearLayout) convertView;
        // Only a new row is built here; the image and name are set below on every call, so a
        // reused row shows its new position.
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.setPadding(4, 4, 4, 4);
            ImageView preview = new ImageView(context);
            preview.setAdjustViewBounds(true);
            row.addView(preview);
            TextView name = new TextView(context);
            name.setTextColor(Color.WHITE);
            row.addView(name);
        }
        ((ImageView) row.getChildAt(0)).setImageBitmap(helper.previews[position]);
        ((TextView) row.getChildAt(1)).setText(EffectApplier.NAMES[position]);
        return row;
    }
}
