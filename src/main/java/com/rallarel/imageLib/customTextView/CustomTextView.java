/*
 * Builds the box once in the constructor: a row of three coloured buttons made by control, above
 * the text view. The box carries its own RelativeLayout params. Dragging, setPosition and the
 * getControl getters all read or change the margins of that one object, so the box is placed only
 * inside a RelativeLayout. mainActivity may be null; selection and removal then still work but
 * leave selectedText alone. getTextSize and getFontName return the values last given, kept in
 * fields.
 */
package com.rallarel.imageLib.customTextView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarel.ColorPickerDialog;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.adapters.FontStyleAdapter;

/**
 * A text box on the card: the text under a row of controls (Remove, Font, Colour). A drag on the
 * text moves the box; a touch selects it, shows its controls and makes its text view
 * MainActivity.selectedText. Its place is its left and top margins in the card.
 */
public class CustomTextView extends LinearLayout {

    private MainActivity mainActivity;
    private final LinearLayout controls;
    private final TextView textView;
    /**
     * Shared by every placement call; changing its margins and setting it again moves the box.
     */
    private final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private String fontName;
    private float textSize;
    /** Where the finger went down, less the margins then. */
    private float downX;
    private float downY;

    public CustomTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(params);
        controls = new LinearLayout(context);
        controls.addView(control("Remove", Color.rgb(183, 28, 28), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection first, so the activity is not left pointing at a removed
                // view; the box must have a parent here.
                if (mainActivity != null && mainActivity.selectedText == textView)
                    mainActivity.selectedText = null;
                ((ViewGroup) getParent()).removeView(CustomTextView.this);
            }
        }));
        controls.addView(control("Font", Color.rgb(13, 71, 161), new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setTitle("Font")
                        .setAdapter(new FontStyleAdapter(getContext()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Row which maps to fonts/font(which+1).ttf, so the first row
                                // gives fonts/font1.ttf; FontStyleAdapter's rows must follow that
                                // numbering.
                                setFontName("fonts/font" + (which + 1) + ".ttf");
                            }
                        }).show();
            }
        }));
        controls.addView(control("Colour", Color.rgb(27, 94, 32), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the current text colour, so that row is marked; cancelling keeps the
                // colour.
                new ColorPickerDialog(getContext(), getTextColor(), new ColorPickerDialog.ColorPickerListener() {
                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {
                        setTextColor(color);
                    }

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                    }
                }).show();
            }
        }));
        addView(controls);

        textView = new TextView(context);
        textView.setPadding(8, 4, 8, 4);
        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because the box moves under the finger, which
                // would shift coordinates relative to the view.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (mainActivity != null)
                        mainActivity.selectedText = textView;
                    setControlsHidden(false);
                    // A down at raw x 300 with leftMargin 100 stores 200; a move to 350 then sets
                    // leftMargin to 150, so the box follows the finger by the same amount.
                    downX = event.getRawX() - params.leftMargin;
                    downY = event.getRawY() - params.topMargin;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    params.leftMargin = Math.round(event.getRawX() - downX);
                    params.topMargin = Math.round(event.getRawY() - downY);
                    setLayoutParams(params);
                }
                // Consuming the down is needed to receive the later MOVE events; up and cancel
                // change nothing.
                return true;
            }
        });
        addView(textView);
    }

    private TextView control(String text, int color, OnClickListener listener) {
        TextView control = new TextView(getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(color);
        control.setPadding(10, 6, 10, 6);
        control.setOnClickListener(listener);
        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        margins.rightMargin = 4;
        control.setLayoutParams(margins);
        return control;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The order is top first, then left; both are pixel margins.
     */
    public void setPosition(int top, int left) {
        params.topMargin = top;
        params.leftMargin = left;
        setLayoutParams(params);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    /** The size in sp, as it is given. */
    public void setTextSize(float size) {
        // Kept because TextView reports its size in pixels, not sp; it reads 0 until this is
        // called.
        textSize = size;
        textView.setTextSize(size);
    }

    public float getTextSize() {
        return textSize;
    }

    /** An asset path such as "fonts/font10.ttf". */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        // createFromAsset throws when the asset is missing, and by then fontName has already been
        // stored.
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
    }

    public String getFontName() {
        // null until a font is set.
        return fontName;
    }

    public int getControlLeft() {
        return params.leftMargin;
    }

    public int getControlTop() {
        return params.topMargin;
    }

    public int getControlWidth() {
        // Includes the controls row, which keeps its room even when hidden.
        return getWidth();
    }

    public int getControlHeight() {
        return getHeight();
    }

    /** Hidden controls keep their room, so the text stays where it stands. */
    public void setControlsHidden(boolean hidden) {
        controls.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /** A capture shows only the text. */
    public void setCaptureMode(boolean captureMode) {
        setControlsHidden(captureMode);
    }
}
