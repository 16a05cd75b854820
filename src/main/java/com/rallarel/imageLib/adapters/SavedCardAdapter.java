/*
 * Shows saved cards as square thumbnails, each with delete and edit buttons. A click is reported
 * to the matching listener together with the row position. The adapter keeps the caller's card
 * list itself, by reference, so later changes to that list show up on the next redraw. Each card's
 * stored thumbnail is converted with ImageUtils.toBitmap. Each card tile is sized from the first
 * value of the screen dimensions fetched once from ScreenUtils in the constructor. Listeners can
 * be set before or after rows are drawn, because they are read only when a button is clicked.
 */
package com.rallarel.imageLib.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallarel.utils.ImageUtils;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.model.CardData;

import java.util.ArrayList;

public class SavedCardAdapter extends BaseAdapter {
    Activity activity;
    private ArrayList<CardData> cards;
    private LayoutInflater inflater;
    int[] dimensions;
    private OnDeleteListener deleteListener;
    private OnEditListener editListener;

    public SavedCardAdapter(Activity a, String type, ArrayList<CardData> cards) {
        this.activity = a;
        ScreenUtils screenUtils = new ScreenUtils();
        dimensions = screenUtils.getScreenSize(activity);
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero rows instead of failing.
        return cards == null ? 0 : cards.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CardViewHolder viewHolder;
        // A new row is inflated once, and its four child views are looked up and cached in the
        // tag; recycled rows reuse those references without searching again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.saved_card_layout, null);
            viewHolder = new CardViewHolder();
            viewHolder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.relative_layout_card);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.card_thumbnail);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
            viewHolder.editButton = (ImageView) convertView.findViewById(R.id.edit_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) convertView.getTag();
        }
        // Binding happens only when the list is non-empty. A decoding or layout failure is
        // printed, and the row keeps the image it showed before.
        if (cards.size() > 0) {
            try {
                viewHolder.thumbnail.setImageBitmap(ImageUtils.toBitmap(cards.get(position).thumbnail));
                // The tile is half of the first screen dimension in both directions; with a value
                // of 1080 it becomes 540 by 540 pixels.
                viewHolder.cardLayout.setLayoutParams(new RelativeLayout.LayoutParams(dimensions[0] * 50 / 100, dimensions[0] * 50 / 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The click handlers are replaced on every bind, so a recycled row reports the position it
        // now shows, not the one it was created for.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // With no delete listener set, the click is ignored.
                if(deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
        viewHolder.editButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The edit listener is checked at click time, so one set after binding still
                // receives clicks.
                if(editListener != null) {
                    editListener.onEdit(position);
                }
            }
        });
        return convertView;
    }

    public void setEditListener(OnEditListener editListener) {
        this.editListener = editListener;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    static class CardViewHolder {
        RelativeLayout cardLayout;
        ImageView thumbnail;
        ImageView deleteButton;
        ImageView editButton;
    }

    public interface OnEditListener {
        public void onEdit(int position);
    }

    public interface OnDeleteListener {
        public void onDelete(int position);
    }
}
