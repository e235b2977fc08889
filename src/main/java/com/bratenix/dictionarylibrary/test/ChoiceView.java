/*
 * A tappable answer row that pairs a circle glyph with a text label and keeps its own checked
 * flag. The first click on an unchecked row checks it and reports the change as a user action. A
 * click on a row that is already checked reports a plain click instead. Calls to setChecked and
 * toggle report changes as non-user actions, so a listener can tell taps from code. setState only
 * restyles the row for grading, and setText resets that styling.
 */
package com.bratenix.dictionarylibrary.test;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.core.ViewEffects;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChoiceView extends LinearLayout implements Checkable {

    /**
     * onCheckChanged is only called from updateDisplay, so it runs after each click check, each
     * real setChecked change and each toggle. onClicked runs only when the row was already
     * checked.
     */
    interface ChoiceListener {
        void onClicked(ChoiceView choiceView);
        void onCheckChanged(ChoiceView choiceView, boolean isChecked, boolean isUserAction);
    }

    private final TextView textView, circleView;
    private ChoiceListener listener;
    private boolean checked = false;
    private String text;
    private AnswerResult state = AnswerResult.Empty;

    public ChoiceView(Context context) {
        super(context);

        // background
        int r = Dimens.dpToPx(context, 5f);
        // r is the corner radius and the base margin unit; p is both the elevation and the
        // circle's side padding.
        int p = Dimens.dpToPx(context, 3f);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ThemeColors.getBackColor());
        gd.setCornerRadius(r);
        setBackground(gd);
        setClipToPadding(false);
        setElevation(p);
        setOrientation(HORIZONTAL);
        setClickable(true);

        // params
        LinearLayout.LayoutParams btnxParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnxParams.gravity = Gravity.CENTER_VERTICAL;
        // One params object is shared by both children, so the circle and the text get the same
        // margins: a double-width start margin and r on the other sides.
        btnxParams.setMargins(2 * r, r, r, r);

        // circle
        circleView = new TextView(context);
        // The circle uses an icon typeface at font size plus 10, so the glyph stays larger than
        // the label, which uses plus 4.
        circleView.setTextSize(Prefs.getFontSize() + 10f);
        circleView.setTextColor(ThemeColors.getFontColor());
        circleView.setTypeface(IconTextView.loadTypeface(context));
        circleView.setLayoutParams(btnxParams);
        circleView.setPadding(p, 0, p, 0);
        circleView.setText(FontIcon.CircleEmpty.glyph);

        // text
        textView = new TextView(context);
        textView.setTextSize(Prefs.getFontSize() + 4f);
        textView.setTextColor(ThemeColors.getFontColor());
        textView.setLayoutParams(btnxParams);
        textView.setIncludeFontPadding(false);

        addView(circleView);
        addView(textView);

        setOnClickListener(this::onClick);
        // onTouch returns false, so the touch is not consumed and the click listener still fires
        // after the scale effect.
        setOnTouchListener(this::onTouch);
    }

    /**
     * A click never unchecks a row; a second click on a checked row becomes onClicked instead.
     */
    private void onClick(View view) {
        if (!checked) {
            checked = true;
            updateDisplay(true);
        } else if (listener != null) {
            listener.onClicked(this);
        }
    }

    private boolean onTouch(View view, MotionEvent event) {
        ViewEffects.applyTouchScale(this, event, 0.97f, 0.97f);
        return false;
    }

    /**
     * The glyph is redrawn first, so the listener sees the new look when it runs; isUserAction is
     * true only when called from onClick.
     */
    private void updateDisplay(boolean isUserAction) {
        circleView.setText((checked ? FontIcon.Circle : FontIcon.CircleEmpty).glyph);
        if (listener != null) {
            listener.onCheckChanged(this, checked, isUserAction);
        }
    }

    // Getter/setters
    //region

    public String getText() {
        return text;
    }

    /**
     * A new label drops any earlier Correct or Wrong styling by going back to Empty.
     */
    public void setText(String text) {
        this.text = text;
        textView.setText(text);
        setState(AnswerResult.Empty);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Correct and Wrong change colour and size but keep the current glyph, so a checked wrong row
     * shows a filled red circle; Empty also resets the glyph to the empty circle.
     */
    public void setState(AnswerResult state) {
        this.state = state;
        switch (state) {
            case Empty:
                circleView.setText(FontIcon.CircleEmpty.glyph);
                circleView.setTextColor(ThemeColors.getFontColor());
                textView.setTextColor(ThemeColors.getFontColor());
                textView.setTextSize(Prefs.getFontSize() + 4f);
                break;
            case Correct:
                textView.setTextSize(Prefs.getFontSize() + 7f);
                circleView.setTextColor(ThemeColors.GREEN);
                textView.setTextColor(ThemeColors.GREEN);
                break;
            case Wrong:
                textView.setTextSize(Prefs.getFontSize() + 2f);
                circleView.setTextColor(ThemeColors.RED);
                textView.setTextColor(ThemeColors.RED);
                break;
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean b) {
        // Setting the same value is a no-op and fires no listener call.
        if (checked != b) {
            checked = b;
            updateDisplay(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled row dims both children to 70% alpha but keeps its colours and check mark.
        textView.setAlpha(enabled ? 1f : 0.7f);
        circleView.setAlpha(enabled ? 1f : 0.7f);
    }

    @Override
    public void toggle() {
        checked = !checked;
        updateDisplay(false);
    }
    //endregion
}
