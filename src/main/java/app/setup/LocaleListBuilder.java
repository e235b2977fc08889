/*
 * Wraps the given locales, in the order passed, into an Android LocaleList.
 */
package app.setup;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListBuilder {
    public static LocaleList build(Locale... locales) {
        return new LocaleList(locales);
    }
}
