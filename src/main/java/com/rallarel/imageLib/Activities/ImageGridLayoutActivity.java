/*
 * Reads the names in the asset folder once. A three-column GridView then shows the entries from
 * index first on, each decoded at reduced size into a cell as tall as a third of the screen width.
 * Both the image loading and the returned id offset the adapter position by first, so the id is
 * always an index into the full folder listing.
 */
package com.rallarel.imageLib.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picker of frames (extra "code" 99, assets/frames) or objects (98, assets/objects). A tap
 * hands back the tapped image's entry in its folder as "id". Frames are listed from entry 1 on,
 * since MainActivity takes frame entry 0 for no choice.
 */
public class ImageGridLayoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any code other than 98, including a missing extra, picks frames.
        final boolean objects = getIntent().getIntExtra("code", 99) == 98;
        final String folder = objects ? "objects" : "frames";
        final int first = objects ? 0 : 1;
        String[] names;
        try {
            names = getAssets().list(folder);
        } catch (IOException e) {
            // An unreadable folder leaves an empty grid instead of failing.
            names = new String[0];
        }
        final String[] entries = names;
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setBackgroundColor(0xFF424242);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Clamped so that an empty frames folder gives 0 rows, not -1.
                return Math.max(0, entries.length - first);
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
                ImageView image = new ImageView(ImageGridLayoutActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setPadding(6, 6, 6, 6);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Halves the width and height, so each decoded bitmap has a quarter of the pixels.
                options.inSampleSize = 2;
                try {
                    // For frames, position 0 loads entries[1]; for objects, position 0 loads
                    // entries[0].
                    InputStream in = getAssets().open(folder + "/" + entries[first + position]);
                    image.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
                    in.close();
                } catch (IOException e) {
                    if (MainActivity.debug)
                        e.printStackTrace();
                }
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the third frame cell, position 2, returns id 3.
                setResult(RESULT_OK, new Intent().putExtra("id", first + position));
                finish();
            }
        });
        setContentView(grid);
    }
}
