package com.rallarel.imageLib.Main;

import com.rallarel.imageLib.Activities.MainActivity;

/**
 * Holds no state. The constructor argument is not kept.
 */
public class ActivityHelper {

    public ActivityHelper(MainActivity mainActivity) {
    }

    // Drops the static reference held by MainActivity
    public void clearMainActivity() {
        MainActivity.selectedSticker = null;
    }

    public void release() {

    }

}
