/*
 * Robolectric tests of the editor's text features: the add-text dialog, moving and styling a text
 * box, removing it, and adding a greeting picked in QuotesActivity. Text is entered through the
 * dialog that the Text button opens, and the box added is found as the last CustomTextView among
 * the card layout's children. A box holds its control strip as child 0 and its TextView as child
 * 1. The tests reach the delete, font and colour controls by their positions in that strip.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarel.imageLib.Editor;
import com.rallarel.imageLib.Quotes.QuotesActivity;
import com.rallarel.imageLib.R;
import com.rallarel.imageLib.customTextView.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

    /**
     * Later matches overwrite earlier ones, so the result is the last CustomTextView in child
     * order. It returns null when the card has none.
     */
    private static CustomTextView lastText(MainActivity activity) {
        CustomTextView found = null;
        for (int i = 0; i < activity.cardLayout.getChildCount(); i++)
            if (activity.cardLayout.getChildAt(i) instanceof CustomTextView)
                found = (CustomTextView) activity.cardLayout.getChildAt(i);
        return found;
    }

    /**
     * Opens a fresh text dialog, types the text, clicks the given button (ok_but or cancel_but)
     * and idles. It returns the dialog so the caller can check that it closed.
     */
    private static Dialog enter(MainActivity activity, String text, int button) {
        activity.findViewById(R.id.buttonText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.textview_auto_text)).setText(text);
        dialog.findViewById(button).performClick();
        Editor.idle();
        return dialog;
    }

    @Test
    public void textDialogAddsARedTextBoxAndNothingWhenEmpty() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonText).performClick();
        AutoCompleteTextView field = (AutoCompleteTextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.textview_auto_text);
        // The auto-complete suggestions start with a birthday greeting, read through the field's
        // adapter.
        assertEquals("Happy Birthday!", field.getAdapter().getItem(0));

        Dialog dialog = enter(activity, "Best wishes", R.id.ok_but);
        assertFalse(dialog.isShowing());
        CustomTextView box = lastText(activity);
        assertEquals("Best wishes", box.getText());
        assertEquals(Color.RED, box.getTextColor());
        assertEquals("fonts/font10.ttf", box.getFontName());
        // A new box sits a quarter of the screen height from the top and a fifth of it from the
        // left. On a 1920-pixel-high screen that gives top 480 and left 384.
        assertEquals(activity.screenHeight / 4, box.getControlTop());
        assertEquals(activity.screenHeight / 5, box.getControlLeft());

        // Empty text and Cancel must both close the dialog without adding any child to the card.
        int children = activity.cardLayout.getChildCount();
        assertFalse(enter(activity, "", R.id.ok_but).isShowing());
        assertFalse(enter(activity, "Not added", R.id.cancel_but).isShowing());
        assertEquals(children, activity.cardLayout.getChildCount());
    }

    @Test
    public void textBoxIsSelectedMovedGivenFontAndColourAndRemoved() {
        MainActivity activity = Editor.start();
        enter(activity, "Move me", R.id.ok_but);
        CustomTextView box = lastText(activity);
        TextView text = (TextView) box.getChildAt(1);
        ViewGroup controls = (ViewGroup) box.getChildAt(0);
        int left = box.getControlLeft();
        int top = box.getControlTop();

        // Dragging 30 right and 20 down inside the TextView selects it and moves the box by the
        // same amounts. The new top is read from the layout's topMargin, and the new left through
        // getControlLeft.
        Editor.drag(text, 5, 5, 35, 25);
        assertSame(text, activity.selectedText);
        assertEquals(left + 30, box.getControlLeft());
        assertEquals(top + 20, ((RelativeLayout.LayoutParams) box.getLayoutParams()).topMargin);

        // Control 1 opens a list of 21 fonts, and item 2 picks font3.ttf, the third font file.
        controls.getChildAt(1).performClick();
        ShadowAlertDialog fonts = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(21, fonts.getAdapter().getCount());
        fonts.clickOnItem(2);
        assertEquals("fonts/font3.ttf", box.getFontName());

        // Control 2 opens a colour list whose item 5 is blue.
        controls.getChildAt(2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals(Color.BLUE, box.getTextColor());

        // performClick still works on an invisible strip. Control 0 removes the box from the card
        // and clears selectedText.
        box.setControlsHidden(true);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        controls.getChildAt(0).performClick();
        assertEquals(-1, activity.cardLayout.indexOfChild(box));
        assertNull(activity.selectedText);
    }

    @Test
    public void greetingsAddTheChosenGreetingAsText() {
        MainActivity activity = Editor.start();
        activity.findViewById(R.id.buttonGreetingsText).performClick();
        // The Greetings button starts QuotesActivity for a result. That same intent is used to
        // build the real activity, so its list can be clicked.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QuotesActivity.class.getName(), intent.getComponent().getClassName());
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) quotes.findViewById(android.R.id.content)).getChildAt(0);
        // The list is the content view's first child, and position 2 picks the third greeting.
        list.performItemClick(null, 2, 2);
        Intent chosen = shadowOf(quotes).getResultIntent();
        assertEquals("Happy New Year", chosen.getStringExtra("greetings_text"));

        // receiveResult hands the chosen intent back to the editor as the result of its own
        // request, and the greeting becomes a new text box.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, chosen);
        assertEquals("Happy New Year", lastText(activity).getText());
    }
}
