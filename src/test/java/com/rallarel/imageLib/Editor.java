package com.rallarel.imageLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rallarel.imageLib.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executor;

/** Starts the editor as a phone would and plays the user's part in the tests. */
public final class Editor {

    private Editor() {
    }

    public static ActivityController<MainActivity> controller;

    public static MainActivity start() {
        Device.prepare();
        // AsyncTasks run their background part at once, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.onWindowFocusChanged(true);
        idle();
        return activity;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets animations and other delayed work on the main thread run out. */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on a thread of its own to hand its result to the main thread. */
    public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
    }

    /** Answers the latest Yes/No dialog of the app. */
    public static void answer(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(yes ? R.id.alert_positive : R.id.alert_negative).performClick();
        idle();
    }

    public static String latestDialogMessage() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText()
                .toString();
    }

    /** A finger going down at (x0, y0), moving to (x1, y1) and lifting, on the view. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        idle();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** What the view shows, drawn into a bitmap. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
