/*
 * Asks whether to share an image or sticker or to share text, and then starts the matching task
 * for the given media id. showShareOptions builds an AlertDialog with a message and three buttons
 * and keeps it in the dialog field. Each button first dismisses and clears that stored dialog. The
 * positive button starts ShareImageTask, the neutral button starts ShareTextTask, and Cancel does
 * nothing more.
 */
package com.rallarel.imageLib.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarel.imageLib.Activities.MainActivity;

public class ShareDialog {
    private int mediaId;
    private AlertDialog dialog;
    private MainActivity activity;

    public ShareDialog(MainActivity activity, int mediaId) {
        this.activity = activity;
        this.mediaId = mediaId;
    }

    public void showShareOptions() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            TextView message = new TextView(activity);
            message.setText("Do you want to share image / sticker or text?");
            message.setTextColor(Color.WHITE);

            LinearLayout layout = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(message);

            alert.setPositiveButton("Share Image / Sticker", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The stored dialog is closed and cleared before the task starts, so the
                        // dialog is gone before the share work begins.
                        if (ShareDialog.this.dialog != null && ShareDialog.this.dialog.isShowing()) {
                            ShareDialog.this.dialog.dismiss();
                            ShareDialog.this.dialog = null;
                        }
                        new ShareImageTask(activity, mediaId).execute();
                    } catch (Exception e) {
                        if (MainActivity.debug)
                            e.printStackTrace();
                    }
                }
            });

            alert.setNeutralButton("Share Text", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (ShareDialog.this.dialog != null && ShareDialog.this.dialog.isShowing()) {
                            ShareDialog.this.dialog.dismiss();
                            ShareDialog.this.dialog = null;
                        }
                        new ShareTextTask(activity, mediaId).execute();
                    } catch (Exception e) {
                        if (MainActivity.debug)
                            e.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Cancel only closes the dialog and starts no task.
                        if (ShareDialog.this.dialog != null && ShareDialog.this.dialog.isShowing()) {
                            ShareDialog.this.dialog.dismiss();
                            ShareDialog.this.dialog = null;
                        }
                    } catch (Exception e) {
                        if (MainActivity.debug)
                            e.printStackTrace();
                    }
                }

            });

            // The layout holding the message is set on the created dialog rather than on the
            // builder, and only then is the dialog shown.
            dialog = alert.create();
            dialog.setView(layout);
            dialog.show();
        } catch (Exception e) {
            if (MainActivity.debug)
                e.printStackTrace();
        }
    }
}
