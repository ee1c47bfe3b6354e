/*
 * A draggable status dialog that shows the device model, OS release, this app's memory, mic,
 * speaker and camera details, and audio/video send and per-player receive rates, all read from
 * m_activity. The constructor sets the run flags. onCreate picks a layout and posts MSG_START.
 * m_handle then calls start(), which binds the fields, fills them once and launches m_thd; that
 * thread posts MSG_RELOAD about every RELOAD_MILSEC so m_handle can refresh the rates. Closing
 * goes end() → MSG_END (clears m_bTimer so the thread stops posting) → MSG_CLOSED → dismiss().
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class dlgStatus extends Dialog implements View.OnClickListener {

	/**
	 * Source of every value shown, of the display size and density that pick the layout, and of
	 * the strings, resources and system services used here.
	 */
	vqsmCollaboActivity m_activity;

	/**
	 * The dialog is attached to arg_activity. The flags are set here so the first DispInfos, run
	 * from start(), passes its guard.
	 */
	public dlgStatus(Context context, vqsmCollaboActivity arg_activity) {
		super(arg_activity);

		m_activity = arg_activity;
		m_bTimer = true;
		m_fInDispInfoTimer = false;
		m_bHandle = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status fields are EditTexts that the code only writes to, so the soft keyboard is
		// kept hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A window feature has to be requested before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		
		// Picks the layout from the activity's display class. For SIZE_1920_1080 or SIZE_HDPI the
		// density decides: 480 dpi (DENSITY_XXHIGH) gets the xxhdpi layout and 320 dpi gets hdpi.
		// Every layout must define each id looked up here and in initView.
		if (( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200) ||
			( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_TVDPI)){
			setContentView(R.layout.statusdialog_tvdpi);
		} else if ( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XXHDPI){
			setContentView(R.layout.statusdialog_xxhdpi);
		} else if (( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1080) ||
				( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_HDPI)){
			if (m_activity.getDensityDpi() >= DisplayMetrics.DENSITY_XXHIGH){
				setContentView(R.layout.statusdialog_xxhdpi);
			}else{
				setContentView(R.layout.statusdialog_hdpi);
			}
		} else if ( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI){
			setContentView(R.layout.statusdialog_xhdpi);
		} else if ( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI){
			setContentView(R.layout.statusdialog_xhdpi);
		} else if ( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI){
			setContentView(R.layout.statusdialog_1920_1200_hdpi);
		} else if ( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI){
			setContentView(R.layout.statusdialog_960_492_mdpi);
		} else {
			setContentView(R.layout.statusdialog);
		}

		// With RELOAD_MILSEC = 5000 the number between the two strings is 5000/1000 = 5.
		TextView tv = (TextView)findViewById(R.id.textviewComment);
		tv.setText(m_activity.getString(R.string.STATUS_RELOAD) +
				String.valueOf(RELOAD_MILSEC/1000) + m_activity.getString(R.string.STATUS_RELOADTIME));
		m_etStatus = (EditText)findViewById(R.id.edittextStatus);
		m_btnClose = (Button)findViewById(R.id.buttonStatusClose);
		m_btnClose.setOnClickListener(this);

		// Binding the fields and starting the timer are deferred to m_handle, so start() runs
		// after onCreate returns.
		m_handle.sendEmptyMessage(MSG_START);
	}

	/**
	 * Binds all fields. The per-player rows are found by name, so player 2 uses "edittextAudio2",
	 * "edittextTargetAudio2" and so on. The array length is getPlayerNum() at this moment, and the
	 * layout must hold rows 0 to n-1. The one-time memory and device info is shown at the end.
	 */
	private void initView(){
		m_etModel = (EditText)findViewById(R.id.edittextModel);
		m_etRelease = (EditText)findViewById(R.id.edittextRelease);
		m_etMyMem = (EditText)findViewById(R.id.edittextMyMem);
		m_etCPU = (EditText)findViewById(R.id.edittextUserMem);
		m_etMic = (EditText)findViewById(R.id.edittextMicVol);
		m_etSpeaker = (EditText)findViewById(R.id.edittextSpeakerVol);
		m_etCam = (EditText)findViewById(R.id.edittextCam);
		m_etCamFPS = (EditText)findViewById(R.id.edittextFPS);
		m_etSendAudio = (EditText)findViewById(R.id.edittextSendAudio);
		m_etSendAudioTarget = (EditText)findViewById(R.id.edittextSendTargetAudio);
		m_etSendVideo = (EditText)findViewById(R.id.edittextSendVideo);
		m_etSendVideoTarget = (EditText)findViewById(R.id.edittextSendTargetVideo);
		m_etSendTotal = (EditText)findViewById(R.id.edittextSendTotal);

		m_rsStatus = new recvStatus[(int)m_activity.getPlayerNum()];
		int iResNo;
		for (int i=0; i<m_rsStatus.length; i++){
			m_rsStatus[i]= new recvStatus();
			iResNo = m_activity.getResources().getIdentifier("edittextAudio"+ String.valueOf(i), "id", m_activity.getPackageName());
			m_rsStatus[i].m_etAudio = (EditText)findViewById(iResNo);
			iResNo = m_activity.getResources().getIdentifier("edittextTargetAudio"+ String.valueOf(i), "id", m_activity.getPackageName());
			m_rsStatus[i].m_etAudioTarget = (EditText) findViewById(iResNo);
			iResNo = m_activity.getResources().getIdentifier("edittextVideo"+ String.valueOf(i), "id", m_activity.getPackageName());
			m_rsStatus[i].m_etVideo = (EditText)findViewById(iResNo);
			iResNo = m_activity.getResources().getIdentifier("edittextTargetVideo"+ String.valueOf(i), "id", m_activity.getPackageName());
			m_rsStatus[i].m_etVideoTarget = (EditText) findViewById(iResNo);
			iResNo = m_activity.getResources().getIdentifier("edittextTotal"+ String.valueOf(i), "id", m_activity.getPackageName());
			m_rsStatus[i].m_etTotal = (EditText)findViewById(iResNo);
		}

		notDraw();

	    DispCurrentTaskInfo();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The close button is the only view given this listener.
	 */
	public void onClick(View v) {
		if (v == m_btnClose){
			end();
		}
	}

	/**
	 * On ACTION_DOWN the touch point inside the window is stored. On ACTION_MOVE the window is
	 * pinned top-left at the raw screen point minus that offset, so the grabbed spot stays under
	 * the finger. For example, a down at (40,10) with the finger at raw (300,200) puts the window
	 * at x=260, y=190. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			m_downX = event.getX();
			m_downY = event.getY();
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){

			if ( MOVE_FIXED == false){
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				float x = event.getRawX() - m_downX;
				float y = event.getRawY() - m_downY;
				layoutParams.x = (int) x;
				layoutParams.y = (int) y;
				getWindow().setAttributes(layoutParams);
			}
			return true;
		}

		return true;
	}

	/**
	 * A key-down of back, camera, menu or home closes the dialog and returns false without going
	 * to super. All other keys get default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
		            end();
		            return false  ;
	            case KeyEvent.KEYCODE_CAMERA:
	            case KeyEvent.KEYCODE_MENU:
	            case KeyEvent.KEYCODE_HOME:
		            end();
		            return false;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}

	/**
	 * m_fInDispInfoTimer blocks a nested DispInfos run. m_bTimer keeps the timer loops going and
	 * is cleared by MSG_END.
	 */
	boolean m_fInDispInfoTimer;
	boolean m_bTimer;

	/**
	 * All in KB. m_lMyMem and m_lTotalMem come from process memory info; iused, ifree, itotal and
	 * imax come from the Java runtime in meminfo2.
	 */
	long m_lMyMem;
	long m_lTotalMem;
	int iused;
	int ifree;
	int itotal;
	int imax;

	/**
	 * Read once in start() and shown in parentheses after the current send frame rate.
	 */
	double m_dbTargetFrame;

	String m_strStatus;

	EditText m_etModel;
	EditText m_etRelease;
	EditText	 	m_etMyMem;
	EditText		m_etCPU;
	EditText		m_etMic;
	EditText		m_etSpeaker;
	EditText		m_etCam;
	EditText		m_etCamFPS;
	EditText		m_etSendAudio;
	EditText		m_etSendAudioTarget;
	EditText		m_etSendVideo;
	EditText		m_etSendVideoTarget;
	EditText		m_etSendTotal;
	EditText		m_etStatus;
	/**
	 * One entry per player; index i matches the player index passed to m_activity's getters.
	 */
	recvStatus[]	m_rsStatus;

	Button 		m_btnClose;

	/**
	 * Kept false, so onTouchEvent lets the dialog be dragged.
	 */
	final boolean MOVE_FIXED = false;

	/**
	 * Wait length of the timer loop, also shown in seconds in the comment text.
	 */
	final int RELOAD_MILSEC = 5000;
	float m_downX;
	float m_downY;

	final String STR_FORMAT_MEM_CPU = " %s %s Mem:%6dKBytes  CPU(N):%2d%";
	final String STR_FORMAT_DEF_MEM_CPU = " %s %d Mem:------ KBytes CPU(N):--%%(%d)";
	final String STR_FORMAT_MEDIA_DEVICE = " Mic    :%s(Vol:%d)\n Speaker:%s(Vol:%d  MainVol:%d)\n Camera :%s";
	final String STR_FORMAT_SEND_TITLE = " Send Inf.(bps)          VideoFrames:%.1f(%.1f)\n";
	final String STR_FORMAT_SEND_SPEED = "     Audio              Video             Total\n     %5d(%5d)      %6d(%6d)    %6d";
	final String STR_FORMAT_RECV_TITLE = " Receive Inf.(bps)\n No. Audio              Video             Total\n";
	final String STR_FORMAT_RECV_SPEED = "%3d  %5d(%5d)      %6d(%6d)    %6d";

	/**
	 * Message codes handled by m_handle.
	 */
	final int MSG_START = 101;
	final int MSG_END	= 102;
	final int MSG_CLOSED = 103;
	final int MSG_RELOAD = 111;
	final int MSG_RELOAD2 = 112;

	/**
	 * False while a refresh runs; a reload message handled while it is false does nothing.
	 */
	boolean m_bHandle;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the dialog, so all view
	 * updates run there. A MSG_RELOAD already queued when MSG_END arrives still runs, but
	 * DispInfos then sees m_bTimer false and does nothing.
	 */
	Handler m_handle =new Handler(){
		public void handleMessage(Message msg){
			if ( msg.what == MSG_START){
				start();
			} else if ( msg.what == MSG_END) {
				m_bTimer = false;
				m_handle.sendEmptyMessage(MSG_CLOSED);
			} else if ( msg.what == MSG_CLOSED) {
				dismiss();
			} else if ( msg.what == MSG_RELOAD) {
				if ( m_bHandle == true){
					m_bHandle = false;
					DispInfos();
					m_bHandle = true;
				}
			} else if ( msg.what == MSG_RELOAD){
				if ( m_bHandle == true){
					m_bHandle = false;
					drawInfos();
					m_bHandle = true;
				}
			}
		}
	};

	/**
	 * Waits up to RELOAD_MILSEC on its own monitor, then checks m_bTimer again before posting.
	 * After end() it therefore exits once the current wait finishes. A Thread can be started only
	 * once, and start() starts it.
	 */
	Thread m_thd =new Thread( new Runnable(){
		public void run(){
	        while ( m_bTimer == true) {
	    		synchronized (m_thd){
	    			try {
						m_thd.wait(RELOAD_MILSEC);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
				if ( m_bTimer == true)
					m_handle.sendEmptyMessage(MSG_RELOAD);
	        }
		}

	});

	/**
	 * Waits with no timeout until something notifies m_thd2, then posts MSG_RELOAD2 while m_bTimer
	 * is still true.
	 */
	Thread m_thd2 =new Thread(new Runnable(){
		public void run(){
			while ( m_bTimer){
				synchronized (m_thd2){
					try {
						m_thd2.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if ( m_bTimer){
					m_handle.sendEmptyMessage(MSG_RELOAD2);
				}
			}
		}

	});

	/**
	 * initView must run first because DispInfos writes to the fields it binds. The target send
	 * speeds and the target frame rate are read only here, so the timer does not refresh them. The
	 * thread is started last so no reload arrives before the fields exist.
	 */
	public void start(){

		initView();

		DispInfos();

		// Calc Target Speed
		long lAudioTargetSpeed = m_activity.getAudioTargetSpeed();
		long lVideoTargetSpeed = m_activity.getVideoTargetSendSpeed();
		m_etSendAudioTarget.setText(String.format("(%d)", lAudioTargetSpeed));
		m_etSendVideoTarget.setText(String.format("(%d)", lVideoTargetSpeed));

		m_dbTargetFrame = m_activity.getCurTargetFrame();

		// Start Timer
		m_thd.setPriority(Thread.MIN_PRIORITY);
        m_thd.start();

	}

	/**
	 * Closing goes through the handler, so the timer flag is cleared before the dialog is
	 * dismissed.
	 */
	public void end(){
		m_handle.sendEmptyMessage(MSG_END);
	}

	/**
	 * Sums total PSS over every process the ActivityManager lists into m_lTotalMem. pids,
	 * processNames and memoryInfoList share one index order. m_lMyMem takes any process whose name
	 * contains the package name, so ":"-suffixed processes match too, and the last match wins.
	 */
	void meminfo() {
		ActivityManager activityManager = (ActivityManager) m_activity.getSystemService(m_activity.ACTIVITY_SERVICE);
		// アクティブなプロセスの一覧を取得
		List<ActivityManager.RunningAppProcessInfo> runningAppList = activityManager.getRunningAppProcesses();
		int[] pids = new int[runningAppList.size()];
		String[] processNames = new String[runningAppList.size()];
		int i=0;
		for (ActivityManager.RunningAppProcessInfo runningAppInfo : runningAppList){
			// PIDとプロセス名を取得
			pids[i] = runningAppInfo.pid;
			processNames[i] = runningAppInfo.processName;
			i ++;
		};
		// プロセスのメモリ使用量を取得
		Debug.MemoryInfo[] memoryInfoList = activityManager.getProcessMemoryInfo(pids);
		i = 0;
		m_lTotalMem = 0;
		Log.d("dlgStatus", m_activity.getPackageName());
		for (Debug.MemoryInfo memoryInfo : memoryInfoList){
			Log.d("dlgStatus", "[" + processNames[i] + "] total pss[KB] = " + memoryInfo.getTotalPss());
	        if (processNames[i].indexOf(m_activity.getPackageName()) >= 0) {
	        	m_lMyMem = memoryInfo.getTotalPss();
	        }
			m_lTotalMem += memoryInfo.getTotalPss();
			i ++;
		};
		Log.d("dlgStatus", "TOTAL pss[KB] = " + m_lTotalMem);
	}

	/**
	 * m_lMyMem is this process's private dirty memory in KB. The heap figures are Runtime byte
	 * counts divided by 1024; for example, a totalMemory of 33554432 bytes gives itotal = 32768.
	 */
	void meminfo2() {

		int pid;
		m_lMyMem = 0;
		ActivityManager am = (ActivityManager) m_activity.getSystemService(m_activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		pid = android.os.Process.myPid();
		int[] pids = new int[1]; // 検索したいプロセス数分確保
		pids[0] = pid; // 調べたいプロセス(pid)を指定
		android.os.Debug.MemoryInfo[] dmi = am.getProcessMemoryInfo(pids);

		m_lMyMem = dmi[0].getTotalPrivateDirty();

		Runtime runtime = Runtime.getRuntime();
		Log.v("Runtime", "totalMemory[KB] = " + (int) (runtime.totalMemory()/1024));
		itotal = (int) (runtime.totalMemory()/1024);
		Log.v("Runtime", "freeMemory[KB] = " + (int) (runtime.freeMemory()/1024));
		ifree= (int) (runtime.freeMemory()/1024);
		Log.v("Runtime", "usedMemory[KB] = " + (int)((runtime.totalMemory()-runtime.freeMemory())/1024));
		iused = (int)((runtime.totalMemory()-runtime.freeMemory())/1024);
		Log.v("Runtime", "maxMemory[KB] = " + (int) (runtime.maxMemory()/1024));
		imax = (int) (runtime.maxMemory()/1024);

	}


	/**
	 * Skips the refresh once the dialog is ending or while a refresh is already running. It clears
	 * m_strStatus before rebuilding the values.
	 */
	void DispInfos(){
		if (( m_bTimer == true) && ( m_fInDispInfoTimer == false)){
			m_fInDispInfoTimer = true;
			m_strStatus = "";
			DispCurFrames();
			m_fInDispInfoTimer = false;
		}
	}

	/**
	 * Runs once from initView, so the memory, model and release lines are not refreshed by the
	 * timer.
	 */
	void DispCurrentTaskInfo(){
		meminfo2();
	    EditText etMem = (EditText) findViewById(R.id.edittextMyMem);
	    etMem.setText(String.format("Mem:%dKBytes", m_lMyMem));

	    m_etModel.setText(Build.MODEL);
	    m_etRelease.setText(m_activity.getString(R.string.STATUS_OS_VER) + Build.VERSION.RELEASE);

	}


	/**
	 * The send rates and frame rate stay 0 unless getSendSpeed() returns 1. The total is audio
	 * plus video; for example, 32000 + 512000 shows 544000. The player count must not exceed the
	 * m_rsStatus length set in initView.
	 */
	void DispCurFrames(){
		long lAudioCurSendSpeed = 0;
		long lVideoCurSendSpeed = 0;
		double dbSendFrame = 0;

		m_etMic.setText(String.format("%s (Vol:%d)", m_activity.getMic(), m_activity.getRecVol()));
		Thread.yield();
		m_etSpeaker.setText(String.format("%s (Vol:%d  MainVol:%d)",
				                 m_activity.getSpeaker(), m_activity.getPlayVol(), m_activity.getMediaPlayVol()));
		Thread.yield();
		m_etCam.setText(m_activity.getCam());
		Thread.yield();
		if ( m_activity.getSendSpeed() == 1){
			lAudioCurSendSpeed = m_activity.getAudioCurSendSpeed();
			lVideoCurSendSpeed = m_activity.getVideoCurSendSpeed();
			dbSendFrame = m_activity.getCurSendFrame();
		}
		m_etCamFPS.setText(String.format("%s%.1f(%.1f)", m_activity.getString(R.string.STATUS_SEND_FPS_TITLE),
				                            dbSendFrame, m_dbTargetFrame));
		Thread.yield();
		m_etSendAudio.setText(String.valueOf(lAudioCurSendSpeed));
		Thread.yield();
		m_etSendVideo.setText(String.valueOf(lVideoCurSendSpeed));
		Thread.yield();
		m_etSendTotal.setText(String.valueOf(lAudioCurSendSpeed+lVideoCurSendSpeed));
		Thread.yield();

		for (int i=0; i<m_activity.getPlayerNum(); i++){
			long lAudioCurRecvSpeed = 0;
			long lVideoCurRecvSpeed = 0;
			long lAudioTargetRecvSpeed = 0;
			long lVideoTargetRecvSpeed = 0;

			// Called for player i before its rates are read; the return value is not used.
			m_activity.getPlayerSpeed(i);

			Log.d("dlgStatus", String.format("DispCurFrames %d", i));
			// A negative value from a getter is shown as 0. Current receive rates are read only
			// when checkPlayer(i) is true; otherwise they show 0 while the targets are still
			// shown.
			long l = m_activity.getTargetRecvSpeed_Audio(i);
			if (l >= 0) lAudioTargetRecvSpeed = l;
			l = m_activity.getTargetRecvSpeed_Video(i);
			if (l >= 0) lVideoTargetRecvSpeed = l;
			if (m_activity.checkPlayer(i)){
				l = m_activity.getRecvCurSpeed_Audio(i);
				if (l >= 0) lAudioCurRecvSpeed = l;
				l = m_activity.getCurRecvSpeed_Video(i);
				if (l >= 0) lVideoCurRecvSpeed = l;
			}

			m_rsStatus[i].m_etAudio.setText(String.valueOf(lAudioCurRecvSpeed));
			Thread.yield();
			m_rsStatus[i].m_etAudioTarget.setText(String.format("(%d)", lAudioTargetRecvSpeed));
			Thread.yield();
			m_rsStatus[i].m_etVideo.setText(String.valueOf(lVideoCurRecvSpeed));
			Thread.yield();
			m_rsStatus[i].m_etVideoTarget.setText(String.format("(%d)", lVideoTargetRecvSpeed));
			Thread.yield();
			m_rsStatus[i].m_etTotal.setText(String.format("%d", lAudioCurRecvSpeed+lVideoCurRecvSpeed));
			Thread.yield();
		}



	}

	/**
	 * Marks the periodically refreshed fields so they neither draw themselves nor cache drawing.
	 * The model, release, memory and comment fields are left as they are.
	 */
	void notDraw(){
		m_etMic.setWillNotCacheDrawing(true);
		m_etMic.setWillNotDraw(true);
		m_etSpeaker.setWillNotCacheDrawing(true);
		m_etSpeaker.setWillNotDraw(true);
		m_etCam.setWillNotCacheDrawing(true);
		m_etCam.setWillNotDraw(true);
		m_etCamFPS.setWillNotCacheDrawing(true);
		m_etCamFPS.setWillNotDraw(true);
		m_etSendAudio.setWillNotCacheDrawing(true);
		m_etSendAudio.setWillNotDraw(true);
		m_etSendVideo.setWillNotCacheDrawing(true);
		m_etSendVideo.setWillNotDraw(true);
		m_etSendTotal.setWillNotCacheDrawing(true);
		m_etSendTotal.setWillNotDraw(true);

		for (int i=0; i<m_activity.getPlayerNum(); i++){
			m_rsStatus[i].m_etAudio.setWillNotCacheDrawing(true);
			m_rsStatus[i].m_etAudio.setWillNotDraw(true);
			m_rsStatus[i].m_etAudio.refreshDrawableState();
			m_rsStatus[i].m_etAudioTarget.setWillNotCacheDrawing(true);
			m_rsStatus[i].m_etAudioTarget.setWillNotDraw(true);
			m_rsStatus[i].m_etVideo.setWillNotCacheDrawing(true);
			m_rsStatus[i].m_etVideo.setWillNotDraw(true);
			m_rsStatus[i].m_etVideo.refreshDrawableState();
			m_rsStatus[i].m_etVideoTarget.setWillNotCacheDrawing(true);
			m_rsStatus[i].m_etVideoTarget.setWillNotDraw(true);
			m_rsStatus[i].m_etTotal.setWillNotCacheDrawing(true);
			m_rsStatus[i].m_etTotal.setWillNotDraw(true);
		}
	}

	/**
	 * Requests a redraw of the same fields notDraw flagged, in the same order.
	 */
	void drawInfos(){
		m_etMic.invalidate();
		Thread.yield();
		m_etSpeaker.invalidate();
		Thread.yield();
		m_etCam.invalidate();
		Thread.yield();
		m_etCamFPS.invalidate();
		Thread.yield();
		m_etSendAudio.invalidate();
		Thread.yield();
		m_etSendVideo.invalidate();
		Thread.yield();
		m_etSendTotal.invalidate();
		Thread.yield();

		for (int i=0; i<m_activity.getPlayerNum(); i++){
			m_rsStatus[i].m_etAudio.invalidate();
			Thread.yield();
			m_rsStatus[i].m_etAudioTarget.invalidate();
			Thread.yield();
			m_rsStatus[i].m_etVideo.invalidate();
			Thread.yield();
			m_rsStatus[i].m_etVideoTarget.invalidate();
			Thread.yield();
			m_rsStatus[i].m_etTotal.invalidate();
			Thread.yield();
		}
	}
}
