/*
 * Shares the sticker held in MainActivity.selectedSticker. onPreExecute shows a progress dialog
 * that touches outside cannot cancel. The background step writes the sticker's bitmap to temp1.png
 * through ImageUtils.writePng. onFinished closes the dialog and passes the path of the
 * shareGalleryAdapter item at position to activity.shareToApp; a failed write shows a toast
 * instead.
 */
package com.rallarel.imageLib.Main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.utils.ImageUtils;

@SuppressLint("NewApi")
public class ShareImageTask extends AsyncTask<String, Integer, Boolean> {

	private MainActivity activity;
	private ProgressDialog progressDialog;
	private int position;

	public ShareImageTask(MainActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return saveTempPng(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onFinished(result);
	}

	@Override
	protected void onPreExecute() {
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Sharing Image / Sticker... Please Wait");
			progressDialog.show();
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	protected void onFinished(Boolean result) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!Boolean.TRUE.equals(result)) {
				Toast.makeText(activity, "Sharing failed. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			// position must be a valid index into items; otherwise the exception is swallowed and
			// nothing is shared.
			String path = activity.shareGalleryAdapter.items.get(position)
					.getPath();
			activity.shareToApp(path);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	protected Boolean saveTempPng(String... params) {
		try {
			// Uses the held bitmap when it exists and is not recycled, and otherwise falls back to
			// getBitmap().
			if (MainActivity.selectedSticker.bitmap != null && !MainActivity.selectedSticker.bitmap.isRecycled())
				ImageUtils.writePng(activity, "temp1.png", MainActivity.selectedSticker.bitmap);
			else
				ImageUtils.writePng(activity, "temp1.png", MainActivity.selectedSticker.getBitmap());
			return true;
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
