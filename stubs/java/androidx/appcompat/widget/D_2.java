// Stand-in for the obfuscated androidx.appcompat.widget.D_2 (AppCompatTextView, served only as an
// AAR): a plain android.widget.TextView.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.TextView;

public class D_2 extends TextView {
    public D_2(Context context) {
        super(context);
    }
}
