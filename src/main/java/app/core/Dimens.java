/*
 * One conversion, rounded to the nearest pixel; the other three methods only delegate to dpToPx.
 */
package app.core;

import android.content.Context;

/**
 * Density-independent pixels to screen pixels. The callers know it under four names.
 */
public final class Dimens {
    private Dimens() {
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 10 dp at density 2.625 is 26.25, which rounds to 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
