/*
 * Creates the platform's AudioFocusRequest.Builder for a given focus gain, so the caller can set
 * attributes and a listener before calling build.
 */
package app.sounds;

import android.media.AudioFocusRequest;

/**
 * Starts the platform builder of an audio focus request (API 26+).
 */
public final class AudioFocusRequestBuilder {
    private AudioFocusRequestBuilder() {
    }

    public static AudioFocusRequest.Builder create(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
