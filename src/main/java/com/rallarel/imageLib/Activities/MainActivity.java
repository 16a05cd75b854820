/*
 * Runs the card editor screen. A RelativeLayout (cardLayout) stacks the frame or background image,
 * photo and sticker layers (StickerView), text views (CustomTextView) and a finger-paint layer,
 * and public handlers taking a View add, edit, save, share and restore those layers. Photos arrive
 * from the gallery picker, the camera JPEG callback or CardStorage, and pass through
 * addStickerFromBitmap or addStickerWithTransform, which keep stickerViews, the stamp gallery's
 * adapter list and the static selectedSticker in step. Effects, crop and blur act on the selected
 * sticker or the frame image; effect and blur work runs off the main thread and posts its result
 * back. Saving captures a thumbnail and then writes every layer into a CardData in a background
 * task, and loadCard rebuilds the layers from a stored card.
 */
package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rallarel.ColorPickerDialog;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Main.ActivityHelper;
import com.rallarel.imageLib.Main.AnimationHelper;
import com.rallarel.imageLib.Main.BitmapFilter;
import com.rallarel.imageLib.Main.BitmapUtils;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.EffectApplier;
import com.rallarel.imageLib.Main.EffectsHelper;
import com.rallarel.imageLib.Main.ImageSaver;
import com.rallarel.imageLib.Main.InternetChecker;
import com.rallarel.imageLib.Main.MediaScanner;
import com.rallarel.imageLib.Main.MessageDialog;
import com.rallarel.imageLib.Main.PaintController;
import com.rallarel.imageLib.Main.ShareDialog;
import com.rallarel.imageLib.Main.ShareImageTask;
import com.rallarel.imageLib.Main.ShareScreenshotTask;
import com.rallarel.imageLib.Main.ShareTextTask;
import com.rallarel.imageLib.Main.UpdateDialog;
import com.rallarel.imageLib.Main.WallpaperSetter;
import com.rallarel.imageLib.Quotes.QuotesActivity;
import com.rallarel.imageLib.adapters.EffectsAdapter;
import com.rallarel.imageLib.adapters.SocialAppsAdapter;
import com.rallarel.imageLib.adapters.StickerAdapter;
import com.rallarel.imageLib.ads.AdManager;
import com.rallarel.imageLib.camera.CameraController;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.imageLib.model.CardData;
import com.rallarel.imageLib.model.ImageItem;
import com.rallarel.imageLib.model.StickerItem;
import com.rallarel.imageLib.model.TextItem;
import com.rallarel.imageLib.paint.PaintView;
import com.rallarel.imageLib.storage.CardStorage;
import com.rallarel.singletouch.model.StickerTransform;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.utils.ImageUtils;
import com.rallarel.utils.ScreenUtils;
import com.rallarel.velosyscrop.BaseActivity;
import com.rallarel.velosyscrop.ImageCropper;

import lib.dialog.prompt.PromptDialogBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Static reference to the latest created instance, assigned in onCreate and readable from
	 * outside this class without a context.
	 */
	public static Activity        currentActivity;
	/**
	 * Number of entries in the "fonts" asset folder; onCreate recounts it and falls back to 60
	 * when listing fails.
	 */
	public static int             fontCount            = 60;
	/**
	 * How many interstitials showInterstitialAd has shown; the frames and stickers handlers stop
	 * asking for ads once it reaches 10. It is static, so the count carries across new instances
	 * in the same process.
	 */
	public static int             interstitialShownCount      = 0;
	/**
	 * Set by the ad listener when the com.facebook.ads interstitial has loaded, and cleared again
	 * in stickersButtonClickListener when that ad is shown, so each load is shown at most once.
	 */
	private static boolean        facebookAdLoaded     = false;

	// for top bar buttons
	public ImageView frameImage;
	public Button effectsButton;
	public Button framesButton;
	public Button objectsButton;
	public Button backgroundButton;
	public Button greetingsButton;
	public ListView effectsList;
	public ImageView backgroundImage;
	public RelativeLayout cardLayout;
	private Gallery stampGallery;
	public StickerAdapter stampAdapter;		
	private Gallery shareGallery;
	public SocialAppsAdapter shareGalleryAdapter;

	/**
	 * Owns the camera behind cameraPreview; its camera field is checked for null before every
	 * takePicture call.
	 */
	public CameraPreview cameraManager;

	/**
	 * The layer being edited, shared by the effect, crop and share handlers. Null means nothing is
	 * selected, and those handlers then show a "please select" message instead of acting.
	 */
	public static StickerView selectedSticker;
	/**
	 * Index of the last effect chosen from effectsList; it is reset to -1 whenever a new image is
	 * loaded or the effects list is rebuilt.
	 */
	public static int            selectedEffect       = -1;
	/**
	 * Read by the JPEG callback to choose the rotation applied to a captured photo; the front
	 * camera is the starting value.
	 */
	public static int            cameraFacing         = Camera.CameraInfo.CAMERA_FACING_FRONT;

	// text
	public TextView selectedText;

	// for scroll view buttons
	public Button toggleListButton;
	public ScrollView buttonsScrollView;
	public Button toggleButtonsButton;

	// list view hideable
	public ListView listViewHideable;

	// boolean
	public boolean cameraPaused        = false;
	/**
	 * Set to true whenever a new picture arrives or the gallery pick returns no path.
	 */
	public boolean needsRefresh;
	
	// resources
	CardData cardData                 = null;
	public SurfaceView cameraPreview             = null;
	String savedImagePath;

	/**
	 * Position in the "frames" asset listing that loadDefaultFrame shows at start-up.
	 */
	final int     defaultFrameIndex    = 1;
	private AnimationHelper        animationHelper;
	private CameraController       cameraController;
	private ProgressDialog         progressDialog;
	/**
	 * Guards effectsList clicks so only one effect runs at a time; it is set on the click and
	 * cleared on the main thread when applyEffect finishes or fails.
	 */
	private boolean                effectInProgress     = false;
	private PaintController paintController;
	private PaintView              paintView;
	private BitmapFilter           imageProcessor       = new BitmapFilter();
	/**
	 * Size of frameLayoutForeground, filled once by the pre-draw listener in onCreate. It stays 0
	 * until the first measure, and both gallery decodes and the default text position read it.
	 */
	private int                    screenWidth          = 0;
	public int                     screenHeight         = 0;
	/**
	 * Path picked from the gallery, kept until onWindowFocusChanged decodes it; pendingImageLoad
	 * says whether it still has to be added.
	 */
	private String                 pendingImagePath     = "";
	private boolean                pendingImageLoad     = false;
	private boolean                frameApplied         = false;
	/**
	 * Set when temp.jpg is written for sharing or preview, so onResume deletes that file once the
	 * user comes back.
	 */
	private boolean                tempFileCreated      = false;
	private boolean                fingerPaintEnabled   = false;
	private FrameLayout            fingerPaintLayout;
	private EffectsHelper          effectsHelper;
	private Bitmap                 frameBitmap;
	/**
	 * Filtered copy of the selected sticker used to build the effect previews. It is recycled
	 * before being replaced here and when a new gallery image is picked.
	 */
	public Bitmap                 effectSourceBitmap;
	/**
	 * Flattened bitmap of the whole card made by applyChanges, which then becomes the frame image.
	 */
	public Bitmap                 cardSnapshot;
	private InterstitialAd interstitialAd;
	private FrameLayout            foregroundLayout;
	public static int             selectedColor        = Color.RED;
	public static boolean         showFacebookAd       = false;
	public static boolean         debug                = false;
	public static boolean         adsRemoved           = false;
	/**
	 * Read from the is_frame string resource in onCreate. When true, photos are placed beneath the
	 * frame image and stickers above it; when false, photos are ordinary layers and tapping the
	 * frame deselects the current sticker.
	 */
	public static boolean         isFrameMode          = false;
	public static boolean isFirstLaunch          = false;
	public static AdManager  adManager            = null;
	/**
	 * Every photo and sticker layer in the order saveCard writes them; onBringToFront moves a
	 * layer to the end, and removeSticker takes it out.
	 */
	private ArrayList<View>       stickerViews;
	Handler                       uiHandler            = new Handler();
	private AlertDialog            alertDialog;
	/**
	 * The view passed to cameraButtonClickListener, kept so the permission result can open the
	 * camera chooser at the same anchor after the user grants access.
	 */
	private View                   pendingCameraView    = null;
	private Context appContext;

	static {
		// Loads the native ImageFilters library when the class is first used; if it cannot be
		// found, an UnsatisfiedLinkError stops the class from loading.
		System.loadLibrary("ImageFilters");
	}

	/**
	 * Permissions checkPermissions asks for before the camera chooser opens.
	 */
	String[] requiredPermissions=new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {			
			// Hashes ANDROID_ID with md5 and logs the uppercase hex.
			String android_id = md5(Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID)).toUpperCase();

			Log.i("device id=",android_id);
			

			setContentView(R.layout.main);
			currentActivity = this;
			// Any value other than "yes", in any letter case, leaves the second interstitial ad
			// off.
			if(getResources().getString(R.string.show_facebook_ad).equalsIgnoreCase("yes"))
				showFacebookAd=true;
			else
				showFacebookAd=false;
			if (!adsRemoved) {
				// The AdManager is static, so only the first instance in a process creates and
				// initialises it; a later instance instead tries to show its interstitial right
				// away.
				if(adManager==null){
					adManager = new AdManager(this);
					adManager.init(true);
				}
				else
					showInterstitialAd();
				
				// The second ad is created and starts loading here, and onAdLoaded only raises
				// facebookAdLoaded; the stickers button decides when to show it.
				if(showFacebookAd){
					String adUnitId = getResources().getString(R.string.facebook_app_unit);
					interstitialAd = new InterstitialAd(this, adUnitId);

					// Set a listener to get notified on changes of the ad.
					interstitialAd.setAdListener(new InterstitialAdListener() {
						
						@Override
						public void onAdLoaded(Ad ad) {
							facebookAdLoaded=true;
						}

						@Override
						public void onInterstitialDisplayed(Ad ad) {
						}

						@Override
						public void onInterstitialDismissed(Ad ad) {
						}

						@Override
						public void onError(Ad ad, AdError adError) {
							// Ad load errors are shown as a toast only when debug is set;
							// otherwise the failure is silent and facebookAdLoaded stays false.
							if (debug)
								Toast.makeText(MainActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
						}

						@Override
						public void onAdClicked(Ad ad) {
						}

						@Override
						public void onLoggingImpression(Ad ad) {
						}
					});

					// Load the ad
					interstitialAd.loadAd();
				
				}
			}
			try {
				AssetManager assets = getAssets();
				// Counts the files directly under assets/fonts; any failure, including a missing
				// folder, keeps the count at 60.
				fontCount = assets.list("fonts").length;
			} catch (Exception e) {
				fontCount =60;
			}

			// The update flag lives in shared preferences and is cleared before the dialog opens,
			// so the message shows once for each time the flag is set.
			if (isUpdateAvailable()) {
				if (debug)
					Log.e("", "APPLICATION UPDATE IS AVAILABLE.");

				clearUpdateFlag();

				String installer = null;
				try {
					final PackageManager mPackageManager = getPackageManager();
					installer = mPackageManager.getInstallerPackageName(getPackageName());
				}
				catch (Exception e) {
					if (debug)
						e.printStackTrace();
					installer = null;
				}

				StringBuilder mString = new StringBuilder();
				// The installer package name chooses between the two messages; a null name, for
				// example when the lookup failed, gives the longer uninstall-first text.
				if("com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer)) {
					mString.append("New version is available in Google Play Store, please update.");
				}
				else {
					mString.append("New version of App is available in Google Play Store, please update. To update it, please uninstall first and download from Google play store.");
				}

				UpdateDialog updateDialog = new UpdateDialog();
				updateDialog.show(this, mString.toString());
			}
			else {
				if (debug) {
					Log.i("", "This is the latest version of the application.");
				}
			}

			paintController = new PaintController(this);

			foregroundLayout = (FrameLayout) findViewById(R.id.frameLayoutForeground);
			// Captures the size of the foreground layout on the first pre-draw that has a measured
			// size.
			foregroundLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					try {
						// The listener stays registered and runs before every draw, so this early
						// return keeps the first measured size even if the layout changes later.
						// If only one dimension is measured at first, the other stays 0.
						if ((screenWidth != 0) || (screenHeight != 0))
							return true; // already have dimension so return
						int foregroundHeight = foregroundLayout.getMeasuredHeight();
						int foregroundWidth = foregroundLayout.getMeasuredWidth();
						if (foregroundHeight > 0) {
							screenHeight = foregroundHeight;
						}
						if (foregroundWidth > 0) {
							screenWidth = foregroundWidth;
						}

						if (debug)
							Log.e("length", "Height: " + screenHeight + " Width: " + screenWidth);
					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
					return true;
				}
			});

			frameImage = (ImageView) findViewById(R.id.imageViewFrames);
			effectsList = (ListView) findViewById(R.id.listViewEffects);
			effectsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
					try {

						// Effects need a layer; with none selected the click only shows a message.
						if (selectedSticker == null) {
							MessageDialog errorDialog = new MessageDialog();
							errorDialog.show(MainActivity.this, "Please select image and try again.");
							return;
						}

						// A second click while an effect is running is refused with a toast, and
						// the spinner from the first click stays up.
						if (!effectInProgress) {
							effectInProgress = true;
						} else {
							Toast.makeText(getApplicationContext(), "Effect is already getting applied. Please wait", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						selectedEffect = i;

						progressDialog = new ProgressDialog(MainActivity.this);
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage("Please wait...\nEffect is getting applied");
						// The spinner cannot be cancelled; applyEffect dismisses it on the main
						// thread whether the effect succeeds or fails.
						progressDialog.show();

						applyEffect(i);
						backgroundImage.setVisibility(View.VISIBLE);					
					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
				}
			});

			effectsButton = (Button) findViewById(R.id.buttonEffects);
			framesButton = (Button) findViewById(R.id.buttonFrames);
			objectsButton = (Button) findViewById(R.id.buttonObjects);
			backgroundButton = (Button) findViewById(R.id.buttonSetBackground);
			backgroundButton.setEnabled(true);
			greetingsButton = (Button) findViewById(R.id.buttonGreetingsText);

			toggleListButton = (Button) findViewById(R.id.buttonHideAndShowListViewAnimation);
			buttonsScrollView = (ScrollView) findViewById(R.id.scrollViewButtons);
			toggleButtonsButton = (Button) findViewById(R.id.buttonHideAndShowScrollViewButtonsAnimation);

			animationHelper = new AnimationHelper(getApplicationContext());
			cameraController = new CameraController(this);

			cardLayout = (RelativeLayout) findViewById(R.id.relativeLayoutTop);

			stampGallery = (Gallery) findViewById(R.id.galleryStamp);
			// Picks a layer from the stamp strip. A sticker is simply raised; a photo is raised
			// and then the frame image and all stickers are raised above it again, so the photo
			// comes forward among photos but stays under the frame and stickers.
			stampGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The strip position indexes stampAdapter.stickers directly, which
						// addStickerFromBitmap and addStickerWithTransform append to in the same
						// order the strip shows.
						selectedSticker = stampAdapter.stickers.get(position);
						if (selectedSticker.isSticker) {
							selectedSticker.bringToFront();
						} else {
							selectedSticker.bringToFront();
							frameImage.bringToFront();
							bringStickersToFront();
						}
						selectedSticker.invalidate();

					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
				}
			});
			stampAdapter = new StickerAdapter(getApplicationContext());
			stampGallery.setAdapter(stampAdapter);

			shareGallery = (Gallery) findViewById(R.id.galleryShare);
			// The share strip's click picks what to send from the two selections: sticker only,
			// text only, nothing, or both.
			shareGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Sticker only goes to ShareImageTask, text only to ShareTextTask, neither
						// gives a message, and both opens ShareDialog so the user picks one;
						// position is the chosen app in the strip.
						if ((selectedSticker != null) && (selectedText == null)) { // handle images / stickers
							new ShareImageTask(MainActivity.this, position).execute();
						} else if ((selectedText != null) && (selectedSticker == null)) { // handle text
							new ShareTextTask(MainActivity.this, position).execute();
						} else if ((selectedText == null) && (selectedSticker == null)) { // nothing is selected
							MessageDialog errorDialog = new MessageDialog();
							errorDialog.show(MainActivity.this,
									"Please select image / sticker / text you want to share and try again.");
						} else {
							// handle if both text and sticker
							ShareDialog shareDialog = new ShareDialog(MainActivity.this, position);
							shareDialog.showShareOptions();
						}
					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
				}
			});
			shareGalleryAdapter = new SocialAppsAdapter(getApplicationContext());
			shareGallery.setAdapter(shareGalleryAdapter);
			// Fills the share strip once at start-up.
			shareGalleryAdapter.refresh();

			// In onCreate this field is still null unless it was set earlier in this instance, so
			// the lookup normally runs on every create.
			if (backgroundImage == null) {// only assigned once
				backgroundImage = (ImageView) findViewById(R.id.imageViewBackground);
				backgroundImage.setVisibility(View.VISIBLE);
			}

			// Sets up the preview SurfaceView and its tap-to-capture listener before any camera
			// button is pressed.
			initCamera();
			PromptDialogBuilder promptBuilder = new PromptDialogBuilder(this);
			// The prompt dialog is built with an initial count of 1 and an interval of 5 and kept
			// in alertDialog.
			promptBuilder.setInitialCount(1);
			promptBuilder.setIntervalCount(5);
			alertDialog = promptBuilder.create();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}		
		// Runs after the main try block, so frame mode is set and the default frame loaded even
		// when part of the set-up above failed.
		if(getResources().getString(R.string.is_frame).equalsIgnoreCase("yes"))
			isFrameMode=true;
		else
		{
			isFrameMode=false;
			// Outside frame mode, tapping the frame image ends edit mode on the selected sticker.
			// The listener checks isFrameMode again when tapped, since the field is static and can
			// change.
			frameImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// remove border from sticker 
					if(!isFrameMode)
					{
						if(selectedSticker!=null)
							selectedSticker.setInEdit(false);	
					}
				}
			});
			
		}
		// Shows the frame at defaultFrameIndex; any failure leaves the frame image empty.
		loadDefaultFrame();
		appContext=this;
	}

	@Override
	protected void onDestroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Returns the MD5 digest of the string's default-charset bytes as lowercase hex, or "" if MD5
	 * is unavailable.
	 */
	public String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// Each byte is written with Integer.toHexString of its unsigned value and no zero
			// padding, so 0x0A gives "a" while 0xFF gives "ff"; the result can be shorter than 32
			// characters.
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
    
    

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		// A missing CARD_NUMBER extra yields 0, which loadCard treats as nothing to load.
		long cardId = intent.getLongExtra("CARD_NUMBER",0);
		loadCard(cardId);
	}

	/**
	 * Replaces the current layers with a card from CardStorage: background bytes into the frame
	 * image, then texts, stickers and photos in that order. Slot 1 here matches the slot saveCard
	 * writes to.
	 */
	private void loadCard(long cardId) {
		try{
		if(cardId!=0)
		{
			CardData cardData = 	CardStorage.getInstance(getApplicationContext()).getCard(cardId,1);
			if(cardData!=null)
			{
				// The existing stickers and texts are removed first, so the restored card replaces
				// the current layers instead of adding to them.
				clearStickers();
				removeTextViews();
				int txtCnt= cardData.texts!=null?cardData.texts.size():0;
				int stickerCnt=cardData.stickers!=null?cardData.stickers.size():0;
				int imageCnt=cardData.images!=null ?cardData.images.size():0 ;
				TextItem txt;
				int i=0;
				frameImage.setImageBitmap(null);
				Bitmap bitmap =ImageUtils.toBitmap(cardData.background);
				frameImage.setImageBitmap(bitmap);
				for(i=0;i<txtCnt;i++){
					txt = cardData.texts.get(i);
					// Only texts longer than two characters are re-added; shorter stored texts are
					// dropped.
					if(txt.text.length()>2)
					addTextView(txt.text, txt.left,txt.top,txt.textColor,txt.textSize,txt.fontName);
					}
				StickerItem sticker;
				for(i=0;i<stickerCnt;i++){
					sticker = cardData.stickers.get(i);
					// Stored stickers come back as stickers (isSticker true) and never as frame
					// photos.
					addStickerWithTransform(ImageUtils.toBitmap(sticker.bytes), sticker.transform,false,true);
				}
				ImageItem image;
				for(i=0;i<imageCnt;i++){
					image = cardData.images.get(i);
					Bitmap bmp = ImageUtils.toBitmap(image.bytes);
					// Stored photos go under the frame in frame mode and are plain layers
					// otherwise, matching how a new photo is added.
					if(isFrameMode){
						addStickerWithTransform(bmp, image.transform,true, false);
					}
					else { // stickers
						addStickerWithTransform(bmp, image.transform,false, false);
					}
				}
				cardLayout.invalidate();
				cardLayout.requestLayout();
			} }
			// Runs even when cardId is 0 or no card was found, re-raising stickers over the
			// current layers.
			bringStickersToFront();
			bringStickersToFront();
		}catch(Exception e){e.printStackTrace();};
	}	

	@Override
	public void onBackPressed() {
		try {
			showConfirmDialog("Sure to Exit from App?", 2);
		} catch (Exception e) {
			try {
				if (debug)
					e.printStackTrace();
			} catch (Exception e1) {
				if (debug)
					e1.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void shareToApp(String appPackage) {
		try {
			Uri fileUri = Uri.fromFile(getFileStreamPath("temp1.png"));
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Hello");
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareIntent.setType("image/png");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setPackage(appPackage);
			try {
				startActivity(Intent.createChooser(shareIntent, "Share sticker"));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(), "Whatsapp is not installed.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			// The flag is cleared first, so a later focus change does not add the same image
			// again.
			if (pendingImageLoad){
				pendingImageLoad = false;
				if (isFrameMode){
					// The gallery image is decoded scaled to the measured foreground size, so this
					// depends on the pre-draw listener having run; in frame mode it becomes a
					// photo beneath the frame.
					addStickerFromBitmap(BitmapUtils.decodeScaledBitmap(pendingImagePath, screenWidth, screenHeight), true,
							false);
				} else { // stickers
					addStickerFromBitmap(BitmapUtils.decodeScaledBitmap(pendingImagePath, screenWidth, screenHeight), false,
							false);
				}

				// Re-order components
				if (fingerPaintLayout != null)
					fingerPaintLayout.bringToFront();

				effectsButton.setEnabled(true);
				needsRefresh = true;
				selectedEffect = -1;
				if (cameraPreview != null)
					cameraPreview.setVisibility(View.GONE);
				cameraPaused = false;
				backgroundButton.setEnabled(true);
			}
			// Runs on every focus change, not only after a gallery pick.
			buttonsScrollView.setVisibility(View.VISIBLE);
			// bringToFront moves a text to the end of the child list, and the loop then skips the
			// child that slid into its place; the second call reaches texts missed by the first.
			bringTextsToFront();
			bringTextsToFront();
			cardLayout.invalidate();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Raises every sticker-type StickerView above the other children while keeping the stickers'
	 * own order; photos and the frame stay below.
	 */
	public void bringStickersToFront() {
		try {
			// Each raised sticker moves to the end, so i is stepped back to recheck the slot and n
			// shrinks so moved stickers are not visited again. Trace [frame, S1, P, S2]: S1 moves
			// to give [frame, P, S2, S1], then S2 moves to give [frame, P, S1, S2], and the loop
			// ends with n at 2.
			for (int i = 0, n = cardLayout.getChildCount(); i < n; i++) {
				View view = cardLayout.getChildAt(i);
				if (view != null && view instanceof StickerView) {
					StickerView sticker = (StickerView) view;
					if (sticker.isSticker) {
						view.bringToFront();
						i--; // the next child slid into i
						n--;
					}
				}

			}
			cardLayout.invalidate();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void bringTextsToFront() {
		try {
			// The child count is re-read on each pass and the loop does not step back, so a child
			// that slides into a raised text's place is skipped; callers run it twice for that
			// reason.
			for (int i = 0; i < cardLayout.getChildCount(); i++) {
				View view = cardLayout.getChildAt(i);
				if (view != null && view instanceof CustomTextView) {
					view.bringToFront();
				}
			}
			cardLayout.invalidate();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the frame at the given position from the "frames" assets.
	 * 
	 * @throws IOException
	 */
	private WeakReference<Bitmap> loadFrameBitmap(int position, int width, int height) throws IOException {
		InputStream is = null;
		try {//assets -> assets/frames
			// The position indexes the file list of assets/frames in the order AssetManager
			// returns it; an index out of range is caught and the method returns null.
			String[] strArr = getAssets().list("frames");
			String folder = "frames" + File.separator;
			is = getAssets().open(folder + strArr[position]);
			// The bitmap is only weakly held, so callers call get() on it at once; a null return
			// makes that call throw into their own catch.
			return new WeakReference<Bitmap>(BitmapFactory.decodeStream(is));
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		} finally {
			if (is != null)
				is.close();
		}

		return null;
	}

	/**
	 * Same lookup as loadFrameBitmap but in assets/objects; any failure returns null.
	 */
	private WeakReference<Bitmap> loadObjectBitmap(int position, int width, int height) {
		InputStream is = null;
		WeakReference<Bitmap> bitmap = null;
		try {
		String[] strArr = getAssets().list("objects");
		String folder = "objects" + File.separator;
		is = getAssets().open(folder + strArr[position]);
		bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(is));
		is.close();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Makes the four tempView margins visible; it is called after a frame is set or when a gallery
	 * pick has no path.
	 */
	private void showTempViews() {
		try {
			findViewById(R.id.tempView_left).setVisibility(View.VISIBLE);
			findViewById(R.id.tempView_Right).setVisibility(View.VISIBLE);
			findViewById(R.id.tempView_Above).setVisibility(View.VISIBLE);
			findViewById(R.id.tempView_Below).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * The effect runs on a worker thread so the spinner shown by the list click keeps animating.
	 * The result replaces the cachedBitmap of the sticker selected at the click, and the original
	 * bitmap from getBitmap() is left as it is.
	 */
	public void applyEffect(final int position) {
		try {
			// A local copy of the static selection, so the worker uses the sticker chosen at click
			// time even if the selection changes meanwhile.
			final StickerView sticker = selectedSticker;
			new Thread(new Runnable() {
				public void run() {
					try {
						EffectApplier effect = new EffectApplier();
						// Each effect is computed from getBitmap(), not from an earlier
						// cachedBitmap, so picking a second effect replaces the first instead of
						// stacking on it.
						final Bitmap result = effect.apply(getApplicationContext(), sticker.getBitmap(), position);

						// View and dialog calls must run on the main thread, so the swap of the
						// effect bitmap, the invalidate and the dismiss are posted back with
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// The previous effect result is recycled here, where it is
									// drawn, so only one effect bitmap per sticker stays.
									if (sticker.cachedBitmap != null && !sticker.cachedBitmap.isRecycled())
										sticker.cachedBitmap.recycle();
									sticker.cachedBitmap = result;
									sticker.invalidate();

									if (cameraPreview != null) {
										cameraPreview.setVisibility(View.GONE);
									}
									if (progressDialog != null) {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
											progressDialog = null;
										}
									}
									System.gc();
									// Cleared last, after the new bitmap is in place and the
									// spinner is gone, so the next list click can start.
									effectInProgress = false;

								} catch (Exception e) {
									if (debug)
										e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
						// A failed effect still closes the spinner and lets the next effect run.
						runOnUiThread(new Runnable() {
							public void run() {
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
								effectInProgress = false;
							}
						});
					}
				}
			}).start();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Opens the system image picker with request code 0; its result is handled in
	 * onActivityResult.
	 */
	public void galleryImageLoaderButtonClickListener(View view) {
		try {
			int permission=ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
			// If the read permission is missing, a request is sent with code 11, and the grant
			// branch in onRequestPermissionsResult opens the same picker.
			if(permission!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},11);
			}else {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 0);
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	/**
	 * Returns true only when every entry in requiredPermissions is already granted. Otherwise it
	 * asks for just the missing ones with request code 10 and returns false, and the caller waits
	 * for onRequestPermissionsResult.
	 */
	private boolean checkPermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		for (String p:requiredPermissions) {
			int result = ContextCompat.checkSelfPermission(this, p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				permissionsNeeded.add(p);
			}
		}
		if (!permissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),10);
			return false;
		}


			return true;

	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults) {
		// Codes 10 and 12 open the camera chooser for pendingCameraView on a grant, and code 11
		// opens the gallery picker; any other code returns with no action.
		switch (requestCode) {
			case 10: {

			// Only grantResults[0], the first permission in the request, is checked. When both
			// were missing that is the storage permission, so the camera chooser opens on a
			// storage grant.
			if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(pendingCameraView!=null)
					{
						cameraController.prepare();
						cameraController.chooser.showChooser(pendingCameraView);
					}
				}
				break;
			}
			case 11:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 0);
				}else {Toast.makeText(getApplicationContext(),"App requires Storage Read Permission...",Toast.LENGTH_LONG).show();}
				break;
				case 12: {

					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if(pendingCameraView!=null)
						{
							cameraController.prepare();
							cameraController.chooser.showChooser(pendingCameraView);
						}
					}else {Toast.makeText(getApplicationContext(),"App requires Camera Permission for taking photo with Camera...",Toast.LENGTH_LONG).show();}
					break;
				}
			default:
				return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Code 0 is the gallery pick. The chosen content URI is turned into a file path
			// through the DATA column, and the image is decoded later in onWindowFocusChanged.
			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String imagePath;
					try {
						// The cursor is closed in finally even if reading the column throws; a
						// null cursor throws on moveToFirst and the outer catch ends the handling.
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePathColumn[0]);
						imagePath = c.getString(columnIndex);
					} finally {
						if ((c != null) && !c.isClosed())
							c.close();
					}
					// A new base image makes the old effect preview source useless, so it is
					// recycled here.
					if ((effectSourceBitmap != null) && (!effectSourceBitmap.isRecycled())) { // recycle bitmap
						effectSourceBitmap.recycle();
						effectSourceBitmap = null;
					}

					if (debug)
						Log.v("", "m_imageViewForeground screen width = " + screenWidth + " height = " + screenHeight);

					selectedEffect = -1;
					if (cameraPreview != null)
						cameraPreview.setVisibility(View.GONE);
					cameraPaused = false;

					// A null path means the provider had no file path; the image is then not added
					// and only the temp views and buttons change.
					if (imagePath != null) {
						pendingImageLoad = true;
						pendingImagePath = imagePath; // will be added when the window gets focus
					} else {
						effectsButton.setEnabled(true);
						needsRefresh = true;
						showTempViews();
					}
				}
			} else if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					String text = bundle.getString("greetings_text");
					addGreetingText(text);
				}
			} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					pendingImageLoad = true;
				}
			} else if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					frameImage.setImageBitmap(null);
					backgroundImage.setImageBitmap(null);
					Bundle bundle = data.getExtras();
					int extrasId = bundle.getInt("id");
					if (extrasId != 0) {
						frameBitmap = Bitmap.createBitmap(loadFrameBitmap(extrasId, frameImage.getWidth(),
								frameImage.getHeight()).get());
						try {
							frameImage.setImageBitmap(frameBitmap);
							frameApplied = true;
							showTempViews();
						} catch (Exception e) {
						}
					}
				}

			} else if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					int extrasId = bundle.getInt("id");
					if (extrasId >= 0) {
						try {
							Bitmap bitmap = loadObjectBitmap(extrasId, frameImage.getWidth(), frameImage.getHeight()).get();
							addStickerFromBitmap(bitmap, false, true);
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Clears both images and shows frame defaultFrameIndex, setting frameApplied and showing the
	 * temp views. Failures are swallowed, so the frame image can stay empty.
	 */
	private void loadDefaultFrame() {
		frameImage.setImageBitmap(null);
		backgroundImage.setImageBitmap(null);
		try {
			frameBitmap = Bitmap.createBitmap(loadFrameBitmap(defaultFrameIndex, frameImage.getWidth(), frameImage.getHeight())
					.get());
			frameImage.setImageBitmap(frameBitmap);
			frameApplied = true;
			showTempViews();
		} catch (Exception e) {
		}
	}

	public void effectsButtonClickListener(View view) {
		try {
			// Effects need a layer to preview; with none selected the list is not shown.
			if (selectedSticker == null) {
				MessageDialog errorDialog = new MessageDialog();
				errorDialog.show(this, "Please choose an image and try again.");
				return;
			}
			framesButton.setEnabled(true);
			objectsButton.setEnabled(true);
			effectsList.setVisibility(View.VISIBLE);
			setHideableList(effectsList);
			selectedEffect = -1;

			// The previous preview source is recycled before the new filter result takes its
			// place, leaving only one in memory.
			if ((effectSourceBitmap != null) && (!effectSourceBitmap.isRecycled())) { // recycle bitmap
				effectSourceBitmap.recycle();
				effectSourceBitmap = null;
			}

			effectSourceBitmap = imageProcessor.filter(selectedSticker.getBitmap());
			// The old EffectsHelper is released before a new one is built on the new source
			// bitmap.
			if (this.effectsHelper != null) {
				this.effectsHelper.release();
				this.effectsHelper = null;
			}
			this.effectsHelper = new EffectsHelper(getApplicationContext(), effectSourceBitmap);
			EffectsAdapter adapter = new EffectsAdapter(getApplicationContext(), effectsHelper);
			// Each list item's preview comes from effectsHelper, built from the filtered copy,
			// while the real effect in applyEffect runs on the sticker's original bitmap.
			effectsList.setAdapter(adapter);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void framesButtonClickListener(View view) {
		try {
			Intent intent = new Intent(getApplicationContext(), ImageGridLayoutActivity.class);
			intent.putExtra("code", 99);
			// An interstitial is offered only while fewer than 10 have been shown, and before the
			// grid opens, so it appears over this screen.
			if (!adsRemoved && interstitialShownCount<10) {
				showInterstitialAd();
			}
			startActivityForResult(intent, 99);
			
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void blurFramesButtonClickListener(View view) {
		try {
			// Opens the confirm dialog with job code 4; only the positive button starts BlurTask
			// on the frame image.
			showConfirmDialog(isFrameMode ? "Sure to blur Frame?" : "Sure to blur Background?", 4);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void hideAndShowListViewAnimationButtonClickListener(View view) {
		try {
			// The button's tag holds the state. If no tag was set, getTag returns null and the
			// comparison throws into the catch, so nothing animates.
			if (toggleListButton.getTag().equals("hide")) {
				toggleListButton.setTag("show");
				animationHelper.slideIn(listViewHideable);
				animationHelper.slideIn(toggleListButton);
			} else {
				toggleListButton.setTag("hide");
				animationHelper.slideOut(toggleListButton);
				animationHelper.slideOut(listViewHideable);
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Remembers which list the toggle button hides and docks that button at the bottom, just right
	 * of the list; the list needs an id for the RIGHT_OF rule.
	 */
	public void setHideableList(ListView listView) {
		try {
			this.listViewHideable = listView;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.RIGHT_OF, listView.getId());
			toggleListButton.setLayoutParams(params);
			toggleListButton.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void hideAndShowScrollViewButtonsAnimationButtonClickListener(View view) {
		try {
			// Same tag-driven toggle as the list button, using "show" and "hide" for the button
			// scroll view.
			if (toggleButtonsButton.getTag().equals("show")) {
				toggleButtonsButton.setTag("hide");
				animationHelper.slideUp(buttonsScrollView);
				animationHelper.slideUp(toggleButtonsButton);
			} else {
				toggleButtonsButton.setTag("show");
				animationHelper.slideDown(toggleButtonsButton);
				animationHelper.slideDown(buttonsScrollView);
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void stickersButtonClickListener(View view) {
		try {
			// Starts loading the second ad again if the last one was shown or failed, so a later
			// click has one ready.
			if(showFacebookAd && !facebookAdLoaded)
				interstitialAd.loadAd();
			Intent intent = new Intent(getApplicationContext(), ImageGridLayoutActivity.class);
			intent.putExtra("code", 98);
			
			try {
				if (!adsRemoved && interstitialShownCount<10) {
					if(showFacebookAd && !facebookAdLoaded)
						interstitialAd.loadAd();
					// When the second ad is enabled it is shown only if already loaded, and the
					// flag is cleared so it is not shown twice; showInterstitialAd is used only
					// when that ad is disabled. Only showInterstitialAd raises
					// interstitialShownCount, so ads shown here do not count toward the cap of 10.
					if(showFacebookAd){
						if(facebookAdLoaded){
							facebookAdLoaded=false;
							interstitialAd.show();
						}
					   				
					}
					else
						showInterstitialAd();
				}
				
			} catch (Exception e) {
			}
			startActivityForResult(intent, 98);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	private void initCamera() {
		try {
			cameraPreview = (SurfaceView) findViewById(R.id.surfaceView);
			// Tapping the live preview takes the picture; the JPEG callback then saves it and adds
			// it as a layer.
			cameraPreview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						cameraPaused = false;
						if ((cameraManager != null) && (cameraManager.camera != null)) {
							cameraManager.camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
						} else {
							// With no camera open, cameraPaused is set, and save, share and
							// preview try takePicture only while it is set and a camera exists.
							cameraPaused = true;
							MessageDialog errorDialog = new MessageDialog();
							errorDialog.show(MainActivity.this, "Camera is not available. Please restart.");
						}
						backgroundImage.setVisibility(View.VISIBLE);
						backgroundButton.setEnabled(true);
						framesButton.setEnabled(true);
						objectsButton.setEnabled(true);
					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
				}
			});
			// Created once per activity, and getTypeOfCamerasAvailable is called straight away.
			cameraManager = new CameraPreview(this, cameraPreview);
			cameraManager.getTypeOfCamerasAvailable();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void cameraButtonClickListener(View view) {
		try {
			// Stored before the permission check so the permission result can still open the
			// chooser when the user grants access later.
			pendingCameraView = view;
			if(checkPermissions()) {
				cameraController.prepare();
				cameraController.chooser.showChooser(view);
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Forces a software layer on the view, as done for every new StickerView.
	 */
	public static void disableHardwareRendering(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private void addTextView(String text, int pos_x, int pos_y, int color, float size, String font) {
		try {
			CustomTextView customTextView = new CustomTextView(this);
			int id = 0;
			// View.generateViewId exists only from API 17, so older devices get an id from
			// ScreenUtils.generateId.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				id = ScreenUtils.generateId();
			} else {
				id = View.generateViewId();
			}
			customTextView.setId(id);
			customTextView.setMainActivity(this);
			// setPosition takes the top value first, so pos_y is passed before pos_x.
			customTextView.setPosition(pos_y, pos_x);
			customTextView.setTextColor(color);
			customTextView.setTextSize(size);
			customTextView.setFontName(font);
			customTextView.setText(text);
			cardLayout.addView(customTextView);
			cardLayout.invalidate();
			cardLayout.requestLayout();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Adds a bitmap as a new layer: it goes into the stamp strip, cardLayout and stickerViews,
	 * becomes the selection, and gets listeners for remove, select, bring-to-front and deselect.
	 * isFrame puts the layer under the frame image; isSticker marks it as a sticker that
	 * bringStickersToFront raises.
	 */
	public void addStickerFromBitmap(Bitmap bitmap, boolean isFrame, boolean isSticker) {
		try {
			if (stickerViews == null) {
				stickerViews = new ArrayList<View>();
			}
			final StickerView stickerView = new StickerView(this);
			disableHardwareRendering(stickerView);
			stickerView.setBitmap(bitmap);
			stickerView.isSticker = isSticker;
			// The strip list, cardLayout and stickerViews all get the same view, and removeSticker
			// takes it out of all three.
			stampAdapter.stickers.add(stickerView);
			stampAdapter.notifyDataSetChanged();

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			cardLayout.addView(stickerView, params);
			stickerViews.add(stickerView);
			// The new layer becomes the selection, and the previous one leaves edit mode.
			selectSticker(stickerView);
			
			stickerView.setOperationListener(new StickerView.OperationListener() {
				
				@Override
				public void onRemove() {
					removeSticker(stickerView);
					
				}
				
				@Override
				public void onSelect(StickerView view) {
					if(selectedSticker!=null){
						selectedSticker.setInEdit(false);
						frameImage.setImageAlpha(255);
						frameImage.invalidate();	
					}
					selectedSticker = view;
					selectedSticker.setInEdit(true);
					// In frame mode a selected photo sits under the frame, so the frame is made
					// partly see-through (alpha 150 of 255) while the photo is edited, and set
					// back to 255 on deselect or a new selection.
					if(!selectedSticker.isSticker && isFrameMode)
						frameImage.setImageAlpha(150);
				}
				
				@Override
				public void onBringToFront(StickerView stickerView) {
					// Only the list order changes here, moving the layer to the end so saveCard
					// writes it last. For example [A, B, C] becomes [B, C, A] when A is raised;
					// raising C changes nothing.
					int index=stickerViews.indexOf(stickerView);
					
					if(index != stickerViews.size()-1){
						StickerView stickerviewRemoved = (StickerView) stickerViews.remove(index);
						stickerViews.add(stickerViews.size(),stickerviewRemoved);
						frameImage.setImageAlpha(255);
						frameImage.invalidate();
					}
				}

				@Override
				public void onDeselect(StickerView view) {
					if(selectedSticker==view)
						frameImage.setImageAlpha(255);
					
				}
			});

			// In frame mode a photo is covered by the frame image, and then stickers are raised
			// above both.
			if (isFrame) {
				frameImage.bringToFront();
				bringStickersToFront();
			} else {
				if (isSticker) {
					stickerView.isSticker = true;
				} else {
					stickerView.isSticker = false;
				}
				bringStickersToFront();
			}
			// The finger-paint layer is kept above every photo and sticker, and stickers are
			// raised once more afterwards.
			if (fingerPaintLayout != null) {
				fingerPaintLayout.bringToFront();
			}
			bringStickersToFront();
			cardLayout.invalidate();
			cardLayout.requestLayout();

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	@SuppressLint("InlinedApi")
	public void addStickerWithTransform(Bitmap bitmap, StickerTransform transform, boolean isFrame, boolean isSticker) {
		try {
			if (stickerViews == null) {
				stickerViews = new ArrayList<View>();
			}
			final StickerView stickerView = new StickerView(this);
			disableHardwareRendering(stickerView);
			stickerView.setBitmap(bitmap, transform);
			stampAdapter.stickers.add(stickerView);
			stampAdapter.notifyDataSetChanged();
			
			stickerView.isSticker = isSticker;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			cardLayout.addView(stickerView, params);
			stickerViews.add(stickerView);
			selectSticker(stickerView);
			
			stickerView.setOperationListener(new StickerView.OperationListener() {
				@Override
				public void onRemove() {
					removeSticker(stickerView);
				}

				@Override
				public void onSelect(StickerView view) {
					if (selectedSticker != null) {
						selectedSticker.setInEdit(false);
						frameImage.setImageAlpha(255);
						frameImage.invalidate();
					}
					selectedSticker = view;
					selectedSticker.setInEdit(true);

					if (!selectedSticker.isSticker && isFrameMode)
						frameImage.setImageAlpha(150);
				}

				@Override
				public void onBringToFront(StickerView stickerView) {
					int index = stickerViews.indexOf(stickerView);

					if (index != stickerViews.size() - 1) {
						StickerView stickerviewRemoved = (StickerView) stickerViews.remove(index);
						stickerViews.add(stickerViews.size(), stickerviewRemoved);
						frameImage.setImageAlpha(255);
						frameImage.invalidate();
					}
				}

				@Override
				public void onDeselect(StickerView view) {
					if (selectedSticker == view)
						frameImage.setImageAlpha(255);
				}
			});

			if (isFrame) {
				frameImage.bringToFront();
				bringStickersToFront();
			} else {
				if (isSticker) {
					stickerView.isSticker = true;
				} else {
					stickerView.isSticker = false;
				}
				bringStickersToFront();
			}
			if (fingerPaintLayout != null) {
				fingerPaintLayout.bringToFront();
			}
			bringStickersToFront();
			cardLayout.invalidate();
			cardLayout.requestLayout();

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	
	

	
	private void selectSticker(StickerView sticker) {// marks the sticker as the one being edited
		// The frame image goes back to full opacity when the selection moves, undoing the
		// half-transparent frame a selected photo gets in frame mode.
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
			frameImage.setImageAlpha(255);
			frameImage.invalidate();
		}
		selectedSticker = sticker;
		selectedSticker.setInEdit(true);
	}

	private void removeSticker(StickerView sticker) {// takes the layer off the card and out of the strip
		stickerViews.remove(sticker);
		cardLayout.removeView(sticker);
		stampAdapter.stickers.remove(sticker);
		stampAdapter.notifyDataSetChanged();
		// Dropping the selection makes the effect, crop and share handlers show their "select"
		// message rather than act on a removed view.
		if (selectedSticker == sticker)
			selectedSticker = null;
	}
	
	private void removeTextViews(){
		try{
		// Removing the child at i shifts the next child into i, which the loop then steps past;
		// the second pass removes text views that were skipped by the first.
		for (int i = 0; i < cardLayout.getChildCount(); i++) {
			View view = cardLayout.getChildAt(i);
			if (view != null && view instanceof CustomTextView) {
				cardLayout.removeView(view);
			}
		}
		for (int i = 0; i < cardLayout.getChildCount(); i++) {
			View view = cardLayout.getChildAt(i);
			if (view != null && view instanceof CustomTextView) {
				cardLayout.removeView(view);
			}
		}
		}catch (Exception e) {}
	}
	
	/**
	 * Removes every layer in stickerViews from the card and empties the list and the stamp strip.
	 * Only the selected sticker's effect bitmap is recycled, and the selection itself is left set.
	 */
	private void clearStickers(){
		try {
			if (stickerViews != null) {
				for (int i = 0; i < stickerViews.size(); i++) {
					cardLayout.removeView(stickerViews.get(i));
				}
			}

			if (stickerViews != null) {
				for (int i = 0; i < stickerViews.size(); i++) {
					cardLayout.removeView(stickerViews.get(i));
				}
			}
			stickerViews.clear();
			stampAdapter.clearStickers();
			stampAdapter.clearStickers();
			stampAdapter.notifyDataSetChanged();
			if (selectedSticker != null && selectedSticker.cachedBitmap != null && !selectedSticker.cachedBitmap.isRecycled()) {
				selectedSticker.cachedBitmap.recycle();
				selectedSticker.cachedBitmap = null;
			}
		} catch (Exception e) {
		}
	}
	
	

	public void applyChangesButtonClickListener(View view) {
		// Opens the confirm dialog with job code 0, which runs applyChanges.
		showConfirmDialog("Changes will be lost.\n\nSave Template first!!\nStill want to apply changes?", 0);
	}
	/**
	 * Writes the current layers into a CardData and saves it to slot 1 of CardStorage. It reuses
	 * the cardData that captureThumbnail filled, so the thumbnail is kept, and sets the field to
	 * null afterwards so the next save starts fresh.
	 */
	public void saveCard(){
		try{
			if(cardData ==null)
				cardData = new CardData();
			
			if(cardData !=null){							
				if (stickerViews != null) {
					cardData.stickers.clear();
					for (int i = 0; i < stickerViews.size(); i++) {						
						StickerView currStk = (StickerView) stickerViews.get(i);
						StickerTransform transform = currStk.getTransform(new StickerTransform());
						Bitmap bitmap = currStk.getBitmap();
						StickerItem st = new StickerItem();
						ImageItem image = new ImageItem();
						try {
							// The isSticker flag decides the list: stickers go to
							// cardData.stickers and photos to cardData.images, each with its
							// current transform, in stickerViews order.
							if(currStk.isSticker){
								st.bytes =ImageUtils.toBytes(bitmap);
								st.transform = transform;
								cardData.stickers.add(st);
							} else {
								image.bytes = ImageUtils.toBytes(bitmap);
								image.transform = transform;
								cardData.images.add(image);
							}						
						} catch (Exception e) {
							if (debug)
								e.printStackTrace();
						} 
					} 
				}
				
				// Text views are stored in child order with their position, size, colour, size in
				// points and font name.
				for (int i = 0; i < cardLayout.getChildCount(); i++) {
					View view = cardLayout.getChildAt(i);
					if (view != null && view instanceof CustomTextView) {
						TextItem item = new TextItem();
						item.text = ((CustomTextView)view).getText();
						item.fontName = ((CustomTextView)view).getFontName();
						item.left = ((CustomTextView)view).getControlLeft();
						item.top = ((CustomTextView)view).getControlTop();
						item.height = ((CustomTextView)view).getControlHeight();
						item.width = ((CustomTextView)view).getControlWidth();
						item.textColor = ((CustomTextView)view).getTextColor();
						item.textSize = ((CustomTextView)view).getTextSize();
						cardData.texts.add(item);
					}
				}

				// The background is whatever bitmap the frame image shows. It must be a
				// BitmapDrawable; if it is not, or is missing, the cast or call throws and nothing
				// is saved.
				Bitmap bgBitmap = ((BitmapDrawable)frameImage.getDrawable()).getBitmap();				
				bgBitmap = ImageUtils.scale(bgBitmap,534,956);				
				cardData.background =ImageUtils.toBytes(bgBitmap);				
				cardData.setTimestamp(Calendar.getInstance().getTimeInMillis());				
				// Slot 1 is the same slot loadCard reads with getCard(cardId, 1).
				CardStorage.getInstance(getApplicationContext()).save(1, cardData);				
				cardData = null;
			}
			
		}catch(Exception e){
			if(debug)
				e.printStackTrace();
		}		
		
	}

	/**
	 * Flattens the card into one bitmap: the visible card is captured into cardSnapshot, then
	 * layers, texts and strip entries are removed and the snapshot is shown as the frame image, so
	 * later edits start from the merged picture.
	 */
	public void applyChanges() {
		backgroundImage.setVisibility(View.VISIBLE);
		clearCardHelpers();
		// Edit borders and the half-transparent frame are cleared first so they are not drawn into
		// the snapshot.
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
			frameImage.setImageAlpha(255);
			frameImage.invalidate();
		}
		backgroundImage.refreshDrawableState();
		ActivityHelper helper = new ActivityHelper(MainActivity.this);
		helper.clearMainActivity();
		cardLayout.setDrawingCacheEnabled(true);
		Bitmap mainBitmap = cardLayout.getDrawingCache();
		// The drawing-cache bitmap belongs to the view and goes away when the cache is disabled,
		// so it is copied; captureView is the fallback when no cache was built.
		if (mainBitmap != null)
			cardSnapshot = mainBitmap.copy(Bitmap.Config.ARGB_8888, false);
		else
			cardSnapshot = ImageUtils.captureView(cardLayout);
		cardLayout.invalidate();
		cardLayout.setDrawingCacheEnabled(false);

		// Photo and sticker views are taken off the card but stay in stickerViews.
		if (stickerViews != null) {
			for (int i = 0; i < stickerViews.size(); i++) {
				cardLayout.removeView(stickerViews.get(i));
			}
		}
		try {
			if(frameImage!=null)
				frameImage.setImageBitmap(null);
		} catch (Exception e) {
		}
		try{
			for (int i = 0; i < cardLayout.getChildCount(); i++) {
				View view = cardLayout.getChildAt(i);
				if (view != null && view instanceof CustomTextView) {
					cardLayout.removeView(view);
				}
			}
			for (int i = 0; i < cardLayout.getChildCount(); i++) {
				View view = cardLayout.getChildAt(i);
				if (view != null && view instanceof CustomTextView) {
					cardLayout.removeView(view);
				}
			}
			}catch (Exception e) {}
		System.gc();
		Toast.makeText(getApplicationContext(), "Current changes applied.", Toast.LENGTH_SHORT).show();

		helper.release();

		stampAdapter.clearStickers();
		stampAdapter.clearStickers();
		stampAdapter.notifyDataSetChanged();

		try {
			if (frameImage != null) {
				// The merged snapshot replaces the frame image as the new base.
				frameImage.setImageBitmap(cardSnapshot);
			}
				
		} catch (Exception e) {
		}
		if ((mainBitmap != null) && !mainBitmap.isRecycled()) {
			mainBitmap.recycle();
			mainBitmap = null;
		}
	}

	public void savePicturebuttonClickListener(View view) {
		showConfirmDialog("Sure to save Creation?", 3);
	}

	/**
	 * Order matters: text controls are hidden, a pending camera shot may be taken,
	 * captureThumbnail fills cardData.thumbnail on the main thread, and then SaveCardTask runs
	 * saveCard, which reuses that same cardData.
	 */
	public void savePicture() {
		try {
			clearCardHelpers();
			if (cameraPaused && (cameraManager != null) && (cameraManager.camera != null)) {
				cameraPaused = false;
				cameraManager.camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
			} else {
				if (debug)
					Log.i("", "camera preview not running in savePicturebuttonClickListener()");
			}

			captureThumbnail();
			new SaveCardTask().execute();
			

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	

	Camera.ShutterCallback       shutterCallback      = new Camera.ShutterCallback() {
		public void onShutter() {

		}
	};

	Camera.PictureCallback       rawPictureCallback   = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * Saves each captured JPEG under DCIM as a timestamped file, turned upright according to its
	 * EXIF orientation and the camera facing, and adds it as a new layer.
	 */
	Camera.PictureCallback       jpegPictureCallback  = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// Names use yyyyMMdd_HHmmss, so two shots in the same second give the same name;
				// the older file is deleted first.
				String mTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				savedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
						+ mTimestamp + ".jpeg";

				File pictureFile = new File(savedImagePath);
				if (pictureFile.exists()) {
					pictureFile.delete();
				}

				try {
					Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
					// The orientation is the camera's, in the JPEG it handed over.
					ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
					Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
					// Orientation tag "6" is turned 270 degrees for the front camera and 90 for
					// the back; "8" is turned 270, "3" is turned 180, and "0" is turned 90 for the
					// front, or 270 and then mirrored for the back. Any other value is saved as
					// decoded.
					if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
						if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) { // front camera
							bitmapPicture = ImageUtils.rotate(bitmapPicture, 270);
						} else {
							bitmapPicture = ImageUtils.rotate(bitmapPicture, 90);
						}
					} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
						bitmapPicture = ImageUtils.rotate(bitmapPicture, 270);
					} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
						bitmapPicture = ImageUtils.rotate(bitmapPicture, 180);
					} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("0")) {
						if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) { // front camera
							bitmapPicture = ImageUtils.rotate(bitmapPicture, 90);
						} else {
							bitmapPicture = ImageUtils.rotate(bitmapPicture, 270);
							bitmapPicture = ImageUtils.flip(bitmapPicture, ImageUtils.FLIP_HORIZONTAL);
						}
					}

					// The corrected picture is written at JPEG quality 100 before being added as a
					// layer.
					FileOutputStream fOut = new FileOutputStream(pictureFile);
					bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.close();

					if (isFrameMode) {
						addStickerFromBitmap(bitmapPicture, true, false);
					} else { // stickers
						addStickerFromBitmap(bitmapPicture, false, false);
					}

				} catch (FileNotFoundException e) {
					Log.d("Info", "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d("TAG", "Error accessing file: " + e.getMessage());
				}

				// Both file errors are only logged, and the preview is hidden and the buttons
				// enabled either way.
				cameraPreview.setVisibility(View.GONE);

				effectsButton.setEnabled(true);
				objectsButton.setEnabled(true);
			} catch (Exception e) {				
				if (debug)
					e.printStackTrace();
			}
		}
	};

	public void setWallpaperButtonClickListener(View view) {
		try {
			// Opens the confirm dialog with job code 1, which runs WallpaperSetter.
			showConfirmDialog("Sure to set Current Card as Wallpaper?", 1);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Captures the card as shown and stores a quarter-size PNG/JPEG byte copy in
	 * cardData.thumbnail, creating cardData if needed; saveCard later saves it with the layers.
	 */
	public void captureThumbnail(){
		clearCardHelpers();
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
			frameImage.setImageAlpha(255);
			frameImage.invalidate();
		}		
		ActivityHelper helper = new ActivityHelper(MainActivity.this);
		helper.clearMainActivity();
		cardLayout.requestLayout();
		cardLayout.invalidate();
		cardLayout.setDrawingCacheEnabled(true);
		Bitmap mainBitmap = cardLayout.getDrawingCache();
		if (mainBitmap != null)
			mainBitmap = mainBitmap.copy(Bitmap.Config.ARGB_8888, false);
		else
			mainBitmap = ImageUtils.captureView(cardLayout);
		if(cardData ==null)
			cardData = new CardData();
		// Both sides are divided by 4 using integer division; for example a 1080×1920 capture
		// gives a 270×480 thumbnail.
		Bitmap thumbnail = ImageUtils.resize(mainBitmap,mainBitmap.getWidth()/4,mainBitmap.getHeight()/4);
		cardData.thumbnail = ImageUtils.toBytes(thumbnail);		
		if ((thumbnail != null) && !thumbnail.isRecycled()) {
			thumbnail.recycle();
			thumbnail = null;
		}		
	}
	
	public void sharePicturebuttonClickListener(View view) {
		try {
			clearCardHelpers();

			if (selectedSticker != null) {
				selectedSticker.setInEdit(false);
				frameImage.setImageAlpha(255);
				frameImage.invalidate();
			}

			// Sharing needs a network, so with no connection only a message is shown and
			// ShareScreenshotTask is not started.
			InternetChecker connectionStatus = new InternetChecker();
			boolean isConnected = connectionStatus.isConnected(getApplicationContext(), 0);

			if (isConnected) {
				if (cameraPaused && (cameraManager != null) && (cameraManager.camera != null)) {
					cameraPaused = false;
					cameraManager.camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
				} else {
					if (debug)
						Log.i("", "camera preview not running in sharePicturebuttonClickListener()");
				}

				// Marks the temp file for deletion in onResume once the share screen returns.
				tempFileCreated=true;				
				new ShareScreenshotTask(MainActivity.this).execute();
			} else {// Internet is not present
				if (debug)
					Log.w("", "Internet is not present.");
				MessageDialog errorDialog = new MessageDialog();
				errorDialog.show(this, "INTERNET may not present, please try again.");
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Called before each capture, save and share; it hides the edit controls on every text view in
	 * the card.
	 */
	void clearCardHelpers() {
		try {
			for (int i = 0; i < cardLayout.getChildCount(); i++) {
				View view = cardLayout.getChildAt(i);
				if (view != null && view instanceof CustomTextView) {
					CustomTextView textView = (CustomTextView) view;
					textView.setControlsHidden(true);
				}
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Captures the card into the app-private file temp.jpg and opens FinalCardActivity with that
	 * file's Uri under the "imagePath" extra.
	 */
	public void finalPicturebuttonClickListener(View view) {
		try {

			if (cameraPaused && (cameraManager != null) && (cameraManager.camera != null)) {
				cameraPaused = false;
				cameraManager.camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
			} else {
				if (debug)
					Log.i("", "camera preview not running in sharePicturebuttonClickListener()");
			}

			tempFileCreated = true;

			clearCardHelpers();
			if (selectedSticker != null) {
				selectedSticker.setInEdit(false);
				frameImage.setImageAlpha(255);
				frameImage.invalidate();
			}
			
			try {
				
				RelativeLayout capturableRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutTop);
				
				ActivityHelper helper = new ActivityHelper(MainActivity.this);
				helper.clearMainActivity();				
				// Turning the drawing cache off and on again drops any older cached bitmap, so the
				// capture shows the card as it is now.
				capturableRelativeLayout.setDrawingCacheEnabled(false);
				capturableRelativeLayout.setDrawingCacheEnabled(true);
				Bitmap mainBitmap = capturableRelativeLayout.getDrawingCache();
				if (mainBitmap == null)
					mainBitmap = ImageUtils.captureView(capturableRelativeLayout);
				OutputStream fOut = null;
				try {
					// The file is opened in MODE_WORLD_READABLE, and write errors are only logged,
					// so FinalCardActivity may open an old or missing file.
					fOut = openFileOutput("temp.jpg", Context.MODE_WORLD_READABLE);
					mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					if (debug)
						e.printStackTrace();
				}

				try {
					capturableRelativeLayout.setDrawingCacheEnabled(false);
					helper.release();
					if ((mainBitmap != null) && (!mainBitmap.isRecycled())) {
						mainBitmap.recycle();
						mainBitmap = null;
					}

					// onResume deletes this file when the activity comes back, because
					// tempFileCreated was set above.
					Uri fileUri = Uri.fromFile(getFileStreamPath("temp.jpg"));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("imagePath", fileUri);
					intent.setClass(getApplicationContext(), FinalCardActivity.class);
					startActivity(intent);
					

				} catch (Exception e) {
					if (debug)
						e.printStackTrace();
				}
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}
			
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}
	
	public void startCrop(Bitmap bitmap) {
		try{
			// While cropInProgress is set, a new request only shows a toast; otherwise the crop
			// layout is shown and ImageCropper gets a mutable copy, so the caller's bitmap is left
			// as it is.
			if(!cropInProgress){
				cropInProgress = true;
				ViewGroup cropLayout = (ViewGroup)findViewById(R.id.crop_layout);
				cropLayout.setVisibility(View.VISIBLE);
				new ImageCropper(this, this, bitmap.copy(bitmap.getConfig(),true),isFrameMode);
			}
			else
				Toast.makeText(getApplicationContext(), "Work in progress",Toast.LENGTH_SHORT).show();
		} catch(Exception e){
			if(debug)
				e.printStackTrace();
		}				
	}
	
	/**
	 * Kept in a field so the OK and Cancel listeners can dismiss it and then set it to null.
	 */
	private Dialog textDialog;
	
	
	public void textButtonClickListener(View view) {
		try{
			textDialog = new Dialog(this);
			textDialog.setCancelable(false);
			textDialog.setCanceledOnTouchOutside(false);
			textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			textDialog.setContentView(R.layout.enter_text_dialog);
			
			final AutoCompleteTextView autoText = (AutoCompleteTextView) textDialog.findViewById(R.id.textview_auto_text);
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.single_textview,getResources().getStringArray(R.array.auto_text_suggestions));		         
		    autoText.setAdapter(adapter);
		    // Each touch opens the suggestion list, and returning false lets the field handle the
		    // touch too, keeping the cursor and keyboard working.
		    autoText.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	try
	        		{
	            		autoText.showDropDown();
	        		} catch(Exception e)
	        		{
	        			if(debug)
	        				e.printStackTrace();
	        		}
	                return false;
	            }
	  		            
	        });
		    autoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
		        	try
	        		{
		        		autoText.dismissDropDown();		                 
	        		} catch(Exception e)
	        		{
	        			if(debug)
	        				e.printStackTrace();
	        		}
		        }
		    });
		
			Button okButton = (Button) textDialog.findViewById(R.id.ok_but);
	
			View.OnClickListener okListener = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					try {
						// Empty input closes the dialog without adding a text view.
						if (autoText.getText().length() != 0) {
							addGreetingText(autoText.getText().toString());
						}
						if (textDialog != null) {
							if (textDialog.isShowing()) {
								textDialog.dismiss();
								textDialog = null;
							}
						}
					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
				}
			};
	
			Button cancelButton = (Button) textDialog.findViewById(R.id.cancel_but);
			View.OnClickListener cancelListener = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					try {
						if (textDialog != null) {
							if (textDialog.isShowing()) {
								textDialog.dismiss();
								textDialog = null;
							}
						}
					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
				}
			};
	
			okButton.setOnClickListener(okListener);
			cancelButton.setOnClickListener(cancelListener);
	
			textDialog.show();
		} catch(Exception e)
		{
			if(debug)
				e.printStackTrace();
		}
		
	}	
	
	public void cropButtonClickListener(View view){
		try{
			if(selectedSticker==null){
				MessageDialog errorDialog = new MessageDialog();
				errorDialog.show(this, "Please select image and try again.");
				return;
			}
			// The effect result, when present, is cropped instead of the original, so the crop
			// matches what is on screen.
			if(selectedSticker.cachedBitmap != null && !selectedSticker.cachedBitmap.isRecycled()){
				startCrop(selectedSticker.cachedBitmap.copy(Bitmap.Config.ARGB_8888, false));					
			}else{
				startCrop(selectedSticker.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
			}
		} catch(Exception e){
			if(debug)
				e.printStackTrace();
		}
	}		
	
	private void addGreetingText(String text) {
		try {

			CustomTextView customTextView = new CustomTextView(this);
			customTextView.setMainActivity(this);
			// Places the text from screenHeight, which is used for both values; for example a
			// height of 1600 gives 400 as the first (top) value and 320 as the second. Before the
			// first measure both are 0.
			customTextView.setPosition(screenHeight / 4, screenHeight / 5);
			customTextView.setTextColor(Color.RED);
			customTextView.setTextSize(20f);
			customTextView.setFontName("fonts/font10.ttf");
			customTextView.setText(text);

			cardLayout.addView(customTextView);

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void greetingsTextButtonClickListener(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(getApplicationContext(), QuotesActivity.class);
			// Request code 90 matches the branch in onActivityResult that reads "greetings_text".
			startActivityForResult(intent, 90);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Turns finger painting on and off. The PaintView is created on first use and kept in
	 * fingerPaintLayout, and its undo and redo stacks are loaded on start and saved on stop when
	 * the controller flags ask for it.
	 */
	public void fingerPaintButtonClickListener(View view) {
		try {
			if (!fingerPaintEnabled) {
				fingerPaintEnabled = true;

				fingerPaintLayout = (FrameLayout) findViewById(R.id.frameLayoutFingerPaint);
				// A child already present means an earlier toggle made the PaintView, so it is
				// reused along with its strokes.
				if (fingerPaintLayout.getChildCount() == 0) {
					paintView = new PaintView(getApplicationContext(), paintController);
					fingerPaintLayout.addView(paintView);
				}
				paintView.active = true;
				paintController.start();

				if (paintView.undoStack.size() != 0)
					paintController.loadUndo();
				if (paintView.redoStack.size() != 0)
					paintController.loadRedo();
			} else {
				fingerPaintEnabled = false;
				paintView.active = false;
				paintController.stop();
				if (paintController.undoSaved) {
					paintController.saveUndo();
				}
				if (paintController.redoSaved) {
					paintController.saveRedo();
				}
			}

			// Re-order components
			if (fingerPaintLayout != null)
				fingerPaintLayout.bringToFront();

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void undoCanvasButtonClickHandler(View view) {
		try {
			// Before finger paint has been turned on once, paintView is null and the call ends in
			// the catch.
			paintView.undo();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void redoCanvasButtonClickHandler(View view) {
		try {
			paintView.redo();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void colorChangeButtonClickHandler(View view) {
		try {
			// A chosen colour is kept in the static selectedColor; cancelling leaves the old
			// colour.
			new ColorPickerDialog(this,selectedColor, new ColorPickerDialog.ColorPickerListener() {

				@Override
				public void onColorSelected(ColorPickerDialog dialog, int color) {
					selectedColor = color;
					
				}

				@Override
				public void onCancel(ColorPickerDialog dialog) {
				}
			}).show();
	
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * Reads the update flag from the WISH_GREETING_CARD_PREF preferences; a missing key or a read
	 * error counts as no update.
	 */
	private boolean isUpdateAvailable() {
		boolean status = false;
		try {
			SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("WISH_GREETING_CARD_PREF", Context.MODE_PRIVATE);
			status = sharedPref.getBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
		return status;
	}

	/**
	 * Writes false synchronously with commit, so the flag is already cleared when the update
	 * dialog opens.
	 */
	private void clearUpdateFlag() {
		try {
			SharedPreferences preferences = getSharedPreferences("WISH_GREETING_CARD_PREF", Context.MODE_PRIVATE);
			preferences.edit().putBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false).commit();
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// temp.jpg, written for the share or final-card screens, is deleted once this activity
			// is active again.
			if (tempFileCreated) {
				tempFileCreated = false;

				File tmpFile = getFileStreamPath("temp.jpg");
				if ((tmpFile != null) && (tmpFile.exists())) {
					tmpFile.delete();
				}
			}

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void showInterstitialAd() {
		try {
			if (!adsRemoved) {
				// A shown ad is counted, and the next one starts loading at once. If none is
				// loaded, a reload is asked for so a later call can show one.
				if ((adManager != null) && (adManager.interstitial != null) && (adManager.interstitial.interstitial.isLoaded())) {
					adManager.interstitial.interstitial.show();
					adManager.interstitial.reloadInterstitial();
					interstitialShownCount++;
				} else {
					if (!adManager.interstitial.interstitial.isLoaded()) {
						adManager.interstitial.reloadInterstitial();
					}
				}
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}

	}

	public void viewSavedPicturesButtonClickHandler(View view) {
		try {
			 
		    // Saved pictures are looked for in a folder named after the app label at the top of
		    // external storage; a missing folder and an empty folder get different messages.
		    String rootPath = Environment.getExternalStorageDirectory()
		            .toString() + File.separator;		 
		    String targetPath = rootPath + getAppLabel();

		    MediaScanner mediaScanner = new MediaScanner();
		    File targetDir = new File(targetPath);
		    if (targetDir.exists()) {
		        String[] filenames = targetDir.list();
		        if (filenames.length != 0) {
		            //scan and view
		        	mediaScanner.scanFile(this, filenames);
		        } else {
		            // Folder is empty
		        	new MessageDialog().show(this, "No Photo saved yet.");
		        }
		    }else{
		    	//no photos created
		    	new MessageDialog().show(this, "No Photo saved yet and/or check the SdCard.");
		    }

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}
	}

	public void viewSavedTemplateButtonClickHandler(View view) {
		try {
			startActivity(new Intent(getApplicationContext(), SavedCardsActivity.class));
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				if (debug)
					e1.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private String getAppLabel() {
		String app_name = null;

		try {
			final ApplicationInfo info = getApplicationInfo();

			int labelRes = info.labelRes;
			app_name = getString(labelRes);
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}

		return app_name;
	}

	/**
	 * Shows a custom confirm dialog and, on the positive button, runs the job for job_code: 0
	 * applyChanges, 1 WallpaperSetter, 2 open MoreApps and finish, 3 savePicture, 4 BlurTask on
	 * the frame image. The negative button only cancels.
	 */
	void showConfirmDialog(String message, final int job_code) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alert);
		TextView headerTv = (TextView) dialog.findViewById(R.id.dialog_alert);
		TextView messageTv = (TextView) dialog.findViewById(R.id.alert_message);
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/font21.ttf");

		headerTv.setTextSize(20f);
		headerTv.setTypeface(custom_font, Typeface.BOLD);
		headerTv.setText(getResources().getString(R.string.alert));
		messageTv.setTypeface(custom_font);
		messageTv.setText(message);
		LinearLayout btnAbandon = (LinearLayout) dialog.findViewById(R.id.alert_negative);

		LinearLayout btnDone = (LinearLayout) dialog.findViewById(R.id.alert_positive);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom));
				dialog.dismiss();

				if (job_code == 0) {
					applyChanges();
				} else if (job_code == 1) {
					new WallpaperSetter(MainActivity.this).execute();
				} else if (job_code == 2) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(getApplicationContext(), MoreApps.class);
					startActivity(intent);
					finish();
				} else if (job_code == 3) {
					savePicture();
				} else if (job_code == 4) {
					// The frame image must hold a BitmapDrawable, or the cast throws on this
					// click.
					Bitmap bitmap = ((BitmapDrawable) frameImage.getDrawable()).getBitmap();
					new BlurTask().execute(bitmap);
				}

			}
		});

		btnAbandon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		ScreenUtils util = new ScreenUtils();
		int[] screenSize = util.getScreenSize(this);
		// Width is three quarters of the screen width; for codes 1 to 4 the height is a third of
		// the screen height, while code 0 gets four fifths of the screen width. For a 1080-wide
		// screen that is 810 wide, and 864 high for code 0.
		lp.width = screenSize[0] - screenSize[0] / 4;
		if ((job_code == 1) || (job_code == 2) || (job_code == 3) || (job_code == 4)) {
			lp.height = screenSize[1] / 3;
		} else {
			lp.height = screenSize[0] - screenSize[0] / 5;
		}

		// The layout params are applied after show, and the dialog opens with them.
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_semi_transparent_color)));
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Shows a spinner, runs saveCard on a worker thread, then on the main thread saves the image
	 * with ImageSaver and dismisses the spinner.
	 */
	private class SaveCardTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected Void doInBackground(Void... params) {
			saveCard();
			return null;

		}

		/**
		 * Called from onPostExecute, so ImageSaver runs only after the card is stored in
		 * CardStorage.
		 */
		protected void onSaveFinished(Void result) {
			super.onPostExecute(result);
			new ImageSaver(MainActivity.this).saveImage();
			if (pd.isShowing()) {
				pd.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(MainActivity.this, "", getString(R.string.pls_wait));
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaveFinished(result);
		}

	}

	/**
	 * Blurs the given bitmap on a worker thread behind a spinner and puts the result into the
	 * frame image.
	 */
	@SuppressLint("NewApi")
	private class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

		private ProgressDialog progressDialog;
		private Bitmap         source;

		@Override
		@SuppressLint("NewApi")
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Applying Blur... Please Wait");
				progressDialog.show();
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// Clearing the frame image first means the old drawable is dropped before the
				// blurred bitmap is set; a null result, when blur failed, leaves the frame empty.
				frameImage.setImageBitmap(null);
				frameImage.setImageBitmap(result);

				if ((source != null) && (!source.isRecycled())) {
					source.recycle();
					source = null;
				}

				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap blurredBitmap = null;

			try {
				blurredBitmap = ImageUtils.blur(params[0], 1f, 10);
			} catch (Exception e) {
				if (debug)
					e.printStackTrace();
			}

			return blurredBitmap;
		}

	}
}
