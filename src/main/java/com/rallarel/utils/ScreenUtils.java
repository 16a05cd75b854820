package com.rallarel.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicInteger;

public class ScreenUtils {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** The display's {width, height} in pixels. */
    public int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }

    /**
     * A new view id for devices older than View.generateViewId (API 17): 1, 2, 3 and so on, far
     * below the ids that aapt gives resources.
     */
    public static int generateId() {
        return nextId.getAndIncrement();
    }
}
