package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The speaker, in the host's place. Robolectric's ShadowAudioTrack reports only byte writes and
 * keeps no volume, while the app writes 16-bit samples (AudioTrack.write(short[], ...)) and mutes
 * a track by setting its volume. This shadow hands each sample write to ShadowAudioTrack's
 * listeners as the little-endian PCM the speaker would play: the samples times the track's gain.
 * Named in robolectric.properties, so every test runs with it (one sandbox for all).
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackSpeaker extends ShadowAudioTrack {

    /**
     * Set by the volume call and read by the writing thread, which may be a different thread.
     */
    private volatile float gain = 1.0f;

    @Implementation
    protected void native_setVolume(float left, float right) {
        // The louder channel sets the gain. 0 mutes.
        gain = Math.max(left, right);
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        byte[] pcm = new byte[size * 2];
        for (int i = 0; i < size; i++) {
            // For example, 1000 at gain 0.5 becomes 500, written as bytes 0xF4, 0x01.
            int sample = Math.round(data[offset + i] * gain);
            // Low byte first, then high byte (little-endian).
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        int written = native_write_byte(pcm, 0, pcm.length, format, blocking);
        // Bytes written are turned back into samples. Negative error codes pass through unchanged.
        return written < 0 ? written : written / 2;
    }
}
