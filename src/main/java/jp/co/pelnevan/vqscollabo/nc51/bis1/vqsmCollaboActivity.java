/*
 * Runs one conference session. onCreate reads the launch parameters from the intent's URI and
 * extras and loads settings from files. init then binds the views, and joinConference builds the
 * local camera preview, the microphone capture, one GL renderer and audio player per peer, and the
 * whiteboard dialog. Listener callbacks route the mute toggles and volume seek bars into those
 * objects; other views open dialogs or the settings and browser activities. Both teardown callers
 * test m_fInExiting before calling leaveConference, which stops the parts in a fixed order, and
 * exitConference then sets the result and finishes.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
		// Runs once when the class is loaded, before onCreate, so the native methods declared in
		// this class, such as getAudioCurSendSpeed, are bound before their first use.
		System.loadLibrary("vqsmCollabo");
	}

	// 相手の数(ポータルのマッチングは利用者と通訳者の1対1)
	static final int PLAYER_NUM = 1;
	// 音声: 22050Hz モノラル、再生は 256 サンプルずつ
	static final int AUDIO_SAMPLING_RATE = 22050;
	/**
	 * One playback block of 256 samples at 22050 Hz lasts about 11.6 ms.
	 */
	static final int AUDIO_N_FR = 256;
	// 映像: 送信サイズと目標コマ数(fps)
	static final int VIDEO_SEND_W = 320;
	static final int VIDEO_SEND_H = 240;
	/**
	 * getSendInfo copies this into m_dbCurTargetFrame, and getVideoTargetSendSpeed caps it at the
	 * frame-rate setting in m_iFPS.
	 */
	static final int VIDEO_TARGET_FRAME = 15;
	// 音量シークバーの目盛り(CPlaySound と同じ 0..100)
	static final int MAX_VOL = 100;
	// 設定画面・ブラウザの要求コード
	static final int REQUEST_SETTING = 2002;
	/**
	 * Kept distinct from REQUEST_PICK (2001) so that onActivityResult can tell the results apart.
	 */
	static final int REQUEST_BROWSER = 2003;

	// 設定画面・ブラウザが HOME で閉じられたとき true にする
	static boolean m_bOnce;

	/**
	 * Created in onCreate, so it posts to the main thread.
	 */
	Handler handler;
	CLog m_log;
	/**
	 * Set true as the first step of leaveConference; exitConference and onDestroy test it so
	 * teardown runs once, and checkPlayer and getSendSpeed report no data once it is set.
	 */
	boolean m_fInExiting;
	/**
	 * True only while onCreate runs, up to the end of joinConference; read through isBootApp.
	 */
	boolean m_bBootApp;

	// 起動パラメータ
	String m_strID;
	/**
	 * Read from the p1 and reserveid query parameters; both stay null when the intent has no data
	 * URI. m_strRID also names the material folder and is passed to dlgSoundVol.
	 */
	String m_strRID;
	/**
	 * A missing extra counts as 1, so the camera is enabled by default.
	 */
	boolean m_bCameraEnable;

	// 設定
	String m_strSavePath;
	String m_strAntibanding;
	/**
	 * Frame-rate cap read from the FPS file; reloaded when the settings screen returns RESULT_OK.
	 */
	int m_iFPS;
	/**
	 * Chooses the layout in selectLayout and reaches the dialogs through displaySize.
	 */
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
	Button m_btnSetting;
	Button m_btnBrowser;
	GLSurfaceView[] m_glView;
	/**
	 * Raw LayoutParams values of the first peer view, so they are pixel sizes only when the layout
	 * sets fixed sizes (MATCH_PARENT would give -1); they become each GL20VideoRenderer's frame
	 * size.
	 */
	float m_fWidth;
	float m_fHeight;
	Bitmap m_bmpNoCamera;
	Bitmap m_bmpSuspend;
	Dialog m_dlgMes;
	Button m_btnSendChat;
	Button m_btnPersonalChat;
	Button m_btnSoundVol;
	Button m_btnComment;
	TextView m_tvStatus;
	TextView m_tvChat;

	// ダイアログ(開いている間だけ持つ)
	dlgStatus m_dlgStatus;
	dlgSoundVol m_dlgSoundVol;
	dlgSendChat m_dlgSendChat;
	dlgPersonalChat m_dlgPersonalChat;
	dlgComment m_dlgComment;
	/**
	 * Last orientation seen; onConfigurationChanged compares against it and updates it.
	 */
	int m_iOrientation;

	// 個人宛チャット: タブ(0..5)ごとの相手の名前とログ(1行ずつ HTML、改行区切り)
	static final int PERSONAL_TAB_NUM = 6;
	String[] m_strPersonalName;
	String[] m_strPersonalLog;
	/**
	 * Tab the personal chat dialog opens on; saved by cancelPersonalChat and reset to 0 by
	 * closePersonalChat(true).
	 */
	int m_iPersonalTab;

	// 効果音(recvPlaySoundRes の番号)
	static final int SOUND_PERSONAL_CHAT = 8;	// 個人宛チャットメッセージ受信時
	/**
	 * At most one effect player exists at a time; it is released before a new one is made and in
	 * closeDialogs.
	 */
	MediaPlayer m_mpSound;

	// 会議
	CodecInfoRec m_pAudioCodecInfo;
	/**
	 * Filled in joinConference; the audio record goes to the microphone and to every player, and
	 * both records feed the target-speed getters.
	 */
	CodecInfoRec m_pVideoCodecInfo;
	CameraPreview m_preview;
	CCapSound_old m_capSound;
	CPlaySound[] m_playSound;
	GL20VideoRenderer[] m_renderer;
	/**
	 * Starts every player; leaveConference joins it before stopping anything.
	 */
	Thread m_thdPlay;
	/**
	 * Stays 0 until getSendInfo has been called.
	 */
	double m_dbCurTargetFrame;
	/**
	 * Never null, because an absent user-name extra becomes an empty string; it prefixes this
	 * device's chat lines.
	 */
	String m_strMyName;
	// 相手ごとの受信の目標(bps)。getPlayerSpeed で取り、まだ無ければ -1
	long[] m_lTargetRecvAudio;
	long[] m_lTargetRecvVideo;

	// ホワイトボード
	static final int REQUEST_PICK = 2001;		// 画像の選択(pick)
	static boolean m_blocalstart = false;	// true: 自分の端末だけで描く(相手へ送らない)
	int m_iMyNo;							// 会議での自分の番号(0 が議長)。0..5、未定は -1
	int m_densityDpi;
	Thread th;								// ホワイトボードの初期化を待つスレッド(無ければ null)
	String m_strWhiteBoardPath;				// ホワイトボードを画像で保存するフォルダ
	String m_strMaterialBasePath;			// 資料フォルダ: <ここ>/<ブック番号>/<ページのファイル>
	List<HashMap<String, Object>> m_materialList;			// 全資料のページ順: BookIndex, PageIndex, FileName, FullPath
	List<HashMap<String, Object>> m_materialBookList;		// ブック一覧: FileName, PageNo(ページ数), BookIndex
	List<HashMap<String, Object>> m_materialBookFileList;	// 選んだブックのページ: FileName, PageIndex, FullPath
	dlgWhiteBoard m_dlgWB;
	Button m_btnWhiteBoard;					// ホワイトボードを開く
	Button m_btnWbd;						// ホワイトボードを画像で保存する
	boolean m_bWBShow;						// ホワイトボードを表示中

	// 送受信の実績: エンジンが通信量から数えた直近1秒の値
	public native long getAudioCurSendSpeed();						// 音声送信(bps)
	public native long getVideoCurSendSpeed();						// 映像送信(bps)
	public native double getCurSendFrame();							// 送信コマ数(fps)
	public native long getRecvCurSpeed_Audio(int arg_iPlayer);		// 相手の音声受信(bps)
	public native long getCurRecvSpeed_Video(int arg_iPlayer);		// 相手の映像受信(bps)

	/**
	 * Order matters here: selectLayout needs m_ds, load_FPSFile needs m_strSavePath, and init must
	 * bind the views before joinConference uses m_cv, m_glView and the frame size.
	 */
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
		m_bCameraEnable = (intent.getIntExtra(VQSCConstants.JTALK_INTENT_ENABLE_VIDEO, 1) != 0);
		String strUserName = intent.getStringExtra(VQSCConstants.JTALK_INTENT_USER_NAME);
		m_strMyName = strUserName != null ? strUserName : "";

		m_strSavePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.CONFIG_SUBFOLDER) + "/";
		// "" は未設定(CameraPreview が参照で比較するのでリテラルのまま)
		m_strAntibanding = "";
		m_iFPS = load_FPSFile();
		m_densityDpi = getResources().getDisplayMetrics().densityDpi;
		// 議長は自分(相手は 1 番: CPlaySound の番号)
		m_iMyNo = 0;
		// ホワイトボードはペンの設定などを保存フォルダへ書く
		new File(m_strSavePath).mkdirs();
		m_strWhiteBoardPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.CONFIG_WHITEBOARDIMAGEFOLDER);
		new File(m_strWhiteBoardPath).mkdirs();
		m_strMaterialBasePath = m_strSavePath + "Data/PreOpen/" + m_strRID;
		m_log = new CLog("Collabo");

		m_bmpNoCamera = BitmapFactory.decodeResource(getResources(), R.drawable.player_statimg_novideo);
		m_bmpSuspend = BitmapFactory.decodeResource(getResources(), R.drawable.suspend);

		init();
		joinConference(strUserName != null ? strUserName : "");
		m_bBootApp = false;
	}

	/**
	 * The first matching branch wins, and any other value falls back to the default layout.
	 * Example: SIZE_1920_1080 at 480 dpi (DENSITY_XXHIGH) takes the xxhdpi layout, while at 320
	 * dpi it takes the hdpi layout.
	 */
	private int selectLayout() {
		int dens = getResources().getDisplayMetrics().densityDpi;
		if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || m_ds == dispSize.DISPLAY_ENUM.SIZE_TVDPI) {
			return R.layout.vqsmcollaboactivity_tvdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) {
			return R.layout.vqsmcollaboactivity_xxhdpi;
		} else if (m_ds == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || m_ds == dispSize.DISPLAY_ENUM.SIZE_HDPI) {
			// 480dpi以上 とそれ以下で適応データを分ける
			return (dens >= DisplayMetrics.DENSITY_XXHIGH) ? R.layout.vqsmcollaboactivity_xxhdpi : R.layout.vqsmcollaboactivity_hdpi;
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

	/**
	 * Binds every view, registers this activity as its listener, fills each personal chat tab with
	 * the placeholder name and an empty log, and marks both receive targets of each player as -1.
	 */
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
		m_btnSetting = (Button)findViewById(R.id.open_setting);
		m_btnSetting.setOnClickListener(this);
		m_btnBrowser = (Button)findViewById(R.id.open_browser);
		m_btnBrowser.setOnClickListener(this);
		m_btnWhiteBoard = (Button)findViewById(R.id.buttonWhiteBoard);
		m_btnWhiteBoard.setOnClickListener(this);
		// Shows the closed state until openWhiteBoard switches it.
		setButtonWhiteBoardImage(false);
		m_btnWbd = (Button)findViewById(R.id.buttonWbd);
		m_btnWbd.setOnClickListener(this);

		// ダイアログを開くボタン
		m_btnSendChat = (Button)findViewById(R.id.buttonSend);
		m_btnSendChat.setOnClickListener(this);
		m_btnPersonalChat = (Button)findViewById(R.id.buttonNChat);
		m_btnPersonalChat.setOnClickListener(this);
		m_btnSoundVol = (Button)findViewById(R.id.buttonSet);
		m_btnSoundVol.setOnClickListener(this);
		m_btnComment = (Button)findViewById(R.id.buttonCom);
		m_btnComment.setOnClickListener(this);
		m_tvStatus = (TextView)findViewById(R.id.textviewStatus);
		m_tvStatus.setOnClickListener(this);
		m_tvChat = (TextView)findViewById(R.id.textviewChat);
		m_tvChat.setMovementMethod(ScrollingMovementMethod.getInstance());

		m_strPersonalName = new String[PERSONAL_TAB_NUM];
		m_strPersonalLog = new String[PERSONAL_TAB_NUM];
		for (int i = 0; i < PERSONAL_TAB_NUM; i++) {
			m_strPersonalName[i] = getString(R.string.PERSONAL_NAME_DIS);
			m_strPersonalLog[i] = "";
		}
		m_iPersonalTab = 0;
		m_lTargetRecvAudio = new long[PLAYER_NUM];
		m_lTargetRecvVideo = new long[PLAYER_NUM];
		for (int i = 0; i < PLAYER_NUM; i++) {
			m_lTargetRecvAudio[i] = -1;
			m_lTargetRecvVideo[i] = -1;
		}
		m_iOrientation = getResources().getConfiguration().orientation;

		// 相手の映像の枠。既定の大きさ(px)はレイアウトの指定から
		m_glView = new GLSurfaceView[PLAYER_NUM];
		for (int i = 0; i < PLAYER_NUM; i++) {
			// Ids are looked up by name, starting at surfaceViewPlay0, so the layout needs one
			// such view per player.
			int iResNo = getResources().getIdentifier("surfaceViewPlay" + String.valueOf(i), "id", getPackageName());
			m_glView[i] = (GLSurfaceView)findViewById(iResNo);
		}
		// Only the first view's size is read, and every renderer gets it.
		ViewGroup.LayoutParams lp = m_glView[0].getLayoutParams();
		m_fWidth = lp.width;
		m_fHeight = lp.height;
	}

	/*
	 * 会議に入る: 自カメラ、マイク、相手の映像と音声を作って始める
	 */
	private void joinConference(String arg_strUserName) {
		// The codec records are built first because the microphone and the players take the audio
		// record.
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
			// The ES version must be set before setRenderer, which also starts the view's GL
			// thread.
			m_glView[i].setEGLContextClientVersion(2);
			m_glView[i].setRenderer(m_renderer[i]);
			m_renderer[i].start();
			// Sized by the sender's 320x240 frame, not by the view.
			m_renderer[i].initGLDataArray(VIDEO_SEND_W, VIDEO_SEND_H);
		}

		// 相手の音声。Play は最初のデータを最大 600ms 待つので別スレッドで始める
		m_playSound = new CPlaySound[PLAYER_NUM];
		for (int i = 0; i < PLAYER_NUM; i++) {
			// Peers are numbered from 1 for CPlaySound because 0 is this device; i is the array
			// slot.
			m_playSound[i] = new CPlaySound(this, m_pAudioCodecInfo, i + 1, i);
		}
		m_thdPlay = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < PLAYER_NUM; i++) {
					m_playSound[i].Play();
					// Applies the seek bar's current value once each player has started.
					m_playSound[i].setVolProgress(m_sbAllPlayVol.getProgress());
				}
			}
		});
		m_thdPlay.start();

		// ホワイトボード: 会議の間ずっと相手の書き込みを受けるので、ここで作っておく(表示はボタンで)
		m_dlgWB = new dlgWhiteBoard(this, this, drawDefine.WHITEBOARD_MODE1);
		m_dlgWB.create();
	}

	/*
	 * 会議から抜ける。止める順番:
	 * 再生開始待ち → 自カメラ(Stop でカメラと送信スレッドを止めてバッファを放してから preClose)
	 * → 相手の映像(GL スレッドを止めてから stop、その後でビットマップを放す) → マイク → 相手の音声
	 */
	private void leaveConference() {
		// Set before anything else, so a later exit path skips teardown and the background threads
		// can see it.
		m_fInExiting = true;
		closeDialogs();
		try {
			// Waits until every Play call has returned; an interruption is only printed and
			// teardown goes on.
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

		// ホワイトボード: 描画スレッドは m_fInExiting を見て終わる
		m_dlgWB.closeDlgSelf();
		m_dlgWB.preClose();
		// notify needs the monitor of the same object; it wakes the draw thread if that thread
		// waits there, so the thread can see m_fInExiting and end.
		synchronized (m_dlgWB.m_thdLocalDraw) {
			m_dlgWB.m_thdLocalDraw.notify();
		}
		m_dlgWB.dismiss();
	}

	/*
	 * 終了。arg_iResult はポータルへ返す結果(RESULT_OK ならポータルは次の URL へ進む)
	 */
	void exitConference(int arg_iResult) {
		// Skips teardown that an earlier exit has already done.
		if (!m_fInExiting) {
			leaveConference();
		}
		// The result must be set before finish for the portal to receive it.
		setResult(arg_iResult);
		finish();
	}

	@Override
	public void onClick(View arg_view) {
		if (arg_view == m_btnExit) {
			exitConference(RESULT_OK);
		} else if (arg_view == m_btnSendChat) {
			m_dlgSendChat = new dlgSendChat(this, displaySize(), getDensityDpi());
			m_dlgSendChat.show();
		} else if (arg_view == m_btnPersonalChat) {
			// Only one personal chat dialog exists at a time; closePersonalChat clears the
			// reference, so the next tap makes a new one.
			if (m_dlgPersonalChat == null) {
				m_dlgPersonalChat = new dlgPersonalChat(this, displaySize(), getDensityDpi(), m_iPersonalTab);
				m_dlgPersonalChat.show();
			}
		} else if (arg_view == m_btnSoundVol) {
			m_dlgSoundVol = new dlgSoundVol(this, this, m_sbAllPlayVol.getProgress(), m_sbRecVol.getProgress(), m_strRID);
			m_dlgSoundVol.show();
		} else if (arg_view == m_btnComment) {
			// 押すたびに開く/閉じる。開く位置はボタンのすぐ下
			if (m_dlgComment != null && m_dlgComment.isShowing()) {
				m_dlgComment.dismiss();
			} else {
				int[] loc = new int[2];
				m_btnComment.getLocationOnScreen(loc);
				// Anchored at the button's left edge, just below it: the screen y plus the button
				// height.
				m_dlgComment = new dlgComment(this, loc[0], loc[1] + m_btnComment.getHeight(), displaySize(), getDensityDpi(), getRealDisplaySize());
				m_dlgComment.show();
			}
		} else if (arg_view == m_tvStatus) {
			m_dlgStatus = new dlgStatus(this, this);
			m_dlgStatus.show();
		} else if (arg_view == m_btnWhiteBoard) {
			// m_bWBShow stays true while the board is shown, so a second tap does nothing.
			if (!m_bWBShow) {
				openWhiteBoard();
			}
		} else if (arg_view == m_btnWbd) {
			m_dlgWB.mesSaveDlg();
		} else if (arg_view == m_btnSetting) {
			startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING);
		} else if (arg_view == m_btnBrowser) {
			// ブラウザはポータルにログインし、会議のリンクをこの画面へ渡す(そのとき stretcheight と portrait を付ける)
			Intent intent = new Intent(this, mybrowserActivity.class);
			intent.putExtra("url", load_PortalURL());
			intent.putExtra("stretcheight", getIntent().getIntExtra("stretcheight", -1));
			intent.putExtra("portrait", getIntent().getIntExtra("portrait", -1));
			startActivityForResult(intent, REQUEST_BROWSER);
		}
	}

	@Override
	public void onBackPressed() {
		// Any result other than RESULT_OK keeps the portal from moving to the next URL.
		exitConference(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int i = 0; i < PLAYER_NUM; i++) {
			// GLSurfaceView must be told of the activity's resume and pause to restart and stop
			// its GL thread.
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
			// Progress 0..100 becomes a gain of 0.0..1.0; for example, 50 gives 0.5.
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
		// The laid-out size, which is 0 until layout has happened.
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
		// Starts from the FPS_1 resource value; a missing file, a missing first line or a line
		// that is not a number keeps that default.
		int iFPS = Integer.parseInt(getString(R.string.FPS_1));
		String line = readSettingLine(m_strSavePath, R.string.FILE_FPS, 0);
		if (line != null) {
			try {
				iFPS = Integer.parseInt(line);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return iFPS;
	}

	/*
	 * ポータルの URL(設定画面がアプリ専用のフォルダに書くログイン設定ファイルの4行目: 組織ID、ID、パスワードの次。無ければ PORTAL_URL_BASE)
	 */
	private String load_PortalURL() {
		// Index 3 is the fourth line; a missing or blank line falls back to PORTAL_URL_BASE, and a
		// line with text is returned untrimmed.
		String line = readSettingLine(getFilesDir() + "/", R.string.FILE_LOGIN, 3);
		return (line != null && line.trim().length() > 0) ? line : getString(R.string.PORTAL_URL_BASE);
	}

	/*
	 * 設定画面がフォルダ arg_strFolder に書く設定ファイル(名前は arg_iFileID)の arg_iLine 行目(0 から)。ファイルか行が無ければ null
	 */
	private String readSettingLine(String arg_strFolder, int arg_iFileID, int arg_iLine) {
		File f = new File(arg_strFolder + getString(arg_iFileID));
		String line = null;
		if (f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				for (int i = 0; i <= arg_iLine; i++) {
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return line;
	}

	/*
	 * メッセージを表示する(閉じるボタンのみ)
	 */
	void alertMesDlg(String arg_strMes) {
		m_dlgMes = new Dialog(this);
		// requestFeature has to come before setContentView, or the window rejects it.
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

	/*
	 * 開いているダイアログを閉じる(会議から抜けるとき)
	 */
	private void closeDialogs() {
		// The status dialog's reference is cleared after it closes; the other dialogs are
		// dismissed only if they are showing, and their references stay.
		if (m_dlgStatus != null) {
			// 更新を止めてから閉じる
			m_dlgStatus.end();
			m_dlgStatus.dismiss();
			m_dlgStatus = null;
		}
		if (m_dlgSoundVol != null && m_dlgSoundVol.isShowing()) {
			m_dlgSoundVol.dismiss();
		}
		if (m_dlgSendChat != null && m_dlgSendChat.isShowing()) {
			m_dlgSendChat.dismiss();
		}
		// true also clears every tab's name and log.
		closePersonalChat(true);
		if (m_dlgComment != null && m_dlgComment.isShowing()) {
			m_dlgComment.dismiss();
		}
		if (m_mpSound != null) {
			m_mpSound.release();
			m_mpSound = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration arg_config) {
		super.onConfigurationChanged(arg_config);
		// 画面の向きが変わったら、その向きで続けることを知らせる
		if (arg_config.orientation != m_iOrientation) {
			m_iOrientation = arg_config.orientation;
			if (getFragmentManager().findFragmentByTag("orientation") == null) {
				DFOrientationCheck.newInstance(R.string.MES_ORIENTATION).show(getFragmentManager(), "orientation");
			}
		}
	}

	/*
	 * ホワイトボードを開く
	 */
	void openWhiteBoard() {
		// Clears the board's hide flag, shows it and starts its timer; the button image and
		// m_bWBShow follow.
		m_dlgWB.m_bHide = false;
		m_dlgWB.show();
		m_dlgWB.startTimer();
		setButtonWhiteBoardImage(true);
		showWBOperate(1);
	}

	/*
	 * ホワイトボードの表示状態(1: 表示中、0: 閉じた)。閉じるとボードが 0 で知らせてくる
	 */
	void showWBOperate(int arg_iOperate) {
		m_bWBShow = (arg_iOperate != 0);
	}

	/*
	 * ホワイトボードボタンの画像(true: 表示中)
	 */
	void setButtonWhiteBoardImage(boolean arg_bOn) {
		m_btnWhiteBoard.setBackgroundResource(arg_bOn ? R.drawable.btn_3_1_btn_wb_d : R.drawable.btn_3_1_btn_wb_u);
	}

	int getDensityDpi() {
		return m_densityDpi;
	}

	/*
	 * 画面全体の大きさ(px、システムバーを含む)
	 */
	Point getRealDisplaySize() {
		Point p = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(p);
		return p;
	}

	/*
	 * 状態表示(dlgStatus)の値。速度は bps で、エンジンが数える量(音声は 16bit の標本、映像は 1 画素 3 バイト)で
	 * 表す
	 */
	long getPlayerNum() {
		return PLAYER_NUM;
	}

	/*
	 * 相手 arg_iPlayer が会議にいるか
	 */
	boolean checkPlayer(int arg_iPlayer) {
		// False during exit or while the player slot is empty.
		return !m_fInExiting && m_playSound[arg_iPlayer] != null;
	}

	/*
	 * 相手 arg_iPlayer の受信の目標を取る。相手も会議のコーデックで送るので、目標は自分の送信の目標と
	 * 同じ。いない相手は -1(データなし)
	 */
	void getPlayerSpeed(int arg_iPlayer) {
		if (checkPlayer(arg_iPlayer)) {
			m_lTargetRecvAudio[arg_iPlayer] = getAudioTargetSpeed();
			m_lTargetRecvVideo[arg_iPlayer] = getVideoTargetSendSpeed();
		} else {
			m_lTargetRecvAudio[arg_iPlayer] = -1;
			m_lTargetRecvVideo[arg_iPlayer] = -1;
		}
	}

	long getTargetRecvSpeed_Audio(int arg_iPlayer) {
		return m_lTargetRecvAudio[arg_iPlayer];
	}

	long getTargetRecvSpeed_Video(int arg_iPlayer) {
		return m_lTargetRecvVideo[arg_iPlayer];
	}

	/*
	 * 音声の送信の目標: 標本化周波数 x 16bit x チャンネル数
	 */
	long getAudioTargetSpeed() {
		// 22050 x 16 x 1 = 352,800 bps.
		return m_pAudioCodecInfo.dwSamplingRate * 16 * m_pAudioCodecInfo.bChannel;
	}

	/*
	 * 映像の送信の目標: 送信サイズの 1 コマ(24bit) x コマ数(目標コマ数を設定の上限で抑えた値、カメラを
	 * 開くまでは 0)
	 */
	long getVideoTargetSendSpeed() {
		// Example: target 15 and m_iFPS 10 give 10 fps, so 320 x 240 x 24 x 10 = 18,432,000 bps;
		// before getSendInfo the result is 0.
		double dbFrame = Math.min(getCurTargetFrame(), m_iFPS);
		return (long)(m_pVideoCodecInfo.wWidth * m_pVideoCodecInfo.wHeight * 24 * dbFrame);
	}

	/*
	 * 送信中なら 1(送信の実績を表示できる)
	 */
	int getSendSpeed() {
		return m_fInExiting ? 0 : 1;
	}

	String getMic() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// A wired headset counts as the plug microphone; otherwise the built-in one is reported.
		return getString(am.isWiredHeadsetOn() ? R.string.STATUS_PLUGMIC : R.string.STATUS_BODYMIC);
	}

	String getSpeaker() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		return getString(am.isWiredHeadsetOn() ? R.string.STATUS_PLUGSPEAKER : R.string.STATUS_BODYSPEAKER);
	}

	/*
	 * 使っているカメラ(getCameraNo: 0 前、1 後ろ)。使えなければその旨
	 */
	String getCam() {
		if (!m_preview.isUseCam()) {
			return getString(R.string.MES_CAMDISABLE);
		}
		return getString(m_preview.getCameraNo() == 0 ? R.string.STATUS_FRONTCAM : R.string.STATUS_BACKCAM);
	}

	/*
	 * 録音の音量(0..100)。ミュート中は 0
	 */
	int getRecVol() {
		return m_tbRecMute.isChecked() ? 0 : m_sbRecVol.getProgress();
	}

	/*
	 * 再生の音量(0..100)。ミュート中は 0
	 */
	int getPlayVol() {
		return m_tbPlayMute.isChecked() ? 0 : m_sbAllPlayVol.getProgress();
	}

	/*
	 * 端末の音量(相手の音声を流すメディアの音量)
	 */
	int getMediaPlayVol() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Stream volume in device steps with a device-dependent top, not the 0..100 scale of the
		// seek bars.
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/*
	 * チャット(全員宛): 送った文を自分の名前と共にチャット欄に出す(名前がなければ文だけ)。空の文は出さない
	 */
	void sendOKChat(String arg_strMes) {
		// The dialog reference is cleared whatever the text is. Example: name A and text hi append
		// the line "A: hi".
		m_dlgSendChat = null;
		if (arg_strMes.length() > 0) {
			m_tvChat.append((m_strMyName.length() > 0 ? m_strMyName + ": " : "") + arg_strMes + "\n");
		}
	}

	/*
	 * チャットの取り消し: 何も送らない
	 */
	void sendCancelChat() {
		m_dlgSendChat = null;
	}

	String getPersonalName(int arg_iTab) {
		return m_strPersonalName[arg_iTab];
	}

	String getPersonalLog(int arg_iTab) {
		return m_strPersonalLog[arg_iTab];
	}

	/*
	 * 個人宛チャットを受け取る(メディアエンジンの受信から): タブ arg_iTab の相手の名前とログに入れ、
	 * 個人宛チャットが開いていればそこにも出す(見えていないタブなら新着の印と音)
	 */
	void recvPersonalChat(int arg_iTab, String arg_strName, String arg_strMes) {
		m_strPersonalName[arg_iTab] = arg_strName;
		// Name and text are HTML-escaped before the bold tags are added, so the stored log stays
		// valid HTML; the dialog receives only the new line as styled text.
		String strLine = "<b>" + Html.escapeHtml(arg_strName) + "</b>: " + Html.escapeHtml(arg_strMes);
		m_strPersonalLog[arg_iTab] += strLine + "\n";
		if (m_dlgPersonalChat != null) {
			m_dlgPersonalChat.setLog(arg_iTab, Html.fromHtml(strLine));
		}
	}

	/*
	 * 個人宛チャットの取り消し: 見ていたタブを次に開くときのために覚える
	 */
	void cancelPersonalChat() {
		// Reads the open dialog's tab, so it must be called while m_dlgPersonalChat is set.
		m_iPersonalTab = m_dlgPersonalChat.m_iTabNo;
	}

	/*
	 * 個人宛チャットを閉じる。arg_bReset が true なら相手の名前とログも消す(会議から抜けるとき)
	 */
	void closePersonalChat(boolean arg_bReset) {
		if (m_dlgPersonalChat != null) {
			m_dlgPersonalChat.dismiss();
			m_dlgPersonalChat = null;
		}
		if (arg_bReset) {
			for (int i = 0; i < PERSONAL_TAB_NUM; i++) {
				m_strPersonalName[i] = getString(R.string.PERSONAL_NAME_DIS);
				m_strPersonalLog[i] = "";
			}
			m_iPersonalTab = 0;
		}
	}

	/*
	 * 効果音を鳴らす。arg_iSoundNo: SOUND_PERSONAL_CHAT(個人宛チャットメッセージ受信時)
	 */
	void recvPlaySoundRes(int arg_iSoundNo) {
		int iResID = 0;
		// Only SOUND_PERSONAL_CHAT has a sound; any other number returns silently.
		if (arg_iSoundNo == SOUND_PERSONAL_CHAT) {
			iResID = R.raw.chat_recieve;
		}
		if (iResID == 0) {
			return;
		}
		// The previous effect is released first, so only one plays.
		if (m_mpSound != null) {
			m_mpSound.release();
		}
		m_mpSound = MediaPlayer.create(this, iResID);
		// MediaPlayer.create returns null when it cannot prepare the resource.
		if (m_mpSound != null) {
			m_mpSound.start();
		}
	}
	Point getScreenSize() {
		Point p = new Point();
		// The app's display area, without system decorations, unlike getRealDisplaySize.
		getWindowManager().getDefaultDisplay().getSize(p);
		return p;
	}

	int getScreenWidth() {
		return getScreenSize().x;
	}

	int getScreenHeight() {
		return getScreenSize().y;
	}

	void showSoftKeyBoard(EditText arg_et, boolean arg_bShow) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (arg_bShow) {
			// The field needs focus for showSoftInput to open the keyboard.
			arg_et.requestFocus();
			imm.showSoftInput(arg_et, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(arg_et.getWindowToken(), 0);
		}
	}

	void openToast(String arg_strMes) {
		mesToast(arg_strMes);
	}

	/*
	 * フォルダを中身ごと消す
	 */
	void deleteAll(String arg_strPath) {
		delete(new File(arg_strPath));
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory.
	 */
	private void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}

	/*
	 * ホワイトボードの背景にする画像を選ぶ。選んだ画像は onActivityResult でボードへ
	 */
	void pick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four checks must hold, so a cancelled pick does nothing.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// ボードは画像の隣に送信用の画像を作るので、保存フォルダへ写してから開く
			String strPath = copyPicture(data.getData());
			if (strPath != null) {
				m_dlgWB.loadLocalImage(strPath);
			}
		}
		// 設定画面から戻ったら、保存されたコマ数の上限を読み直す(次にカメラを開くときに効く)
		if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
			m_iFPS = load_FPSFile();
		}
	}

	private String copyPicture(Uri arg_uri) {
		// A fixed name, picture.<ext>, so each pick replaces the previous copy: image/png gives
		// picture.png, and a type with no known extension gives picture.jpg.
		File dir = new File(m_strSavePath + "Save/Picture");
		dir.mkdirs();
		String strExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(arg_uri));
		File f = new File(dir, "picture." + (strExt != null ? strExt : "jpg"));
		try {
			InputStream in = getContentResolver().openInputStream(arg_uri);
			FileOutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// null tells onActivityResult to skip loading.
			return null;
		}
		return f.getPath();
	}

	/*
	 * 資料フォルダからブック一覧と全ページの一覧を作る。ブックは番号(1〜)のフォルダ、ページはその中のファイル(名前順)
	 */
	void filelist() {
		// Both lists are rebuilt on each call; a missing folder leaves them empty.
		m_materialList = new ArrayList<HashMap<String, Object>>();
		m_materialBookList = new ArrayList<HashMap<String, Object>>();
		File[] books = new File(m_strMaterialBasePath).listFiles();
		if (books == null) {
			return;
		}
		// Sorted by path name, so folders 1, 2 and 10 come out as 1, 10, 2; pages are ordered the
		// same way.
		Arrays.sort(books);
		for (File book : books) {
			int iBook;
			try {
				iBook = Integer.parseInt(book.getName());
			} catch (NumberFormatException e) {
				continue;
			}
			File[] pages = book.listFiles();
			// Names that are not numbers, numbers below 1 and empty folders are skipped.
			if (iBook <= 0 || pages == null || pages.length == 0) {
				continue;
			}
			Arrays.sort(pages);
			for (int i = 0; i < pages.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("BookIndex", iBook);
				map.put("PageIndex", i);
				map.put("FileName", pages[i].getName());
				map.put("FullPath", pages[i].getPath());
				m_materialList.add(map);
			}
			// The book entry shows its first page's file name and its page count.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("FileName", pages[0].getName());
			map.put("PageNo", pages.length);
			map.put("BookIndex", iBook);
			m_materialBookList.add(map);
		}
	}

	/*
	 * ブックのページ一覧(arg_iPageNo ページまで)
	 */
	void bookFileList(String arg_strBookIndex, int arg_iPageNo) {
		m_materialBookFileList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> page : m_materialList) {
			// BookIndex is compared as text. Example: "2" with a page count of 3 keeps pages 0, 1
			// and 2 of book 2.
			if (page.get("BookIndex").toString().equals(arg_strBookIndex) && (Integer)page.get("PageIndex") < arg_iPageNo) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("FileName", page.get("FileName"));
				map.put("PageIndex", page.get("PageIndex"));
				map.put("FullPath", page.get("FullPath"));
				m_materialBookFileList.add(map);
			}
		}
	}

	/*
	 * 資料の要求・ダウンロード: 資料サーバーは無いので、資料フォルダにあるものを読み直し、
	 * 届いた資料としてホワイトボードに渡す(最初のページを開き、ページ送りボタンを更新する)
	 */
	void reqMaterial() {
		dlMaterial();
	}

	void dlMaterial() {
		filelist();
		// Opens the first page of the first book in sort order; with no pages, the board is left
		// unchanged.
		if (m_dlgWB != null && m_materialList.size() > 0) {
			m_dlgWB.recvMaterial(m_materialList.get(0).get("FullPath").toString(), "", 0, 0);
			m_dlgWB.visibleMaterialButtons();
		}
	}
}
