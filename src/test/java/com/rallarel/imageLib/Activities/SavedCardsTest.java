/*
 * Robolectric tests for saving a card and for working with what was saved. After a confirmation,
 * saving stores the card's texts, stickers, photo and background through CardStorage. It also
 * writes a JPEG with a digits-only name to a pictures folder on external storage and passes it to
 * the media scanner. Unmounted or full storage, or a folder that can't be made, gives an error
 * dialog instead. Saved templates can be listed, deleted and reopened into MainActivity. The tests
 * also cover viewing saved pictures, flattening the card into the frame, and the final card screen
 * with its temp file.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.imageLib.model.CardData;
import com.rallarel.imageLib.storage.CardStorage;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedCardsTest {

    /** A card with a greeting, a sticker and a photo on it, saved. */
    private static MainActivity saveCard() {
        MainActivity activity = Editor.start();
        // Request code 90 with a greetings_text extra puts that text on the card.
        activity.onActivityResult(90, Activity.RESULT_OK, new Intent().putExtra("greetings_text", "Happy days"));
        activity.addStickerFromBitmap(Editor.solid(40, 40, Color.BLUE), false, true);
        // One sticker and one photo layer, so the saved card holds one of each.
        activity.addStickerFromBitmap(Editor.solid(60, 30, Color.GREEN), true, false);
        Editor.idle();
        activity.findViewById(R.id.buttonSave).performClick();
        Editor.answer(true);
        return activity;
    }

    private static CardStorage storage() {
        return CardStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    private static File picturesDir() {
        return new File(Environment.getExternalStorageDirectory(), "Photo Card Maker");
    }

    @Test
    public void saveStoresTheCardAndWritesAScannedJpeg() throws Exception {
        saveCard();
        ArrayList<CardData> cards = storage().getCards(true);
        assertEquals(1, cards.size());
        // Each listed card carries a thumbnail. The full card is loaded by its number.
        assertNotNull(ImageUtils.toBitmap(cards.get(0).thumbnail));
        CardData card = storage().getCard(cards.get(0).getCardNumber(), 1);
        assertEquals("Happy days", card.texts.get(0).text);
        assertEquals(1, card.stickers.size());
        assertEquals(1, card.images.size());
        // The saved background is 534 pixels wide, the same width the frame shows after a saved
        // card is reopened.
        assertEquals(534, ImageUtils.toBitmap(card.background).getWidth());

        File[] pictures = picturesDir().listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().matches("\\d+\\.jpg"));
        // The file's absolute path must be among those passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pictures[0].getAbsolutePath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved in SdCard location:"));
    }

    private static String imageSaverMessage() {
        // The error dialog uses a custom view whose first child is the message TextView, so
        // getMessage is not used here.
        ViewGroup view = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    @Test
    public void saveReportsStorageNotMountedOrFullOrAFailedWrite() throws Exception {
        MainActivity activity = Editor.start();
        // With storage unmounted, the save stops with a "check SdCard" message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.buttonSave).performClick();
        Editor.answer(true);
        assertTrue(imageSaverMessage().startsWith("Please check SdCard."));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 blocks with 500 free and 511 available. The save turns this down as too
        // little space, and no picture may be written.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 511);
        activity.findViewById(R.id.buttonSave).performClick();
        Editor.answer(true);
        assertTrue(imageSaverMessage().startsWith("SdCard doesn't have free space."));
        assertTrue(picturesDir().list() == null || picturesDir().list().length == 0);

        // a file stands where the pictures folder goes, so the JPEG can't be written
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // A plain file now stands at the pictures folder's path, with full space registered just
        // above.
        picturesDir().createNewFile();
        activity.findViewById(R.id.buttonSave).performClick();
        Editor.answer(true);
        assertEquals("Picture could not be saved. Please check SdCard and try again.", imageSaverMessage());
    }

    @Test
    public void savedTemplatesListDeleteAndReopenCards() throws Exception {
        MainActivity activity = saveCard();
        // A second save gives two cards. The test treats index 1 of getCards(false) as the older
        // card, and it must survive the deletion of grid item 0.
        activity.findViewById(R.id.buttonSave).performClick();
        Editor.answer(true);
        long older = storage().getCards(false).get(1).getCardNumber();

        activity.findViewById(R.id.buttonSavedTemplates).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        SavedCardsActivity saved = Robolectric.buildActivity(SavedCardsActivity.class, open).setup().get();
        // Lets the grid lay out its items before getChildAt is used.
        Editor.idle();
        GridView grid = (GridView) saved.findViewById(R.id.gv_saved_cards);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getChildAt(0).findViewById(R.id.delete_button).performClick();
        Editor.answer(true);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, storage().getCards(false).size());
        assertNotNull(storage().getCard(older, 1));
        // The no-saved-card notice stays hidden while a card remains.
        assertEquals(View.GONE, saved.findViewById(R.id.tvNoSavedCard).getVisibility());

        Editor.idle();
        // Tapping the remaining card starts an edit intent carrying its number in CARD_NUMBER and
        // finishes the saved cards screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent edit = shadowOf(saved).getNextStartedActivity();
        assertEquals(older, edit.getLongExtra("CARD_NUMBER", 0));
        assertTrue(saved.isFinishing());

        // An extra red sticker is added before reopening. Loading the saved card must replace it,
        // leaving only the saved text and two StickerViews, the saved sticker and the saved photo.
        activity.addStickerFromBitmap(Editor.solid(10, 10, Color.RED), false, true);
        Editor.controller.newIntent(edit);
        int texts = 0;
        int stickers = 0;
        for (int i = 0; i < activity.cardLayout.getChildCount(); i++) {
            View child = activity.cardLayout.getChildAt(i);
            if (child instanceof CustomTextView && ((CustomTextView) child).getText().equals("Happy days"))
                texts++;
            if (child instanceof StickerView)
                stickers++;
        }
        assertEquals(1, texts);
        assertEquals(2, stickers);
        assertEquals(534, ((BitmapDrawable) activity.frameImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void viewSavedPicturesOpensAPictureOrSaysThereIsNone() throws Exception {
        final MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonSavedPictures).performClick();
        // With no pictures folder, the message also mentions the SdCard. Once the folder exists
        // but is empty, it does not.
        assertEquals("No Photo saved yet and/or check the SdCard.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        picturesDir().mkdirs();
        activity.findViewById(R.id.buttonSavedPictures).performClick();
        assertEquals("No Photo saved yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        new File(picturesDir(), "1.jpg").createNewFile();
        activity.findViewById(R.id.buttonSavedPictures).performClick();
        // The view intent is only started after a delay, so the test polls for it.
        Editor.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("media", view.getData().getAuthority());
    }

    @Test
    public void applyChangesFlattensTheCardIntoTheFrame() {
        MainActivity activity = Editor.start();
        activity.onActivityResult(90, Activity.RESULT_OK, new Intent().putExtra("greetings_text", "Flat"));
        activity.addStickerFromBitmap(Editor.solid(40, 40, Color.BLUE), false, true);
        Editor.idle();
        // Apply changes first warns that changes will be lost. On yes, it draws the card into a
        // frame bitmap as wide as the card.
        activity.findViewById(R.id.buttonApplyChanges).performClick();
        assertTrue(Editor.latestDialogMessage().startsWith("Changes will be lost."));
        Editor.answer(true);
        Bitmap frame = ((BitmapDrawable) activity.frameImage.getDrawable()).getBitmap();
        assertEquals(activity.cardLayout.getWidth(), frame.getWidth());
        // The blue sticker shows at the frame's centre.
        assertEquals(Color.BLUE, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        // No layer or text view is left on the card, and the stamp strip is empty.
        for (int i = 0; i < activity.cardLayout.getChildCount(); i++) {
            View child = activity.cardLayout.getChildAt(i);
            assertTrue(!(child instanceof StickerView) && !(child instanceof CustomTextView));
        }
        assertEquals(0, activity.stampAdapter.getCount());
        assertEquals("Current changes applied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finalCardIsShownAndItsTempFileGoesOnResume() {
        MainActivity activity = Editor.start();
        activity.addStickerFromBitmap(Editor.solid(40, 40, Color.BLUE), false, true);
        Editor.idle();
        activity.findViewById(R.id.buttonFinal).performClick();
        // Final writes temp.jpg into the app's files directory and starts FinalCardActivity, whose
        // content's first child shows the card at card width.
        File temp = activity.getFileStreamPath("temp.jpg");
        assertTrue(temp.exists());
        Intent show = shadowOf(activity).getNextStartedActivity();
        FinalCardActivity card = Robolectric.buildActivity(FinalCardActivity.class, show).setup().get();
        ImageView image = (ImageView) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(activity.cardLayout.getWidth(), shown.getWidth());

        // Pausing and then resuming MainActivity deletes the temp file.
        Editor.controller.pause().resume();
        assertTrue(!temp.exists());
    }
}
