/*
 * Shows a list of rows that all read "Font Styles", each drawn in a different typeface loaded from
 * the app's assets. getCount takes the number of rows from MainActivity.fontCount. getView maps
 * row position p to the asset fonts/font(p+1).ttf, so the font files must be numbered from 1
 * upward with no gaps, up to that count.
 */
package com.rallarel.imageLib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;

public class FontStyleAdapter extends BaseAdapter {

    public Context context;
    /**
     * The single holder field is overwritten on every getView call, so it only ever refers to the
     * row currently being bound.
     */
    public FontViewHolder holder;

    public class FontViewHolder {
        public CheckedTextView label;
    }

    public FontStyleAdapter(Context c){
        try{
            if(this.context == null)
                this.context = c;
        }catch (Exception e){
            if (MainActivity.debug) e.printStackTrace();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // The default of 60 is returned only when reading MainActivity.fontCount throws.
        int count = 60;
        try{
            count = MainActivity.fontCount;
        }catch(Exception e){
            if (MainActivity.debug) e.printStackTrace();
        }
        return count;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.single_checked_textview, null);

                holder = new FontViewHolder();
                holder.label = (CheckedTextView) convertView.findViewById(R.id.checkedItemText);
                // The text is set once, when the row is inflated; only the typeface changes per
                // row, so recycled rows keep the same label.
                holder.label.setText("Font Styles");

                convertView.setTag(holder);

            } else {
                holder = (FontViewHolder) convertView.getTag();
            }

            // Position 0 loads fonts/font1.ttf and position 4 loads fonts/font5.ttf. A missing
            // file throws, and the catch below returns the row with whatever typeface it already
            // had.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/font"+(position+1)+".ttf");
            holder.label.setTypeface(font);

        } catch (Exception e) {
            if(MainActivity.debug) e.printStackTrace();
        }

        return convertView;
    }

}
