/*
 * Shows a source language and a target language side by side with an arrow between them, and swaps
 * the two when the row is tapped. Both language fields and their labels change only through
 * setFromLanguage and setToLanguage. Each public change ends in notifyDirectionChanged, which
 * passes the pair to a PairListener once both sides are set. swapIfFromChanged lets a caller align
 * the direction with a known source language code.
 */
package com.bratenix.dictionarylibrary.controls;

import app.dictionary.PairListener;
import language.Language;

import app.core.Dimens;
import app.core.ThemeColors;
import ui.icons.FontIcon;
import ui.icons.IconTextView;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LanguageDirectionView extends LinearLayout {

    private final TextView fromView, toView;
    private Language fromLanguage;
    private Language toLanguage;
    private PairListener directionChangedListener;

    public LanguageDirectionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // With a weight sum of 2 and weight 1 on each name, the two labels split the width left
        // after the arrow evenly. The zero width set below lets the weights alone decide their
        // size.
        setWeightSum(2);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tvParams.weight = 1;
        tvParams.width = 0;
        fromView = new TextView(context);
        fromView.setTextSize(21);
        fromView.setTextColor(ThemeColors.WHITE);
        fromView.setTypeface(null, Typeface.BOLD);
        fromView.setLayoutParams(tvParams);
        // The source label is right-aligned and the target label left-aligned, so both names sit
        // against the arrow in the middle.
        fromView.setGravity(Gravity.RIGHT);
        fromView.setMaxLines(1);
        toView = new TextView(context);
        toView.setTextSize(21);
        toView.setTextColor(ThemeColors.WHITE);
        toView.setTypeface(null, Typeface.BOLD);
        toView.setLayoutParams(tvParams);
        toView.setGravity(Gravity.LEFT);
        toView.setMaxLines(1);
        LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pLayoutParams.setMargins(Dimens.toPx(context, 10), 0, Dimens.toPx(context, 10), 0);
        pLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        final TextView arrowView = new TextView(context);
        arrowView.setTypeface(IconTextView.loadTypeface(context));
        arrowView.setText(FontIcon.ArrowRight.glyph);
        arrowView.setTextSize(21);
        arrowView.setIncludeFontPadding(false);
        arrowView.setGravity(Gravity.TOP);
        arrowView.setTextColor(ThemeColors.WHITE);
        arrowView.setLayoutParams(pLayoutParams);
        addView(fromView);
        addView(arrowView);
        addView(toView);
        // A tap anywhere on the row, not only on the arrow, swaps the direction.
        setOnClickListener(v -> onSwitchClicked(v));
    }

    private void onSwitchClicked(View view) {
        swapLanguages();
    }    

    private void notifyDirectionChanged() {
        // Stays silent until both languages are known, so a half-set pair never reaches the
        // listener.
        if (directionChangedListener != null && fromLanguage != null && toLanguage != null)
            directionChangedListener.onPairChanged(fromLanguage, toLanguage);
    }

    private void setFromLanguage(Language languageCode) {
        fromLanguage = languageCode;
        fromView.setText(languageCode.getName());
    }

    private void setToLanguage(Language languageCode) {
        toLanguage = languageCode;
        toView.setText(languageCode.getName());
    }

    /**
     * For example, English to German becomes German to English, and the listener receives the new
     * pair in that order.
     */
    public void swapLanguages() {
        Language fc = fromLanguage;
        setFromLanguage(toLanguage);
        setToLanguage(fc);
        notifyDirectionChanged();
    }

    public void swapIfFromChanged(String code) {
        // Reads the code of fromLanguage, so setLanguages must have run first. Any code other than
        // the current source's triggers a swap, including one that matches neither side.
        if (!fromLanguage.getCode().equals(code))
            swapLanguages();
    }

    public void setLanguages(Language fromLanguage, Language toLanguage) {
        setFromLanguage(fromLanguage);
        setToLanguage(toLanguage);
        notifyDirectionChanged();
    }

    public Language getFromLanguage() { return fromLanguage; }

    public Language getToLanguage() { return toLanguage; }

    public void setDirectionChangedListener(PairListener aListener) {
        directionChangedListener = aListener;
    }
}
