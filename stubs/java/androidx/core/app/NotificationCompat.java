// Stand-in for androidx.core.app.NotificationCompat (AndroidX core, served only as an AAR): its
// Builder, under the obfuscated one-letter names the code calls, wraps
// android.app.Notification.Builder; Action and Style wrap their framework counterparts.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public final class NotificationCompat {
    private NotificationCompat() {}

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        /** addAction. */
        public Builder b(Action action) {
            builder.addAction(action.action);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            return b(new Action.Builder(icon, title, intent).build());
        }

        /** build. */
        public Notification c() {
            return builder.build();
        }

        /** clearActions. */
        public Builder d() {
            builder.setActions();
            return this;
        }

        /** setAutoCancel. */
        public Builder g(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setCategory. */
        public Builder h(String category) {
            builder.setCategory(category);
            return this;
        }

        /** setColor. */
        public Builder j(int color) {
            builder.setColor(color);
            return this;
        }

        /** setColorized. */
        public Builder k(boolean colorized) {
            builder.setColorized(colorized);
            return this;
        }

        /** setContentIntent. */
        public Builder l(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setContentText. */
        public Builder m(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setContentTitle. */
        public Builder n(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setOngoing. */
        public Builder s(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setShowWhen. */
        public Builder u(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** setSilent: a silent notification is a group child that lets only the summary alert. */
        public Builder v(boolean silent) {
            if (silent) builder.setGroup("silent").setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
            return this;
        }

        /** setSmallIcon. */
        public Builder w(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setStyle. */
        public Builder x(Style style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setVisibility. */
        public Builder z(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }
    }

    public static class Action {
        final Notification.Action action;

        Action(Notification.Action action) {
            this.action = action;
        }

        public static final class Builder {
            private final Notification.Action.Builder builder;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            public Action build() {
                return new Action(builder.build());
            }
        }
    }

    public abstract static class Style {
        protected final Notification.Style style;

        protected Style(Notification.Style style) {
            this.style = style;
        }
    }
}
