/*
 * Shows a small thumbnail for each StickerView in the public stickers list, which callers fill
 * directly. For each row, getView asks that sticker for its bitmap and scales it to 40 by 40
 * pixels. The row shows the bitmap only if it is still reachable and not recycled. The scaled
 * bitmap is handed back through a WeakReference, so it can be collected before it is read; in that
 * case the row stays blank.
 */
package com.rallarel.imageLib.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.singletouch.view.StickerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<StickerView> stickers = new ArrayList<StickerView>(0);
    private StickerViewHolder holder;

    public class StickerViewHolder {
        public ImageView thumbnail;
    }

    public StickerAdapter(Context c){
        try {
            this.context = c;
        }catch(Exception e){
            if(MainActivity.debug) e.printStackTrace();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {

                ImageView thumbnail = new ImageView(context);
                convertView = thumbnail;

                thumbnail.setAdjustViewBounds(true);

                holder = new StickerViewHolder();
                holder.thumbnail = thumbnail;

                convertView.setTag(holder);

            } else {
                holder = (StickerViewHolder) convertView.getTag();
            }

            // Clearing first means a recycled row never keeps another sticker's image when this
            // sticker's bitmap is missing or recycled.
            holder.thumbnail.setImageBitmap(null);
            WeakReference<Bitmap> sBitmap = getStickerBitmap(position);
            Bitmap b = null;

            if (sBitmap != null) {
                b = sBitmap.get();
            }

            if (b != null && !b.isRecycled())
                holder.thumbnail.setImageBitmap(b);

        } catch (Exception e) {
            if(MainActivity.debug) e.printStackTrace();
        }

        return convertView;
    }

    public WeakReference<Bitmap> getStickerBitmap(int position) {
        WeakReference<Bitmap> b = null;
        try {
            // Null is returned for a position outside the list or for a sticker whose bitmap
            // cannot be scaled, and the row is then left empty.
            b = scaleBitmap(stickers.get(position).getBitmap());

        } catch (Exception e) {
            if(MainActivity.debug) e.printStackTrace();
        }
        return b;
    }

    // scales provided bitmap to thumbnail size
    private WeakReference<Bitmap> scaleBitmap(Bitmap b) {
        try {
            if (b != null && !b.isRecycled()) {

                // A new thumbnail is scaled on every bind. Any aspect ratio becomes square, so a
                // 200 by 100 image is squashed to 40 by 40.
                b = Bitmap.createScaledBitmap(b, 40, 40, true);
                return new WeakReference<Bitmap>(b);
            }
        } catch (Exception e) {
            if(MainActivity.debug) e.printStackTrace();
        }
        return null;
    }

    /**
     * No change notification is sent here, so the caller must tell the attached view to refresh
     * after clearing.
     */
    public void clearStickers(){

        // remove from the end so that no entry is skipped
        for(int i=stickers.size()-1; i>=0; i--){
            stickers.remove(i);
        }
    }
}
