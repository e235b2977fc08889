// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX appcompat, served only as an
// AAR): an android.app.Activity that is also the obfuscated c_2, with its back dispatcher.
package androidx.appcompat.app;

import androidx.activity.OnBackPressedDispatcher;

public class AppCompatActivity extends c_2 {
    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return b();
    }
}
