/*
 * Builds and refreshes the media-style notification for PlayerService: the current track title
 * plus previous, play/pause and next buttons, each a broadcast PendingIntent aimed at
 * PlayerManager.NotificationReceiver. buildNotification creates the shared builder on first use
 * and makes sure the low-importance channel exists. updateNotification reuses that builder and
 * reposts under id 101, so it does nothing until buildNotification has run once. The play/pause
 * icon is read from the manager's isPlaying each time the actions are rebuilt.
 */
package com.bratenix.dictionarylibrary.player;

import app.sounds.SoundFile;

import app.core.ThemeColors;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationManagerCompat;

import config.NotificationChannelFactory;
import app.resources.IconResources;

public class PlayerNotification {
    private NotificationCompat.Builder builder;
    private final PlayerService service;
    private final NotificationManager notificationManager;
    private final androidx.media.app.NotificationCompat.MediaStyle mediaStyle;
    /**
     * buildNotification reads this for the notification's tap intent, so it should be set before
     * the first build.
     */
    public static Class activityClass;
    PlayerNotification(PlayerService service) {
        this.service = service;
        // Compact-view indices 0, 1 and 2 are the three actions in the order they are added:
        // previous, play/pause, next.
        this.mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2);
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createChannel() {
        // The channel id must match the "Playing_Audio" id given to the builder.
        if (notificationManager.getNotificationChannel("Playing_Audio") == null) {
            NotificationChannel channel = NotificationChannelFactory.create(
                    "Playing_Audio",
                    "Audio Playback",
                    NotificationManager.IMPORTANCE_LOW
            );

            channel.setDescription("Audio Playback");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private NotificationCompat.Action createAction(String action) {
        // Stays -1 for an action string that matches none of the cases.
        int icon = -1;
        switch (action) {
            case "com.bratenix.dictionarylibrary.PREV":
                icon = IconResources.PREVIOUS_ICON;
                break;
            case "com.bratenix.dictionarylibrary.PLAYPAUSE":
                icon = service.getManager().isPlaying() ?
                        IconResources.PAUSE_ICON :
                        IconResources.PLAY_ICON;
                break;
            case "com.bratenix.dictionarylibrary.NEXT":
                icon = IconResources.NEXT_ICON;
                break;
        }
        return new NotificationCompat.Action.Builder(icon, action,
                createActionIntent(action)).build();
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(service, PlayerManager.NotificationReceiver.class);
        intent.setAction(action);
        // All three PendingIntents share request code 100 but have different actions, so the
        // system keeps them as separate intents rather than merging them.
        return PendingIntent.getBroadcast(service,
                100,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
    }

    public Notification buildNotification() {
        final Intent intent = new Intent(service, activityClass);
        // SINGLE_TOP with CLEAR_TOP brings back an existing instance of the activity instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageId", 33);
        final PendingIntent openActivityIntent = PendingIntent.getActivity(service,
                100,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        // The tap intent, style and colour are fixed at the first build; later builds only change
        // the title and the actions.
        if (builder == null) {
            this.builder = new NotificationCompat.Builder(service, "Playing_Audio")
                    .setShowWhen(false)
                    .setSmallIcon(IconResources.notificationIcon)
                    .setColorized(true)
                    .setColor(ThemeColors.getThemeColor())
                    .setCategory(Notification.CATEGORY_TRANSPORT)
                    .setContentIntent(openActivityIntent)
                    .setAutoCancel(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setStyle(mediaStyle);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        SoundFile track = service.getManager().getCurrentTrack();
        this.builder.setContentTitle(track == null ? "" : track.getName());
        // Actions are cleared before being added again, so repeated builds do not pile up buttons.
        this.builder.clearActions();

        this.builder.addAction(createAction("com.bratenix.dictionarylibrary.PREV"))
                .addAction(createAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                .addAction(createAction("com.bratenix.dictionarylibrary.NEXT"));

        return this.builder.build();
    }

    public final NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void updateNotification() {
        // Returns early before the first buildNotification has created the builder, or while the
        // service has no manager.
        if (this.builder == null || service.getManager() == null) {
            return;
        }
        // Ongoing follows isPlaying, so the notification can be swiped away only while not
        // playing.
        this.builder.setOngoing(service.getManager().isPlaying());
        this.builder.clearActions();
        this.builder.addAction(createAction("com.bratenix.dictionarylibrary.PREV"))
                .addAction(createAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                .addAction(createAction("com.bratenix.dictionarylibrary.NEXT"));

        SoundFile track = service.getManager().getCurrentTrack();
        this.builder.setContentTitle(track == null ? " " : track.getName());

        // Without the POST_NOTIFICATIONS grant, the builder is still updated but nothing is
        // posted.
        if (ContextCompat.checkSelfPermission(service, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat.from(service).notify(
                101,
                this.builder.build()
        );
    }
}
