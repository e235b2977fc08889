/*
 * Only the resource id is kept here; decoding it is left to callers.
 */
package config;

import res.R;

/**
 * Bitmap drawables decoded directly, such as the large notification icon.
 */
public class Drawables {
    public static final int appIcon = R.drawable.ic_app;
}
