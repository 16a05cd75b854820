/*
 * Shares a PNG snapshot of the relativeLayoutTop view through the system share chooser.
 * onPreExecute on the UI thread shows a progress dialog, paints the four temp views black and
 * captures the view. saveTempPng writes that bitmap as temp.png in the background. onFinished
 * undoes the capture state, closes the dialog and, on success, sends an ACTION_SEND intent
 * pointing at temp.png; on failure it shows a toast.
 */
package com.rallarel.imageLib.Main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallarel.utils.ImageUtils;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;

@SuppressLint("NewApi")
public class ShareScreenshotTask extends AsyncTask<String, Integer, Boolean> {

	private MainActivity activity;

	private RelativeLayout rootLayout;
	private Bitmap bitmap;
	private ProgressDialog progressDialog;

	/**
	 * Created and cleared before the capture, and released in onFinished.
	 */
	private ActivityHelper captureHelper;

	public ShareScreenshotTask(MainActivity activity) {
		this.activity = activity;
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
			progressDialog.setMessage("Sharing Picture... Please Wait");
			progressDialog.show();
			hideTempViews();
			rootLayout = (RelativeLayout) activity
					.findViewById(R.id.relativeLayoutTop);
			captureHelper = new ActivityHelper(activity);
			captureHelper.clearMainActivity();
			// Turning the cache off and on discards a stale cached bitmap. getDrawingCache can
			// still return null, which ImageUtils.captureView then covers.
			rootLayout.setDrawingCacheEnabled(false);
			rootLayout.setDrawingCacheEnabled(true);
			bitmap = rootLayout
					.getDrawingCache();
			if (bitmap == null)
				bitmap = ImageUtils.captureView(rootLayout);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs after saveTempPng, so the bitmap can be recycled before sharing; the intent points at
	 * the written file, not at the bitmap.
	 */
	protected void onFinished(Boolean result) {
		try {
			rootLayout.setDrawingCacheEnabled(false);
			rootLayout = null;
			captureHelper.release();
			captureHelper = null;
			showTempViews();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null or false result shows the failure toast and skips the share.
			if (!Boolean.TRUE.equals(result)) {
				Toast.makeText(activity, "Sharing failed. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}

			// The Uri uses temp.png, the same name saveTempPng passes to ImageUtils.writePng;
			// changing one name without the other would share a missing or stale file.
			Uri uri = Uri.fromFile(activity
					.getFileStreamPath("temp.png"));
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent
					.putExtra(Intent.EXTRA_TEXT,
							activity.getString(R.string.message_while_sharing_card));
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/png");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// Wraps the intent in a chooser titled Share picture, so the user picks the receiving
			// app.
			activity.startActivity(Intent.createChooser(shareIntent,
					"Share picture"));
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	protected Boolean saveTempPng(String... params) {
		try {
			ImageUtils.writePng(activity, "temp.png", bitmap);
			return true;
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Blackens the same four view ids that ImageSaver uses before capture; showTempViews restores
	 * white after the share finishes.
	 */
	private void hideTempViews() {
		try {
			activity.findViewById(R.id.tempView_left)
					.setBackgroundColor(Color.BLACK);
			activity.findViewById(R.id.tempView_Right)
					.setBackgroundColor(Color.BLACK);
			activity.findViewById(R.id.tempView_Above)
					.setBackgroundColor(Color.BLACK);
			activity.findViewById(R.id.tempView_Below)
					.setBackgroundColor(Color.BLACK);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	private void showTempViews() {
		try {
			activity.findViewById(R.id.tempView_left)
					.setBackgroundColor(Color.WHITE);
			activity.findViewById(R.id.tempView_Right)
					.setBackgroundColor(Color.WHITE);
			activity.findViewById(R.id.tempView_Above)
					.setBackgroundColor(Color.WHITE);
			activity.findViewById(R.id.tempView_Below)
					.setBackgroundColor(Color.WHITE);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}
}
