/*
 * Draws a Verify button and a Next button that hand their clicks to an ActionListener. The bar
 * keeps no state of its own; its owner decides when each button is visible or enabled. Both
 * buttons share one LayoutParams with no position rules, so they sit in the same spot and the
 * owner normally shows only one at a time. Both start invisible.
 */
package com.bratenix.dictionarylibrary.test;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

// ============================================================
//  VerifyNextBar
//
//  Verify ve Next IconLabelButton'larını içeren RelativeLayout.
//  Durum yönetimini dışarı bırakır —
//  sadece görünürlük ve enabled durumunu expose eder.
// ============================================================
public class VerifyNextBar extends RelativeLayout {

    // ── Action callback'i ─────────────────────────────────────
    public interface ActionListener {
        /**
         * Called on a Verify tap; the bar does nothing else on that tap.
         */
        void onVerify();
        /**
         * Called on a Next tap; the owner is the one that disables Next to stop repeat taps.
         */
        void onNext();
    }

    // ── Fields ────────────────────────────────────────────────
    private final IconLabelButton verifyButton;
    private final IconLabelButton nextButton;

    // ── Constructor ───────────────────────────────────────────
    public VerifyNextBar(Context context, ActionListener listener) {
        super(context);

        // marginDp is the base unit for every size here. With 5 dp it gives margins of 15 dp on
        // the left, 25 dp on top, 15 dp on the right and 15 dp below. It also gives a button size
        // of 55 dp and an elevation of 5 dp.
        int marginDp = Dimens.dp(context, 5);
        // One LayoutParams object is set on both buttons, so any later change to it moves both.
        LayoutParams params = new LayoutParams(-2, -2);
        params.setMargins(marginDp * 3, marginDp * 5,
                          marginDp * 3, marginDp * 3);

        // ── Verify button ─────────────────────────────────────
        verifyButton = new IconLabelButton(context);
        verifyButton.setSymbol(FontIcon.Check);
        verifyButton.setText(Strings.get(context, "verify"));
        verifyButton.setDisabledForeground(ThemeColors.WHITE);
        verifyButton.setSize(marginDp * 11);
        verifyButton.setClipToPadding(false);
        verifyButton.setElevation((float) marginDp);
        verifyButton.setLayoutParams(params);
        verifyButton.setVisibility(View.INVISIBLE);
        // listener must not be null; a tap calls it without a check.
        verifyButton.setOnClickListener(v -> onVerifyClicked(listener, v));
        addView(verifyButton);

        // ── Next button ───────────────────────────────────────
        nextButton = new IconLabelButton(context, true);
        nextButton.setSymbol(FontIcon.ArrowRight);
        nextButton.setText(Strings.get(context, "next"));
        nextButton.setDisabledForeground(ThemeColors.WHITE);
        nextButton.setSize(marginDp * 11);
        nextButton.setClipToPadding(false);
        nextButton.setElevation((float) marginDp);
        nextButton.setLayoutParams(params);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(v -> onNextClicked(listener, v));
        addView(nextButton);
    }

    // ── Click handlers ────────────────────────────────────────
    private static void onVerifyClicked(ActionListener listener, View v) {
        listener.onVerify();
    }

    private static void onNextClicked(ActionListener listener, View v) {
        listener.onNext();
    }

    // ── Public API — durum değişiklikleri dışarıdan yapılır ──

    public void setNextEnabled(boolean enabled) {
        // Enablement only matters while Next is visible; TrainingScreen turns it off on tap and
        // back on in showFeedback.
        nextButton.setEnabled(enabled);
    }

    public void setNextVisibility(int visibility) {
        nextButton.setVisibility(visibility);
    }

    /**
     * TrainingScreen hides Verify for each new question and shows it only when an answer can be
     * checked.
     */
    public void setVerifyVisibility(int visibility) {
        verifyButton.setVisibility(visibility);
    }
}
