// Stand-in for androidx.appcompat.widget.AppCompatTextView (AndroidX appcompat, served only as an
// AAR): a plain android.widget.TextView.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    /**
     * Only this constructor exists here; AndroidX also takes an AttributeSet, as inflating from a
     * layout needs.
     */
    public AppCompatTextView(Context context) {
        super(context);
    }
}
