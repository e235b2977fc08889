// Stand-in for androidx.media.app.NotificationCompat (AndroidX media, served only as an AAR): its
// MediaStyle wraps android.app.Notification.MediaStyle.
package androidx.media.app;

import android.app.Notification;

public final class NotificationCompat {
    private NotificationCompat() {}

    public static class MediaStyle extends androidx.core.app.NotificationCompat.Style {
        public MediaStyle() {
            super(new Notification.MediaStyle());
        }

        public MediaStyle setShowActionsInCompactView(int... actions) {
            ((Notification.MediaStyle) style).setShowActionsInCompactView(actions);
            return this;
        }
    }
}
