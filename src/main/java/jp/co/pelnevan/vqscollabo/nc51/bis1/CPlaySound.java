/*
 * Plays one incoming audio stream through an Android AudioTrack in streaming mode, with PCM
 * samples pulled from native code by index. The constructor builds the track from the codec record
 * and registers the index with jniinit. Play waits for the first native data in prepareAudioQueue
 * and starts the track. It then starts a writer thread that copies frames from getSndData into the
 * track, and an indicator thread that polls checkPlayVolPeek about every 200 ms and updates an
 * ImageView through the Handler. The writer and Stop share the ithread state and the m_bStoped
 * flag; Stop or StopNetDown ends both threads, releases the track and calls jniend.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.Arrays;

class CPlaySound{
	/**
	 * Time in milliseconds, compared against differences of SystemClock.uptimeMillis;
	 * prepareAudioQueue waits up to twice this, 600 ms.
	 */
	static float AUDIO_BUFFER_TIME = 300.0f;
	private static final int MAX_VOL = 100;
	int input_buffsize;

	/**
	 * Samples per write (one codec frame), three frames' worth of samples, and the writer's idle
	 * wait in ms; all are set only when the track is created.
	 */
	int m_iWriteSize, m_iBufsize, m_iWait;

	public native int jniinit(int index);
	public native boolean checkPlayVolPeek(int index);
	public native int jniend(int index);
	public native int getSndData(int index, short[] dst, int len);
	Context m_context;

	final int RECV_SOUND = 3001;
	AudioTrack m_track;
	int m_iSample_Rate = 22050;
	int m_iChannel_Out = AudioFormat.CHANNEL_OUT_MONO;
	int m_iEncoding = AudioFormat.ENCODING_PCM_16BIT;
	int m_iOut_bufsize;

	/**
	 * Copies the codec record and takes its sampling rate and channel count from it: 2 gives
	 * stereo and anything else mono. The track is sized to the platform minimum buffer. If
	 * AudioTrack rejects the parameters, m_track stays null and an alert naming m_iNo is shown;
	 * later methods then skip their track work. The track starts silent, and jniinit runs whether
	 * or not the track exists.
	 */
	public CPlaySound(vqsmCollaboActivity arg_act, CodecInfoRec pAudioCodecInfoClt, int arg_iNo, int arg_iIndex) {
		m_act = arg_act;
		m_iNo = arg_iNo;
		m_iIndex = arg_iIndex;

		isRunning = false;
		st = new stdThread();

		m_fPreared = false;
		m_bPlayMute = true;

		m_bStoped = false;

		m_pAudioCodecInfoClt = new CodecInfoRec();
		m_pAudioCodecInfoClt.cpy(pAudioCodecInfoClt);

		m_iSample_Rate = (int)pAudioCodecInfoClt.dwSamplingRate;
		m_handle = new Handler();

		if (pAudioCodecInfoClt.bChannel == 2)
		{
			m_iChannel_Out = AudioFormat.CHANNEL_OUT_STEREO;
		}

		m_iOut_bufsize = AudioTrack.getMinBufferSize(
				m_iSample_Rate,
				m_iChannel_Out,
				m_iEncoding);

		try{
			m_track = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					m_iSample_Rate,
					m_iChannel_Out,
					m_iEncoding,
					m_iOut_bufsize,
					AudioTrack.MODE_STREAM);
		}
		catch (IllegalArgumentException e){
			e.printStackTrace();
			m_track = null;

			String str;
			str = m_act.getString(R.string.IDS_ERR_AJ001_0);
			str += "\n\n";
			str += String.format( m_act.getString(R.string.IDS_ERR_AJ001_1),
					m_iNo);

			m_act.alertMesDlg(str);
		}
		if (m_track != null) {
			// Both buffers hold one codec frame; m_bufZero stays all zero and is what the writer
			// thread compares against to detect a frame with no data.
			m_soundbuf = new short[m_pAudioCodecInfoClt.wN_FR];
			m_bufZero = new short[m_pAudioCodecInfoClt.wN_FR];
			Arrays.fill(m_bufZero, (short)0);
			// The wait is a quarter of one frame's duration. For example, 256 samples at 22050 Hz
			// is about 11.6 ms, so the wait is 2 ms after the int cast. It is at least 1 ms, as
			// wait(0) would wait until notified.
			m_iWait = Math.max(1, (int) ( ((float) m_pAudioCodecInfoClt.wN_FR / (float) m_iSample_Rate) * 1000.0 / 4.0f));
			m_iWriteSize = m_soundbuf.length;
			m_iBufsize = (m_iWriteSize*3);

			String sinfo = String.format( "m_iWriteSize: %d, m_iOut_bufsize: %d, m_iWait: %d\n",
					m_iWriteSize,
					m_iOut_bufsize,
					m_iWait);
			m_act.m_log.writeInfoLog(sinfo);
		}

		jniinit(m_iIndex);

		if (m_track != null) {
			m_track.reloadStaticData();
			m_track.setStereoVolume(0.0f, 0.0f);

			initPlaySeekBar();
		}
	}

	/**
	 * Polls the native source every 3 ms for up to 2 * AUDIO_BUFFER_TIME ms until it returns data,
	 * so playback does not start ahead of the stream; the first frame read is discarded by zeroing
	 * the buffer. m_fPreared is set even when the time runs out with no data.
	 */
	void prepareAudioQueue() {
		if (m_track != null) {
			long dwNow = SystemClock.uptimeMillis();
			while (FuncGetdwInterval(
					SystemClock.uptimeMillis(),
					dwNow) < (AUDIO_BUFFER_TIME * 2)) {
				if (getSndData(m_iIndex, m_soundbuf, m_iWriteSize) > 0) {
					Arrays.fill(m_soundbuf, (short)0);
					break;
				}
				else {
					try {
						st.getClass();
						Thread.sleep(3);
					}
					catch (InterruptedException e) {
					}
				}
			}

			m_fPreared = true;
		}
	}

	/**
	 * Returns true on start, and also when there is no track. Volume is full or zero according to
	 * the activity's mute state, and the seek bar is synced to the shared all-speaker seek bar.
	 * Each thread is started only if not alive, since a Thread can be started once.
	 */
	boolean Play() {
		boolean fRet = false;
		if (m_track != null) {
			prepareAudioQueue();

			if (m_fPreared) {
				m_track.play();

				if (!m_act.checkPlayMute()) {
					m_bPlayMute = false;
					if (m_sbPlayVol != null)
						m_sbPlayVol.setEnabled(true);
					if (m_btnPlayMute != null)
						m_btnPlayMute.setEnabled(true);
					// full volume
					m_track.setStereoVolume(
							(float)100 / (float)MAX_VOL,
							(float)100 / (float)MAX_VOL);
				}
				else {
					m_bPlayMute = true;
					if (m_sbPlayVol != null)
						m_sbPlayVol.setEnabled(false);
					if (m_btnPlayMute != null)
						m_btnPlayMute.setEnabled(false);
					m_track.setStereoVolume(
							0.0f,
							0.0f);
				}

				AudioTrack.getMaxVolume();

				if (m_sbPlayVol != null) {
					m_sbPlayVol.setProgress(m_act.m_sbAllPlayVol.getProgress());
				}

				isRunning = true;
				// Must be 1 before the writer starts, otherwise its loop condition fails at once
				// and it exits.
				ithread = 1;

				if (!m_thd.isAlive()) {
					m_thd.start();
				}

				startPlayIndicator();

				fRet = true;
			}
		}
		else {
			fRet = true;
		}

		return fRet;
	}

	/**
	 * UI changes are posted to the Handler, the track is silenced at once, and both threads are
	 * woken from their waits so they see m_bStoped. It then polls every 10 ms for up to 5000 ms
	 * until the writer reports ithread 3, so the writer has left its loop before the track is
	 * stopped and released. jniend and the disconnected icon run even with no track.
	 */
	boolean Stop() {
		boolean fRet;
		fRet = true;

		if(m_track != null){
			m_handle.post(new Runnable(){
				public void run(){
					MuteOnOff(true);

					if (m_sbPlayVol != null)
						m_sbPlayVol.setEnabled(false);
				}
			});

			//player m_thd
			if (ithread == 1) {
				ithread = 2;
				m_track.setStereoVolume(0.0f, 0.0f);
			}
			m_bStoped = true;
			synchronized (m_thd) {
				if (ithread != 3)
					m_thd.notifyAll();
			}

			//indicator m_thd
			synchronized (m_thdIndi) {
				if (!m_bthdIndiStop)
					m_thdIndi.notifyAll();
			}

			if (m_track != null) {
				long ltime = SystemClock.uptimeMillis();
				long llimit = 5000;
				if (m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					while (true) {
						if (ithread == 3) {
							break;
						}
						else if (   (SystemClock.uptimeMillis() - ltime) >= llimit) {
							break;
						}
						else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					m_track.stop();
				}
				m_track.release();
			}

			m_fPreared = false;
			m_track = null;
			fRet = true;
		}

		jniend(m_iIndex);

		indicatorRamp(R.drawable.sig_dis);

		return fRet;
	}

	/**
	 * Same teardown as Stop without the posted UI mute or indicator reset; returns false and skips
	 * jniend when there is no track, and the argument is not read.
	 */
	boolean StopNetDown(boolean arg_bNetDown) {
		boolean fRet;
		fRet = true;

		if (m_track != null) {
			//thread for player
			if (ithread == 1) {
				ithread = 2;
				m_track.setStereoVolume(0.0f, 0.0f);
			}
			//thread control
			m_bStoped = true;
			synchronized (m_thd) {
				if (ithread != 3)
					m_thd.notifyAll();
			}

			//indicator m_thd
			synchronized (m_thdIndi) {
				if (!m_bthdIndiStop)
					m_thdIndi.notifyAll();
			}

			if (m_track != null) {
				long ltime = SystemClock.uptimeMillis();
				long llimit = 5000;
				if (m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					while (true) {
						if (ithread == 3) {
							break;
						}
						else if (   (SystemClock.uptimeMillis() - ltime) >= llimit) {
							break;
						}
						else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					m_track.stop();
				}
				m_track.release();
			}


			m_fPreared = false;
			m_track = null;
			fRet = true;

			jniend(m_iIndex);
		}
		else {
			fRet = false;
		}

		return fRet;
	}

	/**
	 * Copies arg_i samples into the frame buffer; arg_i above either array's length makes
	 * arraycopy throw.
	 */
	void callbackplay(short[] arg_s, int arg_i) {
		if (m_track != null) {
			System.arraycopy(arg_s, 0, m_soundbuf, 0, arg_i);
		}
	}

	void muteDisable() {
		if (m_track != null) {
			m_handle.post(new Runnable(){
				public void run(){
					MuteOnOff(true);
					if (m_sbPlayVol != null)
						m_sbPlayVol.setEnabled(false);
				}
			});
		}
	}

	/**
	 * Stores the mute flag, sets the seek bar and mute button enabled state to that same flag, and
	 * reapplies the volume through PlayMute.
	 */
	void MuteOnOff(boolean fOn) {
		if (m_track != null) {
			m_bPlayMute = fOn;
			if (m_sbPlayVol != null)
				m_sbPlayVol.setEnabled(m_bPlayMute);
			if (m_btnPlayMute != null)
				m_btnPlayMute.setEnabled(m_bPlayMute);

			PlayMute();
		}
	}

	/**
	 * Acts only while the writer state is 1. If the track is playing and unmuted, m_fVolume
	 * clamped to 0..1 is used, otherwise 0; for example m_fVolume 1.3 is logged and applied as
	 * 1.0.
	 */
	void PlayMute() {
		if (m_track != null) {
			try{
				float fVol = 0.0f;

				if (ithread == 1) {
					if (m_track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						if (!m_bPlayMute) {
							fVol = m_fVolume;
						}
						if (fVol < 0.0f) {
							Log.i("CPlaySound", String.format("PlayMute %f", fVol));
							fVol = 0.0f;
						}
						else if (fVol > 1.0f) {
							Log.i("CPlaySound", String.format("PlayMute %f", fVol));
							fVol = 1.0f;
						}
					}

					m_track.setStereoVolume(
						fVol,
						fVol);
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void SetVolume(double dbVolume) {
		if (m_track != null) {
			m_fVolume = (float)dbVolume;
			m_track.setStereoVolume(
				m_fVolume,
				m_fVolume);
		}
	}

	double GetVolume() {
		double dbRet = 0.0;

		if (m_track != null)
			dbRet = m_fVolume;

		return dbRet;
	}

	/**
	 * With SystemClock.uptimeMillis inputs, as in prepareAudioQueue, dwNow is never below dwPast,
	 * so the plain difference is returned.
	 */
	long FuncGetdwInterval(long dwNow, long dwPast) {
		long dwInterval = 0;
		// handle wrap-around of the counter
		if (dwNow >= dwPast) {
			dwInterval = dwNow - dwPast;
		}
		else {
			dwInterval = dwNow + (-1L - dwPast);
		}
		return dwInterval;
	}

	void initPlaySeekBar() {
		if (m_track != null) {
		}
	}

	void startPlayIndicator() {
		if (m_track != null) {
			if (!m_thdIndi.isAlive())
				m_thdIndi.start();
		}
	}

	/**
	 * Shows the active or idle speaker icon only while a track exists, playback is not stopped and
	 * m_bLogin is set; in every other case the disconnected icon.
	 */
	void DispPeekMeter(boolean arg_bOn) {
		int iIndicator = R.drawable.sig_dis;

		if ((m_track != null) && !m_bStoped && m_bLogin) {
			if (arg_bOn) {
				iIndicator = R.drawable.sig_spk_a;
			}
			else {
				iIndicator = R.drawable.sig_spk_u;
			}
		}

		indicatorRamp(iIndicator);
	}

	/**
	 * Posts the image change to the Handler's thread because the indicator thread calls here; the
	 * null check is repeated inside since the view may be cleared before the post runs.
	 */
	void indicatorRamp(final int arg_iResID) {
		if (m_ivPlayIndicator != null) {
			m_handle.post(new Runnable() {
				public void run() {
					if (m_ivPlayIndicator != null)
						m_ivPlayIndicator.setBackgroundResource(arg_iResID);
				}
			});
		}
	}

	/**
	 * Maps a 0..100 seek bar position onto 0..AudioTrack.getMaxVolume, which is 1.0, so progress
	 * 40 gives volume 0.4; mute is then reapplied if the activity is muted.
	 */
	void setVolProgress(int arg_iProgress) {
		double dbVolume;
		dbVolume =
			((double)arg_iProgress / MAX_VOL)
			* (double)AudioTrack.getMaxVolume();
		SetVolume(dbVolume);

		if (m_act.isPlayMute()){
			MuteOnOff(true);
		}
	}

	/**
	 * Fills every sample with the oscillator's next value scaled to 16-bit; samples stay in range
	 * only while dVol is at most 1.
	 */
	void sndOut(short[] data, SinOsc input) {
		for (int i=0;i <data.length;i++ ) {
			double output =  input.updata();
			data[i] =  (short) ( output *Short.MAX_VALUE  );
		}
	}

	//-------------------------------------------------
	// member
	//-------------------------------------------------
	vqsmCollaboActivity m_act;
	short[] m_soundbuf;
	short[] m_bufZero;

	ImageView m_ivPlayIndicator;
	Button m_btnPlayMute;
	SeekBar m_sbPlayVol;

	CodecInfoRec m_pAudioCodecInfoClt;

	int m_iNo;
	int m_iIndex;

	int m_iNumPacketsToRead;

	float m_fVolume;
	boolean m_fInPeekTimer;
	boolean m_fMuted;
	boolean m_bPlayMute;
	boolean m_fPreared;
	boolean m_bLogin;

	boolean m_bStoped;

	boolean m_bthdIndiStop;

	boolean isRunning;

	stdThread st;

	long start = System.currentTimeMillis();
	long t1 = 0;
	long t2 = start;

	//-------------------------------------------------
	// member(thread)
	//-------------------------------------------------
	Handler m_handle;

	/**
	 * Writer state shared with Stop and PlayMute: 0 before Play, 1 running, 2 stop requested, 3
	 * writer loop finished.
	 */
	int ithread = 0;

	/**
	 * Writer loop: reads one frame from native code and halves a positive return to get the sample
	 * count passed to write. An all-zero frame is not written; it waits m_iWait ms instead. After
	 * each write it waits 3 ms on m_thd, which Stop cuts short with notifyAll. The loop also exits
	 * when the track leaves the playing state, and it sets ithread to 3 once the loop ends.
	 */
	Thread m_thd = new Thread(new Runnable() {
		public void run() {
			int i;

			while (ithread == 1 && !m_act.m_fInExiting && !m_bStoped) {
				if( m_track == null )continue;
				if(m_act.m_fInExiting || m_bStoped )break;
				i = getSndData(m_iIndex, m_soundbuf, m_iWriteSize);
				if (i > 0)
					i = i / 2;

				// no sound data yet: wait and try again
				if (Arrays.equals(m_soundbuf, m_bufZero)) {
					synchronized (m_thd) {
						try {
							m_thd.wait(m_iWait);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					continue;
				}

				if (m_track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)	break;
				m_track.write(m_soundbuf, 0, i);
				synchronized (m_thd) {
					try {
						m_thd.wait(3);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			ithread = 3;
		}
	});

	/**
	 * Indicator loop: every 200 ms, or earlier when woken by Stop, it posts a peak check to the
	 * Handler. It ends when the track is gone or stopped, then sets m_bthdIndiStop so Stop no
	 * longer notifies it.
	 */
	Thread m_thdIndi = new Thread(new Runnable() {
		public void run(){
			while (true){
				if (m_track == null
						|| m_bStoped){
					break;
				}
				synchronized (m_thdIndi) {
					try {
						m_thdIndi.wait(200);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (m_track == null
						|| m_bStoped){
					break;
				}

				m_handle.post(new Runnable(){
					public void run(){
						if ((m_act.m_fInExiting || m_bStoped)) {

						}
						else {
							boolean bPeek;
							bPeek = checkPlayVolPeek(m_iIndex);
							DispPeekMeter(bPeek);
						}
					}
				});
			}

			m_bthdIndiStop = true;
		}
	});

	/**
	 * Sine generator: phase advances by freq / sampleRate per sample and resets to 0 once past 1,
	 * so 441 Hz at 22050 Hz steps 0.02 per sample, about 50 samples per cycle.
	 */
	class SinOsc {
		public double freq = 0.0;
		public double dVol = 0.0;
		public double phase = 0.0;
		int isampleRate;

		public SinOsc(double arg_dfreq, double arg_dvol, int arg_iRate) {
			freq = arg_dfreq;
			dVol = arg_dvol;
			isampleRate = arg_iRate;
		}

		public double updata() {
			phase += freq / isampleRate;
			phase = (phase > 1.0) ? 0.0 : phase;
			return Math.sin(2.0 * Math.PI * phase) * dVol;
		}
	}
}
