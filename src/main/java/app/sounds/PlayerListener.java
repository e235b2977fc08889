package app.sounds;

/**
 * Callbacks from the player manager, plus onPlayerResumed, which is sent once the player
 * connection is ready.
 */
public interface PlayerListener {
    void onTrackSelected(SoundFile track);
    void onTrackCleared();
    void onPlayStateChanged(int state);

    void onPlayerResumed();
}
