/*
 * Saves a snapshot of the activity's relativeLayoutTop view as a JPEG in an external-storage
 * folder named after the app label. saveImage first checks that storage is mounted and has at
 * least 2 MiB free, and shows an alert through showMessage if either check fails. Otherwise
 * startSaveTask stamps fileName with the current milliseconds and runs SaveTask. SaveTask captures
 * the view on the UI thread, writes the file in the background with writeJpeg, and in
 * onSaveFinished restores the views, recycles the bitmap and reports by toast or alert. Exceptions
 * are swallowed throughout, with stack traces printed only when MainActivity.debug is set.
 */
package com.rallarel.imageLib.Main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarel.utils.ImageUtils;
import com.rallarel.utils.MediaScanner;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ImageSaver {

	private MainActivity activity;
	private EditText nameInput;
	/**
	 * Starts as the external storage root plus a separator; the constructor appends the app label,
	 * leaving no trailing separator, so writeJpeg adds one before the file name.
	 */
	private String saveDirectory = Environment.getExternalStorageDirectory()
			.toString()
			+ File.separator;
	private String fileName;
	private AlertDialog dialog;
	/**
	 * Set whenever an alert reports a failure, and cleared when that alert's OK button is pressed.
	 */
	private boolean hasError = false;

	public ImageSaver(MainActivity activity) {
		this.activity = activity;
		String appName = getAppLabel();
		saveDirectory += appName;
	}

	/**
	 * The checks run in order, so a missing or read-only card is reported before a space shortage,
	 * and the save starts only when both pass.
	 */
	public void saveImage() {
		try {
			if (!isExternalStorageWritable()) {
				hasError = true;
				showMessage("Please check SdCard. Either it is not present or is mounted as read only.");
			} else if (!hasEnoughSpace()) {
				hasError = true;
				showMessage("SdCard doesn't have free space. Please free some space and try again.");
			} else
				startSaveTask();
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private String getAppLabel() {
		try {
			// Resolves the manifest's application label resource id to a string; any failure
			// during the lookup returns null.
			ApplicationInfo applicationInfo = activity.getApplicationInfo();
			int stringId = applicationInfo.labelRes;
			return activity.getString(stringId);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private boolean isExternalStorageWritable() {
		try {
			// Only the MEDIA_MOUNTED state reaches the final true; every other state, or an
			// exception, returns false.
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// We can only read the media state
					return false;
				}
			} else {
				// Storage is not mounted at all
				return false;
			}
			return true;
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
			return false;
		}
	}

	private boolean hasEnoughSpace() {
		// Free space is available blocks times block size, divided by mb with integer division.
		// For example, 600 blocks of 4096 bytes is 2,457,600 bytes, which truncates to 2 and
		// passes, while 500 blocks is 2,048,000 bytes, which truncates to 1 and fails. A StatFs
		// failure also returns false, so the user sees the free-space message.
		long mb = 1024 * 1024;

		// Find out space remaining on external storage
		StatFs stat;

		try {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());

			long availableBlocks = stat.getAvailableBlocks();

			long sdAvailSize = availableBlocks * stat.getBlockSize();

			// One binary megabyte equals 1,048,576 bytes.
			long size = sdAvailSize / mb;

			return size >= 2L;
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
			return false;
		}
	}

	private void startSaveTask() {
		try {
			// Dismisses any open alert, builds a single-line name field inside a vertical layout,
			// then names the file and starts the task.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			nameInput = new EditText(activity);
			nameInput.setSingleLine(true);
			nameInput.setHint("Enter name of photo");
			LinearLayout viewPadding = new LinearLayout(activity);
			LinearLayout linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.addView(nameInput);
			linearLayout.addView(viewPadding);

			// The millisecond timestamp becomes the file name, e.g. 1234567890123 gives
			// 1234567890123.jpg; it must be set before execute because writeJpeg and the success
			// toast both read it.
			fileName = String.valueOf(Calendar.getInstance().getTimeInMillis());

			SaveTask saveTask = new SaveTask();
			saveTask.execute();
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paints the four temp views black just before capture; showTempViews paints them white again
	 * once the save finishes.
	 */
	private void hideTempViews() {
		try {
			activity.findViewById(R.id.tempView_left).setBackgroundColor(
					Color.BLACK);
			activity.findViewById(R.id.tempView_Right).setBackgroundColor(
					Color.BLACK);
			activity.findViewById(R.id.tempView_Above).setBackgroundColor(
					Color.BLACK);
			activity.findViewById(R.id.tempView_Below).setBackgroundColor(
					Color.BLACK);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	private void showTempViews() {
		try {
			activity.findViewById(R.id.tempView_left).setBackgroundColor(
					Color.WHITE);
			activity.findViewById(R.id.tempView_Right).setBackgroundColor(
					Color.WHITE);
			activity.findViewById(R.id.tempView_Above).setBackgroundColor(
					Color.WHITE);
			activity.findViewById(R.id.tempView_Below).setBackgroundColor(
					Color.WHITE);
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces any alert already showing, so the dialog field tracks at most one open alert; the
	 * text is shown white in a custom view set on the dialog.
	 */
	private void showMessage(String message) {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView messageTV = new TextView(activity);
			messageTV.setTextColor(Color.WHITE);
			messageTV.setText(message);
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			relativeLayout.addView(messageTV);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						// OK closes the dialog, clears the field so the next alert starts fresh,
						// and resets hasError.
						public void onClick(DialogInterface dialogInterface,
								int i) {
							try {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								if (hasError) {
									hasError = false;
								}
							} catch (Exception e) {
								if (MainActivity.debug) {
									e.printStackTrace();
								}
							}
						}
					});
			dialog = builder.create();
			dialog.setView(relativeLayout);
			dialog.show();
		} catch (Exception e) {
			if (MainActivity.debug) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private class SaveTask extends AsyncTask<String, Integer, Boolean> {

		private RelativeLayout rootLayout;
		private Bitmap bitmap;
		private ActivityHelper captureHelper;

		@Override
		protected Boolean doInBackground(String... params) {
			return writeJpeg(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onSaveFinished(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				rootLayout = (RelativeLayout) activity
						.findViewById(R.id.relativeLayoutTop);
				// The helper is created and cleared before the capture, and onSaveFinished calls
				// release on the same instance.
				captureHelper = new ActivityHelper(activity);
				captureHelper.clearMainActivity();
				hideTempViews();
				// getDrawingCache can return null, for example when the view exceeds the cache
				// size limit. ImageUtils.captureView then renders the view instead.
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
		 * Undoes onPreExecute: turns the drawing cache off, releases the helper, restores the temp
		 * views and recycles the bitmap. Recycling has to wait until here because writeJpeg reads
		 * the bitmap in the background, and this runs only after it returns.
		 */
		protected void onSaveFinished(Boolean result) {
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
				// Boolean.TRUE.equals treats a null result like false, so the failure alert
				// appears instead of the toast.
				if (!Boolean.TRUE.equals(result)) {
					hasError = true;
					showMessage("Picture could not be saved. Please check SdCard and try again.");
					return;
				}
				Context context = activity.getApplicationContext();
				CharSequence text = "Saved in SdCard location: "
						+ saveDirectory + " Name: " + fileName;
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			} catch (Exception e) {
				if (MainActivity.debug) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Creates the folder if missing, writes saveDirectory/<millis>.jpg at quality 100 and
		 * passes the absolute path to MediaScanner.scanFile. Returns whether the JPEG was written.
		 */
		protected Boolean writeJpeg(String... params) {
			try {
				File dirFile = new File(saveDirectory);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				File jpegFile = new File(saveDirectory + File.separator
						+ fileName + ".jpg");
				// FileOutputStream truncates an existing file, so a name clash overwrites it; if
				// the folder could not be made, the stream throws and the method returns false.
				if (!jpegFile.exists())
					jpegFile.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(jpegFile);
				// The finally closes the stream even when compress throws; a null bitmap throws
				// here, and the method returns false.
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream);

					fileOutputStream.flush();
				} finally {
					fileOutputStream.close();
				}
				MediaScanner.scanFile(activity
						.getApplicationContext(), jpegFile.getAbsolutePath());
				return true;
			} catch (Exception e) {
				if (MainActivity.debug) {
					e.printStackTrace();
				}
			}
			return false;
		}

	}

}
