/*
 * Robolectric tests of what the editor shows and does right after a start: the default frame,
 * button labels, the two-entry share strip, a loaded interstitial, the one-time update notice, the
 * back-press exit dialog and the slide animations. Each test starts through Editor.start, whose
 * Device.prepare resets the static selection, colour and ad manager. Because of that reset, no
 * test sees state left by another.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

import com.rallarel.imageLib.Device;
import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheDefaultFrameButtonsShareStripAndAds() {
        MainActivity activity = Editor.start();
        // frames entry 1 is the pink one
        assertEquals(Color.rgb(233, 30, 99),
                ((BitmapDrawable) activity.frameImage.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals("Frames", ((Button) activity.findViewById(R.id.buttonFrames)).getText().toString());
        // The share strip has two entries. Entry 0 keeps the first target package in its path, and
        // entry 1 keeps the drawable id of the second target.
        assertEquals(2, activity.shareGalleryAdapter.getCount());
        assertEquals("com.whatsapp", activity.shareGalleryAdapter.items.get(0).getPath());
        assertEquals(R.drawable.twitter_64, activity.shareGalleryAdapter.items.get(1).getIndex());
        // adManager is static and was nulled by Device.prepare, so a loaded interstitial here
        // comes from this start.
        assertTrue(MainActivity.adManager.interstitial.interstitial.isLoaded());
        assertTrue(MainActivity.isFrameMode);
    }

    @Test
    public void updateNoticeShowsOncePerFlag() {
        // Editor.start calls prepare again, which touches no shared preferences, so the update
        // flag written here survives into the start.
        Device.prepare();
        RuntimeEnvironment.getApplication().getSharedPreferences("WISH_GREETING_CARD_PREF", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_APPLICATION_UPDATE_AVAILABLE", true).commit();
        Editor.start();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("New version of App is available"));
        // reset forgets the first dialog. A second start that shows no alert proves the notice is
        // not repeated for the same flag.
        ShadowAlertDialog.reset();
        Editor.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backAsksThenYesOpensMoreAppsAndNoStays() {
        MainActivity activity = Editor.start();
        activity.onBackPressed();
        assertEquals("Sure to Exit from App?", Editor.latestDialogMessage());
        // Answering No leaves the editor running. Answering Yes opens MoreApps and finishes the
        // editor.
        Editor.answer(false);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Editor.answer(true);
        assertEquals(MoreApps.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building MoreApps with setup checks that the activity the exit opens can itself start.
        Robolectric.buildActivity(MoreApps.class).setup();
    }

    @Test
    public void slideButtonsHideAndShowTheButtonBarAndEffectsList() {
        MainActivity activity = Editor.start();
        View bar = activity.findViewById(R.id.scrollViewButtons);
        // The toggle slides the button bar up by its own height, and a second click brings it
        // back. A second of looper time lets each animation finish, and the 0.5 delta absorbs
        // float rounding.
        activity.findViewById(R.id.buttonHideAndShowScrollViewButtonsAnimation).performClick();
        Editor.wait(1000);
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0.5f);
        activity.findViewById(R.id.buttonHideAndShowScrollViewButtonsAnimation).performClick();
        Editor.wait(1000);
        assertEquals(0, bar.getTranslationY(), 0.5f);

        // The effects-list toggle is checked only after a sticker is added and Effects is opened,
        // where it must be visible. It slides the list left by its full width and back.
        activity.addStickerFromBitmap(Editor.solid(60, 60, Color.BLUE), true, false);
        activity.findViewById(R.id.buttonEffects).performClick();
        Editor.idle();
        View toggle = activity.findViewById(R.id.buttonHideAndShowListViewAnimation);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        Editor.wait(1000);
        assertEquals(-activity.effectsList.getWidth(), activity.effectsList.getTranslationX(), 0.5f);
        toggle.performClick();
        Editor.wait(1000);
        assertEquals(0, activity.effectsList.getTranslationX(), 0.5f);
    }
}
