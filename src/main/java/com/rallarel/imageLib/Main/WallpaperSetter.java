/*
 * Sets a snapshot of the relativeLayoutTop view as the device wallpaper. onPreExecute shows a
 * progress dialog, switches each CustomTextView child into capture mode and captures the view.
 * setWallpaper runs in the background: it writes the bitmap to temp.png, hands it to
 * WallpaperManager and suggests dimensions. onFinished disables the cache, recycles the bitmap,
 * closes the dialog and toasts success or failure.
 */
package com.rallarel.imageLib.Main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallarel.utils.ImageUtils;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.customTextView.CustomTextView;

@SuppressLint("NewApi")
public class WallpaperSetter extends AsyncTask<String, Integer, Boolean> {

	private MainActivity activity;

	private RelativeLayout rootLayout;
	private Bitmap bitmap;

	private ProgressDialog progressDialog;

	public WallpaperSetter(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return setWallpaper(params);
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
			progressDialog
					.setMessage("Setting current background as wallpaper... Please Wait");
			progressDialog.show();
			rootLayout = (RelativeLayout) activity
					.findViewById(R.id.relativeLayoutTop);
			// This inner try keeps a failure while setting capture mode from skipping the capture
			// below.
			try {
				for (int i = 0; i < rootLayout.getChildCount(); i++) {
					View view = rootLayout.getChildAt(i);
					// Only CustomTextView children get capture mode; other children are left
					// unchanged.
					if (view != null && view instanceof CustomTextView) {
						CustomTextView textView = (CustomTextView) view;
						textView.setCaptureMode(true);
					}
				}
			} catch (Exception e) {
			}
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
	 * Runs after setWallpaper has finished with the bitmap, so recycling here leaves the wallpaper
	 * call unaffected.
	 */
	protected void onFinished(Boolean result) {
		try {
			rootLayout.setDrawingCacheEnabled(false);
			rootLayout = null;

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Toast.makeText(activity, Boolean.TRUE.equals(result) ? "Current background is set as Wallpaper"
					: "Wallpaper could not be set. Please try again.", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	protected Boolean setWallpaper(String... params) {
		try {
			ImageUtils.writePng(activity, "temp.png", bitmap);

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			// Both sizes start at twice the display, e.g. 1080x1920 gives 2160x3840. Height is
			// then replaced by the manager's desired minimum height, so only the doubled width
			// reaches suggestDesiredDimensions.
			int height = metrics.heightPixels * 2;
			int width = metrics.widthPixels * 2;

			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(activity);

			wallpaperManager.setWallpaperOffsetSteps(1, 1);
			// The wallpaper comes from the in-memory capture; the temp.png write above does not
			// feed this call.
			wallpaperManager.setBitmap(bitmap);

			height = wallpaperManager.getDesiredMinimumHeight();
			wallpaperManager.suggestDesiredDimensions(width, height);
			return true;
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
