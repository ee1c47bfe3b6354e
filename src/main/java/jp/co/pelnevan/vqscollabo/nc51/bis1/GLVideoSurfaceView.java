/*
 * Shows received video frames on an OpenGL ES 1.x surface, with the view acting as its own
 * renderer. The constructor calls jniinit, and initArray must then size the pixel arrays. Each
 * requestRender, made through recvPlayVideo3, makes onDrawFrame copy one frame from m_iRecvBMP
 * into m_data with the native copydata, upload it as a texture and draw it full screen. Stop calls
 * jniend.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 *　ビデオ表示用　GL view　class
 */
public class GLVideoSurfaceView extends GLSurfaceView implements
		GLSurfaceView.Renderer {
	GLSurfaceView m_sv;

	/* load our native library */
	static {
		// Runs when the class loads, so the native methods are bound before the constructor calls
		// jniinit.
		System.loadLibrary("vqsmCollabo");
	}

	final int IMAGE_NUM = 20;

	final int RECV_VIDEO = 2001;

	int[] m_data;
	int[] m_iRecvBMP;
	Bitmap m_bmp;
	Paint m_paintBGWhite;

	boolean m_bStop;
	boolean m_bStopped;
	/**
	 * onDrawFrame draws only while this is true, and clears it until the draw ends.
	 */
	boolean m_bFlg;

	int m_iNo;

	int m_textureId;

	int m_screenW;
	int m_screenH;

	// texture uv座標バッファ
	private FloatBuffer uvBuffer;
	// vertex頂点座標バッファ
	private FloatBuffer vertexBuffer0;

	int m_iRecvVideoWidth; 		// Video width
	int m_iRecvVideoHeight;		// Video height

	int m_iImageIndex;
	int m_iDispIndex;

	int m_iWidth;
	int m_iHeight;
	
	/**
	 * コンストラクタ
	 * (Receive)
	 */
	GLVideoSurfaceView(Context context, int arg_iNo) {
		super(context);
		
		Log.i("VideoSurfaceView", "VideoSurfaceView onCreate");

		m_bStop = false;
		m_bStopped = false;
		m_bFlg = true;

		m_paintBGWhite = new Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
		m_paintBGWhite.setStyle(Paint.Style.FILL);
		m_paintBGWhite.setARGB(255, 255, 255, 255);

		m_iImageIndex = 0;
		m_iDispIndex = -1;

		m_iNo = arg_iNo;
		// setRenderMode may only follow setRenderer; in this mode frames are drawn only on
		// requestRender.
		this.setRenderer(this);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		jniinit(m_iNo);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {

		// The quad depends on the surface size, so it is rebuilt here on every size change.
		gl.glViewport(0, 0, w, h);

		m_screenW = w;
		m_screenH = h;

		// 位置を決定します
		// 画面全体の矩形を描く 座標設定
		vertexBuffer0 = makeVertexBuffer(0, 0, m_screenW, m_screenH);
	}

	public void onDrawFrame(GL10 gl) {

		if (m_bFlg) {
			m_bFlg = false;

			// Slot offset: for 320x240 video and m_iDispIndex 3 it is 76800 * 3 = 230400 ints;
			// m_data.length ints are copied.
			copydata(m_iRecvBMP, m_data, m_iRecvVideoWidth * m_iRecvVideoHeight
					* m_iDispIndex, m_data.length);

			// A new texture name and bitmap are made on every frame; the bitmap is recycled once
			// uploaded and the texture deleted once drawn.
			m_textureId = makeTexture(gl);
			uvBuffer = makeUVBuffer();

			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_textureId);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDeleteTextures(1, new int[] { m_textureId }, 0);
			m_bFlg = true;
		}
	}

	/**
	 * サーフェス消去時処理に設定
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	/**
	 * 終了処理
	 */
	public void Stop() {
		m_bStop = true;
		jniend(m_iNo);
		m_bStopped = true;
	}

	/**
	 * 表示イメージ変更 
	 */
	void recvPlayVideo3()	{
		requestRender();
	}
	
	/**
	 * 表示サイズ変更
	 */
	public void changeSize(int arg_iX, int arg_iY)	{
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(arg_iX, arg_iY);
    	m_sv.setLayoutParams(params0);						
	}

	/**
	 * 受信用配列準備
	 */
	public void initArray(int arg_iW, int arg_iH) {
		
		// Must run before the first draw, which reads m_data and these sizes.
		m_data = new int[arg_iW * arg_iH];
		m_iRecvBMP = new int[arg_iW * arg_iH * IMAGE_NUM];
		
		m_iRecvVideoWidth = arg_iW;
		m_iRecvVideoHeight = arg_iH;

		m_iWidth = arg_iW;
		m_iHeight = arg_iH;
	}


	/**
	 * 受信用 複写（[0]へ複写)
	 */
	public native void copydata(int[] arg, int[] dest, int pos, int len);

	/**
	 * 受信用 ライブラリ初期化
	 */
	public native int jniinit(int no);

	/**
	 * 受信用 ライブラリ終了処理
	 */
	public native int jniend(int no);


	private int makeTexture(GL10 gl) {
		m_bmp = Bitmap.createBitmap(m_data, m_iWidth, m_iHeight, Bitmap.Config.ARGB_8888);

		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, m_bmp, 0);
		m_bmp.recycle();
		// The default minifying filter needs mipmaps, which are never uploaded here; NEAREST keeps
		// the texture usable.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
		return textureIds[0];
	}

	private FloatBuffer makeUVBuffer() {
		// Texture (0,0) is bitmap row 0, so it pairs with the top-left vertex and the image stays
		// upright.
		return makeFloatBuffer(new float[] { 0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f });
	}

	private FloatBuffer makeVertexBuffer(int x, int y, int w, int h) {
		// Pixels map to -1..1: on an 800x480 surface the full rect gives x0 = -1, x1 = 1, y0 = -1,
		// y1 = 1 before the flip.
		float x0 = ((float) x / m_screenW) * 2 - 1;
		float y0 = ((float) y / m_screenH) * 2 - 1;
		float x1 = ((float) (x + w) / m_screenW) * 2 - 1;
		float y1 = ((float) (y + h) / m_screenH) * 2 - 1;

		// GL's y axis points up and pixel y points down, so the signs are swapped.
		y0 = -y0;
		y1 = -y1;

		float[] vertexs = new float[] {
				// x,y,z
				x0, y0, 0f, x0, y1, 0f, x1, y0, 0f, x1, y1, 0f };

		return makeFloatBuffer(vertexs);
	}

	private FloatBuffer makeFloatBuffer(float[] array) {
		// GL pointer calls need a direct buffer in native byte order; each float takes Float.SIZE
		// / Byte.SIZE = 4 bytes.
		FloatBuffer fb = ByteBuffer
				.allocateDirect(java.lang.Float.SIZE / java.lang.Byte.SIZE
						* array.length).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		// put leaves the position at the end, and GL must read from 0.
		fb.put(array).position(0);
		return fb;
	}

}
