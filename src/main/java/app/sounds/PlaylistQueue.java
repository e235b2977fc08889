/*
 * Keeps the playlist that the player and the sound list share in one lazily created instance. It
 * holds a track list and the index of the current track. Tracks count as the same when their paths
 * are equal, so setTracks and add find the current file again by path and not by object identity.
 * setTracks must run before add, because add writes into the stored list.
 */
package app.sounds;

import java.util.List;

/**
 * The one playlist that the player and the sound list share: the tracks and the index of the
 * current one. next and previous wrap around the ends.
 */
public class PlaylistQueue {
    /**
     * Created on first use by getInstance, with no locking, so every caller should run on the same
     * thread.
     */
    private static PlaylistQueue instance;
    /**
     * Null until setTracks runs; getCurrent, next and previous all allow for that.
     */
    private List<SoundFile> tracks;
    private int currentIndex;

    public static PlaylistQueue getInstance() {
        if (instance == null) {
            instance = new PlaylistQueue();
        }
        return instance;
    }

    public List<SoundFile> getTracks() {
        return tracks;
    }

    /**
     * The current track stays current when the new list holds it; otherwise the first one is.
     */
    public void setTracks(List<SoundFile> tracks) {
        // The current track is read before the list is replaced, so it can be found again in the
        // new one.
        SoundFile current = getCurrent();
        this.tracks = tracks;
        // indexOf gives -1 when the track is absent or nothing was current, and max turns that
        // into 0.
        currentIndex = Math.max(0, indexOf(current));
    }

    /**
     * Makes the file the current track, appending it when the list lacks it.
     */
    public void add(SoundFile file) {
        int index = indexOf(file);
        if (index < 0) {
            // The stored list itself is changed, so it must be a list that accepts additions and
            // must not be null.
            tracks.add(file);
            index = tracks.size() - 1;
        }
        currentIndex = index;
    }

    public SoundFile getCurrent() {
        // This also returns null for an empty list, where index 0 is not below size 0.
        if (tracks == null || currentIndex >= tracks.size()) {
            return null;
        }
        return tracks.get(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void next() {
        if (tracks != null && !tracks.isEmpty()) {
            // For 4 tracks, the index goes 3 to 0.
            currentIndex = (currentIndex + 1) % tracks.size();
        }
    }

    public void previous() {
        if (tracks != null && !tracks.isEmpty()) {
            // Adding size before the modulo keeps the result non-negative: for 4 tracks, index 0
            // goes to (0+3)%4, which is 3.
            currentIndex = (currentIndex + tracks.size() - 1) % tracks.size();
        }
    }

    private int indexOf(SoundFile file) {
        if (file != null && tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getPath().equals(file.getPath())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
