/*
 * Builds a horizontal row of round icon buttons, each tagged with an ActionType, and reports the
 * tapped button's tag to one registered ButtonClickListener. The constructor creates four buttons
 * by walking the parallel buttonSymbols and buttonTags arrays, so entry i of one array must match
 * entry i of the other. addInfoButton can append a further button. Every button shares the single
 * buttonClickHandler, which reads the tag back off the clicked view.
 */
package com.bratenix.dictionarylibrary.controls;

import ui.icons.FontIcon;
import ui.icons.OvalIconButton;

import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ActionBar extends LinearLayout {

    private final Context context;
    private ButtonClickListener buttonClickListener;

    public interface ButtonClickListener {
        void onButtonClick(ActionType actionType);
    }

    public ActionBar(Context context) {
        super(context);
        this.context = context;
        // Both sizes are given in dp and converted to pixels, so a 38dp button keeps its size
        // across screen densities.
        int margin = Dimens.toPx(context, 2);
        int size = Dimens.toPx(context, 38);
        setOrientation(HORIZONTAL);

        LayoutParams lpo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpo.setMargins(margin, 0, margin, 0);

        // The count 4 matches the length of both arrays, and both are read with the same index, so
        // they must change together.
        for (int i = 0; i < 4; i++) {
            OvalIconButton btn = new OvalIconButton(this.context);
            btn.setSymbol(buttonSymbols[i]);
            btn.setTag(buttonTags[i]);
            btn.setLayoutParams(lpo);
            btn.setSize(size);
            btn.setFontColor(ThemeColors.getThemeColor());
            btn.setBackColor(ThemeColors.getBackColor());
            btn.setOnClickListener(buttonClickHandler);
            addView(btn);
        }

    }

    /**
     * Instance field initializers run before the constructor body, so this handler already exists
     * when the loop above attaches it, even though it is declared later.
     */
    private final View.OnClickListener buttonClickHandler = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // With no listener set, taps are dropped. The cast relies on every button in this row
            // carrying an ActionType tag.
            if (buttonClickListener != null)
                buttonClickListener.onButtonClick((ActionType) view.getTag());

        }

    };

    private static final FontIcon[] buttonSymbols = new FontIcon[] {
        FontIcon.VolumeUp, 
        FontIcon.Copy, 
        FontIcon.Search,
        FontIcon.Share
    };

    private static final ActionType[] buttonTags = new ActionType[] {
        ActionType.Listen,
        ActionType.Copy,
        ActionType.Translate,
        ActionType.Share
    };

    /**
     * Each call appends one more Detail button at the end of the row, so calling it twice shows
     * two.
     */
    public void addInfoButton() {
        int margin = Dimens.toPx(context, 2);
        LayoutParams lpo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpo.setMargins(margin, 0, margin, 0);

        OvalIconButton btn = new OvalIconButton(context);
        btn.setSymbol(FontIcon.Info);
        btn.setLayoutParams(lpo);
        btn.setSize(Dimens.toPx(context, 38));
        btn.setTag(ActionType.Detail);
        btn.setFontColor(ThemeColors.getThemeColor());
        btn.setBackColor(ThemeColors.getBackColor());
        btn.setOnClickListener(buttonClickHandler);
        addView(btn);
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
}
