/*
 * onCreate creates the media session, the manager and the notification, then registers the
 * manager's receivers. onBind always returns the same LocalBinder, whose getService() gives
 * clients this instance and, through it, the three objects. onDestroy unregisters the receivers
 * before releasing the session. The getters return null until onCreate has run.
 */
package com.bratenix.dictionarylibrary.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Hosts the background player: creates the manager, its notification and the media session, and
 * keeps the manager's receivers registered while the service lives.
 */
public class PlayerService extends Service {
    /**
     * One binder for the service's whole life, so every bound client gets the same object.
     */
    private final IBinder binder = new LocalBinder();
    private MediaSessionCompat session;
    private PlayerManager manager;
    private PlayerNotification notification;

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "PlayerService");
        manager = new PlayerManager(this);
        notification = new PlayerNotification(this);
        // Paired with unregisterReceiver() in onDestroy; these two calls must stay balanced.
        manager.registerReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        manager.unregisterReceiver();
        // Released after the receivers are unregistered and before the superclass cleanup.
        session.release();
        super.onDestroy();
    }

    public PlayerManager getManager() {
        return manager;
    }

    public PlayerNotification getNotification() {
        return notification;
    }

    public MediaSessionCompat getSession() {
        return session;
    }
}
