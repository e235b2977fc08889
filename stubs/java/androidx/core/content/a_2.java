// Stand-in for the obfuscated androidx.core.content.a_2 (AndroidX core, served only as an AAR):
// a(Context, String) is ContextCompat.checkSelfPermission.
package androidx.core.content;

import android.content.Context;

public final class a_2 {
    private a_2() {}

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
