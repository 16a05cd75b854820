/*
 * Shares the activity's selectedText view as an image. onPreExecute shows a progress dialog and
 * captures the view's drawing cache, falling back to ImageUtils.captureView when the cache is
 * null. saveTempPng writes the bitmap to temp1.png in the background. onFinished disables the
 * cache, recycles the bitmap, closes the dialog and passes the path of the shareGalleryAdapter
 * item at position to activity.shareToApp.
 */
package com.rallarel.imageLib.Main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rallarel.utils.ImageUtils;
import com.rallarel.imageLib.Activities.MainActivity;

@SuppressLint("NewApi")
public class ShareTextTask extends AsyncTask<String, Integer, Boolean> {

	private MainActivity activity;
	private Bitmap bitmap;

	private ProgressDialog progressDialog;
	private int position;

	public ShareTextTask(MainActivity activity, int position) {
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
			progressDialog.setMessage("Sharing Text... Please Wait");
			progressDialog.show();

			// Switching the cache off before on drops any earlier cached bitmap, so the capture
			// reflects the current text.
			activity.selectedText.setDrawingCacheEnabled(false);
			activity.selectedText.setDrawingCacheEnabled(true);
			bitmap = activity.selectedText
					.getDrawingCache();
			if (bitmap == null)
				bitmap = ImageUtils.captureView(activity.selectedText);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	protected void onFinished(Boolean result) {
		try {
			activity.selectedText.setDrawingCacheEnabled(false);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null or false result shows the failure toast and skips sharing.
			if (!Boolean.TRUE.equals(result)) {
				Toast.makeText(activity, "Sharing failed. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			String path = activity.shareGalleryAdapter.items.get(position)
					.getPath();
			activity.shareToApp(path);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any exception from the write becomes false, which onFinished turns into a toast.
	 */
	protected Boolean saveTempPng(String... params) {
		try {
			ImageUtils.writePng(activity, "temp1.png", bitmap);
			return true;
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
