package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 会議画面。ポータル(VQSCBemapPortal)が
 * vqscollabo-nc5-1-bis1://<host><path>/c.getvct.php?p1=&h2=&reserveid=&retmethod= の ACTION_VIEW で
 * 開く(要求コード 1001)。自カメラ(CameraPreview が cameraTextureView に映して送る)、マイク
 * (CCapSound_old)、相手の音声(CPlaySound)と映像(GLSurfaceView ごとの GL20VideoRenderer)をここで作って
 * 繋ぎ、ミュートと音量の操作をそれらへ渡す。終了ボタンで抜けると RESULT_OK(ポータルは次の URL へ)、
 * 戻るボタンや強制終了ではそれ以外の結果を返す。
 */
public class vqsmCollaboActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	// CPlaySound, CameraPreview, GL20VideoRenderer, dlgWhiteBoard はネイティブを宣言するだけで
	// ライブラリを読み込まないので、会議画面で読み込む
	static {
		System.loadLibrary("vqsmCollabo");
	}

	// 相手の数(ポータルのマッチングは利用者と通訳者の1対1)
	static final int PLAYER_NUM = 1;
	// 音声: 22050Hz モノラル、再生は 256 サンプルずつ
	static final int AUDIO_SAMPLING_RATE = 22050;
	static final int AUDIO_N_FR = 256;
	// 映像: 送信サイズと目標コマ数(fps)
	static final int VIDEO_SEND_W = 320;
	static final int VIDEO_SEND_H = 240;
	static final int VIDEO_TARGET_FRAME = 15;
	// 音量シークバーの目盛り(CPlaySound と同じ 0..100)
	static final int MAX_VOL = 100;

	Handler handler;
	CLog m_log;
	boolean m_fInExiting;
	boolean m_bBootApp;

	// 起動パラメータ
	String m_strID;
	String m_strRID;
	boolean m_bCameraEnable;

	// 設定
	String m_strSavePath;
	String m_strAntibanding;
	int m_iFPS;
	dispSize.DISPLAY_ENUM m_ds;

	// 画面
	cameraTextureView m_cv;
	TextView m_tvMyName;
	ToggleButton m_tbCameraMute;
	ToggleButton m_tbRecMute;
	ToggleButton m_tbPlayMute;
	SeekBar m_sbRecVol;
	SeekBar m_sbAllPlayVol;
	Button m_btnExit;
	GLSurfaceView[] m_glView;
	float m_fWidth;
	float m_fHeight;
	Bitmap m_bmpNoCamera;
	Bitmap m_bmpSuspend;
	Dialog m_dlgMes;

	// 会議
	CodecInfoRec m_pAudioCodecInfo;
	CodecInfoRec m_pVideoCodecInfo;
	CameraPreview m_preview;
	CCapSound_old m_capSound;
	CPlaySound[] m_playSound;
	GL20VideoRenderer[] m_renderer;
	Thread m_thdPlay;
	double m_dbCurTargetFrame;

	// 送受信の実績: エンジンが通信量から数えた直近1秒の値
	public native long getAudioCurSendSpeed();						// 音声送信(bps)
	public native long getVideoCurSendSpeed();						// 映像送信(bps)
	public native double getCurSendFrame();							// 送信コマ数(fps)
	public native long getRecvCurSpeed_Audio(int arg_iPlayer);		// 相手の音声受信(bps)
	public native long getCurRecvSpeed_Video(int arg_iPlayer);		// 相手の映像受信(bps)

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_bBootApp = true;
		m_fInExiting = false;
		handler = new Handler();

		m_ds = dispSize.getDisplayEnum2((WindowManager)getSystemService(Context.WINDOW_SERVICE), getResources().getDisplayMetrics());
		setContentView(selectLayout());

		// ポータルからの起動パラメータ
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			m_strID = uri.getQueryParameter("p1");
			m_strRID = uri.getQueryParameter("reserveid");
		}
		m_bCameraEnable = (intent.getIntExtra("EnableVideo", 1) != 0);
		String strUserName = intent.getStringExtra("UserName");

		m_strSavePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.CONFIG_SUBFOLDER) + "/";
		// "" は未設定(CameraPreview が参照で比較するのでリテラルのまま)
		m_strAntibanding = "";
		m_iFPS = load_FPSFile();
		m_log = new CLog("Collabo");

		m_bmpNoCamera = BitmapFactory.decodeResource(getResources(), R.drawable.player_statimg_novideo);
		m_bmpSuspend = BitmapFactory.decodeResource(getResources(), R.drawable.suspend);

		init();
		joinConference(strUserName != null ? strUserName : "");
		m_bBootApp = false;
	}

	private int selectLayout() {
		int dens = getResources().getDisplayMetrics().densityDpi;
		if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || m_ds == dispSize.DISPLAY_ENUM.SIZE_TVDPI) {
			return R.layout.vqsmcollaboactivity_tvdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) {
			return R.layout.vqsmcollaboactivity_xxhdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || m_ds == dispSize.DISPLAY_ENUM.SIZE_HDPI) {
			// 480dpi以上 とそれ以下で適応データを分ける
			return (dens >= 480) ? R.layout.vqsmcollaboactivity_xxhdpi : R.layout.vqsmcollaboactivity_hdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_XHDPI) {
			return R.layout.vqsmcollaboactivity_xhdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI) {
			return R.layout.vqsmcollaboactivity_1920_1200_hdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1600_1200_MDPI) {
			return R.layout.vqsmcollaboactivity_1600_1200_mdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1024_768_XHDPI) {
			return R.layout.vqsmcollaboactivity_1024_768_xhdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1024_600 || m_ds == dispSize.DISPLAY_ENUM.SIZE_MDPI_L) {
			return R.layout.vqsmcollaboactivity_1024_600;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI) {
			return R.layout.vqsmcollaboactivity_960_492_mdpi_hori;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_MDPI) {
			return R.layout.vqsmcollaboactivity_mdpi;
		}
		return R.layout.vqsmcollaboactivity;
	}

	private void init() {
		m_cv = (cameraTextureView)findViewById(R.id.surfaceViewCamera);
		m_tvMyName = (TextView)findViewById(R.id.textviewMyName);

		m_tbCameraMute = (ToggleButton)findViewById(R.id.togglebuttonCameraMute);
		m_tbCameraMute.setOnCheckedChangeListener(this);
		m_tbRecMute = (ToggleButton)findViewById(R.id.togglebuttonRecMute);
		m_tbRecMute.setOnCheckedChangeListener(this);
		m_tbPlayMute = (ToggleButton)findViewById(R.id.togglebuttonPlayMute);
		m_tbPlayMute.setOnCheckedChangeListener(this);

		m_sbRecVol = (SeekBar)findViewById(R.id.seekBarRecVol);
		m_sbRecVol.setOnSeekBarChangeListener(this);
		m_sbAllPlayVol = (SeekBar)findViewById(R.id.seekBarPlayVol);
		m_sbAllPlayVol.setOnSeekBarChangeListener(this);

		m_btnExit = (Button)findViewById(R.id.buttonExit);
		m_btnExit.setOnClickListener(this);

		// 相手の映像の枠。既定の大きさ(px)はレイアウトの指定から
		m_glView = new GLSurfaceView[PLAYER_NUM];
		for (int i = 0; i < PLAYER_NUM; i++) {
			int iResNo = getResources().getIdentifier("surfaceViewPlay" + String.valueOf(i), "id", getPackageName());
			m_glView[i] = (GLSurfaceView)findViewById(iResNo);
		}
		ViewGroup.LayoutParams lp = m_glView[0].getLayoutParams();
		m_fWidth = lp.width;
		m_fHeight = lp.height;
	}

	/*
	 * 会議に入る: 自カメラ、マイク、相手の映像と音声を作って始める
	 */
	private void joinConference(String arg_strUserName) {
		m_pAudioCodecInfo = new CodecInfoRec();
		m_pAudioCodecInfo.dwSamplingRate = AUDIO_SAMPLING_RATE;
		m_pAudioCodecInfo.bChannel = 1;
		m_pAudioCodecInfo.wN_FR = AUDIO_N_FR;
		m_pVideoCodecInfo = new CodecInfoRec();
		m_pVideoCodecInfo.wWidth = VIDEO_SEND_W;
		m_pVideoCodecInfo.wHeight = VIDEO_SEND_H;
		m_pVideoCodecInfo.bTargetFrame = VIDEO_TARGET_FRAME;

		// 自カメラ(カメラを開くのは m_cv の表面ができてから)
		m_preview = new CameraPreview(this, this, m_cv, true, 0, VIDEO_SEND_W, VIDEO_SEND_H);
		m_preview.m_tvMyName = m_tvMyName;
		m_preview.setMyName(arg_strUserName);

		// マイク
		m_capSound = new CCapSound_old(this, m_pAudioCodecInfo);
		m_capSound.Start();

		// 相手の映像(受信サイズは相手の送信サイズ)
		m_renderer = new GL20VideoRenderer[PLAYER_NUM];
		for (int i = 0; i < PLAYER_NUM; i++) {
			m_renderer[i] = new GL20VideoRenderer(this, i, (int)m_fWidth, (int)m_fHeight);
			m_glView[i].setEGLContextClientVersion(2);
			m_glView[i].setRenderer(m_renderer[i]);
			m_renderer[i].start();
			m_renderer[i].initGLDataArray(VIDEO_SEND_W, VIDEO_SEND_H);
		}

		// 相手の音声。Play は最初のデータを最大 600ms 待つので別スレッドで始める
		m_playSound = new CPlaySound[PLAYER_NUM];
		for (int i = 0; i < PLAYER_NUM; i++) {
			m_playSound[i] = new CPlaySound(this, m_pAudioCodecInfo, i + 1, i);
		}
		m_thdPlay = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < PLAYER_NUM; i++) {
					m_playSound[i].Play();
					m_playSound[i].setVolProgress(m_sbAllPlayVol.getProgress());
				}
			}
		});
		m_thdPlay.start();
	}

	/*
	 * 会議から抜ける。止める順番:
	 * 再生開始待ち → 自カメラ(Stop でカメラと送信スレッドを止めてバッファを放してから preClose)
	 * → 相手の映像(GL スレッドを止めてから stop、その後でビットマップを放す) → マイク → 相手の音声
	 */
	private void leaveConference() {
		m_fInExiting = true;
		try {
			m_thdPlay.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		m_preview.Stop();
		m_preview.preClose();

		for (int i = 0; i < PLAYER_NUM; i++) {
			m_glView[i].onPause();
			m_renderer[i].stop();
			m_renderer[i].bmpRelease();
		}

		m_capSound.Stop();

		for (int i = 0; i < PLAYER_NUM; i++) {
			m_playSound[i].Stop();
		}
	}

	/*
	 * 終了。arg_iResult はポータルへ返す結果(RESULT_OK ならポータルは次の URL へ進む)
	 */
	void exitConference(int arg_iResult) {
		if (!m_fInExiting) {
			leaveConference();
		}
		setResult(arg_iResult);
		finish();
	}

	@Override
	public void onClick(View arg_view) {
		if (arg_view == m_btnExit) {
			exitConference(RESULT_OK);
		}
	}

	@Override
	public void onBackPressed() {
		exitConference(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int i = 0; i < PLAYER_NUM; i++) {
			m_glView[i].onResume();
		}
	}

	@Override
	protected void onPause() {
		for (int i = 0; i < PLAYER_NUM; i++) {
			m_glView[i].onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 終了ボタン・戻るボタン以外で閉じられた場合(強制終了)も止める。結果は RESULT_OK 以外のまま
		if (!m_fInExiting) {
			leaveConference();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg_button, boolean arg_bChecked) {
		// チェック = ミュート
		if (arg_button == m_tbCameraMute) {
			m_preview.changeCamMute(arg_bChecked);
		} else if (arg_button == m_tbRecMute) {
			m_capSound.MuteOnOff(arg_bChecked);
		} else if (arg_button == m_tbPlayMute) {
			for (int i = 0; i < PLAYER_NUM; i++) {
				m_playSound[i].MuteOnOff(arg_bChecked);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar arg_sb, int arg_iProgress, boolean arg_bFromUser) {
		if (arg_sb == m_sbRecVol) {
			m_capSound.SetVolume((double)arg_iProgress / MAX_VOL);
		} else if (arg_sb == m_sbAllPlayVol) {
			for (int i = 0; i < PLAYER_NUM; i++) {
				m_playSound[i].setVolProgress(arg_iProgress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg_sb) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg_sb) {
	}

	boolean checkPlayMute() {
		return m_tbPlayMute.isChecked();
	}

	boolean isPlayMute() {
		return m_tbPlayMute.isChecked();
	}

	/*
	 * 起動処理中(会議に入り終えるまで)は true
	 */
	boolean isBootApp() {
		return m_bBootApp;
	}

	dispSize.DISPLAY_ENUM displaySize() {
		return m_ds;
	}

	/*
	 * 相手の映像の枠の大きさ(px)
	 */
	Point getLayoutSize(int arg_iNo) {
		return new Point(m_glView[arg_iNo].getWidth(), m_glView[arg_iNo].getHeight());
	}

	/*
	 * 送信情報: 送信する映像の目標コマ数
	 */
	void getSendInfo() {
		m_dbCurTargetFrame = m_pVideoCodecInfo.bTargetFrame;
	}

	double getCurTargetFrame() {
		return m_dbCurTargetFrame;
	}

	/*
	 * コマ数の上限(設定画面が書く FPS ファイル、無ければ FPS_1)
	 */
	private int load_FPSFile() {
		int iFPS = Integer.parseInt(getString(R.string.FPS_1));
		File f = new File(m_strSavePath + getString(R.string.FILE_FPS));
		if (f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				String line = reader.readLine();
				reader.close();
				if (line != null) {
					iFPS = Integer.parseInt(line);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return iFPS;
	}

	/*
	 * メッセージを表示する(閉じるボタンのみ)
	 */
	void alertMesDlg(String arg_strMes) {
		m_dlgMes = new Dialog(this);
		m_dlgMes.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_dlgMes.setContentView(R.layout.custommesdlg);
		((TextView)m_dlgMes.findViewById(R.id.textviewmesdlgmes)).setText(arg_strMes);
		((Button)m_dlgMes.findViewById(R.id.buttonMesDlgPositive)).setText(getString(R.string.BUTTON_CLOSE));
		m_dlgMes.findViewById(R.id.buttonMesDlgPositive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dlgMes.dismiss();
			}
		});
		m_dlgMes.show();
	}

	void mesToast(String arg_strMes) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mestoast, (ViewGroup)findViewById(R.id.toast_layout));

		TextView text = (TextView)layout.findViewById(R.id.toastmessage);
		text.setText(arg_strMes);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
