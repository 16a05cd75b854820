package com.rallarel.imageLib.Main;

import android.content.Context;
import android.view.View;

/**
 * Slides views out of their place and back in. slideOut and slideUp move a view out by its own
 * width or height, to the left or upwards; slideIn and slideDown bring it back where it was laid
 * out. A view that sits at the screen's edge leaves the screen; its toggle button, laid out beside
 * it, moves by its own size and stays to be tapped again.
 */
public class AnimationHelper {

    private final long duration;

    public AnimationHelper(Context context) {
        duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public void slideIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(0).setDuration(duration);
    }

    public void slideOut(View view) {
        view.animate().translationX(-view.getWidth()).setDuration(duration);
    }

    public void slideUp(View view) {
        view.animate().translationY(-view.getHeight()).setDuration(duration);
    }

    public void slideDown(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setDuration(duration);
    }
}
