/*
 * Draws one video channel in a GLSurfaceView as a textured quad. Until initGLDataArray sets
 * m_iStop to 3, and also whenever m_bClean or camera mute is set, onDrawFrame clears to gray or
 * white and draws a placeholder bitmap. Otherwise it copies one frame from m_iRecvBMP into m_data
 * with native copydata, loads it into bmp, uploads it as a texture and draws it full screen. m_obj
 * guards the state that onDrawFrame and stop share. start and stop wrap native jniinit and jniend,
 * and bmpRelease frees buffers only after stop.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL20VideoRenderer implements GLSurfaceView.Renderer {
	/**
	 * Number of frames m_iRecvBMP holds, each m_iWidth*m_iHeight ints.
	 */
	final int IMAGE_NUM=15;
	/**
	 * Placeholder codes for m_iNocamImg: INIT_NO draws m_bmpInit, NOCAMERA_NO the activity's
	 * m_bmpNoCamera, and WAIT_NO (or any other value) m_bmpDisconnect over a white clear.
	 */
	final int INIT_NO = 0;
	final int WAIT_NO = 1;
	final int NOCAMERA_NO = 2;

	vqsmCollaboActivity m_act;
	int m_iNo;
	int m_iChNo;
	private FloatBuffer vertexBuffer0;
	private FloatBuffer uvBuffer;
	Bitmap bmp;
	int m_data[] = null;
	int m_iWidth=-1;
	int m_iHeight;
	int[] m_textureIds;
	boolean m_bDraw;
	int m_screenW;
	int m_screenH;
	int m_textureId;
	/**
	 * Set to 3 by initGLDataArray to select the video path, and to 0 by stop.
	 */
	int m_iStop;
	Object m_obj;
	boolean m_bClean;
	int m_iImageIndex=0;
	int m_iNocamImg;
	boolean m_bStoped;
	boolean m_bCamChecked;
	boolean m_bEnable;
	TextView m_tvPlayerName;
	FloatBuffer tmpuvBuffer;
	/**
	 * Frame slot in m_iRecvBMP to draw; onDrawFrame snapshots it into m_iOldDispIndex.
	 */
	int		m_iDispIndex		=(-1);
	int		m_iOldDispIndex		=(-1);
	
	Bitmap m_bmpDisconnect;
	Bitmap m_bmpInit;
	
	int		m_iRecvVideoWidth;
	int		m_iRecvVideoHeight;
	
	boolean	bstart = true;
	
	public native int jniinit(int iChNo);
	public native int jniend(int iChNo);
	public native void copydata(int arg_aiRecvBMP[], int arg_aiVideoData[], int arg_iOffset, int arg_iSize);
	int[]	m_iRecvBMP;			// 画像 VideoData.length*IMAGE_NUM );
	public native void bmpwrite( byte[] arg_buf, int arg_iSize );
	
	public GL20VideoRenderer(vqsmCollaboActivity arg_act, int arg_iNo, int arg_iW, int arg_iH){
		m_act=arg_act;
		
		m_iNo=arg_iNo;
		// The channel number is one-based, the index zero-based; e.g. renderer 0 is channel 1.
		m_iChNo=arg_iNo+1;
		
		uvBuffer=null;
		
		m_bDraw=false;
		m_screenW=arg_iW;
		m_screenH=arg_iH;
		
		m_iStop=0;
		m_obj		=	new Object();
		m_bClean=false;
		m_iNocamImg=INIT_NO;
		m_bStoped=false;
		m_bCamChecked=false;
		m_bEnable=false;
		m_textureIds=new int[1];
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Both bitmaps come from the same drawable, but only m_bmpDisconnect skips density
		// scaling; m_bmpInit is decoded with default scaling.
		options.inScaled = false;
		int iResNo = m_act.getResources().getIdentifier("bg_screen_main", "drawable", m_act.getPackageName());
		m_bmpDisconnect	=	BitmapFactory.decodeResource(m_act.getResources(),iResNo,options);
		m_bmpInit	=	BitmapFactory.decodeResource(m_act.getResources(),iResNo);
		
		tmpuvBuffer=makeUVBuffer();
		
		// Spans the whole surface: (0,0,W,H) maps to clip space -1..1 on both axes.
		vertexBuffer0=makeVertexBuffer(0, 0, arg_iW, arg_iH);
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		GLES.makeProgram();
		GLES20.glEnableVertexAttribArray( GLES.positionHandle );
		GLES20.glEnableVertexAttribArray( GLES.uvHandle );
		GLES20.glEnable( GLES20.GL_TEXTURE_2D);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl10, int arg_iW, int arg_iH) {
		// Only a width change resets the viewport and vertexBuffer0; a change in height alone
		// keeps the old ones.
		if(m_screenW!=arg_iW){
			GLES20.glViewport(0, 0, arg_iW, arg_iH);
			m_screenW=arg_iW;
			m_screenH=arg_iH;
	
			vertexBuffer0=makeVertexBuffer(0, 0, m_screenW, m_screenH);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl10){
		// Guards against re-entry; the flag is cleared again after drawing.
		if(!m_bDraw){
			m_bDraw=true;
			
			synchronized( m_obj ) {
				// Placeholder path; checkRecvStatus returns true for exactly these conditions.
				if(m_iStop!=3 || m_bClean || m_bCamChecked){
					// 0xbd/0xff = 189/255 ≈ 0.741 gray.
					float fGray=(float)0xbd/0xff;
					if(m_iNocamImg!=WAIT_NO){
						GLES20.glClearColor( fGray, fGray, fGray, fGray );
						GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
					}
					else{
						GLES20.glClearColor( 1F, 1F, 1F, 1F );
						GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
					}
					
					GLES20.glEnableVertexAttribArray( GLES.positionHandle );
					GLES20.glEnableVertexAttribArray( GLES.uvHandle );
					
					// A texture is created here and deleted after the draw, so none outlives the
					// frame.
					GLES20.glGenTextures( 1, m_textureIds, 0 );
					GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
					GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_textureIds[0] );
					
					// Uses the activity's size by default; camera mute switches to the layout size
					// of this renderer's slot.
					Point p=new Point((int)m_act.m_fWidth, (int)m_act.m_fHeight);
					
					if(m_bCamChecked){
						GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, m_act.m_bmpSuspend, 0 );
						p=m_act.getLayoutSize(m_iNo);
					}
					else if(m_iNocamImg==INIT_NO)
						GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, m_bmpInit, 0 );
					else if(m_iNocamImg==NOCAMERA_NO){
						GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, m_act.m_bmpNoCamera, 0 );
					}
					else
						GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, m_bmpDisconnect, 0 );
					
					FloatBuffer vertexBuffer=null;
					
					vertexBuffer=makeVertexBuffer(0, 0,  p.x, p.y);
					
					
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
					
					GLES20.glUniform1i( GLES.texHandle, 0 );
					
					{
						GLES20.glVertexAttribPointer( GLES.uvHandle, 2, GLES20.GL_FLOAT, false, 0, tmpuvBuffer );
						GLES20.glVertexAttribPointer( GLES.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer );
						
						GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
					}
					
					GLES20.glDeleteTextures( 1, m_textureIds, 0 );
					
					// Cleared after one placeholder frame so that the next frame can return to
					// video if m_iStop is 3.
					m_bClean=false;
				}
				else{
					{
						// Offset into m_iRecvBMP is width*height*index; e.g. a 320x240 frame in
						// slot 2 starts at 153600.
						m_iOldDispIndex=m_iDispIndex;
						
						// While the activity is exiting, the copy is skipped and bmp is drawn as
						// it stands.
						if(!m_act.m_fInExiting){
							try{
								copydata( m_iRecvBMP, m_data, m_iWidth * m_iHeight * m_iOldDispIndex, m_data.length );
								
								// bmp may be shorter than the frame (see stretchHeight), so only
								// imgHeight rows are written; any exception here is caught and the
								// frame still draws.
								int imgHeight = stretchHeight(m_iHeight);
								
								bmp.setPixels(m_data, 0, m_iWidth, 0,0, m_iWidth, imgHeight);
								
								if(bstart){
									bstart = false;
								}
							}
							catch( Exception ex ) {
							}
						}
					}

					GLES20.glGenTextures( 1, m_textureIds, 0 );
					GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
					GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, m_textureIds[0] );
					
					GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bmp, 0 );
					
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
					GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
					
					GLES20.glUniform1i( GLES.texHandle, 0 );
					
					// Uses uvBuffer from initGLDataArray and the full-surface vertexBuffer0.
					GLES20.glVertexAttribPointer( GLES.uvHandle, 2, GLES20.GL_FLOAT, false, 0, uvBuffer );
					GLES20.glVertexAttribPointer( GLES.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer0 );
					
					GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
					
					GLES20.glDeleteTextures( 1, m_textureIds, 0 );
				}
			}
			
			m_bDraw=false;
		}
	}
	
	public void start(){
		jniinit(m_iNo);
	}
	
	public void stop(){
		
		// Holding m_obj means bmp cannot be recycled in the middle of onDrawFrame's upload;
		// m_iStop = 0 sends later frames to the placeholder path.
		synchronized( m_obj ) {
			m_iStop=0;
			
			if( bmp != null ) {
				Log.d("GL20VideoRenderer", String.format("bmp bmp %d %d %d",bmp.getByteCount(),bmp.getWidth(), bmp.getHeight() ));
				bmp.recycle();
				bmp=null;
			}
			
			jniend(m_iNo);
			
			m_bStoped=true;
			
			m_bEnable=false;
		}
	}
	
	/**
	 * Works only after stop. reset rebuilds the placeholder bitmaps and tmpuvBuffer,
	 * onSurfaceChanged rebuilds vertexBuffer0 only on a width change, and initGLDataArray rebuilds
	 * uvBuffer.
	 */
	void bmpRelease(){
		if(m_bStoped){
			if(bmp!=null){
				Log.d("GL20VideoRenderer", String.format("bmp bmp %d %d %d",bmp.getByteCount(),bmp.getWidth(), bmp.getHeight()));
				bmp.recycle();
				bmp=null;
			}
			if(uvBuffer!=null){
				uvBuffer.clear();
				uvBuffer=null;
			}
			if(vertexBuffer0!=null){
				vertexBuffer0.clear();
				vertexBuffer0=null;
			}
			if(tmpuvBuffer!=null){
				tmpuvBuffer.clear();
				tmpuvBuffer=null;
			}
			if(m_bmpDisconnect!=null){
				m_bmpDisconnect.recycle();
				m_bmpDisconnect=null;
			}
			if(m_bmpInit!=null){
				m_bmpInit.recycle();
				m_bmpInit=null;
			}
		}
	}
	
	private FloatBuffer makeUVBuffer(){
		// Pairs with makeVertexBuffer's strip order: v=0 (the bitmap's first row) goes with the
		// top edge y1.
		float[] uv={
			0.0F,0.0F,
			0.0F,1.0F,
			1.0F,0.0F,
			1.0F,1.0F
		};
		return makeFloatBuffer(uv);
	}
	
	/**
	 * Pixel to clip space, with y flipped. E.g. on a 1280x720 surface, (0,0,640,360) gives x -1..0
	 * and y 1..0, the top-left quarter.
	 */
	private FloatBuffer makeVertexBuffer(int x, int y, int w, int h){
		float x1=((float)x/m_screenW)*2-1;
		float y1=((float)y/m_screenH)*2-1;
		float x2=((float)(x+w)/m_screenW)*2-1;
		float y2=((float)(y+h)/m_screenH)*2-1;

		y1=-y1;
		y2=-y2;
	
		float[] vertex={
			x1,y1,0.0F,
			x1,y2,0.0F,
			x2,y1,0.0F,
			x2,y2,0.0F,
		};
	
		return makeFloatBuffer(vertex);
	}
	
	private FloatBuffer makeFloatBuffer(float[] array){
		// A direct, native-order buffer of 4 bytes per float, rewound to position 0 so GL reads
		// from the start.
		ByteBuffer bb=ByteBuffer.allocateDirect(array.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb=bb.asFloatBuffer();
		fb.put(array);
		fb.position(0);
		return fb;
	}
	
	public void initGLDataArray( int arg_iW, int arg_iH ) {
		// Buffers are allocated only while bmp is null, so a later call with a new size keeps the
		// old dimensions until stop clears bmp.
		if( bmp == null ) {
			Log.d("GL20VideoRenderer", String.format("initGLDataArray %d %d %d",m_iNo, arg_iW, arg_iH));
			
			m_data = new int[arg_iW * arg_iH];
			// E.g. 320x240 needs 76800 ints per frame, 1152000 for all 15 frames.
			m_iRecvBMP = new int[arg_iW * arg_iH * IMAGE_NUM ];
			Log.d("GL20VideoRenderer", String.format("m_iRecvBMP ok "));
			
			m_iRecvVideoWidth	=	arg_iW;
			m_iRecvVideoHeight	=	arg_iH;

			m_iWidth = arg_iW;
			m_iHeight = arg_iH;
			
			
			uvBuffer=makeUVBuffer();
			
			int imgHeight = stretchHeight(m_iHeight);
				
			Log.d("GL20VideoRenderer", String.format("Bitmap.createBitmap %d %d",m_iWidth, imgHeight));
			bmp = Bitmap.createBitmap(m_iWidth, imgHeight, Bitmap.Config.ARGB_8888);
		}
		// Set even when nothing was allocated, which switches onDrawFrame to the video path.
		m_iStop=3;
	}
	
	/**
	 * Heights strictly between 120 and 144 become 120, between 144 and 240 become 144, and between
	 * 240 and 320 become 240, or 180 on SIZE_1024_600 and SIZE_MDPI_L; e.g. 288 gives 240, while
	 * boundary values such as 240 are unchanged.
	 */
	int  stretchHeight(int arg_iHeight) {

		int imgHeight = arg_iHeight;

		if(arg_iHeight > 120 && arg_iHeight<144) {
			imgHeight = 120;
		}

		if(arg_iHeight > 144 && arg_iHeight<240) {
			imgHeight = 144;
		} else if(arg_iHeight > 240 && arg_iHeight < 320) {
			imgHeight = 240;
//画面１０２４＊６００等では高さを縮める
				if(m_act.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1024_600 || m_act.displaySize() == dispSize.DISPLAY_ENUM.SIZE_MDPI_L){
					imgHeight = 180;
				}
		}
		return imgHeight;
	}
	
	public void setCameraBG(int arg_iNameNo){
		m_iNocamImg=arg_iNameNo;
	}
	
	/*
	 * ユーザー名の表示
	 */
	public void setUserName (String arg_strName){
		if(arg_strName==null){
			Log.d("setUserName","arg_strName == null");
		}
		else{
			String strTmp = arg_strName;
			// A name beginning with "MES" is looked up as a string resource name; other names are
			// shown as given.
			if(strTmp.indexOf("MES", 0) == 0 ){
				strTmp = m_act.getString(m_act.getResources().getIdentifier(arg_strName, "string", m_act.getPackageName()));
			}
			final String strName = strTmp;
			
			// Posted through the activity's handler so the TextView is updated on that handler's
			// thread; skipped if no TextView is set.
			m_act.handler.post( new Runnable() {	
				@Override
				public void run() {
					if(m_tvPlayerName != null){
						m_tvPlayerName.setText(strName);
					}
				}
			});
		}
	}
	
	/**
	 * While true, onDrawFrame draws the activity's m_bmpSuspend instead of video.
	 */
	public void changeCamMute(boolean arg_bCamChecked) {
		m_bCamChecked = arg_bCamChecked;
	}
	
	public boolean isCamMute() {
		return m_bCamChecked;
	}
	
	public void reset(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		int iResNo = m_act.getResources().getIdentifier("bg_screen_main", "drawable", m_act.getPackageName());
		m_bmpDisconnect	=	BitmapFactory.decodeResource(m_act.getResources(),iResNo,options);
		m_bmpInit	=	BitmapFactory.decodeResource(m_act.getResources(),iResNo);
		
		tmpuvBuffer=makeUVBuffer();
	}
	
	/**
	 * True while onDrawFrame would draw a placeholder rather than received video.
	 */
	public boolean checkRecvStatus() {
		if(m_iStop!=3){
			return true;
		}
		else if(m_bClean || m_bCamChecked){
			return true;
		}
		else{
		}
		return false;
	}
}
