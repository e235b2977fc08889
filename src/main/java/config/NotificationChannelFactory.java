/*
 * Only builds the channel object; nothing in this class registers it with the system.
 */
package config;

import android.app.NotificationChannel;

/**
 * Builds the notification channels the app posts on (API 26+).
 */
public class NotificationChannelFactory {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
