package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The microphone, in the host's place: someone speaking a 440 Hz tone into the AudioRecord the app
 * reads, and the platform's notice that a recorded period is ready. close() takes it away again.
 */
public class Microphone {

    /**
     * The AudioRecord whose source was made last. It is null until the app creates one, and
     * period() needs it set.
     */
    private final AtomicReference<AudioRecord> m_record = new AtomicReference<>();

    public Microphone() {
        ShadowAudioRecord.setSourceProvider(record -> {
            m_record.set(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                private long t;

                @Override
                public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                    // t carries over between reads, so the wave runs on without a jump. At 22050
                    // samples/s a 440 Hz cycle is about 50 samples; 8000 keeps the peak well
                    // inside 16 bits.
                    for (int i = 0; i < size; i++, t++) {
                        buf[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 22050.0));
                    }
                    // Every read is filled in full, blocking or not.
                    return size;
                }
            };
        });
    }

    /** What the platform does while the microphone records: tells the AudioRecord's listener a period is ready. */
    public void period() {
        // Event 3 goes through AudioRecord's own native-event entry, so the app's position
        // listener is called as it would be on a device.
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(m_record.get())),
                ClassParameter.from(int.class, 3 /* NATIVE_EVENT_NEW_POS */),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
        // Runs whatever the event posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        // AudioRecords made after this get Robolectric's default source.
        ShadowAudioRecord.clearSource();
    }
}
