// Stand-in for the obfuscated androidx.media.app.c_2 (NotificationCompat.MediaStyle of AndroidX
// media, served only as an AAR): wraps android.app.Notification.MediaStyle.
package androidx.media.app;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

public class c_2 extends NotificationCompat.Style {
    public c_2() {
        super(new Notification.MediaStyle());
    }

    /** setShowActionsInCompactView. */
    public c_2 h(int... actions) {
        ((Notification.MediaStyle) style).setShowActionsInCompactView(actions);
        return this;
    }
}
