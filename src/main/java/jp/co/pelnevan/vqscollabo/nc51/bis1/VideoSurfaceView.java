/*
 * Draws received video frames onto a supplied SurfaceView. initArray sizes a receive buffer that
 * holds IMAGE_NUM frames and a display buffer that holds one frame. recvPlayVideo3 wakes the
 * drawing thread started in the constructor, which copies the frame at m_iDispIndex through native
 * copydata and posts it. Stop ends that loop and releases the native side for m_iNo.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	final int IMAGE_NUM = 20; // 受信ビットマップフレーム数
	final int RECV_VIDEO = 2001;
	int m_iNo;
	int[] m_iRecvBMP; // 受信ビットマップデータ
	int[] m_data; // 表示データ
	int m_iImageIndex; // 受信済みIMAGEインデクス 0-IMAGE_NUM
	int m_iDispEndIndex; // 再生要求した最後のインデックス 0-IMAGE_NUM
	int m_iDispIndex; // 表示完了インデックス 0-IMAGE_NUM
	private SurfaceHolder m_holder;
	SurfaceView m_sv;
	vqsmCollaboActivity m_act;
	int m_iRecvVideoWidth;
	int m_iRecvVideoHeight;
	Paint m_paintBGWhite;
	boolean m_bStop;
	boolean m_bStopped;
	//通知を受けるたびに描画を行うスレッド
	Thread m_thd = new Thread(new Runnable() {
		public void run() {
			while(m_bStop == false) {
				synchronized(m_thd) {
					try {
						m_thd.wait(); //待つ
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(m_bStop == false) {
					onscreenBitmap2();
				}
			}
		}
	});

	/**
	 * SurfaceHolderのサイズや内容をアップデートできるようになった時、メソッドが呼び出される。
	 * 画面サイズの変更などがあった時に呼び出される。
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}

	/**
	 * SurfaceがDestroyされた時に、SurfaceのレンダリングをやめるようなSurfaceConsumerに通知される。
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {}

    VideoSurfaceView(Context context, vqsmCollaboActivity arg_act, SurfaceView arg_sv, int arg_iNo){
	        super(context);
    	Log.i("VideoSurfaceView", "VideoSurfaceView onCreate");
        m_sv = arg_sv; // SurfaceView取得
        // Callbacks and drawing use the holder of the passed-in view, not this view's own surface.
        m_holder = m_sv.getHolder(); // surface 情報を引っ張ってくる
        m_holder.addCallback(this);
        
        m_act = arg_act;
        m_bStop = false;
        m_bStopped = false;
        m_paintBGWhite = new Paint(Paint.FILTER_BITMAP_FLAG);
        m_paintBGWhite.setStyle(Paint.Style.FILL); // 白くぬりつぶし設定
        m_paintBGWhite.setARGB(255,255,255,255);
        m_iImageIndex = 0;
        // -1 means there is no frame to show, and onscreenBitmap2 draws nothing until the value
        // changes.
        m_iDispIndex = -1;
        m_iNo = arg_iNo;
        jniinit(m_iNo);
        if (m_thd.isAlive()==false) {		//すでにスレッドが開始しているときは開始しない
        	m_thd.start();
        }
    }
    //呼び出し元が停止されるときに呼び出される。
    public void Stop() {
    	// The flag is set before the notify, so the woken thread sees it and leaves the loop
    	// instead of drawing.
    	m_bStop = true;
        synchronized (m_thd) {
        	m_thd.notify(); //待っていたかもしれないことを考えて通知
        }
    	endJNIThread(); //JNIスレッド終了の通知
        jniend(m_iNo);
    	m_bStopped = true;
    }

	public native int jniinit(int no);
	public native int jniend(int no);
    public void startJNIThread() {
    }
    public void endJNIThread() {
    }
    //受信データから表示データへコピーを行う。
    public native void copydata(int[] iSrcdata, int[] iDistdata, int iSrcOffset, int iLength);

    //受信スレッドから再生要求を受け取るためのメソッド
	void recvPlayVideo3() {
        // Only a wakeup. The frame drawn is whatever m_iDispIndex holds when the drawing thread
        // runs.
        synchronized (m_thd) {
        	m_thd.notify(); //待っていたかもしれないことを考えて通知
    	}
	}
	/**
	 * Surfaceの大きさを変更する。
	 * @param arg_iX 変更先の大きさ
	 * @param arg_iY 変更先の大きさ
	 */
	public void changeSize(int arg_iX, int arg_iY) {
		LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(arg_iX,arg_iY);
        m_sv.setLayoutParams(svParams);
	}
	/**
	 * 配列の生成などの初期化処理をまとめたメソッド
	 * @param arg_iW 幅
	 * @param arg_iH 長さ
	 */
	public void initArray(int arg_iW, int arg_iH) {
		// Has to run before the first draw. Example: 320 by 240 gives 76800 ints for display and
		// 1536000 for twenty frames.
		m_data = new int[arg_iW*arg_iH];
		m_iRecvBMP = new int[arg_iW*arg_iH*IMAGE_NUM];

		m_iRecvVideoWidth = arg_iW;
		m_iRecvVideoHeight = arg_iH;
	}
	/**
	 * 描画を担うメソッド
	 */
	public void onscreenBitmap2() {
    	if (m_iDispIndex != -1) { // 再生要求インデクスあり
			Canvas canvas;
			if((canvas = m_holder.lockCanvas()) != null){
				int iW = m_iRecvVideoWidth;
				int iH = m_iRecvVideoHeight;
				// SurfaceViewのサイズとビデオのサイズが異なる場合は補正
				if (m_sv.getWidth()!=iW) {
					// For the two known widths the height is forced to a 4:3 ratio before scaling.
					// For example, a 640 by 480 view showing 320-wide video scales by 2.0 on both
					// axes.
					if (iW == 160) {
						iH = 120;
					} else if (iW == 320) {
						iH = 240;
					}
					canvas.scale((float)m_sv.getWidth()/iW,
							(float)m_sv.getHeight()/iH);
				}
				int iSrcOffset = 0;
				int iDisPTSLength = 0;

				// Frames lie back to back, so frame 3 of 320 by 240 video starts at 230400. The
				// copy takes exactly one frame.
				iSrcOffset =m_iRecvVideoWidth*m_iRecvVideoHeight*m_iDispIndex;
				iDisPTSLength = m_data.length;
				copydata(m_iRecvBMP, m_data, iSrcOffset, iDisPTSLength);

				canvas.drawBitmap(m_data, 0, iW, 0, 0, iW, iH, true, m_paintBGWhite);
				Log.i("bitmap",String.format("java m_iDispIndex = %d",m_iDispIndex));
				m_holder.unlockCanvasAndPost(canvas);
			}
    	}
	}
    public void surfaceCreated(SurfaceHolder holder) {
    }
    static {
    	// Loads the library when the class is initialized, before the constructor calls jniinit.
    	System.loadLibrary("vqsmCollabo");
    }
}
