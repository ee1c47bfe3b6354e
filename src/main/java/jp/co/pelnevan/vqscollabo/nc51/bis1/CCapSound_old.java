/*
 * Captures mono 16-bit audio from the microphone with AudioRecord at the codec's sampling rate and
 * passes each captured block to a native ring buffer through JNI. The constructor calls jniinit,
 * builds the recorder and registers a listener that fires every 4096 frames. Each time it fires,
 * the listener reads one block into buf, applies mute and volume, and forwards the block only
 * while ithread is 1. Start sets ithread to 1 after recording begins. Stop and StopNetDown set it
 * to 2, shut the recorder down and then call jniend, so construction, Start and a stop method must
 * run in that order.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

public class CCapSound_old {
    static {
        System.loadLibrary("vqsmCollabo");
    }

    /**
     * jniinit runs once in the constructor, RingBuffCapAudioWrite receives each forwarded block,
     * and jniend runs at the end of both stop methods after the recorder is stopped.
     */
    public native int jniinit();
    public native int RingBuffCapAudioWrite(short[] shortbuffer, int size, int offset);
    public native int jniend();

    /**
     * Gain multiplied into each sample by the listener; 1.0 leaves samples as read and 0.0 makes
     * every block silent.
     */
    float m_fVolume = 1.0f;
    int m_iSample_Rate = 22050;
    int m_iChannel_in = AudioFormat.CHANNEL_IN_MONO;
    int m_iEncoding = AudioFormat.ENCODING_PCM_16BIT;
    int m_iNumPacketsToWrite;

    int input_buffsize, m_iIn_bufsize;

    short buf2[];
    short buf[];
    short[] bufZero;
    boolean m_bStopped, m_bMute, m_bFirst;

    long start = System.currentTimeMillis();
    long t1 = 0, t2 = start, t3 = 0;
    /**
     * Capture state read by the listener: 0 until Start succeeds, 1 while blocks are forwarded, 2
     * once a stop method has begun.
     */
    int ithread = 0;
    int m_iWait = 0;
    long lt;

    stdThread st;
    vqsmCollaboActivity m_act;
    CodecInfoRec m_pAudioCodecInfoClt;
    boolean m_fPreared;
    boolean isRunning;
    SinOsc sinosc;
    boolean bstop = false;

    AudioRecord m_record;

    short[] m_soundbuf;
    BufferedOutputStream bufferedStreamInstance = null;
    DataOutputStream dataOutputStreamInstance = null;

    void supportsampling() {
    }

    CCapSound_old(vqsmCollaboActivity arg_act, CodecInfoRec pAudioCodecInfoClt) {
        jniinit();
        m_pAudioCodecInfoClt = pAudioCodecInfoClt;
        m_act = arg_act;
        m_bFirst = true;
        m_bMute = true;
        // 録音初回および終了時のPeak音を防ぐためのBooleanをtrueにする
        m_bStopped = false;
        isRunning = false;
        st = new stdThread();
        m_fPreared = false;
        m_iSample_Rate = (int) pAudioCodecInfoClt.dwSamplingRate;
        m_iEncoding = AudioFormat.ENCODING_PCM_16BIT;
        // The platform minimum is only logged; the next lines replace it with a fixed 4096-frame
        // block.
        m_iIn_bufsize = AudioRecord.getMinBufferSize(m_iSample_Rate, m_iChannel_in, m_iEncoding);
        if (m_iIn_bufsize == AudioRecord.ERROR_BAD_VALUE)
            Log.d("recs", "ERROR_BAD_VALUE");
        else if (m_iIn_bufsize == AudioRecord.ERROR)
            Log.d("recs", "ERROR");
        int iminimumBufSize = m_iIn_bufsize;
        m_iIn_bufsize = 4096;
        Log.d("recs", "CCapSound m_iSample_Rate = " + Integer.toString(m_iSample_Rate)
                + " m_iChannel_in = " + String.valueOf(m_iChannel_in) + " m_iIn_bufsize = " + String.valueOf(m_iIn_bufsize)
                + " minBufSize = " + String.valueOf(iminimumBufSize));
        int iSouce = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        int imax = 1;

        sinosc = new SinOsc(440, 1, m_iSample_Rate);

        // imax is 1, so there is a single attempt; an IllegalArgumentException leaves m_record
        // null, and the constructor then returns before a listener is registered.
        for (int i = 0; i < imax; i++) {
            try {
                // The size is in bytes: 4096 * 8 = 32768 bytes, that is 16384 mono 16-bit frames,
                // or four notification periods.
                m_record = new AudioRecord(iSouce = MediaRecorder.AudioSource.VOICE_RECOGNITION, m_iSample_Rate, m_iChannel_in, m_iEncoding, m_iIn_bufsize * 8);
                if (m_record != null)
                    break;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                iSouce = MediaRecorder.AudioSource.VOICE_RECOGNITION;
                Log.d("vqt rec", "ar f");
            }
        }

        m_iNumPacketsToWrite = m_pAudioCodecInfoClt.wN_FR;
        buf = new short[m_iIn_bufsize];
        // Kept all zero and used as the template that tells whether a block read into buf holds
        // only silence.
        bufZero = new short[m_iIn_bufsize];
        Arrays.fill(bufZero, (short) 0);
        // For example, at 22050 Hz: 4096 / 2 / 22050 * 1000 / 4 ≈ 23.2, which is truncated to 23
        // ms.
        m_iWait = (int) (((float)m_iIn_bufsize / 2.0f / m_iSample_Rate * 1000.0 / 4.0));

        Log.i("recs", "cap buf.length = " + String.valueOf(buf.length));

        String sinfo = String.format("MinBufferSize: %d, m_iIn_bufsize: %d, CapBuffSize: %d frames\n", iminimumBufSize, m_iIn_bufsize, buf.length);

        m_act.m_log.writeInfoLog(sinfo);

        // The recorder could not be made for this rate: there is nothing to listen to.
        if (m_record == null)
            return;

        m_record.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
            int iflg = 0;
            int ibuffer = 0;
            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
                ibuffer = 0;
                Arrays.fill(buf, (short) 0);
                // Fills buf with up to buf.length samples; ibuffer holds the count read or a
                // negative error code.
                ibuffer = recorder.read(buf, 0, buf.length);
                if (ibuffer == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.d("XX4", "read() returned AudioRecord.ERROR_INVALID_OPERATION");
                } else if (ibuffer == AudioRecord.ERROR_BAD_VALUE) {
                    Log.d("XX4", "read() returned AudioRecord.ERROR_BAD_VALUE");
                } else if (ibuffer == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.d("XX4", "read() returned AudioRecord.ERROR_INVALID_OPERATION");
                } else {
                    // A block that is entirely zero is neither scaled nor forwarded.
                    if (!Arrays.equals(buf, bufZero)) {
                        if (m_fVolume != 0.0 && !m_bMute) {
                            // While m_bFirst is set, the block is replaced by zeros. m_bMute also
                            // starts true, so the first block normally takes the outer else branch
                            // and is silenced there.
                            if (m_bFirst) {
                                Arrays.fill(buf, (short) 0);
                            } else if (m_fVolume != 1.0) {
                                // Only the ibuffer samples actually read are scaled; at volume 0.5
                                // a sample of 1001 gives 500.5, which double2short rounds to 501.
                                for (int iCount = 0; iCount < ibuffer; iCount++) {
                                    buf[iCount] =  double2short((double) buf[iCount] * m_fVolume);
                                }
                            }
                        } else {
                            Arrays.fill(buf, (short) 0);
                        }
                        // After the first forwarded block, both m_bFirst and m_bMute are cleared,
                        // so later blocks carry sound unless MuteOnOff(true) is called.
                        if (ithread == 1) {
                            RingBuffCapAudioWrite(buf, buf.length, m_iIn_bufsize);

                            if (m_bFirst) {
                                m_bFirst = false;
                                m_bMute = false;
                            }
                        }
                    }
                    if (iflg == 0) {
                        iflg = 1;
                    }
                }

            }

            @Override
            public void onMarkerReached(AudioRecord recorder) {
            }
        });

        // The period is counted in frames, so one callback fires per 4096 frames, which is about
        // 186 ms at 22050 Hz.
        int iresult = m_record.setPositionNotificationPeriod(m_iIn_bufsize);
        if (iresult == AudioRecord.ERROR_INVALID_OPERATION)
            Log.i("recs", "setPositionNotificationPeriod ERROR_INVALID_OPERATION");
        else
            Log.i("recs", "setPositionNotificationPeriod SUCCESS " + String.valueOf(m_record.getPositionNotificationPeriod()));

    }


    public boolean Start() {
        boolean ret = false;
        // prepareAudioQueue only sets m_fPreared, so Start returns true only when the constructor
        // produced a recorder.
        prepareAudioQueue();

        Log.i("recs", String.format("prepareAudioQueue()"));

        if (m_fPreared && m_record != null) {
            m_record.startRecording();
            // These two blocks are read while ithread is not yet 1, so the listener does not
            // forward anything captured before Start returns.
            m_record.read(buf, 0, buf.length);
            m_record.read(buf, 0, buf.length);
            Log.i("recs", String.format("startRecording()"));
            ret = true;
            ithread = 1;
        }

        return ret;
    }

    void prepareAudioQueue() {
        m_fPreared = true;
    }

    public boolean Stop() {
        isRunning = false;
        // ithread is set before the recorder is released, so the listener stops forwarding blocks
        // from this point on.
        ithread = 2;

        if (m_record != null) {
            if (m_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                Log.d("XX4", "m_record.stop()");
                m_record.stop();
            } else {
                Log.d("XX4", "m_record.getRecordingState()");
            }

            m_record.release();
            // Clearing m_record makes a second Stop skip the recorder calls.
            m_record = null;
        }

        m_fPreared = false;

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        m_pAudioCodecInfoClt = null;
        jniend();

        Log.d("CCapSound", "stop jniend");
        m_bStopped = true;

        return true;
    }

    public boolean StopNetDown(boolean arg_bNetDown) {
        isRunning = false;
        if (ithread == 1)
            ithread = 2;

        long ltime = 0;
        ltime = SystemClock.uptimeMillis();

        long llimit = 5000;
        if (m_record != null && m_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            // Waits in 10 ms steps while ithread stays 2, for at most 5000 ms of uptime, and then
            // stops and releases the recorder.
            while (ithread == 2 && SystemClock.uptimeMillis() - ltime < llimit) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            m_record.stop();
            m_record.release();
            Log.d("XX4", "m_record.stop()");
        } else {
            Log.d("XX4", "m_record.getRecordingState()");
        }

        m_fPreared = false;

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        m_pAudioCodecInfoClt = null;
        jniend();
        m_bStopped = true;

        return true;
    }

    /**
     * true makes the listener replace every block with zeros before it is forwarded.
     */
    void MuteOnOff(boolean fOn) {
        m_bMute = fOn;
    }

    void SetVolume(double dbVolume) {
        m_fVolume = (float) dbVolume;
        Log.d("XX17", "SetVolume = " + Float.toString(m_fVolume));
    }

    /**
     * Rounds to the nearest value with halves away from zero and clamps to the short range; for
     * example 40000.0 gives 32767, -100.5 gives -101 and -40000.0 gives -32768.
     */
    short double2short(final double f)
    {
        if (f >= 32767.0) return 32767;
        if (f >= 0.0) return (short)(f + 0.5);
        if (f > -32768.0) return (short)(f - 0.5);
        return -32768;
    }

    double GetVolume() {
        return m_fVolume;
    }

    /**
     * Overwrites every element of data with one oscillator step scaled to full range; at dVol 1
     * the peak is 32767.
     */
    void sndOut(short[] data, SinOsc input) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (short) (32767.0 * input.updata());
        }
    }

    class SinOsc {
        public double freq = 0;
        public double dVol = 0;
        public double phase = 0;
        int isampleRate;

        public SinOsc(double arg_dfreq, double arg_dvol, int arg_iRate) {
            freq = arg_dfreq;
            dVol = arg_dvol;

            isampleRate = arg_iRate;
        }

        public double updata() {
            // Phase counts cycles: at 440 Hz and 22050 Hz it grows by about 0.01995 per sample,
            // and once it passes 1 it restarts at 0 instead of keeping the remainder.
            phase += freq / isampleRate;
            phase = (phase > 1) ? 0.0 : phase;
            return Math.sin(Math.PI * 2 * phase) * dVol;
        }
    }
}
