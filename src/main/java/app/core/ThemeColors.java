/*
 * Keeps the app's color palette in static state. Background, font and theme colors are read lazily
 * from Prefs with defaults and written back by the setters. Lighter, dimmer and deeper shades are
 * derived from them by shifting HSV brightness. Each derived getter checks the current base color
 * against the one its shades were last computed from and recomputes when they differ, so callers
 * never refresh by hand.
 */
package app.core;

import android.graphics.Color;

public abstract class ThemeColors {

    public static final int WHITE = Color.argb(255, 255, 255, 255);
    public static final int TRANSPARENT = Color.argb(0, 0, 0, 0);
    public static final int DARK_TEXT = Color.argb(255, 10, 10, 10);
    public static final int LIGHT_BACKGROUND = Color.argb(255, 250, 250, 250);
    public static final int LIGHT_GREY = Color.argb(255, 230, 230, 230);
    public static final int GREEN = Color.argb(255, 12, 195, 32);
    public static final int RED = Color.argb(255, 192, 23, 22);
    /**
     * 255 / 5 is 51 by integer division, about 20% opacity.
     */
    public static final int SEMI_WHITE = Color.argb(255 / 5, 251, 251, 251);
    public static final int GOLD = Color.argb(255, 255, 223, 0);
    public static final int ERROR_RED = Color.argb(200, 240, 10, 5);
    public static final int SHADOW = Color.argb(120, 10, 10, 10);

    private static final int DEFAULT_THEME = Color.argb(255, 0, 130, 153);

    /**
     * 0 means not loaded yet, so a stored color of exactly 0 is re-read from Prefs on every call.
     */
    private static int fontColor = 0;
    private static int backColor = 0;
    private static int themeColor = 0;

    /**
     * Background the shades were last derived from; starting at 0 forces a refresh on first use
     * for any nonzero background. Font shades are likewise recomputed only when the background
     * changes.
     */
    private static int lastBackColor;
    private static int lightBackColor;
    private static int darkBackColor;
    private static int deepBackColor;

    private static int darkFontColor;
    private static int brightFontColor;
    private static int deepFontColor;

    private static int lastThemeColor;

    private static int lightThemeColor;
    private static int darkThemeColor;

    /**
     * Shifts HSV value by a fixed amount, clamped to 0..1; DEFAULT_THEME has V 0.6, so
     * refreshThemeColors gives 0.7 and 0.5.
     */
    public static int adjustBrightness(int color, float value) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] += value;
        if (hsv[2] < 0) hsv[2] = 0;
        if (hsv[2] > 1) hsv[2] = 1.0f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Pushes brightness away from the middle for positive contrast and toward it for negative.
     * LIGHT_BACKGROUND has V about 0.98, so +0.05 clamps to 1 and -0.05 gives 0.93. The dark
     * background 41 has V about 0.16, so +0.05 gives 0.11 and -0.05 gives 0.21; a V of exactly 0.5
     * counts as dark.
     */
    public static int adjustBrightnessByContrast(int color, float contrast) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] += (contrast * (hsv[2] > 0.5f ? +1 : -1));
        if (hsv[2] < 0) hsv[2] = 0;
        if (hsv[2] > 1) hsv[2] = 1.0f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Keeps the RGB of color and replaces only its alpha.
     */
    public static int withAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getBackColor() {
        if (backColor == 0) backColor = Prefs.getInt("backColor", LIGHT_BACKGROUND);
        return backColor;
    }

    public static int getLightBackColor() {
        if (lastBackColor != getBackColor()) refreshColors();
        return lightBackColor;
    }

    public static int getDimBackColor() {
        if (lastBackColor != getBackColor()) refreshColors();
        return darkBackColor;
    }

    public static int getFontColor() {
        if (fontColor == 0) fontColor = Prefs.getInt("fontColor", DARK_TEXT);
        return fontColor;
    }

    public static int getBrightFontColor() {
        if (lastBackColor != getBackColor()) refreshColors();
        return brightFontColor;
    }

    public static int getDimFontColor() {
        if (lastBackColor != getBackColor()) refreshColors();
        return darkFontColor;
    }

    public static int getDeepFontColor() {
        if (lastBackColor != getBackColor()) refreshColors();
        return deepFontColor;
    }

    public static int getDeepBackColor() {
        if (lastBackColor != getBackColor()) refreshColors();
        return deepBackColor;
    }

    public static int getThemeColor() {
        if (themeColor == 0) themeColor = Prefs.getInt("themeColor", DEFAULT_THEME);
        return themeColor;
    }

    public static int getDarkThemeColor() {
        if (lastThemeColor != getThemeColor()) refreshThemeColors();
        return darkThemeColor;
    }

    public static int getLightThemeColor() {
        if (lastThemeColor != getThemeColor()) refreshThemeColors();
        return lightThemeColor;
    }

    /**
     * Exact match only: any background other than LIGHT_BACKGROUND counts as dark mode.
     */
    public static boolean isLightMode() {
        return getBackColor() == LIGHT_BACKGROUND;
    }

    private static void setBackColor(int color) {
        backColor = color;
        Prefs.putInt("backColor", color);
    }

    private static void setFontColor(int color) {
        fontColor = color;
        Prefs.putInt("fontColor", color);
    }

    public static void setLightMode(boolean active) {

        if (active) {
            setFontColor(DARK_TEXT);
            setBackColor(LIGHT_BACKGROUND);

        } else {
            // Dark mode reuses the light background color as its font color.
            setFontColor(LIGHT_BACKGROUND);
            setBackColor(Color.argb(255, 41, 41, 41));
        }
    }

    private static void refreshColors() {
        lastBackColor = getBackColor();

        lightBackColor = adjustBrightnessByContrast(getBackColor(), 0.05f);
        darkBackColor = adjustBrightnessByContrast(getBackColor(), -0.05f);
        deepBackColor = adjustBrightnessByContrast(getBackColor(), -0.15f);

        darkFontColor = adjustBrightnessByContrast(getFontColor(), -0.1f);
        brightFontColor = adjustBrightnessByContrast(getFontColor(), 0.1f);
        deepFontColor = adjustBrightnessByContrast(getFontColor(), -0.25f);
    }

    /**
     * No refresh is needed here; the theme getters notice the change through lastThemeColor.
     */
    public static void setThemeColor(int color) {
        themeColor = color;
        Prefs.putInt("themeColor", color);
    }

    private static void refreshThemeColors() {
        lastThemeColor = getThemeColor();
        lightThemeColor = adjustBrightness(getThemeColor(), 0.1f);
        darkThemeColor = adjustBrightness(getThemeColor(), -0.1f);
    }
}
