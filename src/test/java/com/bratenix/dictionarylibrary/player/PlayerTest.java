/*
 * Drives PlayerService's PlayerManager over three empty files that Robolectric's media shadow
 * reports as 10-minute tracks ready without delay. Each call or broadcast is followed by a
 * main-looper idle, so prepares and their posted starts finish before the check. A listener
 * records every playback state and counts stops. The steps run in a fixed order (play, next,
 * previous, the notification button, headset unplug and plug, stop, replay, destroy), and each
 * step relies on the track and play state the one before it left.
 */
package com.bratenix.dictionarylibrary.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.core.Prefs;
import app.sounds.PlayerListener;
import app.sounds.PlaylistQueue;
import app.sounds.SoundFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The background player: PlayerService's manager over a playlist of three files. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Every playback state the listener reports, in order; the last one reflects the latest
     * change.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * How many times the manager reported that it stopped.
     */
    private int stops;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextPreviousStopAndTheNotificationAndHeadsetBroadcasts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // The notification needs an activity class to build its content intent; a plain Activity
        // is enough here.
        PlayerNotification.activityClass = Activity.class;
        // The queue is a shared singleton, so tracks left by an earlier run are cleared.
        PlaylistQueue.getInstance().setTracks(null);
        // A start before the prepare has finished puts a real player into its error state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ArrayList<SoundFile> files = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            File file = new File(context.getFilesDir(), name + ".wav");
            file.createNewFile();
            // Duration 600000 ms with a preparation delay of 0, so a prepare completes on the next
            // idle.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
            files.add(new SoundFile(file));
        }

        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        PlayerService service = controller.get();
        PlayerManager manager = service.getManager();
        manager.setListener(new PlayerListener() {
            public void onTrackPrepared(SoundFile track) { }
            public void onStopped() { stops++; }
            public void onPlaybackStateChanged(int state) { states.add(state); }
            public void onAttached() { }
        });
        manager.getPlaylist().setTracks(files);
        // Adding the middle file starts it, so b plays once the prepare is done.
        manager.addTrack(files.get(1));
        idle();
        assertTrue(manager.isPlaying());
        assertEquals("b", manager.getCurrentTrack().getName());

        manager.next();
        idle();
        assertEquals("c", manager.getCurrentTrack().getName());
        // Two previous calls from c go back to a before a single idle.
        manager.previous();
        manager.previous();
        idle();
        assertEquals("a", manager.getCurrentTrack().getName());
        assertTrue(manager.isPlaying());

        // The notification's previous button, sent to the receiver the manifest declares (Robolectric
        // would also hand an explicit broadcast to the registered one), wraps round to the last track.
        Intent previous = shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        // getReceiverInfo throws if the manifest declares no receiver for the intent's component,
        // so this fails the test in that case.
        context.getPackageManager().getReceiverInfo(previous.getComponent(), 0);
        new PlayerManager.NotificationReceiver().onReceive(context, previous);
        idle();
        // Previous from a, the first track, wraps round to c.
        assertEquals("c", manager.getCurrentTrack().getName());

        // Unplugging pauses, plugging in plays again; the bar reads 0 as playing.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(manager.isPlaying());
        assertEquals(1, (int) states.get(states.size() - 1));
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(manager.isPlaying());
        assertEquals(0, (int) states.get(states.size() - 1));

        // Stop releases the media player, reports one stop and stops the service itself.
        manager.stop();
        assertFalse(manager.hasMediaPlayer());
        assertEquals(1, stops);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Play after stop (button or headset) prepares the track again and starts once it is prepared.
        manager.playPause();
        idle();
        assertTrue(manager.isPlaying());
        assertEquals("c", manager.getCurrentTrack().getName());
        manager.stop();
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(manager.isPlaying());

        // After the service is destroyed, an unplug no longer pauses, so the manager keeps
        // playing.
        controller.destroy();
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertTrue(manager.isPlaying());
    }
}
