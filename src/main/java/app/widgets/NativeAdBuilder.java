/*
 * Subclasses LineView only to name its type. The nested NativeAdOptions.build returns a new
 * horizontal divider, coloured from the theme and 1dp thick, sized to fill the parent's width.
 */
package app.widgets;

import app.core.Dimens;
import app.core.ThemeColors;

import shapes.LineView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A line view. NativeAdOptions builds the thin divider that the settings pages put after each row.
 */
public class NativeAdBuilder extends LineView {

    public NativeAdBuilder(Context context) {
        super(context);
    }

    public static class NativeAdOptions {
        /** Returns a new full-width divider 1dp high. */
        public View build(Context context) {
            // A new view is made on each call, since one view can sit in only one parent.
            NativeAdBuilder divider = new NativeAdBuilder(context);
            // The divider is the theme's font colour at alpha 60, so it stays faint on light and
            // dark themes alike.
            divider.setColor(ThemeColors.withAlpha(60, ThemeColors.getFontColor()));
            divider.setStrokeWidth(Dimens.dpToPx(context, 1));
            // The layout height equals the stroke width, so the line fills exactly the 1dp the row
            // gives it.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Dimens.dpToPx(context, 1)));
            return divider;
        }
    }
}
