/*
 * Shows two round speaker buttons, a larger one for normal playback and a smaller one for slow
 * playback. A tap on either becomes one call on the registered ListenRequestListener with the
 * matching slowMode flag. Without a listener, taps do nothing.
 */
package com.bratenix.dictionarylibrary.controls;

import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class VolumeButtons extends LinearLayout {

    public interface ListenRequestListener {
        void onListenRequest(boolean slowMode);
    }

    private ListenRequestListener listenRequestListener;

    public VolumeButtons(Context context) {
        super(context);
        int margin = Dimens.toPx(context, 5);
        int elevation = Dimens.toPx(context, 3);
        setOrientation(HORIZONTAL);
        LayoutParams lpo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpo.gravity = Gravity.CENTER_VERTICAL;
        // Both buttons share these params: 10dp on each side and 5dp above and below. They are
        // centered vertically, so the 65dp and 50dp buttons line up on their middles.
        lpo.setMargins(margin * 2, margin, margin * 2, margin);
        OvalIconButton normal = new OvalIconButton(context);
        normal.setSymbol(FontIcon.VolumeUp);
        normal.setSize(Dimens.toPx(context, 65));
        normal.setLayoutParams(lpo);
        normal.setFontColor(ThemeColors.WHITE);
        normal.setBackColor(ThemeColors.getThemeColor());
        normal.setElevation(elevation);
        normal.setOnClickListener(v -> onVolumeUpClicked(v));
        addView(normal);
        OvalIconButton slow = new OvalIconButton(context);
        slow.setSymbol(FontIcon.VolumeDown);
        slow.setSize(Dimens.toPx(context, 50));
        slow.setLayoutParams(lpo);
        slow.setFontColor(ThemeColors.WHITE);
        slow.setBackColor(ThemeColors.getThemeColor());
        slow.setElevation(elevation);
        slow.setOnClickListener(v -> onVolumeDownClicked(v));
        addView(slow);
    }

    private void onVolumeUpClicked(View v) {
        if (listenRequestListener != null)
            listenRequestListener.onListenRequest(false);
    }

    private void onVolumeDownClicked(View v) {
        if (listenRequestListener != null)
            listenRequestListener.onListenRequest(true);
    }

    public void setOnListenRequested(ListenRequestListener listener) {
        listenRequestListener = listener;
    }

}
