/*
 * Shows camera frames, delivered as ARGB int arrays, on a surface. setCamBmp compares the frame
 * size with the cached size. When the size changes, it rebuilds the scale or rotation matrix and
 * the view-sized on-screen bitmap, then drawCam paints the frame through that matrix and posts it.
 * The seven-argument setCamBmp also keeps an off-screen bitmap at the send size, and drawCam
 * copies each painted image into it. surfaceChanged and resize zero the cached frame size so the
 * next frame takes the rebuild path. suspendCam, blackout and message 101 repaint with the suspend
 * image, black or the last frame.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

public class cameraView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Used when inflated from a layout: it draws on its own holder, and m_act and m_sv stay null.
	 */
	public cameraView(Context context, AttributeSet attrset) {
		super(context, attrset);
		m_ds = dispSize.getDisplayEnum2(
				(WindowManager)context.getSystemService(Context.WINDOW_SERVICE), context.getResources().getDisplayMetrics());
		m_holder = getHolder();
		init();
	}
	
	/**
	 * Draws on the holder of the given SurfaceView rather than this view's own surface.
	 */
	public cameraView(Context arg_context, vqsmCollaboActivity arg_act, SurfaceView arg_sv) {
		super(arg_context);
		m_ds = dispSize.getDisplayEnum2(
				(WindowManager)arg_context.getSystemService(Context.WINDOW_SERVICE), arg_context.getResources().getDisplayMetrics());
		m_sv = arg_sv;
		m_holder = arg_sv.getHolder();
		m_act = arg_act;
		init();
	}

    Canvas m_canvasOnScreen;		//OnScreen用1/1サイズデータ
    Canvas m_canvasOffScreen;		//OffScreen用送信サイズデータ
    /**
     * Send-size backing store for m_canvasOffScreen; it stays null until the seven-argument
     * setCamBmp runs.
     */
    Bitmap m_bitmapOffScreen;
    /**
     * View-sized image that holds the last painted frame; drawCam, the redraw thread and the
     * handler all post it.
     */
    Bitmap m_bitmapOnScreen;
    SurfaceHolder m_holder;
    /**
     * Redraws m_bitmapOnScreen each time the thread is woken by notify on m_thdCam; it loops until
     * m_bRun turns false.
     */
    Thread m_thdCam = new Thread(new Runnable() {
        public void run() {
        	while (m_bRun) {
        		synchronized (m_thdCam) {
					try {
						m_thdCam.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
        	    Canvas canvas2 = m_holder.lockCanvas();
        	    if (canvas2 != null) {
        	    	canvas2.drawColor(Color.BLACK);
        	    	canvas2.drawBitmap(m_bitmapOnScreen, 0, 0, m_paint);
            		m_holder.unlockCanvasAndPost(canvas2);
        	    }
        	}
        }
    });
    /**
     * Set true by init and false by surfaceDestroyed; the redraw thread checks it before each
     * wait.
     */
    boolean m_bRun;
    Bitmap m_bmpScreen;
    Matrix m_mtxSend;
    Matrix m_matrix;
    /**
     * View size in pixels: a default from init, then whatever surfaceChanged or resize last set.
     */
    int m_w;
    int m_h;
    int m_iBitmapWidth;
    int m_iBitmapHeight;
    /**
     * Size of the frame the matrix was built for; drawCam also wraps the pixel array with it, and
     * zero forces a rebuild on the next frame.
     */
    int m_iBitmapWidthPixel;
    int m_iBitmapHeightPixel;
    /**
     * Width of the current off-screen bitmap; zero makes the next seven-argument setCamBmp
     * allocate a new one.
     */
    int m_iSendW;
    int m_iSendH;
    float m_fWScale;
    float m_fHScale;
    Paint m_paint;
    SurfaceView m_sv;
    dispSize.DISPLAY_ENUM m_ds;
    vqsmCollaboActivity m_act;
    /**
     * When true, blackout, restoreCam and message 101 show the suspend image instead of a frame.
     */
    boolean m_bSuspend;

    /**
     * Starts m_thdCam, so it may run only once per instance, because a Thread can be started only
     * once.
     */
    public void init() {
    	Log.w("cameraView","init");
        m_bSuspend = false;
        m_paint = new Paint();
        m_matrix = new Matrix();
        m_mtxSend = new Matrix();
        m_w = 320;
        m_h = 240;
        m_iSendW = 0;
        // These two display classes get a smaller default of 240×180 until the surface reports its
        // real size.
        if (   (m_ds == dispSize.DISPLAY_ENUM.SIZE_1024_600) || 
        	   (m_ds == dispSize.DISPLAY_ENUM.SIZE_MDPI_L)) {
			m_w = 240;
			m_h = 180;
		}
        m_iBitmapWidth = 0;
        m_iBitmapHeight = 0;
        m_iBitmapWidthPixel = 0;
        m_iBitmapHeightPixel = 0;
        m_bitmapOffScreen = null;
        
		m_bRun = true;
		m_thdCam.start();       
    }
    
    /**
     * Only the off-screen bitmap is released here; zeroing the send width and frame size makes the
     * next setCamBmp rebuild both bitmaps for the new size.
     */
    public void surfaceChanged(SurfaceHolder holder, int arg_iFormat, int arg_iWidth, int arg_iHeight) {
    	if (m_bitmapOffScreen!=null) {
    		m_bitmapOffScreen.recycle();
    		m_bitmapOffScreen = null;
    	}
    	m_iSendW = 0;
    	m_iBitmapWidthPixel = 0;
    	Log.w("cameraView",String.format("surfaceChanged %d %d",arg_iWidth,arg_iHeight));
    	m_w = arg_iWidth;
    	m_h = arg_iHeight;
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }
    
    /**
     * Clearing m_bRun stops the redraw thread only after its next wake-up.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	m_bRun = false;
    	if (m_bitmapOffScreen!=null) {
    		m_bitmapOffScreen.recycle();
    		m_bitmapOffScreen = null;
    	}
    	if (m_bitmapOnScreen!=null) {
    		m_bitmapOnScreen.recycle();
    		m_bitmapOnScreen = null;
    	}
    }
    
    /**
     * Only stores the flag; nothing is repainted until blackout, restoreCam or message 101.
     */
    public void setSuspend(boolean arg_bSuspend) {
        m_bSuspend = arg_bSuspend;
    }
    
    /**
     * Paints the suspend image when suspended; otherwise it does nothing and the next frame
     * repaints.
     */
    public void restoreCam() {
        if (m_bSuspend) {
        	suspendCam();
        }
    }
    
    /**
     * Scales width and height separately, so the frame is stretched to fill the view; for example,
     * a 640×480 frame in a 320×240 view gives 0.5 on both axes.
     */
    public void setCamBmp(int[] arg_iPixel, int arg_iWidth, int arg_iHeight, boolean arg_bBackCamera) {
    	if ( (m_iBitmapWidthPixel==arg_iWidth) && (m_iBitmapHeightPixel==arg_iHeight) ) {
    		//すでにアップされているビットマップと大きさが同じなら
    		drawCam(arg_iPixel,arg_bBackCamera);
    		return;
    	}
    	
		m_iBitmapWidth = arg_iWidth;
		m_iBitmapHeight = arg_iHeight;
		m_iBitmapWidthPixel = arg_iWidth;
		m_iBitmapHeightPixel = arg_iHeight;
		float wscale = (float)m_w / (float)m_iBitmapWidth;
		float hscale = (float)m_h / (float)m_iBitmapHeight;
    	Log.w("cameraView",String.format("bmp %d %d %f %f",arg_iWidth,arg_iHeight,wscale,hscale));
    	m_matrix.reset();
	    m_fWScale = wscale;
	    m_fHScale = wscale;
    	m_matrix.setScale(wscale, hscale);
    	// makeOnScreenBitmap hands m_matrix to the new canvas, so the matrix must already be set.
    	makeOnScreenBitmap();
    	drawCam(arg_iPixel, arg_bBackCamera);
    }
    
    /**
     * Makes the on-screen bitmap anew at the view's size, drawn through m_matrix.
     */
    private void makeOnScreenBitmap() {
    	if (m_bitmapOnScreen!=null) {
    		m_bitmapOnScreen.recycle();
    		m_bitmapOnScreen = null;
		}
    	if ( (m_w>0) && (m_h>0) ) {
    		//最初使うときにまだサイズが決まっていないことも
    		m_bitmapOnScreen = Bitmap.createBitmap(m_w, m_h, Bitmap.Config.ARGB_8888);
    		m_canvasOnScreen = new Canvas(m_bitmapOnScreen);
    		m_canvasOnScreen.setMatrix(m_matrix);
    	}
    }

    /**
     * For a frame shown rotated: one scale of view width over frame height makes the rotated
     * height fill the width, so 640×480 into m_w 240 gives 0.5, and the turned frame is 240 wide
     * and 320 tall.
     */
    public void setCamBmp(int[] arg_iPixel, int arg_iSrcWidth, int arg_iSrcHeight, int arg_iSendWidth, int arg_iSendHeight, int arg_iRotate, boolean arg_bBackCamera) {
    	if ( (m_iBitmapWidthPixel==arg_iSrcWidth) && (m_iBitmapHeightPixel==arg_iSrcHeight) ) {
    		//すでにアップされているビットマップと大きさが同じなら
    		drawCam(arg_iPixel,arg_bBackCamera);
    		return;
    	}
    	
		m_iBitmapWidth = arg_iSrcWidth;
		m_iBitmapHeight = arg_iSrcHeight;
		m_iBitmapWidthPixel = arg_iSrcWidth;
		m_iBitmapHeightPixel = arg_iSrcHeight;
		float fScale = (float)m_w / (float)m_iBitmapHeight;
    	m_fWScale = fScale;
    	m_fHScale = fScale;
    	m_matrix.reset();
    	m_matrix.preScale(fScale, fScale);
    	// Matrix order here is rotate, then scale, then translate; rotating by 90 puts content at
    	// x from -240 to 0 in the example, and adding m_w moves it to 0 to 240.
    	if (arg_bBackCamera) {
    		if (arg_iRotate==90) {
    			m_matrix.preRotate(arg_iRotate);
    			m_matrix.postTranslate(m_w,0);
    		}
    		else {
    			m_matrix.preRotate(arg_iRotate);
    			m_matrix.postTranslate(0,m_w);
    		}
    	}
    	else {
    		// For the front camera the order is scale first, then shift by the listed view-pixel
    		// amounts, then rotate about the origin.
    		if (arg_iRotate==90) {
    			m_matrix.postTranslate((m_h>>1) * -1,m_w * -1);
    			m_matrix.postRotate(arg_iRotate);
    		}
    		else {
    			m_matrix.postTranslate(m_w * -1,0);
    			m_matrix.postRotate(arg_iRotate);
    		}
    	}
    	makeOnScreenBitmap();
    	// The send bitmap is rebuilt only when the send width differs; a new height with the same
    	// width keeps the old bitmap.
    	if (m_iSendW!=arg_iSendWidth) {
    		//送信サイズを変更
    		m_iSendW = arg_iSendWidth;
    		m_iSendH = arg_iSendHeight;
    		//送信サイズのオフスクリーン用ビットマップを作る
    		if (m_bitmapOffScreen!=null) {
        		m_bitmapOffScreen.recycle();
        		m_bitmapOffScreen = null;
    		}
        	m_bitmapOffScreen = Bitmap.createBitmap(arg_iSendWidth, arg_iSendHeight, Bitmap.Config.ARGB_8888);
        	m_canvasOffScreen = new Canvas(m_bitmapOffScreen);
    	}
    	//オフ用キャンバスには送信サイズに収めるためのm_mtxSendというMatrixをsetMatrixする
		fScale = (float)m_iSendW / (float)m_w;
	    m_mtxSend.reset();
	    m_mtxSend.postScale(fScale, fScale);
		m_canvasOffScreen.setMatrix(m_mtxSend);

    	drawCam(arg_iPixel, arg_bBackCamera);
    }
    
    /**
     * Needs layout params already present, so the view must be attached to a parent; m_iSendW is
     * kept, so the off-screen bitmap survives if the send width is unchanged.
     */
    public void resize(int arg_iWidth, int arg_iHeight) {
		Log.w("cameraView",String.format("resize %d %d",arg_iWidth,arg_iHeight));
    	ViewGroup.LayoutParams l = getLayoutParams();
    	l.width = arg_iWidth;
    	l.height = arg_iHeight;
    	setLayoutParams(l);

		m_w = arg_iWidth;
		m_h = arg_iHeight;
		m_iBitmapWidth = 0;
		m_iBitmapHeight = 0;
		m_iBitmapWidthPixel = 0;
		m_iBitmapHeightPixel = 0;
    	requestLayout();
    }
    
    /**
     * The pixel array must hold at least width × height values for the cached frame size; a
     * temporary bitmap is built and recycled on every frame.
     */
    public void drawCam(int[] arg_iPixel, boolean arg_bBackCamera) {
    	if ( (m_holder!=null) && (m_canvasOnScreen!=null) && (m_bitmapOnScreen!=null) ) {
	        Bitmap bmp = Bitmap.createBitmap(arg_iPixel, m_iBitmapWidthPixel, m_iBitmapHeightPixel, Bitmap.Config.ARGB_8888);
	        m_canvasOnScreen.drawBitmap(bmp, 0, 0, m_paint);
	        bmp.recycle();
    	    Canvas canvas2 = m_holder.lockCanvas();
    	    if (canvas2 != null) {
    	    	canvas2.drawColor(Color.BLACK);
    	    	canvas2.drawBitmap(m_bitmapOnScreen, 0, 0, m_paint);
        		m_holder.unlockCanvasAndPost(canvas2);
    	    }
    	    if (m_canvasOffScreen!=null) {
        	    // The off-screen canvas exists only after the 7-argument setCamBmp has run.
        	    m_canvasOffScreen.drawBitmap(m_bitmapOnScreen, 0, 0, m_paint);
    	    }
    	}
    }
    
    /**
     * Decodes the suspend drawable on every call and stretches it to m_w × m_h.
     */
    public void suspendCam() {
    	if (m_holder != null) {
	 	    Canvas canvas2 = m_holder.lockCanvas();
	 	    if (canvas2 != null) {
	 	    	canvas2.drawColor(Color.BLACK);
	 	    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.suspend);
	 	    	Rect rectSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	 	    	Rect rectDst = new Rect(0, 0, m_w, m_h);
	 	    	canvas2.drawBitmap(bmp, rectSrc, rectDst, m_paint);
	    		m_holder.unlockCanvasAndPost(canvas2);
	    		bmp.recycle();
	 	    }
    	}
    }
    
    /**
     * Clears the surface to black, or shows the suspend image when suspended.
     */
    public void blackout() {
    	if (m_holder != null) {
	 	    Canvas canvas2 = m_holder.lockCanvas();
	 	    if (canvas2 != null) {
	 	    	// suspendCam locks the canvas itself, so this lock is given back first.
	 	    	if (m_bSuspend) {
	 	    		m_holder.unlockCanvasAndPost(canvas2);
	 	    		suspendCam();
	 	    	}
	 	    	else {
	 	    		canvas2.drawColor(Color.BLACK);
	 	    		m_holder.unlockCanvasAndPost(canvas2);
	 	    	}
	 	    }
    	}
    }
    
    /**
     * Bound to the Looper of the thread that builds the view; it reacts only to what value 101 and
     * ignores any other.
     */
    Handler m_handleCam = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 101:
	    		Canvas canvas2 = m_holder.lockCanvas();
	    		if (canvas2 != null) {
	    			if (m_bSuspend) {
	    				m_holder.unlockCanvasAndPost(canvas2);
	    				suspendCam();
	    			}
	    			else {
		    	    	canvas2.drawColor(Color.BLACK);
		        		canvas2.drawBitmap(m_bitmapOnScreen, 0, 0, m_paint);
		    			m_holder.unlockCanvasAndPost(canvas2);
	    			}
	    		}
	    		break;
	    	}
	    }
    };
}
