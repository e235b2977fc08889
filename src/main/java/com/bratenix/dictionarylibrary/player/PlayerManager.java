/*
 * Drives one MediaPlayer over the tracks of a PlaylistQueue for PlayerService, and keeps audio
 * focus, the media session state, the foreground notification and an optional listener in step
 * with it. Every track change goes through preparePlayer, which resets or creates the player,
 * requests focus and starts an asynchronous prepare. onPrepared then starts playback and promotes
 * the service, and onCompletion either advances or pauses. Notification buttons and headset,
 * Bluetooth and noisy-audio broadcasts reach onBroadcast through NotificationReceiver's static
 * callback and become play, pause, next or previous calls. A sleep timer counts listening ticks
 * and spends stars while playing, and ends in stop, which releases the player and stops the
 * service.
 */
package com.bratenix.dictionarylibrary.player;

import app.core.LessonTracker;
import app.core.Prefs;
import app.dictionary.AppLogger;
import app.sounds.AudioFocusRequestBuilder;
import app.sounds.PlayerListener;
import app.sounds.PlaylistQueue;
import app.sounds.SoundFile;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class PlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    private final PlayerService service;
    private final Context context;
    private final PlaylistQueue playlist;
    private final AudioManager audioManager;
    private CountDownTimer sleepTimer;
    private PlayerListener listener;
    private int listeningSeconds;
    private NotificationReceiver receiver;
    private PlayerNotification notification;
    /**
     * Set on a transient focus loss so that the next focus gain restarts playback; applyVolume
     * clears it after calling play.
     */
    private boolean resumeAfterFocus;
    /**
     * Holds the last value passed to setPlaybackState: STATE_NONE after each start or prepare, and
     * 1 after a pause. The session state is derived separately from isPlaying.
     */
    private int playbackState;
    // 0 = no focus, 1 = ducked, 2 = full focus
    private int audioFocusState = 0;
    /**
     * Set only by onPlayerError and not reset anywhere in this class; once true, onCompletion no
     * longer lets repeat-playlist move past the last track.
     */
    private boolean errorOccurred = false;
    public boolean sleepTimerActive;
    /**
     * Created lazily on the first timer tick and then fed the milliseconds left, so observers see
     * null until the timer has ticked once.
     */
    public MutableLiveData sleepTimerState;

    /**
     * Only stores references. The player and the cached notification are set up by preparePlayer,
     * and the broadcast receiver only by registerReceiver.
     */
    public PlayerManager(PlayerService service) {
        this.service = service;
        this.context = service.getApplicationContext();
        this.playlist = PlaylistQueue.getInstance();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reports the argument to the listener and refreshes the notification, then publishes a
     * session state whose value comes from isPlaying, not from the argument; the local
     * playbackState shadows the field. Example: after pause the listener receives 1, while the
     * session receives STATE_PAUSED with the player's current position and speed 0.
     */
    private void setPlaybackState(int state) {
        playbackState = state;
        if (listener != null) {
            listener.onPlaybackStateChanged(playbackState);
        }
        service.getNotification().updateNotification();

        // With no player, the position is reported as 0.
        int position = (mediaPlayer == null) ? 0 : mediaPlayer.getCurrentPosition();
        int playbackState = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // The action mask advertises play, pause, toggle, seek and skip, so media controllers can
        // offer those buttons.
        PlaybackStateCompat state1 = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                )
                .setState(playbackState, position, 0)
                .build();


        service.getSession().setPlaybackState(state1);
    }

    /**
     * Turns the system's focus change into audioFocusState and then reapplies it; the player is
     * touched only if one exists, because applyVolume uses mediaPlayer directly.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocusState = 2;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                audioFocusState = 0;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioFocusState = 0;
                // Because every start and prepare here records STATE_NONE, a track that was
                // started or loading is resumed when focus returns.
                resumeAfterFocus = (hasMediaPlayer() && playbackState == PlaybackStateCompat.STATE_PLAYING) || playbackState == PlaybackStateCompat.STATE_NONE;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioFocusState = 1;
                break;
        }

        if (mediaPlayer != null) {
            applyVolume();
        }
    };

    private void stopForegroundCompat(boolean removeNotification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // ✅ For Android 7.0 (API 24) and above
            service.stopForeground(removeNotification ? Service.STOP_FOREGROUND_REMOVE : Service.STOP_FOREGROUND_DETACH);
        } else {
            // ✅ For Android 6.0 (API 23) and below
            service.stopForeground(removeNotification); // true = remove, false = keep
        }
    }

    /**
     * Asks for lasting media focus, with a request builder on API 26+ or the stream-based call
     * below it. Only a granted result sets state 2. With delayed focus gain accepted, a delayed
     * answer counts as 0 here, and the grant arrives later as AUDIOFOCUS_GAIN through
     * audioFocusListener.
     */
    private void requestAudioFocus() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = AudioFocusRequestBuilder
                    .create(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
            result = audioManager.requestAudioFocus(request);
        } else {
            result = audioManager.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = 2;
        } else {
            audioFocusState = 0;
        }
    }

    /**
     * Focus state 0 pauses, 1 plays at 0.2 of full volume, and 2 plays at full volume. Example:
     * CAN_DUCK sets 1, so both channels drop to 0.2f, and the next GAIN sets 2 and restores 1f. A
     * pending resumeAfterFocus restarts playback once and is then cleared.
     */
    private void applyVolume() {
        if (audioFocusState == 0) {
            pause();
        } else {
            float volume = (audioFocusState == 1) ? 0.2f : 1f;
            mediaPlayer.setVolume(volume, volume);

            if (resumeAfterFocus) {
                play();
                resumeAfterFocus = false;
            }
        }
    }

    /**
     * Reuses an existing player through reset, or creates one and wires its callbacks once. Both
     * paths then request focus and load the current track asynchronously, so playback begins in
     * onPrepared, not here.
     */
    private void preparePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // The partial wake lock keeps the CPU awake while audio plays with the screen off; it
            // needs the WAKE_LOCK permission.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnErrorListener(this::onPlayerError);
            // Cached on first creation so that pause, play and onPrepared can reach the
            // notification.
            notification = service.getNotification();
        }
        requestAudioFocus();
        SoundFile file = playlist.getCurrent();
        // With no current track, the player stays reset and idle and no state is published.
        if (file != null) {
            try {
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepareAsync();
                setPlaybackState(PlaybackStateCompat.STATE_NONE);
            } catch (Exception e) {
                // A failing setDataSource or prepareAsync is only logged, which leaves the player
                // unprepared.
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Returning false makes MediaPlayer also call onCompletion; errorOccurred then changes how
     * onCompletion treats the repeat setting.
     */
    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        AppLogger.logException(new Exception("what:" + what + "\t-\textra:" + extra));
        errorOccurred = true;
        return false;
    }

    private void onBroadcast(String intentAction, int state) {
        // Every broadcast is ignored while the playlist has no current track.
        if (intentAction == null || playlist.getCurrent() == null)
            return;

        switch (intentAction) {
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                if (isPlaying()) {
                    pause();
                }
                break;
            case Intent.ACTION_HEADSET_PLUG:
                // The state extra is 0 for unplugged and 1 for plugged; any other value, including
                // the -1 used when the extra is missing, does nothing.
                switch (state) {
                    case 0:
                        pause();
                        break;
                    case 1:
                        if (!isPlaying()) {
                            play();
                        }
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                if (!isPlaying()) {
                    play();
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                pause();
                break;
            // These action strings must match the ones registered in registerReceiver and the ones
            // PlayerNotification attaches to its buttons.
            case "com.bratenix.dictionarylibrary.PLAYPAUSE":
                playPause();
                break;
            case "com.bratenix.dictionarylibrary.NEXT":
                next();
                break;
            case "com.bratenix.dictionarylibrary.PREV":
                previous();
                break;
        }
    }

    /**
     * Starts a new list when the playlist has none, otherwise appends. Either way preparePlayer
     * then loads playlist.getCurrent(), so the track that plays is whichever one the queue reports
     * as current after the add.
     */
    public void addTrack(SoundFile file) {
        if (this.playlist.getTracks() == null) {
            ArrayList<SoundFile> list = new ArrayList<>();
            list.add(file);
            this.playlist.setTracks(list);
        } else {
            this.playlist.add(file);
        }
        preparePlayer();
    }

    public PlaylistQueue getPlaylist() {
        return this.playlist;
    }

    public boolean hasMediaPlayer() {
        return this.mediaPlayer != null;
    }

    public SoundFile getCurrentTrack() {
        return this.playlist.getCurrent();
    }

    /**
     * onAttached fires at once, including when PlayerConnection attaches its listener after
     * binding.
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onAttached();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances when repeat is on and no error has been seen, when there is no track list, or
        // when the finished track is not the last; otherwise it pauses. Example: with 3 tracks and
        // repeat off, finishing index 1 calls next, while finishing index 2 pauses. After a player
        // error, the last track pauses even with repeat on.
        if ((Prefs.isRepeatPlaylist() && !errorOccurred) || this.playlist.getTracks() == null ||
                this.playlist.getCurrentIndex() != this.playlist.getTracks().size() - 1) {
            next();
        } else {
            pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts as soon as the asynchronous prepare ends, then promotes the service with id 101.
        // That is the same id used by pause, play and updateNotification, so they all replace a
        // single notification.
        mp.start();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(101, notification.buildNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(101, notification.buildNotification());
            }
        } catch (Exception e) {
            // ForegroundServiceStartNotAllowedException exists only on API 31+, so the SDK check
            // comes before the instanceof. That refusal is skipped quietly while playback
            // continues, and any other failure is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    e instanceof ForegroundServiceStartNotAllowedException) {
                // app not in a valid state to start foreground service (e.g. started from bg)
            } else {
                // app not in a valid state to start foreground service due to other reason(s)
                AppLogger.logException(e);
            }
        }

        if (listener != null) {
            listener.onTrackPrepared(this.playlist.getCurrent());
        }
    }

    public boolean isPlaying() {
        return hasMediaPlayer() && mediaPlayer.isPlaying();
    }

    /**
     * Runs even without a player so that state, session and notification still update. The service
     * leaves the foreground but keeps its notification, which is reposted after setPlaybackState
     * has turned its ongoing flag off through updateNotification.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        setPlaybackState(1);

        stopForegroundCompat(false);

        if (notification != null && notification.getNotificationManager() != null) {
            notification.getNotificationManager().notify(101, notification.buildNotification());
        }
    }

    public void next() {
        // Moves the queue first; the next track then starts in onPrepared.
        this.playlist.next();
        preparePlayer();
    }

    public void playPause() {
        // When playing, this pauses the player directly, without the foreground and notification
        // steps that pause() adds; otherwise it resumes the existing player where it stopped.
        if (isPlaying()) {
            mediaPlayer.pause();
            setPlaybackState(1);
        } else {
            // After stop there is no player: preparePlayer starts an asynchronous prepare and
            // onPrepared starts playback; with an empty playlist the player is left idle.
            if (mediaPlayer == null) {
                preparePlayer();
                return;
            }
            mediaPlayer.start();
            setPlaybackState(PlaybackStateCompat.STATE_NONE);
        }
    }

    public void previous() {
        this.playlist.previous();
        preparePlayer();
    }

    public void showForegroundNotification() {
        // Does nothing until preparePlayer has cached the notification.
        if (notification != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    service.startForeground(101, notification.buildNotification(),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    service.startForeground(101, notification.buildNotification());
                }
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        e instanceof ForegroundServiceStartNotAllowedException) {
                    // app not in a valid state to start foreground service (e.g. started from bg)
                } else {
                    AppLogger.logException(e);
                }
            }
        }
    }

    public void cancelSleepTimer() {
        if (sleepTimerActive && sleepTimer != null) {
            // Clearing the flag lets a later startSleepTimer create a new timer.
            sleepTimerActive = false;
            sleepTimer.cancel();
        }
    }

    public void unregisterReceiver() {
        if (this.service != null && this.receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example on a second call; that is logged instead of thrown.
                service.unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException ex) {
                AppLogger.logException(ex);
            }
        }
    }

    public void startSleepTimer(int minutes) {
        // A call made while a timer is running is ignored, so cancel first to change the duration.
        // Ticks come every 4000 ms: minutes = 30 gives 1,800,000 ms, or about 450 ticks.
        if (!sleepTimerActive) {
            sleepTimerActive = true;
            sleepTimer = new CountDownTimer(1000L * (minutes * 60), 4000) {
                @Override // Fired on every tick
                public void onTick(long millisUntilFinished) {
                    if (sleepTimerState == null) {
                        sleepTimerState = new MutableLiveData();
                    }
                    sleepTimerState.setValue(millisUntilFinished);

                    if (isPlaying()) {
                        // Grows by one per 4-second tick while playing, so 15 ticks make one
                        // minute, which matches the division by 15 in stop. Example: 45 playing
                        // ticks add 3 minutes.
                        listeningSeconds += 1;
                        LessonTracker.spendStars(1);

                        // Each tick costs a star; playing stops once the balance is under 15.
                        if (15 > LessonTracker.getStars()) {
                            stop();
                        }
                    }
                }

                @Override // Fired on completion
                public void onFinish() {
                    // Cleared before stop, so the cancelSleepTimer inside stop skips the timer
                    // that has just finished.
                    sleepTimerActive = false;
                    stop();
                }
            };

            sleepTimer.start();
        }
    }

    /**
     * Tears down in order: leaves the foreground and removes the notification, asks the service to
     * stop itself, releases and drops the player so a later play or playPause prepares a new one,
     * tells the listener, cancels any sleep timer, and adds the counted ticks to the play-minutes
     * preference. Integer division does not carry the remainder: 20 ticks add 1 minute, and the
     * other 5 are cleared with the counter.
     */
    public void stop() {
        if (this.service != null) {
            stopForegroundCompat(true);
            this.service.stopSelf();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (listener != null) {
            listener.onStopped();
        }

        cancelSleepTimer();

        if (listeningSeconds != 0) {
            Prefs.setPlayMinutes(Prefs.getPlayMinutes() + (listeningSeconds / 15));
            listeningSeconds = 0;
        }
    }

    public void play() {
        if (!isPlaying()) {
            try {
                // Enters the foreground before starting; if that throws, the catch below skips the
                // start entirely.
                service.startForeground(101, notification.buildNotification());
                notification.updateNotification();

                // After stop, onPrepared starts the newly prepared track.
                if (mediaPlayer == null) {
                    preparePlayer();
                    return;
                }
                mediaPlayer.start();
                setPlaybackState(PlaybackStateCompat.STATE_NONE);
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException) {
                    // app not in a valid state to start foreground service (e.g. started from bg),
                } else {
                    // app not in a valid state to start foreground service due to other reason(s)
                    AppLogger.logException(e);
                }
            }
        }
    }

    public void registerReceiver() {
        this.receiver = new NotificationReceiver();
        // The callback is static, so any NotificationReceiver instance, not only the one
        // registered here, forwards to this manager, and each call replaces the previous callback.
        NotificationReceiver.setCallback((action, state) -> {
            onBroadcast(action, state);
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bratenix.dictionarylibrary.PREV");
        filter.addAction("com.bratenix.dictionarylibrary.PLAYPAUSE");
        filter.addAction("com.bratenix.dictionarylibrary.NEXT");
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // Broadcast when bluetooth device is connected and is ready to use
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // Broadcast when bluetooth device is disconnected
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED shuts out the custom actions from other apps, while system
        // broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.service.registerReceiver(receiver, filter);
        }
    }

    public void seekTo(int msec) {
        // Needs a prepared player; the new position reaches the media session only on the next
        // setPlaybackState call.
        mediaPlayer.seekTo(msec);
    }

    /**
     * Forwards each broadcast's action and its "state" int extra, or -1 when that extra is absent,
     * to the static callback; broadcasts that arrive before a callback is set are dropped.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        private static ActionCallback callback;

        static void setCallback(ActionCallback action) {
            callback = action;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            if (callback != null) {
                callback.onAction(intentAction, intent.getIntExtra("state", -1));
            }
        }
    }

    interface ActionCallback {
        void onAction(String intentAction, int state);
    }
}
