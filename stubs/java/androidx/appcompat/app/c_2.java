// Stand-in for the obfuscated androidx.appcompat.app.c_2 (AndroidX, served only as an AAR): the
// activity base that owns the OnBackPressedDispatcher; b() returns it, and the back key feeds it.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;

public class c_2 extends Activity {
    private final OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(super::onBackPressed);

    /** getOnBackPressedDispatcher. */
    public final OnBackPressedDispatcher b() {
        return dispatcher;
    }

    @Override
    public void onBackPressed() {
        dispatcher.f();
    }
}
