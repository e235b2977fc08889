/*
 * Binds the given context to PlayerService, and once the binding completes it takes the service's
 * PlayerManager and gives it the listener passed at construction. The constructor binds right
 * away, but the binding completes later through the callback, so getManager returns null until
 * onServiceConnected has run.
 */
package com.bratenix.dictionarylibrary.player;

import app.sounds.PlayerListener;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlayerConnection {
    private final Context context;
    private final PlayerListener listener;
    private PlayerService service;
    private PlayerManager manager;
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerConnection.this.service = ((PlayerService.LocalBinder) service).getService();
            PlayerConnection.this.manager = PlayerConnection.this.service.getManager();

            // The listener is optional; it can only be attached here, because the manager is not
            // known before the connection exists.
            if (listener != null) {
                manager.setListener(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public PlayerConnection(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
        bind();
    }

    public void bind() {
        Intent intent = new Intent(context, PlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed, and startService also marks it as
        // started, so it keeps running after unbind until something calls stopSelf, as
        // PlayerManager.stop does.
        this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        this.context.startService(intent);
    }

    public void unbind() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // each bind should be matched by exactly one unbind.
        this.context.unbindService(connection);
    }

    public PlayerManager getManager() {
        return this.manager;
    }
}
