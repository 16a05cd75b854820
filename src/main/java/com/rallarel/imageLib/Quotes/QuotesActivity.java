/*
 * Fills a white ListView from the string array auto_text_suggestions and finishes with the tapped
 * string as the result.
 */
package com.rallarel.imageLib.Quotes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallarel.imageLib.R;

/**
 * Lists greetings; a tap hands the chosen one back as "greetings_text".
 */
public class QuotesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] greetings = getResources().getStringArray(R.array.auto_text_suggestions);
        ListView list = new ListView(this);
        // The root of single_textview must be a TextView, since ArrayAdapter sets each string on
        // it directly.
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.single_textview, greetings));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter shows, so the returned text is the
                // tapped row.
                setResult(RESULT_OK, new Intent().putExtra("greetings_text", greetings[position]));
                finish();
            }
        });
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
    }
}
