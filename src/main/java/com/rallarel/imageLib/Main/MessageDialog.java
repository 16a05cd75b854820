/*
 * Builds and shows an alert at once; with no OK listener, OK only closes it.
 */
package com.rallarel.imageLib.Main;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with OK.
 */
public class MessageDialog {

    public void show(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }
}
