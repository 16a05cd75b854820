/*
 * Robolectric tests of the editor's share and wallpaper actions, and of the help pager adapter.
 * Each editor test starts a fresh MainActivity with Editor.start and clicks a button or a
 * share-strip item. It then drains the main looper with Editor.idle, so the image save and its
 * result reach the UI, and reads the started chooser intent or the latest dialog or toast. Failure
 * paths are forced by deleting the file just written and making a directory under its name, so the
 * next write to that path fails.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;
import android.widget.ImageView;

import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.Help.ImagePagerAdapter;
import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Unwraps what the app sent. The next started activity must be a chooser, and the real intent
     * travels in its EXTRA_INTENT extra. Each call consumes one started activity, so two sends
     * need two calls.
     */
    private static Intent sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareChecksTheConnectionThenOffersTheCardAsPng() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonShare).performClick();
        // Editor.start made AsyncTask background work run at once on the test thread, so idling
        // here only has to deliver the post-execute step that starts the chooser.
        Editor.idle();
        Intent send = sent(activity);
        assertEquals("image/png", send.getType());
        assertEquals(activity.getString(R.string.message_while_sharing_card), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The decoded width must equal cardLayout's width, which ties the file to the card's own
        // rendered size.
        assertEquals(activity.cardLayout.getWidth(), BitmapFactory.decodeFile(card.getPath()).getWidth());

        // temp.png can't be written: no stale file is offered
        new File(card.getPath()).delete();
        // The delete is needed first, because mkdir does nothing while a file already holds the
        // name.
        new File(card.getPath()).mkdir();
        activity.findViewById(R.id.buttonShare).performClick();
        Editor.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Sharing failed. Please try again.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click ends in an alert shown during the click itself, so no
        // idle comes before the assertion.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.buttonShare).performClick();
        assertEquals("INTERNET may not present, please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareStripSendsTheSelectedStickerOrTextOrAsksWhichOrForOne() {
        MainActivity activity = Editor.start();
        Gallery strip = (Gallery) activity.findViewById(R.id.galleryShare);
        // At position 0 with neither a sticker nor a text selected, the strip asks the user to
        // select something.
        strip.performItemClick(null, 0, 0);
        assertEquals("Please select image / sticker / text you want to share and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.addStickerFromBitmap(Editor.solid(30, 20, Color.MAGENTA), false, true);
        // The sticker just added counts as selected, so clicking position 1, the second share
        // target, sends its image straight away.
        strip.performItemClick(null, 1, 1);
        Editor.idle();
        Intent send = sent(activity);
        assertEquals("com.twitter.android", send.getPackage());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Pixel (5, 5) lies inside the 30x20 bitmap, so reading magenta there shows the sticker's
        // own pixels were saved.
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(shared.getPath()).getPixel(5, 5));

        // Clearing the static sticker selection and then adding a greeting text leaves only a text
        // selected, so the next click shares text without asking.
        MainActivity.selectedSticker = null;
        activity.onActivityResult(90, Activity.RESULT_OK, new Intent().putExtra("greetings_text", "Cheers"));
        Editor.idle();
        // The newest card child is the text box just added. Its child 1 is the TextView, matching
        // the box layout TextTest relies on.
        activity.selectedText = (android.widget.TextView) ((android.view.ViewGroup) activity.cardLayout
                .getChildAt(activity.cardLayout.getChildCount() - 1)).getChildAt(1);
        strip.performItemClick(null, 0, 0);
        Editor.idle();
        assertEquals("com.whatsapp", sent(activity).getPackage());
        // The text image is written to the same file the sticker used, so its width now matching
        // the TextView shows the file was rewritten.
        assertEquals(activity.selectedText.getWidth(), BitmapFactory.decodeFile(shared.getPath()).getWidth());

        activity.addStickerFromBitmap(Editor.solid(30, 20, Color.MAGENTA), false, true);
        // With both a sticker and a text selected, the strip asks which one to share. The dialog's
        // neutral button is labelled Share Text; the positive button, clicked here, sends the
        // sticker, as the magenta read-back confirms.
        strip.performItemClick(null, 0, 0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share Text", choice.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Editor.idle();
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(shared.getPath()).getPixel(5, 5));

        // temp1.png can't be written: the older picture is not sent
        shadowOf(activity).clearNextStartedActivities();
        new File(shared.getPath()).delete();
        new File(shared.getPath()).mkdir();
        strip.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Editor.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Sharing failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperAsksThenSetsTheCard() {
        MainActivity activity = Editor.start();
        // The wallpaper button first asks through the app's own Yes/No dialog, which Editor.answer
        // clicks. After that, the shadow WallpaperManager must hold a bitmap for the system flag.
        activity.findViewById(R.id.buttonWallpaper).performClick();
        assertEquals("Sure to set Current Card as Wallpaper?", Editor.latestDialogMessage());
        Editor.answer(true);
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Current background is set as Wallpaper", ShadowToast.getTextOfLatestToast());

        // The wallpaper step goes through the private file temp.png, so a directory under that
        // name makes it fail with the error toast.
        activity.getFileStreamPath("temp.png").delete();
        activity.getFileStreamPath("temp.png").mkdir();
        activity.findViewById(R.id.buttonWallpaper).performClick();
        Editor.answer(true);
        assertEquals("Wallpaper could not be set. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPagerPagesTheDrawablesItIsGiven() {
        // ImagePagerAdapter is tested apart from the editor, hosted by a bare Activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);
        pager.setAdapter(new ImagePagerAdapter(host,
                new ArrayList<Integer>(Arrays.asList(R.drawable.facebook_64, R.drawable.twitter_64))));
        // Idling lets the ViewPager lay out and create its pages. With two pages and the default
        // offscreen limit of one, both pages exist as children at once.
        Editor.idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, pager.getChildCount());
        ArrayList<Integer> shown = new ArrayList<Integer>();
        // Child order in a ViewPager need not follow page position, so pixel (32, 32) of each page
        // is collected and both expected colours are only required to be present.
        for (int i = 0; i < 2; i++) {
            ImageView page = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
            shown.add(((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(32, 32));
        }
        assertTrue(shown.contains(Color.rgb(59, 89, 152)));
        assertTrue(shown.contains(Color.rgb(29, 161, 242)));
    }
}
