/*
 * Decodes the image file once in onCreate and fills the screen with it over a black background.
 */
package com.rallarel.imageLib.Activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the finished card, the image at the Uri in the extra "imagePath".
 */
public class FinalCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        Uri uri = getIntent().getParcelableExtra("imagePath");
        if (uri != null)
            image.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        setContentView(image);
    }
}
