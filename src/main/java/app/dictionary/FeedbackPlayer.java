/*
 * Plays a sound and a vibration as answer feedback, each enabled only if its Prefs check passed
 * when the player was constructed. The constructor starts loading two sounds into a SoundPool and
 * records each id as its load completes. playFeedback plays only sounds already recorded, so
 * feedback requested right after construction may be silent. After release, later calls still
 * vibrate but play no sound.
 */
package app.dictionary;

import app.core.Prefs;
import app.res.RawSounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.util.HashSet;
import java.util.Set;

public class FeedbackPlayer {
    private final Context context;
    private SoundPool soundPool;
    /**
     * Created together with soundPool, so whenever the pool exists playSound can query this set.
     */
    private Set loadedSounds;
    private Vibrator vibrator;

    public FeedbackPlayer(Context context) {
        this.context = context;
        if (Prefs.canPlaySound()) {
            soundPool = new SoundPool.Builder().build();
            loadedSounds = new HashSet();
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> loadedSounds.add(soundId));
            soundPool.load(context, RawSounds.correct, 1);
            soundPool.load(context, RawSounds.wrong, 1);
        }
        if (Prefs.canVibrate()) {
            if (Build.VERSION.SDK_INT >= 31) {
                VibratorManager vm = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                if (vm != null) {
                    vibrator = vm.getDefaultVibrator();
                }
            } else {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
    }

    private void playSound(int soundId) {
        if (soundPool != null && loadedSounds.contains(soundId)) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float current = am.getStreamVolume(3);
            float max = am.getStreamMaxVolume(3);
            // Scales playback to the device volume on stream 3; with 5 of 15 steps, both channels
            // play at about 0.33.
            float vol = current / max;
            soundPool.play(soundId, vol, vol, 1, 0, 1.0f);
        }
    }

    private void vibrate(long duration) {
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    public void playFeedback(boolean correct) {
        if (correct) {
            // Ids 1 and 2 are passed directly; a correct answer gets the shorter 200 ms buzz and a
            // wrong one gets 600 ms.
            playSound(1);
            vibrate(200L);
        } else {
            playSound(2);
            vibrate(600L);
        }
    }

    public void release() {
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.release();
            soundPool = null;
        }
    }
}
