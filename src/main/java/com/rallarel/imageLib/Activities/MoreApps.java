package com.rallarel.imageLib.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The screen shown on the way out, after the editor has finished: leaving it closes the app.
 */
public class MoreApps extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText("Thank you for making cards with us.\nMore apps are coming soon.");
        setContentView(text);
    }
}
