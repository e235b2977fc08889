// Stand-in for androidx.core.app.NotificationCompat (AndroidX core, served only as an AAR): its
// Builder wraps android.app.Notification.Builder; Action and Style wrap their framework
// counterparts.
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

        public Builder addAction(Action action) {
            builder.addAction(action.action);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            return addAction(new Action.Builder(icon, title, intent).build());
        }

        public Notification build() {
            return builder.build();
        }

        public Builder clearActions() {
            builder.setActions();
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setCategory(String category) {
            builder.setCategory(category);
            return this;
        }

        public Builder setColor(int color) {
            builder.setColor(color);
            return this;
        }

        /**
         * This is called on every API level here, while NotificationCompat applies it only from
         * API 26, where Notification.Builder.setColorized first exists.
         */
        public Builder setColorized(boolean colorized) {
            builder.setColorized(colorized);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** A silent notification is a group child that lets only the summary alert. */
        public Builder setSilent(boolean silent) {
            // This calls setGroupAlertBehavior on every API level, while NotificationCompat
            // applies it only from API 26. A later setSilent(false) can't undo it here, though in
            // NotificationCompat it can.
            if (silent) builder.setGroup("silent").setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder setVisibility(int visibility) {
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
