package app.sounds;

/**
 * Callbacks from the player manager, plus onAttached, which is sent once the player
 * connection is ready.
 */
public interface PlayerListener {
    void onTrackPrepared(SoundFile track);
    void onStopped();
    void onPlaybackStateChanged(int state);

    void onAttached();
}
