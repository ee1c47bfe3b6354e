/*
 * Renders a shared whiteboard on a transparent SurfaceView using three ARGB layers of equal size.
 * m_bitmapDraw keeps committed strokes, figures and pasted pictures. m_bitmapWorkOffScreen is
 * rebuilt from it plus any stroke or figure still in progress and the pointer icons, and
 * m_bitmapPreviewScreen flattens the committed layer onto white or the background for JPEG output.
 * Local input arrives as down/move/up triples (path, list, point-list and ring-buffer freehand,
 * plus figures) that share spStart/spEnd and m_paintMyDraw, while the Recv methods replay another
 * participant's strokes with m_paintOtherDraw and m_pathOtherFreeLine. Each repaint clips the work
 * layer to the scrolled window from newRect and posts it to the surface unless the owning dialog
 * reports itself hidden; m_obj serialises most layer work, mdobj guards the point list, and after
 * releaseBoard isNull makes the entry points return early.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the SurfaceHolder callback in initialize, so surfaceChanged repaints the
 * current work layer whenever the surface is resized or recreated.
 */
public class svwhiteboard extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	/**
	 * Lock for layer bitmaps, canvases and the ring-buffer indices; created in initialize, so
	 * every constructor must run before any drawing call.
	 */
	Object m_obj;
	/**
	 * Separate lock for m_listPoint only, shared by setFreeLinePoint (producer) and drawFreeLine3
	 * (consumer).
	 */
	Object mdobj = new Object();
	/**
	 * m_matrix_EveryPad is identity unless m_fEveryPad_supplemental differs from 1, in which case
	 * initSV sets it to a uniform scale by that factor; pictures and backgrounds are drawn through
	 * it.
	 */
	Matrix m_matrix, m_matrix_EveryPad;
	Canvas m_canvasPreviewScreen;							//プレビュー用
	Bitmap m_bitmapPreviewScreen;							//プレビュー用
	Canvas m_canvasWorkOffScreen;							//dlgwhiteboard用
	Bitmap m_bitmapWorkOffScreen;							//dlgwhiteboard用
	/**
	 * Committed layer: finished strokes, figures, received drawings and pasted bitmaps end up
	 * here, and this is the bitmap that saveLayer and the preview functions write out.
	 */
	Canvas m_canvasDraw;
	Bitmap m_bitmapDraw;
	/**
	 * Neutral paint used by drawFreeLinePoints for layer-to-layer copies, so the stroke paint's
	 * xfermode and alpha never affect the copy.
	 */
	Paint m_paintDraw = new Paint();
	/**
	 * Local and remote strokes keep their own paints so a message from another participant cannot
	 * change the colour, width or xfermode of a stroke the user is drawing.
	 */
	Paint m_paintMyDraw;
	Paint m_paintOtherDraw;
	/**
	 * Path of the local stroke in progress; several repaint methods overlay it on the work layer
	 * whenever it is not empty.
	 */
	Path m_pathFreeLine;
	Path m_pathOtherFreeLine;
	//フリーハンドの座標リスト
	List<Float> m_list;
	/**
	 * Point list for the setFreeLinePoint/drawFreeLine3 variant; each entry carries iFlg, fX, fY
	 * and bDraw as passed to the svPoint constructor.
	 */
	List<svPoint> m_listPoint;
	//フリーハンドの座標リングバッファ
	float []m_fFreeLinePoints;
	/**
	 * The ring buffer holds x,y floats already laid out as drawLines segment endpoints; 800 floats
	 * hold at most 200 pending four-float segments.
	 */
	final int FREELINE_POINTS_SIZE = 800;
	/**
	 * Start is the first float not yet drawn and End the next write slot, both kept in 0..799;
	 * Start == End means nothing pending, so fewer than 800 floats may be queued between two
	 * flushes.
	 */
	int m_iFreeLinePointsStart, m_iFreeLinePointsEnd;

	/**
	 * m_iPenStyle selects the figure kind in drawFigure and downFigure: 0x03 line, 0x04/0x05 oval,
	 * 0x06/0x07 rectangle, the odd ones filled; 0x00 to 0x02 draw no figure. m_iEraser 0 means
	 * pen, any other value switches the down methods to clearing.
	 */
	float m_fTouchX, m_fTouchY;
	int m_iPageIndex, m_iPenStyle, m_iPenSize, m_iEraser, m_iThouchAction, m_iPenColor;
	dlgWhiteBoard m_dlgWhiteBoard;
	/**
	 * m_iMyNo is the m_spArrow index of the local user's arrow, set by initializeArrowIcon; the
	 * MyArrow getters and setters index with it.
	 */
	int m_iBoardW, m_iBoardH, m_iMyNo;
	/**
	 * m_bRelease backs isNull; m_bWritten records that something was drawn since the last reset,
	 * which savePreview uses to decide whether to save a plain white-backed JPEG.
	 */
	boolean m_bRelease, m_bWritten;
	
	//オフスクリーンへイコンを描画するためのパラメータ群
	//自分と他人(複数）のイコンビットマップ
	Bitmap m_bmIconMyArrow, m_bmIconOtherArrow, m_bmIconText;
	//イコンの描画状態
	svPoint[] m_spArrow;
	/**
	 * m_spArrow holds one entry per arrow icon and m_spText the text icon; iFlg stores the icon's
	 * resource id, fX/fY its top-left on the layer and bDraw whether drawIconAll paints it.
	 */
	svPoint m_spText;

	boolean m_bevent;
	int m_iPenMemory;		//ペンの状態（１１：描画をスキップ）
	/**
	 * fexX/fexY hold the last point queued into the ring buffer, so the next move or up call can
	 * start its segment there; fsX/fsY keep the stroke's first point.
	 */
	float fexX, fexY, fsX, fsY;
	
	//自由線用
	svPoint spStart;
	/**
	 * Local stroke endpoints: spStart is the previous point (or the figure anchor) and spEnd the
	 * newest one.
	 */
	svPoint spEnd;
	//受信用
	svPoint spRecvStart;
	/**
	 * Same pair for strokes received from others, kept apart so a remote stroke cannot disturb the
	 * local one.
	 */
	svPoint spRecvEnd;
	
	Thread m_thread;
	boolean m_bThread;
	/**
	 * Created on the thread that builds or inits the board; drawPicBitmap2 and recvMaterial post
	 * their work to it.
	 */
	Handler m_handle;
	
	/**
	 * Plain layout constructors only bind the holder and callback; init must be called before
	 * drawing because the layers, paints and points are created there.
	 */
	public svwhiteboard(Context context) {
		super(context);
		mHolder = getHolder();
		initialize();
	}

	public svwhiteboard(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mHolder = getHolder();
		initialize();
	}

	// 透明なSurfaceViewとして生成
	public svwhiteboard(Context context, dlgWhiteBoard arg_dlgWhiteBoard, svwhiteboard sv, int arg_iArrowNum, int arg_iTextIconResID, int width, int height) {
		super(context);
		
		m_dlgWhiteBoard = arg_dlgWhiteBoard;
		// Takes the holder of another svwhiteboard, so every lock and post in this instance goes
		// to that view's surface, and this instance is added as a further callback on it.
		mHolder = sv.getHolder();
		m_iPageIndex = 0;
		spStart  = new svPoint(0, 0, 0, false);
		spEnd = new svPoint(0, 0, 0, false);
		spRecvStart  = new svPoint(0, 0, 0, false);
		spRecvEnd = new svPoint(0, 0, 0, false);
		m_iPenStyle = 0x01;
		m_iPenSize = 1;
		m_iEraser = 0;
		m_bRelease = false;
		m_list = new ArrayList<Float>();
		m_listPoint = new ArrayList<svPoint>();
		m_fFreeLinePoints = new float[FREELINE_POINTS_SIZE];

		//イコンの初期化
		m_spArrow = new svPoint[arg_iArrowNum];
		// Arrows start hidden (bDraw false); their resource ids are filled in later by
		// initializeArrowIcon.
		for (int i = 0; i < arg_iArrowNum; i++) {
			m_spArrow[i] = new svPoint(0xffffffff, 0, 0, false);
		}

		m_spText = new svPoint(0xffffffff, 0, 0, false);
		// Must run before initSV, which decodes m_spText.iFlg as the text icon resource.
		initializeTextIcon(arg_iTextIconResID);
		
		initialize();
		m_handle = new Handler();
		m_bThread = true;
        
        // initSV reads the dialog's board sizes and icon resources, so m_dlgWhiteBoard must
        // already be set.
        initSV();
	}
	
	/**
	 * Re-initialises an instance built with a layout constructor; it reuses the holder, callback
	 * and m_obj from initialize and also rewinds the ring buffer indices to 0.
	 */
	public void init(	dlgWhiteBoard arg_dlgWhiteBoard, int arg_iArrowNum, int arg_iTextIconResID, int width, int height) {
		m_dlgWhiteBoard = arg_dlgWhiteBoard;
		m_iPageIndex = 0;
		spStart  = new svPoint(0, 0, 0, false);
		spEnd = new svPoint(0, 0, 0, false);
		spRecvStart  = new svPoint(0, 0, 0, false);
		spRecvEnd = new svPoint(0, 0, 0, false);
		m_iPenStyle = 0x01;
		m_iPenSize = 1;
		m_iEraser = 0;
		
		m_list = new ArrayList<Float>();
		m_listPoint = new ArrayList<svPoint>();
		m_fFreeLinePoints = new float[FREELINE_POINTS_SIZE];
		m_iFreeLinePointsEnd = 0;
		m_iFreeLinePointsStart = 0;
		Arrays.fill(m_fFreeLinePoints, 0.0f);

		//イコンの初期化
		m_spArrow = new svPoint[arg_iArrowNum];
		for (int i = 0; i < m_spArrow.length; i++) {
			m_spArrow[i] = new svPoint(0xffffffff, 0, 0, false);
		}

		m_spText = new svPoint(0xffffffff, 0, 0, false);
		initializeTextIcon(arg_iTextIconResID);
		
		m_handle = new Handler();
		m_bThread = true;
        
        m_iPenMemory = 0;
        
        initSV();
	}

	private void initialize() {
		m_obj = new Object();
		// 透明にするためPixelFormatをTRANSPARENTにする
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		// PixelFormat.TRANSPARENT lets pixels cleared with Mode.CLEAR show the background view
		// placed behind this surface.
		mHolder.addCallback(this);
	}
	
	/**
	 * arg_iIconNo must be a valid m_spArrow index; that slot becomes the local user's arrow and is
	 * drawn with the "my arrow" bitmap.
	 */
	public void initializeArrowIcon(int arg_iIconNo, int arg_iIconResID) {
		m_spArrow[arg_iIconNo].iFlg = arg_iIconResID;
		
		m_iMyNo = arg_iIconNo;
	}
	
	public void initializeTextIcon(int arg_iIconResID) {
		m_spText.iFlg = arg_iIconResID;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Returns before initSV has created the work layer or after releaseBoard; otherwise repaints
	 * the visible part of the current composite.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (isNull())
			return;
		
		//BITMAPが有効かどうかを判断
		if (m_bitmapWorkOffScreen == null) {
			return;
		}
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			Paint paint = new Paint();
			canvas.drawColor(0, Mode.CLEAR);
			// Clipping to newRect limits the blit to the part of the board currently scrolled into
			// view.
			canvas.clipRect(newRect());
			canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
			holder.unlockCanvasAndPost(canvas);
		}
	}
	
	/**
	 * Builds the layers at BOARD_LENGTH_SHORT wide by BOARD_LENGTH_LONG high, all cleared to
	 * transparent, and decodes the three icon bitmaps from resources.
	 */
	void initSV() {
		m_bWritten = false;

		m_matrix = new Matrix();
		m_matrix_EveryPad = new Matrix();

		m_iBoardW = m_dlgWhiteBoard.BOARD_LENGTH_SHORT;
		m_iBoardH = m_dlgWhiteBoard.BOARD_LENGTH_LONG;
		
		//拡大率指定があったらそれに変える
		if (m_dlgWhiteBoard.m_fEveryPad_supplemental != 1)
		{
			// Only a factor other than 1 changes the matrix; with 1 it stays identity and pictures
			// are drawn unscaled.
			m_matrix_EveryPad.reset();
			m_matrix_EveryPad.postScale(m_dlgWhiteBoard.m_fEveryPad_supplemental, m_dlgWhiteBoard.m_fEveryPad_supplemental);
		}
		
		m_paintMyDraw = new Paint();
		m_paintMyDraw.setStyle(Style.STROKE);
		m_paintMyDraw.setStrokeCap(Paint.Cap.ROUND);

		m_paintOtherDraw = new Paint();
		m_paintOtherDraw.setStyle(Style.STROKE);
		m_paintOtherDraw.setStrokeCap(Paint.Cap.ROUND);

		m_pathFreeLine = new Path();
		m_pathOtherFreeLine = new Path();
		
		// All three layers share one size; compositing copies one onto another at 0,0, so a
		// mismatch would crop or leave stale edges.
		m_bitmapDraw = Bitmap.createBitmap(m_iBoardW, m_iBoardH, Bitmap.Config.ARGB_8888);
		m_canvasDraw = new Canvas(m_bitmapDraw);
		m_canvasDraw.drawColor(0, Mode.CLEAR);
		
		m_bitmapWorkOffScreen = Bitmap.createBitmap(m_iBoardW, m_iBoardH, Bitmap.Config.ARGB_8888);
		m_canvasWorkOffScreen = new Canvas(m_bitmapWorkOffScreen);
		m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
		
		m_bitmapPreviewScreen = Bitmap.createBitmap(m_iBoardW, m_iBoardH, Bitmap.Config.ARGB_8888);
		m_canvasPreviewScreen = new Canvas(m_bitmapPreviewScreen);
		m_canvasPreviewScreen.drawColor(0, Mode.CLEAR);
		
		//イコンをビットマップ化
		m_bmIconMyArrow = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), m_dlgWhiteBoard.m_iMyArrowResID));
		// The local and other arrow bitmaps come from the dialog's resource ids, not from the
		// per-arrow iFlg values.
		m_bmIconOtherArrow = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), m_dlgWhiteBoard.m_iOtherArrowResID));
		m_bmIconText = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), m_spText.iFlg));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * True once releaseBoard has run; nearly every public method checks it first.
	 */
	public boolean isNull()
	{
		return m_bRelease;
	}
	
	/**
	 * Must run at most once, since a second call dereferences the bitmaps this call sets to null;
	 * it also sets the release flag so later calls bail out.
	 */
	public void releaseBoard()
	{
		m_paintMyDraw = null;
		m_paintOtherDraw = null;

		m_pathFreeLine = null;
		m_pathOtherFreeLine = null;
		m_bitmapDraw.recycle();
		m_bitmapDraw = null;
		m_canvasDraw = null;
		m_bitmapWorkOffScreen.recycle();
		m_bitmapWorkOffScreen = null;
		m_canvasWorkOffScreen = null;
		m_bmIconMyArrow.recycle();
		m_bmIconMyArrow = null;
		m_bmIconOtherArrow.recycle();
		m_bmIconOtherArrow = null;
		m_bmIconText.recycle();
		m_bmIconText = null;
		
		m_bRelease = true;
	}
	
	/**
	 * Forwards every touch to the dialog's touchwb and returns true so the view keeps receiving
	 * the rest of the gesture, even after release.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isNull())
			m_dlgWhiteBoard.touchwb(event);
		
		return true;
	}
	
	/**
	 * Clears all three layers and deletes the saved layer files, keeping the board size.
	 */
	public void clearLayer()
	{
		resetLayer(false, false);
	}
	
	/**
	 * arg_bMaterial true with arg_bInitBoard true rebuilds the layers at default size through
	 * initBoard; arg_bMaterial true alone leaves the layers untouched; false clears all three
	 * layers in place.
	 */
	public void resetLayer(boolean arg_bMaterial, boolean arg_bInitBoard)
	{
		if (isNull())
			return;
		
		synchronized (m_obj) {
			Paint paint = new Paint();
			m_bWritten = false;

			Canvas canvas = null;
			SurfaceHolder holder = mHolder;
			// The surface is locked before the layers change and posted after, so the first frame
			// after a reset already shows the cleared board.
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = holder.lockCanvas();
			
					if (arg_bMaterial) {
						if (arg_bInitBoard)
						{
							initBoard();
						}
					}
					else
					{
						m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
						m_canvasDraw.drawColor(0, Mode.CLEAR);
						m_canvasPreviewScreen.drawColor(0, Mode.CLEAR);
					}
					
					// In the arg_bMaterial-true, arg_bInitBoard-false case the work layer is not
					// cleared first, so the icons are painted over what it already holds.
					drawIconAll();

					if (canvas != null) {
						canvas.drawColor(0, Mode.CLEAR);
						canvas.clipRect(newRect());
						canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
						holder.unlockCanvasAndPost(canvas);
					}

			// Dropping the in-progress path keeps later repaints from overlaying a stroke on the
			// cleared board.
			m_pathFreeLine.reset();
			m_dlgWhiteBoard.m_bWriteLayer = false;
			
			String strResumeDataPath = m_dlgWhiteBoard.m_strResumeDataPath;
			//file delete png
			String strLayerPath = strResumeDataPath + ".jpg";
			// Both deletions start from the resume path plus ".jpg" and let makeLayerPathName
			// produce the png and jpg layer file names.
			String strOutFilePath = m_dlgWhiteBoard.makeLayerPathName(strLayerPath, "png");

			File lf = new File(strOutFilePath);
			if (lf.exists())
				lf.delete();
			
			//file delete jpg
			strLayerPath = strResumeDataPath + ".jpg";
			strOutFilePath = m_dlgWhiteBoard.makeLayerPathName(strLayerPath, "jpg");
			File f = new File(strOutFilePath);
			if (f.exists())
				f.delete();
		}
	}
	
	/**
	 * Only re-posts the existing work layer to the surface, without recompositing; redrawLayer
	 * further down rebuilds the composite first.
	 */
	public void RedrawLayer() {
		if (isNull())
			return;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return;
			if (m_canvasDraw == null) return;
			if (m_pathFreeLine == null) return;
			if (m_paintMyDraw == null) return;

			// Marks the board written even though nothing new is drawn, which affects what
			// savePreview produces.
			m_bWritten = true;
			
			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/*
	 * 0:サムネイル更新なし
	 * 1:一旦保存
	 * 2:更新あり、保存なし
	 */
	private void drawFreeLine(int arg_iDrawPath) {
		// Called from moveFreeLine and upFreeLine; unlike most repaint methods it does not take
		// m_obj.
		if (isNull())
			return;
		
		if (!checkOffScreenReady())
			return;
		if (m_canvasDraw == null) return;
		if (m_pathFreeLine == null) return;
		if (m_paintMyDraw == null) return;

		m_bWritten = true;
		
		Paint paint = new Paint();

		Canvas canvas = null;
		if (!m_dlgWhiteBoard.m_bHide)
			canvas = mHolder.lockCanvas();
		
		// spStart is the path's current point, so quadTo with spStart as control traces a straight
		// segment: path at (10,10), spStart (10,10), spEnd (20,15) gives the line (10,10)-(20,15).
		if (arg_iDrawPath > 0)
			m_pathFreeLine.quadTo(spStart.fX, spStart.fY, spEnd.fX, spEnd.fY);

		// FreeLine書き込み
		if (arg_iDrawPath == 1)
			m_canvasDraw.drawPath(m_pathFreeLine, m_paintMyDraw);

		// The copy onto the work layer is forced fully opaque and the paint's alpha is restored
		// afterwards, so the committed layer appears at full strength.
		int ipaintalpha = paint.getAlpha();
		paint.setAlpha(0xff);

		// offscreenを初期化(透明)
		m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
		// bitmapをコピー
		m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
		paint.setAlpha(ipaintalpha);
		
		// 自分の分だけ追加書き
		if (arg_iDrawPath == 2)
		{
			// Mode 2 shows the path only on the work layer, so the next rebuild from m_bitmapDraw
			// removes it unless it is committed later with mode 1.
			ipaintalpha = m_paintMyDraw.getAlpha();
			m_paintMyDraw.setAlpha(0xff);
			m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
			m_paintMyDraw.setAlpha(ipaintalpha);
		}

		//アイコンの描画
		drawIconAll();

		// The work layer is posted only when the dialog is not hidden; the layers are updated
		// either way, so showing the dialog later can repaint from them.
		if (canvas != null) {
			canvas.drawColor(0, Mode.CLEAR);
			canvas.clipRect(newRect());
			canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
			mHolder.unlockCanvasAndPost(canvas);
		}
        // FreeLine書き込みフラグをONに()
		m_dlgWhiteBoard.m_bWriteLayer = true;
	}
	
	/**
	 * Flushes the m_list points (x,y alternating) as connected segments into the committed layer;
	 * nothing happens with fewer than two points.
	 */
	private void drawFreeLine2(boolean arg_bMove) {
		if (isNull())
			return;
		
		if (!checkOffScreenReady())
			return;
		if (m_canvasDraw == null) return;
		if (m_list.size() < 4) return;
		if (m_paintMyDraw == null) return;

		m_bWritten = true;
		
		Paint paint = new Paint();

		Canvas canvas = null;
		if (!m_dlgWhiteBoard.m_bHide)
			canvas = mHolder.lockCanvas();
		
		// The Float list is unboxed into fa, repeating each inner point so drawLines gets one
		// four-float group per consecutive pair of points.
		Float[]  array = m_list.toArray(new Float[0]);
		int ilen = array.length;
		// n points give 2n floats and need 4(n-1) floats: 3 points means ilen 6 and isize 8.
		int isize = ilen * 2 - 4;
		float []fa = new float[isize];
		int  i, j;
		// Tracing 3 points p0,p1,p2: j 0..3 take p0,p1; at i 4, j 4 copies p1 into fa[4],fa[5] and
		// jumps to 6, so fa[6],fa[7] get p2, giving p0-p1 and p1-p2.
		for(i = 0, j= 0; i < ilen; i++ ,j++) {
			if (j >= 4 && (j % 2 == 0)) {
				fa[j] = fa[ j - 2];
				fa[j + 1] = fa[ j - 1];
				j += 2;
			}
			
			fa[j] = array[i].floatValue();
		}
		
		float ex,ey;
		// The last point is kept before the list is cleared so a move flush can start the next
		// batch from it.
		ex = fa[isize - 2];
		ey = fa[isize - 1];
		
		m_list.clear();
		if (arg_bMove)
		{
			// Carrying the last point over on a move joins consecutive batches without a gap;
			// upFreeLine2 passes false, leaving the list empty after the stroke.
			m_list.add(ex);
			m_list.add(ey);
		}
		
        // FreeLine書き込み
        m_canvasDraw.drawLines(fa, m_paintMyDraw);

		//offscreenを初期化
		m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
		// bitmapをコピー
        int ipaintalpha = paint.getAlpha();
        paint.setAlpha(255);
		m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
		paint.setAlpha(ipaintalpha);
		//アイコンの描画
		drawIconAll();

		if (canvas != null) {
			canvas.drawColor(0, Mode.CLEAR);
			canvas.clipRect(newRect());
			canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
			mHolder.unlockCanvasAndPost(canvas);
		}
       // FreeLine書き込みフラグをONに()
		m_dlgWhiteBoard.m_bWriteLayer = true;
	}

	/**
	 * Consumes m_listPoint, filled by setFreeLinePoint, and commits it as connected segments; with
	 * fewer than two points it returns and the points stay queued.
	 */
	public void drawFreeLine3() {
		if (isNull())
			return;
		
		if (checkOffScreenReady())
		{
			if (m_canvasDraw == null) return;
			if (m_listPoint.size() < 2) return;
			if (m_paintMyDraw == null) return;
			
			m_bWritten = true;
			
			Paint paint = new Paint();
			
			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			svPoint[]  array;
			int ilen;
			// The snapshot and clear happen together under mdobj, so points added by
			// setFreeLinePoint while the lines are drawn land in the next batch.
			synchronized (mdobj) {
				array = m_listPoint.toArray(new svPoint[0]);
				ilen = array.length;
				m_listPoint.clear();
				// A last point whose iFlg is 2 is put back as the first point of the next batch so
				// the stroke continues; any other value ends the batch with an empty list.
				if (array[ilen-1].iFlg == 2)
					m_listPoint.add(new svPoint(array[ilen-1].iFlg, array[ilen-1].fX, array[ilen-1].fY, array[ilen-1].bDraw));
			}
			// ilen points become ilen-1 segments of four floats: 3 points give 8 floats, p0-p1
			// then p1-p2.
			int isize = ilen * 2 * 2 - 4;
			float []fa = new float[isize];
			int  i, j;
			fa[0] = array[0].fX;
			fa[1] = array[0].fY;
			fa[2] = array[1].fX;
			fa[3] = array[1].fY;
			// Each step repeats the previous segment's end as the new start and appends the next
			// point.
			for(i = 2, j= 4; i < ilen; i++ ,j+=4) {
				fa[j] = fa[ j - 2];
				fa[j + 1] = fa[ j - 1];
				fa[j + 2] = array[i].fX;
				fa[j + 3] = array[i].fY;
			}
			
			// FreeLine書き込み
			m_canvasDraw.drawLines(fa, m_paintMyDraw);
			
			//offscreenを初期化
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			paint.setAlpha(ipaintalpha);
			//アイコンの描画
			drawIconAll();
			
			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
			// FreeLine書き込みフラグをONに()
			m_dlgWhiteBoard.m_bWriteLayer = true;
		}
	}

	/**
	 * Draws the ring-buffer span queued by the FreePoint methods; the floats are already segment
	 * endpoints, so they go to drawLines unchanged.
	 */
	private void drawFreeLinePoints(boolean arg_bMove) {
		if (isNull())
			return;
		
		synchronized (m_obj) {
			//コピー
			int iStart, iEnd;
			iStart = m_iFreeLinePointsStart;
			iEnd = m_iFreeLinePointsEnd;

			// Start is advanced before any early return, so points are consumed even when drawing
			// is skipped and are never drawn twice.
			m_iFreeLinePointsStart = iEnd;

			// A pen state of 11 discards the queued points without drawing.
			if (m_iPenMemory == 11)
				return;
			
			if (!checkOffScreenReady())
				return;
			if (m_canvasDraw == null) return;
			// An empty span returns here; fa stays null only in that case.
			if (iStart == iEnd) return;
			if (m_paintMyDraw == null) return;

			m_bWritten = true;

			float []fa = null;
			
			// A contiguous span is copied in one block.
			if (iEnd > iStart)
			{
				int isize = iEnd - iStart;
				fa = new float[isize];
				System.arraycopy(m_fFreeLinePoints, iStart, fa, 0, isize);
			}
			else if (iEnd < iStart)
			{
				// A wrapped span is joined from the tail and the head: Start 796, End 4 gives 8
				// floats, indices 796..799 followed by 0..3.
				fa = new float[FREELINE_POINTS_SIZE - iStart + iEnd];
				System.arraycopy(m_fFreeLinePoints, iStart, fa, 0, FREELINE_POINTS_SIZE - iStart);
				System.arraycopy(m_fFreeLinePoints, 0, fa, FREELINE_POINTS_SIZE - iStart, iEnd);
			}
			
			// FreeLine書き込み
			m_canvasDraw.drawLines(fa, m_paintMyDraw);
			
			//offscreenを初期化
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			//オフスクリーンへのコピーなのでmyDrawPaintではなくdrawPaint
			int ipaintalpha = m_paintDraw.getAlpha();
			m_paintDraw.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, m_paintDraw);
			m_paintDraw.setAlpha(ipaintalpha);
			//アイコンの描画
			drawIconAll();
			
			// Here the surface is locked only after the layers are updated, which keeps the lock
			// short.
			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			if (canvas != null)
			{
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, m_paintDraw);
				mHolder.unlockCanvasAndPost(canvas);
			}
	        // FreeLine書き込みフラグをONに()
			m_dlgWhiteBoard.m_bWriteLayer = true;
		}
	}
	
	/**
	 * Starts a path-based local stroke at the point, clamping negative coordinates to 0, and sets
	 * up m_paintMyDraw as pen or eraser.
	 */
	public void downFreeLine(int arg_iAction, float arg_fX, float arg_fY) {
		if (isNull())
			return;
		
		m_bWritten = true;
		float fX = arg_fX;
		float fY = arg_fY;

		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;

		spStart.iFlg = arg_iAction;
		spStart.fX = fX;
		spStart.fY = fY;
		spStart.bDraw = true;

		spEnd.iFlg = spStart.iFlg;
		spEnd.fX = spStart.fX;
		spEnd.fY = spStart.fY;
		spEnd.bDraw = spStart.bDraw;

		int iPenSize = m_iPenSize;
		m_pathFreeLine.reset();

		// Style is reset to STROKE because downFigure may have left FILL on the shared paint.
		m_paintMyDraw.setStyle(Style.STROKE);
		// paintMyDrawのcolor変更 & modeとwidth変更
		if (m_iEraser == 0)
		{
			// SRC replaces the pixels, alpha included, instead of blending, so a translucent
			// colour is stored as given.
			m_paintMyDraw.setColor(m_iPenColor);
			m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.SRC));
		}
		else {
			// The eraser uses colour 0 with CLEAR, which makes the covered pixels transparent so
			// the background view shows through, and a fixed eraser width instead of the pen size.
			m_paintMyDraw.setColor(0);
			m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			// 線の太さを変更
			iPenSize = drawDefine.DRAW_BOARD_DRAW_SIZE_ERASE_FREE_LINE;
		}

		m_paintMyDraw.setStrokeWidth(iPenSize);

		m_pathFreeLine.moveTo(fX, fY);
	}

	public void moveFreeLine(int arg_iAction, float arg_fX, float arg_fY, int arg_iDrawPath) {
		// 前回振り隙間を埋めるようライン書き
		if ( (spStart.fX != arg_fX) || (spStart.fY != arg_fY) ) {
			// Runs only when the point differs from spStart; the comparison uses the raw
			// arguments, before negative values are clamped.
			float fX = arg_fX;
			float fY = arg_fY;
			if (fX < 0)
				fX = 0;
			if (fY < 0)
				fY = 0;

			// 線を描画
			spEnd.iFlg = arg_iAction;
			spEnd.fX = fX;
			spEnd.fY = fY;

			// Mode 0 only grows the path, mode 1 commits, mode 2 previews; see drawFreeLine.
			if (arg_iDrawPath == 0)
				m_pathFreeLine.quadTo(spStart.fX, spStart.fY, spEnd.fX, spEnd.fY);
			else if (arg_iDrawPath > 0)
				this.drawFreeLine(arg_iDrawPath);

			// 現在のpointを次回の始点にする
			spStart.iFlg = spEnd.iFlg;
			// The new point becomes spStart, which keeps the next quadTo a straight segment from
			// here.
			spStart.fX = spEnd.fX;
			spStart.fY = spEnd.fY;
			spStart.bDraw = spEnd.bDraw;
			
			// After a commit the path restarts at the new point, so each later commit adds only
			// the newest segment to m_bitmapDraw.
			if (arg_iDrawPath == 1)
			{
				m_pathFreeLine.reset();
				m_pathFreeLine.moveTo(fX, fY);
			}
		}
	}

	public void upFreeLine(int arg_iAction, float arg_fX, float arg_fY, int arg_iDrawPath) {
		float fX = arg_fX;
		float fY = arg_fY;
		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;

		// The up point is drawn with the caller's mode and the path is then emptied, so later
		// repaints no longer overlay it.
		spEnd.iFlg = arg_iAction;
		spEnd.fX = fX;
		spEnd.fY = fY;

		spEnd.bDraw = false;
		this.drawFreeLine(arg_iDrawPath);
		//前回座標初期化
		m_pathFreeLine.reset();
	}

	/**
	 * Same pen and eraser setup as downFreeLine, but points are gathered in m_list and drawn by
	 * drawFreeLine2.
	 */
	public void downFreeLine2(int arg_iAction, float arg_fX, float arg_fY) {
		if (isNull())
			return;
		
		m_bWritten = true;
		float fX = arg_fX;
		float fY = arg_fY;

		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;

		spStart.iFlg = arg_iAction;
		spStart.fX = fX;
		spStart.fY = fY;
		spStart.bDraw = true;

		spEnd.iFlg = spStart.iFlg;
		spEnd.fX = spStart.fX;
		spEnd.fY = spStart.fY;
		spEnd.bDraw = spStart.bDraw;

		int iPenSize = m_iPenSize;
		m_pathFreeLine.reset();

		m_paintMyDraw.setStyle(Style.STROKE);
		// paintMyDrawのcolor変更 & modeとwidth変更
		if (m_iEraser == 0)
		{
			m_paintMyDraw.setColor(m_iPenColor);
			m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.SRC));
		}
		else {
			m_paintMyDraw.setColor(0);
			m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			// 線の太さを変更
			iPenSize = drawDefine.DRAW_BOARD_DRAW_SIZE_ERASE_FREE_LINE;
		}

		m_paintMyDraw.setStrokeWidth(iPenSize);

		m_pathFreeLine.moveTo(fX, fY);
		//座標リストの初期化
		m_list.clear();
		// The list is seeded with the down point so the first flush has a segment start.
		m_list.add(fX);
		m_list.add(fY);
	}

	public void moveFreeLine2(int arg_iAction, float arg_fX, float arg_fY, boolean arg_bDraw) {
		// 前回振り隙間を埋めるようライン書き
		if ( (spStart.fX != arg_fX) || (spStart.fY != arg_fY) ) {
			float fX = arg_fX;
			float fY = arg_fY;
			if (fX < 0)
				fX = 0;
			if (fY < 0)
				fY = 0;

			// 線を描画
			spEnd.iFlg = arg_iAction;
			spEnd.fX = fX;
			spEnd.fY = fY;

			// Points accumulate until a move with arg_bDraw or the up call flushes them.
			m_list.add(fX);
			m_list.add(fY);

			if (arg_bDraw)
				drawFreeLine2(true);

			// 現在のpointを次回の始点にする
			spStart.iFlg = spEnd.iFlg;
			spStart.fX = spEnd.fX;
			spStart.fY = spEnd.fY;
			spStart.bDraw = spEnd.bDraw;
		}
	}

	public void upFreeLine2(int arg_iAction, float arg_fX, float arg_fY) {
		float fX = arg_fX;
		float fY = arg_fY;
		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;

		spEnd.iFlg = arg_iAction;
		spEnd.fX = fX;
		spEnd.fY = fY;

		spEnd.bDraw = false;
		// The final point is appended before the flush without carry-over, which leaves m_list
		// empty.
		m_list.add(fX);
		m_list.add(fY);
		drawFreeLine2(false);
		//前回座標初期化
		m_pathFreeLine.reset();
	}

	/**
	 * Queues a point for drawFreeLine3 without drawing it; a down call first flushes what is left
	 * of the previous stroke with that stroke's paint, then configures the paint for the new one.
	 */
	public void setFreeLinePoint(int arg_iAction, float arg_fX, float arg_fY, boolean arg_bDraw, boolean arg_bDown) {
		if (isNull())
			return;
		
		float fX = arg_fX;
		float fY = arg_fY;
		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;
		
		if (arg_bDown)
		{
			//座標リストに残っているものを描画する
			if (m_listPoint.size() > 0)
				this.drawFreeLine3();
			
			// Same pen and eraser paint setup as the other down methods.
			int iPenSize = m_iPenSize;

			m_paintMyDraw.setStyle(Style.STROKE);
			// paintMyDrawのcolor変更 & modeとwidth変更
			if (m_iEraser == 0)
			{
				m_paintMyDraw.setColor(m_iPenColor);
				m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.SRC));
			}
			else {
				m_paintMyDraw.setColor(0);
				m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
				// 線の太さを変更
				iPenSize = drawDefine.DRAW_BOARD_DRAW_SIZE_ERASE_FREE_LINE;
			}

			m_paintMyDraw.setStrokeWidth(iPenSize);
		}
		synchronized (mdobj) {
			// A down point starts a new list so no point of the previous stroke is joined to it.
			if (arg_bDown)
				m_listPoint.clear();
			m_listPoint.add(new svPoint(arg_iAction, fX, fY, arg_bDraw));
		}
	}
	
	/**
	 * Starts a ring-buffer stroke: the paint is set up and the down point is queued as the first
	 * half of the first segment.
	 */
	public void downFreeLinePoint(float arg_fX, float arg_fY) {
		if (isNull())
			return;
		
		m_bWritten = true;
		
		int iPenSize = m_iPenSize;

		m_paintMyDraw.setStyle(Style.STROKE);
		// paintMyDrawのcolor変更 & modeとwidth変更
		if (m_iEraser == 0)
		{
			m_paintMyDraw.setColor(m_iPenColor);
			m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.SRC));
		}
		else {
			m_paintMyDraw.setColor(0);
			m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			// 線の太さを変更
			iPenSize = drawDefine.DRAW_BOARD_DRAW_SIZE_ERASE_FREE_LINE;
		}

		m_paintMyDraw.setStrokeWidth(iPenSize);

		synchronized (m_obj) {
			float fX = arg_fX;
			float fY = arg_fY;
			
			if (fX < 0)
				fX = 0;
			if (fY < 0)
				fY = 0;
			
			// End is already in range, so this just starts the new stroke's span at the current
			// write position.
			m_iFreeLinePointsStart = m_iFreeLinePointsEnd % FREELINE_POINTS_SIZE;
			m_iFreeLinePointsEnd = m_iFreeLinePointsStart;
			// Each write advances End and wraps it at 800, so a pair may straddle the end of the
			// array.
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fX;
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fY;
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
			fsX = fX;
			fsY = fY;
			// fexX/fexY start at the down point so the first segment from a later move begins
			// there.
			fexX = fX;
			fexY = fY;
		}
	}

	/**
	 * Pass arg_bMoveStart true only on the first move after down: down (5,5) and move (8,9,true)
	 * queue 5,5,8,9, one segment; move (12,10,false) then adds 8,9,12,10.
	 */
	public void moveFreeLinePoint(float arg_fX, float arg_fY, boolean arg_bMoveStart, boolean arg_bDraw) {
		float fX = arg_fX;
		float fY = arg_fY;
		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;

		synchronized (m_obj) {
			
			// Without arg_bMoveStart the previous point is written first, so the segment starts
			// where the last one ended even after a flush moved Start.
			if (!arg_bMoveStart)
			{
				m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fexX;
				m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
				m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fexY;
				m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
			}
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fX;
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fY;
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;

			// Remembered as the start of the next segment.
			fexX = fX;
			fexY = fY;
		}
		
		if (arg_bDraw)
			this.drawFreeLinePoints(true);
	}
	
	/**
	 * Flushes whatever has been queued without adding a point.
	 */
	public void moveDrawFreeLinePoint() {
		this.drawFreeLinePoints(true);
	}
	
	public void upFreeLinePoint(float arg_fX, float arg_fY) {
		synchronized (m_obj) {
			float fX = arg_fX;
			float fY = arg_fY;
			if (fX < 0)
				fX = 0;
			if (fY < 0)
				fY = 0;

			// The final segment runs from the last queued point to the up point.
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fexX;
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fexY;
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
			
			int dotRatio = 0;		//ドットであるか判定

			// When the up point equals the last queued point the segment would have no length, so
			// its end is moved by one in x and y.
			if (fexX == fX && fexY == fY)
				dotRatio = 1;
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fX + dotRatio;		//点なら終点を1ドットすらしておく
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
			m_fFreeLinePoints[m_iFreeLinePointsEnd++] = fY + dotRatio;
			m_iFreeLinePointsEnd %= FREELINE_POINTS_SIZE;
		}
		
		// The flush runs after the lock is released; drawFreeLinePoints takes m_obj itself.
		this.drawFreeLinePoints(false);
	}

	/**
	 * Extends the remote path by one straight segment from spRecvStart to spRecvEnd; nothing is
	 * rendered until upFreeLineRecv calls drawRecv.
	 */
	public void drawFreeLineRecv(int arg_iPageIndex) {
		if (m_pathOtherFreeLine == null) return;
		
		m_bWritten = true;

		Paint paint = new Paint();

		// FreeLine書き込み
		m_pathOtherFreeLine.quadTo(spRecvStart.fX, spRecvStart.fY, spRecvEnd.fX, spRecvEnd.fY);
	}

	/**
	 * Commits the whole remote path to the committed layer and repaints; the local path in
	 * progress is not overlaid here.
	 */
	public void drawRecv(int arg_iPageIndex) {
		if (isNull())
			return;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return;
			if (m_canvasDraw == null) return;
			if (m_pathOtherFreeLine == null) return;
			if (m_paintOtherDraw == null) return;

			m_bWritten = true;

			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			// FreeLine書き込み
			m_canvasDraw.drawPath(m_pathOtherFreeLine, m_paintOtherDraw);
			// offscreenを初期化
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(0xff);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			paint.setAlpha(ipaintalpha);
			
			//アイコンの描画
			drawIconAll();

			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
			// FreeLine書き込みフラグをONに()
			m_dlgWhiteBoard.m_bWriteLayer = true;
		}
	}

	/**
	 * Starts a received stroke: arg_iDrawMode 0 draws in arg_iColor with SRC, any other value
	 * erases with CLEAR at the fixed eraser width instead of arg_iPenSize.
	 */
	public void downFreeLineRecv(int arg_iPageIndex, int arg_iAction, int arg_iDrawMode, int arg_iPenSize, int arg_iColor, float arg_fX, float arg_fY) {
		if (m_paintOtherDraw == null) return;
		if (m_pathOtherFreeLine == null) return;

		m_bWritten = true;
		float fX = arg_fX;
		float fY = arg_fY;

		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;
		
		spRecvStart.iFlg = arg_iAction;
		spRecvStart.fX = fX;
		spRecvStart.fY = fY;
		spRecvStart.bDraw = true;

		spRecvEnd.iFlg = spRecvStart.iFlg;
		spRecvEnd.fX = spRecvStart.fX;
		spRecvEnd.fY = spRecvStart.fY;
		spRecvEnd.bDraw = spRecvStart.bDraw;

		int iPenSize = arg_iPenSize;
		m_pathOtherFreeLine.reset();

		m_paintOtherDraw.setStyle(Style.STROKE);
		// paintMyDrawのcolor変更 & modeとwidth変更
		if (arg_iDrawMode == 0)
		{
			m_paintOtherDraw.setColor(arg_iColor);
			m_paintOtherDraw.setXfermode(new PorterDuffXfermode(Mode.SRC));
		}
		else {
			m_paintOtherDraw.setColor(0);
			m_paintOtherDraw.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			// 線の太さを変更
			iPenSize = drawDefine.DRAW_BOARD_DRAW_SIZE_ERASE_FREE_LINE;
		}

		m_paintOtherDraw.setStrokeWidth(iPenSize);

		m_pathOtherFreeLine.moveTo(fX, fY);
	}

	public void moveFreeLineRecv(int arg_iPageIndex, int arg_iAction, float arg_fX, float arg_fY) {
		// 前回振り隙間を埋めるようライン書き
		//座標がちがえば動く
		if ( (spRecvStart.fX != arg_fX) || (spRecvStart.fY != arg_fY) ) {
			// Identical points are skipped, so repeated coordinates add no zero-length segments.
			float fX = arg_fX;
			float fY = arg_fY;
			if (fX < 0)
				fX = 0;
			if (fY < 0)
				fY = 0;

			// 線を描画
			spRecvEnd.iFlg = arg_iAction;
			spRecvEnd.fX = fX;
			spRecvEnd.fY = fY;

			this.drawFreeLineRecv(arg_iPageIndex);

			// 現在のpointを次回の始点にする
			spRecvStart.iFlg = spRecvEnd.iFlg;
			spRecvStart.fX = spRecvEnd.fX;
			spRecvStart.fY = spRecvEnd.fY;
			spRecvStart.bDraw = spRecvEnd.bDraw;
		}
	}

	public void upFreeLineRecv(int arg_iPageIndex) {
		if (m_pathOtherFreeLine == null) return;
		
		// drawRecv commits the path before the reset; the reverse order would commit an empty
		// path.
		drawRecv(arg_iPageIndex);

		m_pathOtherFreeLine.reset();
	}
	
	/**
	 * Shows a figure as a rubber-band preview on the work layer while spEnd.bDraw is true, and
	 * commits it to m_bitmapDraw once upFigure has cleared bDraw.
	 */
	public void drawFigure()
	{
		if (isNull())
			return;
		
		synchronized (m_obj) {
			// A pen state of 11 skips both preview and commit.
			if (m_iPenMemory == 11)
				return;
			if (!checkOffScreenReady())
				return;
			if (m_canvasDraw == null) return;
			if (m_paintMyDraw == null) return;

			m_bWritten = true;
			
			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			float fLeft, fTop, fRight, fBottom;
			
			fLeft = spStart.fX;
			fTop = spStart.fY;
			
			fRight = spEnd.fX;
			fBottom = spEnd.fY;

			if (fLeft < 0) fLeft = 0;
			if (fRight < 0) fRight = 0;
			if (fTop < 0) fTop = 0;
			if (fBottom < 0) fBottom = 0;

			// Ovals and rectangles need ordered corners, so they are swapped: a drag from (100,80)
			// to (40,120) becomes left 40, top 80, right 100, bottom 120; a line keeps its
			// direction.
			if (m_iPenStyle != 0x03)	//直線以外はチェック
			{
				if(fLeft > fRight){ float ftemp = fLeft; fLeft = fRight; fRight = ftemp; }
				if(fTop > fBottom){ float ftemp = fTop; fTop = fBottom; fBottom = ftemp; }
			}

			// The preview rebuilds the work layer from the committed one each time, so the
			// previous frame's figure disappears as the pointer moves.
			if (spEnd.bDraw)	// 終了ではない場合、OffScreenを初期化して線を描画(UpかDownでは、無効）
			{
				// offscreenを初期化(透明)
				m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
				// bitmapをコピー
				int ipaintalpha = paint.getAlpha();
				paint.setAlpha(255);
				m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
				paint.setAlpha(ipaintalpha);
				//線を描画
				ipaintalpha = m_paintMyDraw.getAlpha();
				m_paintMyDraw.setAlpha(255);			
				switch (m_iPenStyle)
				{
				case 0x00:	//フリーライン
					break;
				case 0x01:	//消しゴム
					break;
				case 0x02:	//テキスト
					break;
				case 0x03:	//直線
					m_canvasWorkOffScreen.drawLine(fLeft, fTop, fRight, fBottom, m_paintMyDraw);
					break;
				case 0x04:	//円
				case 0x05:	//円(塗りつぶし)
					RectF r = new RectF(fLeft, fTop, fRight, fBottom);
					m_canvasWorkOffScreen.drawOval(r, m_paintMyDraw);
					break;
				case 0x06:	//四角
				case 0x07:	// 四角(塗りつぶし)
					// Rect takes ints, so the corners are truncated toward zero.
					Rect rect = new Rect((int)fLeft, (int)fTop, (int)fRight, (int)fBottom);
					m_canvasWorkOffScreen.drawRect(rect, m_paintMyDraw);
					break;
				}
				m_paintMyDraw.setAlpha(ipaintalpha);			

				//アイコンの描画
				drawIconAll();

				if (canvas != null) {
					canvas.drawColor(0, Mode.CLEAR);
					canvas.clipRect(newRect());
					canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				}
			}
			else		//ACTION_UPの場合、DRAWに書き込む
			{
				// Only m_iEraser -1 turns the commit into a filled CLEAR that empties the area;
				// any other nonzero value commits with the dashed paint set by downFigure.
				if (m_iEraser == -1)
				{
					m_paintMyDraw.setPathEffect(null);
					m_paintMyDraw.setStyle(Style.FILL);
					m_paintMyDraw.setColor(0);


					m_paintMyDraw.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
				}

				switch (m_iPenStyle)
				{
				case 0x00:	//フリーライン
					break;
				case 0x01:	//消しゴム
					break;
				case 0x02:	//テキスト
					break;
				case 0x03:	//直線
					m_canvasDraw.drawLine(fLeft, fTop, fRight, fBottom, m_paintMyDraw);
					break;
				case 0x04:	//円
				case 0x05:	//円(塗りつぶし)
					RectF r = new RectF(fLeft, fTop, fRight, fBottom);
					m_canvasDraw.drawOval(r, m_paintMyDraw);
					break;
				case 0x06:	//四角
				case 0x07:	// 四角(塗りつぶし)
					Rect rect = new Rect((int)fLeft, (int)fTop, (int)fRight, (int)fBottom);
					m_canvasDraw.drawRect(rect, m_paintMyDraw);
					break;
				}
				// offscreenを初期化(透明)
				m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
				// bitmapをコピー
				int ipaintalpha = paint.getAlpha();
				paint.setAlpha(255);
				m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
				paint.setAlpha(ipaintalpha);
				
				//アイコンの描画
				drawIconAll();

				if (canvas != null) {
					canvas.drawColor(0, Mode.CLEAR);
					canvas.clipRect(newRect());
					canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				}
			}
			
			// One unlock serves both branches, because each may have drawn into the locked canvas.
			if (canvas != null)
				mHolder.unlockCanvasAndPost(canvas);
	        // FreeLine書き込みフラグをONに()
			this.m_dlgWhiteBoard.m_bWriteLayer = true;
		}
	}
	
	/**
	 * Anchors a figure: spStart and spEnd both take the down point and bDraw is set so moves show
	 * previews.
	 */
	public void downFigure(int arg_iAction, float arg_fX, float arg_fY) {
		if (isNull())
			return;
		
		float fX = arg_fX;
		float fY = arg_fY;

		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;

		spStart.iFlg = arg_iAction;
		spStart.fX = fX;
		spStart.fY = fY;
		spStart.bDraw = true;

		spEnd.iFlg = spStart.iFlg;
		spEnd.fX = spStart.fX;
		spEnd.fY = spStart.fY;
		spEnd.bDraw = spStart.bDraw;

		m_paintMyDraw.setStyle(Style.STROKE);
		// paintMyDrawのcolor変更 & modeとwidth変更
		if (m_iEraser == 0)
		{
			// Only the filled kinds switch the paint to FILL; the outline kinds keep STROKE.
			switch (m_iPenStyle)
			{
			case 0x00:	//フリーライン
				break;
			case 0x01:	//消しゴム
				break;
			case 0x02:	//テキスト
				break;
			case 0x03:	//直線
				break;
			case 0x04:	//円
				break;
			case 0x05:	//円(塗りつぶし)
				m_paintMyDraw.setStyle(Style.FILL);
				break;
			case 0x06:	//四角
				break;
			case 0x07:	// 四角(塗りつぶし)
				m_paintMyDraw.setStyle(Style.FILL);
				break;
			}

			m_paintMyDraw.setColor(m_iPenColor);
			m_paintMyDraw.setStrokeWidth(m_iPenSize);
		}
		else
		{
			//破線
			m_paintMyDraw.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
			// In eraser mode the preview is a black dashed outline, 10 on and 20 off, 6 wide,
			// instead of the pen colour.
			m_paintMyDraw.setStrokeWidth(6);
			m_paintMyDraw.setARGB(0xff,  0,  0,  0);
		}
	}
	
	public void moveFigure(int arg_iAction, float arg_fX, float arg_fY) {
		// 前回振り隙間を埋めるようライン書き
		if ( (spEnd.fX != arg_fX) || (spEnd.fY != arg_fY) ) {
			// Compared with spEnd, not spStart, because the start stays fixed as the anchor while
			// the other corner moves.
			float fX = arg_fX;
			float fY = arg_fY;
			if (fX < 0)
				fX = 0;
			if (fY < 0)
				fY = 0;

			// 線を描画
			spEnd.iFlg = arg_iAction;
			spEnd.fX = fX;
			spEnd.fY = fY;

			this.drawFigure();
		}
	}
	
	public void upFigure(int arg_iAction, float arg_fX, float arg_fY) {
		float fX = arg_fX;
		float fY = arg_fY;
		
		if (fX < 0)
			fX = 0;
		if (fY < 0)
			fY = 0;

		spEnd.iFlg = arg_iAction;
		spEnd.fX = fX;
		spEnd.fY = fY;

		// Clearing bDraw makes drawFigure commit instead of previewing.
		spEnd.bDraw = false;
		this.drawFigure();
	}
	

	/**
	 * Draws a complete received figure straight into the committed layer; coordinates are used as
	 * received, without the corner swap drawFigure applies.
	 */
	public void drawFigureRecv(int arg_iPageIndex, int arg_iPenStyle, int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor,
			float arg_fLeft, float arg_fTop, float arg_fRight, float arg_fBottom) {
		if (isNull())
			return;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return;
			if (m_paintOtherDraw == null) return;
			if (m_canvasDraw == null) return;

			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();

			//描画開始
			m_paintOtherDraw.setStyle(Style.STROKE);
			// paintMyDrawのcolor変更 & modeとwidth変更
			if (arg_iDrawMode == 0)
			{
				// Draw mode 0 uses the sender's colour and width; any other mode fills with CLEAR,
				// erasing the shape's area.
				m_paintOtherDraw.setColor(arg_iPenColor);
				m_paintOtherDraw.setStrokeWidth(arg_iPenSize);
				m_paintOtherDraw.setXfermode(new PorterDuffXfermode(Mode.SRC));
			}
			else
			{
				m_paintOtherDraw.setPathEffect(null);
				m_paintOtherDraw.setStyle(Style.FILL);
				m_paintOtherDraw.setColor(0);
				m_paintOtherDraw.setStrokeWidth(1);
				m_paintOtherDraw.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			}
			// 0x05 and 0x07 set FILL and fall through into the oval and rectangle cases; other
			// styles draw nothing.
			switch (arg_iPenStyle) {
			case 0x03: {
				m_canvasDraw.drawLine(arg_fLeft, arg_fTop, arg_fRight, arg_fBottom, m_paintOtherDraw);
				break;
			}
			case 0x05:
				m_paintOtherDraw.setStyle(Style.FILL);
			case 0x04: {	// circle
				RectF r = new RectF(arg_fLeft, arg_fTop, arg_fRight, arg_fBottom);
				m_canvasDraw.drawOval(r, m_paintOtherDraw);
				break;
			}
			case 0x07:
				m_paintOtherDraw.setStyle(Style.FILL);
			case 0x06: {	// rect
				Rect rect = new Rect((int) arg_fLeft, (int) arg_fTop, (int) arg_fRight, (int) arg_fBottom);
				m_canvasDraw.drawRect(rect, m_paintOtherDraw);
				break;
			}
			default:
				break;
			}
		
			// offscreenを初期化
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			paint.setAlpha(ipaintalpha);

			// FreeLine書き込み
			if(!m_pathFreeLine.isEmpty()) {
				// A local stroke in progress is overlaid again so the remote figure does not hide
				// it until the user lifts the pen.
				ipaintalpha = m_paintMyDraw.getAlpha();
				m_paintMyDraw.setAlpha(255);
				m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
				m_paintMyDraw.setAlpha(ipaintalpha);
			}

			//アイコンの描画
			drawIconAll();

			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
			
	        // FreeLine書き込みフラグをONに()
			this.m_dlgWhiteBoard.m_bWriteLayer = true;
		}
	}
	
	/*
	 * 
	 * ー－－－－－－－－－－－－－－－－－－－－ここから下はイコンの処理－－－－－－－－－－－－－－－－－－－－
	 * 
	 */
	
	private void  drawIconAll()
	{
		// Paints the visible icons onto the work layer; callers run it after copying the committed
		// layer, so icons sit above all drawing.
		if (isNull())
			return;
		
		Paint paint = new Paint();
		
		// Only the slot m_iMyNo gets the local arrow bitmap; every other visible slot shares the
		// other arrow bitmap.
		for(int i = 0; i < m_spArrow.length; i++)
		{
			if(m_spArrow[i].bDraw)
			{
				if (m_iMyNo == i)
				{
					m_canvasWorkOffScreen.drawBitmap(m_bmIconMyArrow, m_spArrow[i].fX, m_spArrow[i].fY, paint);
				}
				else
				{
					m_canvasWorkOffScreen.drawBitmap(m_bmIconOtherArrow, m_spArrow[i].fX, m_spArrow[i].fY, paint);
				}
			}
		}
		
		// The text icon is painted last, so it lies above the arrows.
		if(m_spText.bDraw) {
			m_canvasWorkOffScreen.drawBitmap(m_bmIconText, m_spText.fX, m_spText.fY, paint);
		}
	}
	
	/**
	 * Applies a received arrow state; index -1 is ignored, and an index beyond the array leaves
	 * the icons unchanged but still repaints.
	 */
	public void  drawIconRecv(int arg_iIconNo, float arg_fLeft, float arg_fTop, boolean arg_bVisible) {
		if (isNull())
			return;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return;
			
			if (arg_iIconNo == -1)
				return;
			
			if (m_spArrow.length > arg_iIconNo)
			{
				// The position is updated only when the arrow is shown, so hiding keeps its last
				// place.
				if (arg_bVisible)
				{
					m_spArrow[arg_iIconNo].fX = arg_fLeft;
					m_spArrow[arg_iIconNo].fY = arg_fTop;
				}
				m_spArrow[arg_iIconNo].bDraw = arg_bVisible;
			}

			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			// offscreenを初期化(透明)
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			
			paint.setAlpha(ipaintalpha);

			// FreeLine書き込み
			if(!m_pathFreeLine.isEmpty()) {
				ipaintalpha = m_paintMyDraw.getAlpha();
				m_paintMyDraw.setAlpha(255);
				m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
				m_paintMyDraw.setAlpha(ipaintalpha);
			}

			//アイコンの描画
			drawIconAll();

			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/**
	 * Index -1 places and shows the text icon; any other value must be a valid arrow index and
	 * that arrow is shown.
	 */
	public void drawIcon( int arg_iIconNo, float arg_fLeft, float arg_fTop) {
		if (isNull())
			return;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return;
			
			if (arg_iIconNo == -1)
			{
				m_spText.fX = arg_fLeft;
				m_spText.fY = arg_fTop;
				m_spText.bDraw = true;
			}
			else
			{
				m_spArrow[arg_iIconNo].fX = arg_fLeft;
				m_spArrow[arg_iIconNo].fY = arg_fTop;
				m_spArrow[arg_iIconNo].bDraw = true;
			}

			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			// offscreenを初期化(透明)
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			paint.setAlpha(ipaintalpha);

			// FreeLine書き込み
			if(!m_pathFreeLine.isEmpty()) {
				ipaintalpha = m_paintMyDraw.getAlpha();
				m_paintMyDraw.setAlpha(255);
				m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
				m_paintMyDraw.setAlpha(ipaintalpha);
			}

			//アイコンの描画
			drawIconAll();

			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * These setters only store positions; the change appears at the next repaint.
	 */
	public void setTextPosX(float arg_fX) {
		m_spText.fX = arg_fX;
	}

	public void setTextPosY(float arg_fY) {
		m_spText.fY = arg_fY;
	}

	public void setMyArrowPosX(float arg_fX)
	{
		m_spArrow[m_iMyNo].fX = arg_fX;
	}

	public void setMyArrowPosY(float arg_fY)
	{
		m_spArrow[m_iMyNo].fY = arg_fY;
	}
	
	/**
	 * Returns 1 or 0 rather than a boolean.
	 */
	public int getMyArrowVisible() {
		return (m_spArrow[m_iMyNo].bDraw ? 1 : 0);
	}

	public float getMyArrowPosX() {
		return m_spArrow[m_iMyNo].fX;
	}
	
	public float getMyArrowPosY() {
		return m_spArrow[m_iMyNo].fY;
	}
	
	public int getBoardW()
	{
		return m_iBoardW;
	}
	
	/**
	 * The height of the work layer, i.e. its bottom edge.
	 */
	public float getIconInitPosY()
	{
		return (float)m_bitmapWorkOffScreen.getHeight();
	}
	
	public int getTextVisible() {
		return (m_spText.bDraw ? 1 : 0);
	}
	
	/**
	 * Index -1 targets the text icon, any other negative value every arrow, and a non-negative
	 * value one arrow; the new state is then repainted.
	 */
	public void visibleIcon(int arg_iIconNo, boolean arg_visible) {
		if (isNull())
			return;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return;

			if (arg_iIconNo == -1)
			{
				m_spText.bDraw = arg_visible;
			}
			else
			{
				if (arg_iIconNo < 0)
				{
					for(int icount = 0; m_spArrow.length > icount; icount++)
					{
						m_spArrow[icount].bDraw = arg_visible;
					}
				}
				else {
					m_spArrow[arg_iIconNo].bDraw = arg_visible;
				}
				
				//自分のアイコンなら状態を送信
				if(arg_iIconNo == m_iMyNo) {
                    // Only the local user's arrow state is sent to the dialog, with its position
                    // truncated to ints.
                    this.m_dlgWhiteBoard.sendMyArrowOperate(arg_visible ? 1 : 0, (int)m_spArrow[arg_iIconNo].fX, (int)m_spArrow[arg_iIconNo].fY);
				}
			}

			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			// offscreenを初期化(透明)
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			paint.setAlpha(ipaintalpha);

			// FreeLine書き込み
			if(!m_pathFreeLine.isEmpty()) {
				ipaintalpha = m_paintMyDraw.getAlpha();
				m_paintMyDraw.setAlpha(255);
				m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
				m_paintMyDraw.setAlpha(ipaintalpha);
			}

			//アイコンの描画
			drawIconAll();

			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/**
	 * -1 selects the text icon, any other value an arrow index.
	 */
	public float getIconPosX(int arg_iIconNo) {
		return (arg_iIconNo == -1 ? m_spText.fX : m_spArrow[arg_iIconNo].fX);
	}

	public float getIconPosY(int arg_iIconNo) {
		return (arg_iIconNo == -1 ? m_spText.fY : m_spArrow[arg_iIconNo].fY);
	}
	
	public void drawTextBitmap(Bitmap arg_bmpTextBitmap, float arg_fLeft, float arg_fTop)
	{
		if (isNull())
			return;
		
		m_bWritten = true;
		// Text arrives as a rendered bitmap and is pasted like a picture, without clearing the
		// layer or scaling its position.
		drawPicBitmap(arg_bmpTextBitmap, arg_fLeft, arg_fTop, false, false);
	}

	/*
	 * 
	 * ー－－－－－－－－－－－－－－－－－－－－ここから下はファイルアップ＆ダウンの処理－－－－－－－－－－－－－－－－－－－－
	 * 
	 */
	
	public boolean drawPicBitmap(Bitmap arg_bmpPicBitmap, float arg_fLeft, float arg_fTop, boolean arg_bDrawClear, boolean arg_bRatio) {
		// Pastes a caller-owned bitmap into the committed layer and repaints; returns false when
		// released, not ready or given null, and true once drawn.
		if (isNull())
			return false;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return false;

			if (m_canvasDraw == null) return false;

			if(arg_bmpPicBitmap == null) return false;
			
			Paint paint = new Paint();

			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			if (arg_bDrawClear)
				m_canvasDraw.drawColor(0, Mode.CLEAR);
			
			// Negative positions are clamped to 0; there is no clamp at the right or bottom edge.
			float fLeft = (arg_fLeft < 0 ? 0 : arg_fLeft);
			float fTop = (arg_fTop < 0 ? 0 : arg_fTop);

			//拡大率指定がある場合は拡大して描画
			if (m_dlgWhiteBoard.m_fEveryPad_supplemental != 1)
			{
				// With a factor other than 1 the picture is scaled through m_matrix_EveryPad into
				// a temporary bitmap recycled after drawing.
				int bmpw = arg_bmpPicBitmap.getWidth(), bmph = arg_bmpPicBitmap.getHeight();
				if (bmpw > 0 && bmph > 0)
				{
					Bitmap bitmap = Bitmap.createBitmap(arg_bmpPicBitmap, 0, 0, bmpw, bmph, m_matrix_EveryPad, false);
					int iw = bitmap.getWidth();
					int ih = bitmap.getHeight();
					// arg_bRatio also scales the position: factor 1.5, a 200x100 picture at
					// (40,20) lands as 300x150 at (60,30); without it at (40,20).
					float ff = (arg_bRatio ? m_dlgWhiteBoard.m_fEveryPad_supplemental  : 1);
					m_canvasDraw.drawBitmap(bitmap, fLeft * ff, fTop * ff, paint);
					bitmap.recycle();
				}
			}
			else {
				// Bitmap画像を指定座標へ描画
				m_canvasDraw.drawBitmap(arg_bmpPicBitmap, fLeft, fTop, paint);
			}
			// offscreenを初期化
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			paint.setAlpha(ipaintalpha);

			// FreeLine書き込み
			if(!m_pathFreeLine.isEmpty()) {
				ipaintalpha = m_paintMyDraw.getAlpha();
				m_paintMyDraw.setAlpha(255);
				m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
				m_paintMyDraw.setAlpha(ipaintalpha);
			}
			
			//アイコンの描画
			drawIconAll();

			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
            // FreeLine書き込みフラグをONに()
			this.m_dlgWhiteBoard.m_bWriteLayer = true;
			
		}
		return true;
	}
	
	//引数に画像データをもらうとき用
	public boolean drawPicBitmap2(final Bitmap arg_bmpPicBitmap, final float arg_fLeft, final float arg_fTop, final boolean arg_bDrawClear, final boolean arg_bRatio) {
		// Same paste as drawPicBitmap but deferred to m_handle; true only means the work was
		// queued, not that it was drawn.
		if (isNull())
			return false;
		
		synchronized (m_obj) {
			if (!checkOffScreenReady())
				return false;

			if (m_canvasDraw == null) return false;

			if(arg_bmpPicBitmap == null) return false;
			
			// The pixels are copied out right away, so the caller may recycle its bitmap as soon
			// as this returns.
			final int[] itmp = new int[arg_bmpPicBitmap.getWidth() * arg_bmpPicBitmap.getHeight()];
			arg_bmpPicBitmap.getPixels(itmp, 0, arg_bmpPicBitmap.getWidth(), 0, 0, arg_bmpPicBitmap.getWidth(), arg_bmpPicBitmap.getHeight());
			
			final int[] fitmp = itmp;
			final float ffLeft = arg_fLeft, ffTop = arg_fTop;
			final int fiW = arg_bmpPicBitmap.getWidth(), fiH = arg_bmpPicBitmap.getHeight();
			final boolean fbDrawClear = arg_bDrawClear;
			final boolean fbRatio = arg_bRatio;
			//ハンドラ経由で描画
			m_handle.post(new Runnable() {
				@Override
		        public void run() {
					// The posted code runs later without taking m_obj, and checks isNull again
					// because the board may have been released meanwhile.
					if (isNull())
						return;
				
					Paint paint = new Paint();
		
					Canvas canvas = null;
					if (!m_dlgWhiteBoard.m_bHide)
						canvas = mHolder.lockCanvas();
					
					if (fbDrawClear)
						m_canvasDraw.drawColor(0, Mode.CLEAR);
	
					// The picture is rebuilt from the copied pixels as ARGB_8888 and recycled at
					// the end of the run.
					Bitmap bitmapTmp = Bitmap.createBitmap(fitmp, fiW, fiH, Bitmap.Config.ARGB_8888);
					
					float fLeft = (ffLeft < 0 ? 0 : ffLeft);
					float fTop = (ffTop < 0 ? 0 : ffTop);
		
					//拡大率指定がある場合は拡大して描画
					if (m_dlgWhiteBoard.m_fEveryPad_supplemental != 1)
					{
						int bmpw = bitmapTmp.getWidth(), bmph = bitmapTmp.getHeight();
						if (bmpw > 0 && bmph > 0)
						{
							Bitmap bitmap = Bitmap.createBitmap(bitmapTmp, 0, 0, bmpw, bmph, m_matrix_EveryPad, false);
							int iw = bitmap.getWidth();
							int ih = bitmap.getHeight();
							float ff = (fbRatio ? m_dlgWhiteBoard.m_fEveryPad_supplemental  : 1);
							m_canvasDraw.drawBitmap(bitmap, fLeft * ff, fTop * ff, paint);
							bitmap.recycle();
						}
					}
					else {
						// Bitmap画像を指定座標へ描画
						m_canvasDraw.drawBitmap(bitmapTmp, fLeft, fTop, paint);
					}
					// offscreenを初期化
					m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
					// bitmapをコピー
					int ipaintalpha = paint.getAlpha();
					paint.setAlpha(255);
					m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
					paint.setAlpha(ipaintalpha);
		
					// FreeLine書き込み
					if(!m_pathFreeLine.isEmpty()) {
						ipaintalpha = m_paintMyDraw.getAlpha();
						m_paintMyDraw.setAlpha(255);
						m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
						m_paintMyDraw.setAlpha(ipaintalpha);
					}
					
					//アイコンの描画
					drawIconAll();

					if (canvas != null) {
						canvas.drawColor(0, Mode.CLEAR);
						canvas.clipRect(newRect());
						canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
						mHolder.unlockCanvasAndPost(canvas);
					}
		            // FreeLine書き込みフラグをONに()
					m_dlgWhiteBoard.m_bWriteLayer = true;
					
					bitmapTmp.recycle();
				}
			});
			
		}
		return true;
	}

	/*
	 * 
	 * ー－－－－－－－－－－－－－－－－－－－－ここから下はレイヤー関係の処理－－－－－－－－－－－－－－－－－－－－
	 * 
	 */
	
	//資料ファイルを背景に設定してボードサイズを合わせる
	public void recvMaterial(String arg_szFilePath, final boolean arg_bBG, final boolean arg_bMaterial, final int arg_iSend, final int arg_iDelFlg)
	{
		// Sets an image file as the board background and resizes the board to it; the file is
		// checked now but decoded later on m_handle.
		if (isNull())
			return;
		
		synchronized (m_obj) {
			File file = new File(arg_szFilePath);
			if (!file.exists())
				return;
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inMutable = true;
			
			final String strFilePath = arg_szFilePath;
			//ハンドラ経由で背景を設定
			m_handle.post(new Runnable() {
				@Override
				public void run() {
					int w = 0;
					int h = 0;
					// Everything below runs later on the handler's thread. m_obj is held again only
					// while the layers are replaced.
					ViewGroup.LayoutParams params = m_dlgWhiteBoard.m_viewBackground.getLayoutParams();
					m_dlgWhiteBoard.m_lhsvBoard.scrollTo(0,  0);
					
					// Density at most 1 sizes the board from the decoded image; density above 1 up
					// to 2 uses the drawable's intrinsic size; higher densities leave w at 0.
					if (m_dlgWhiteBoard.m_fDensity <= 1)
					{
						Bitmap bmpFile = BitmapFactory.decodeFile(strFilePath);
						if (bmpFile != null) {
							w = bmpFile.getWidth();
							h = bmpFile.getHeight();
							//小さい画像は既定サイズに合わせる
							if (w <= 644 && h <= 920) {
								// A 500x400 image is treated as 644x920 here.
								w = 644;
								h = 920;
							}
							bmpFile.recycle();
						}
						int ix = params.width;
						int iy = params.height;
						
						// With a factor other than 1 the width snaps to one of the two board
						// lengths: SHORT if the scaled width fits in it, LONG otherwise; with
						// factor 1 it is only widened to at least SHORT.
						if (m_dlgWhiteBoard.m_fEveryPad_supplemental != 1)
						{
							if ((int)(w * m_dlgWhiteBoard.m_fEveryPad_supplemental) <= m_dlgWhiteBoard.BOARD_LENGTH_SHORT)
								w = m_dlgWhiteBoard.BOARD_LENGTH_SHORT;
							else
								w = m_dlgWhiteBoard.BOARD_LENGTH_LONG;
						}
						else if (w < m_dlgWhiteBoard.BOARD_LENGTH_SHORT)
							w = m_dlgWhiteBoard.BOARD_LENGTH_SHORT;
						
						m_iBoardH = m_dlgWhiteBoard.BOARD_LENGTH_LONG;
						params.width = w;
						// The height snaps the same way: LONG when the scaled height exceeds
						// SHORT, SHORT otherwise.
						if ((int)(h * m_dlgWhiteBoard.m_fEveryPad_supplemental) > m_dlgWhiteBoard.BOARD_LENGTH_SHORT)
							h = m_dlgWhiteBoard.BOARD_LENGTH_LONG;
						else
							h = m_dlgWhiteBoard.BOARD_LENGTH_SHORT;
						m_iBoardW = w;
						m_iBoardH = h;
						params.height = h;
						
						//オフセットがあるためアイコン群の座標を変更
						if (ix > w || iy > h)
						{
							// Bit 0x01 marks a narrower board and bit 0x02 a shorter one, so icons
							// past the new edge can be pulled in: 800x1200 to 644x1200 gives 1.
							int iflg = (ix > w ? 0x01 : 0) + (iy > h ? 0x02 : 0);
							m_dlgWhiteBoard.adjustIconRB(w, h, iflg);
						}
						m_dlgWhiteBoard.updateIconBorder(w, h);
						
						Paint paint = new Paint();
						Bitmap bmp = BitmapFactory.decodeFile(strFilePath);
						Bitmap bitmap;
						// With scaling the background is painted into a scaled copy of the image;
						// without it into a blank w x h bitmap filled white, with the image at
						// 0,0.
						if (m_dlgWhiteBoard.m_fEveryPad_supplemental != 1 && bmp != null)
						{
							int bmpw = bmp.getWidth(), bmph = bmp.getHeight();
							bitmap = Bitmap.createBitmap(bmp, 0, 0, bmpw, bmph, m_matrix_EveryPad, false);
						}
						else
						{
							bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						}
						Canvas canvas = new Canvas(bitmap);
						canvas.drawColor(Color.WHITE);
						if (bmp != null)
						{
							if (m_dlgWhiteBoard.m_fEveryPad_supplemental != 1)
								canvas.drawBitmap(bmp, m_matrix_EveryPad, paint);
							else
								canvas.drawBitmap(bmp, 0, 0, paint);
						}
						Drawable drawable = new BitmapDrawable(getResources(), bitmap);
						m_dlgWhiteBoard.m_viewBackground.setLayoutParams(params);
						// Layout params are always applied, but the background is replaced only
						// when arg_bBG is set.
						if (arg_bBG)
						{
							// setBackground is used from API 16 up and setBackgroundDrawable below
							// that.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
								m_dlgWhiteBoard.m_viewBackground.setBackground(drawable);
							else
								m_dlgWhiteBoard.m_viewBackground.setBackgroundDrawable(drawable);
							m_dlgWhiteBoard.m_bWriteBackground = true;
						}
						if (bmp != null)
							bmp.recycle();
					}
					else if (m_dlgWhiteBoard.m_fDensity <= 2)
					{
						// This branch decodes with inDensity 1 and takes its size from the
						// drawable rather than the bitmap.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						options.inDensity = 1;
						Bitmap bmp = BitmapFactory.decodeFile(strFilePath, options);
						if (bmp != null)
						{
							Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m_matrix, false);
							Drawable drawable = Drawable.createFromPath(strFilePath);
							w = drawable.getIntrinsicWidth();
							h = drawable.getIntrinsicHeight();
							int ix = w;
							int iy = h;
							// A narrower drawable is widened to the board's current height.
							if (w < m_iBoardW)
								w = m_iBoardH;
							params.width = w;
							// For material, the height becomes m_iBoardH when taller than
							// m_iBoardW and m_iBoardW otherwise; for other files it is only raised
							// to at least m_iBoardH.
							if (arg_bMaterial)
							{
								if (h > m_iBoardW)
									h = m_iBoardH;
								else
									h = m_iBoardW;
							}
							else if (h < m_iBoardH)
								h = m_iBoardH;
							params.height = h;
							bmp.recycle();
							
							Paint paint = new Paint();
							bmp = BitmapFactory.decodeFile(strFilePath);
							Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							canvas.drawColor(Color.WHITE);
							canvas.drawBitmap(bmp, 0, 0, paint);
							Drawable drawable1 = new BitmapDrawable(getResources(), bitmap);
							m_dlgWhiteBoard.m_viewBackground.setLayoutParams(params);
							if (arg_bBG)
							{
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
									m_dlgWhiteBoard.m_viewBackground.setBackground(drawable1);
								else
									m_dlgWhiteBoard.m_viewBackground.setBackgroundDrawable(drawable1);
								m_dlgWhiteBoard.m_bWriteBackground = true;
							}
							bmp.recycle();
							bmp2.recycle();
							
							//オフセットがあるためアイコン群の座標を変更
							if (ix > w || iy > h)
							{
								int iflg = (ix > w ? 0x01 : 0) + (iy > h ? 0x02 : 0);
								m_dlgWhiteBoard.adjustIconRB(w, h, iflg);
							}
							m_dlgWhiteBoard.updateIconBorder(w, h);
						}
					}
					
					// The board and the layers are resized only when a width was worked out, so a
					// density above 2 leaves them unchanged. Rebuilding the layers at the new size
					// drops everything drawn so far.
					if (w > 0)
					{
						// Only this block updates the containers and layer size; the branches
						// above stored their w and h in the view params.
						LinearLayout ll = (LinearLayout) m_dlgWhiteBoard.findViewById(R.id.linearlayoutwhiteboard);
						params = ll.getLayoutParams();
						params.width = w;
						ll.setLayoutParams(params);
					
						params = m_dlgWhiteBoard.m_llBoardArea.getLayoutParams();
						params.width = w;
						params.height = h;
						m_dlgWhiteBoard.m_llBoardArea.setLayoutParams(params);
					
						params = m_dlgWhiteBoard.m_flBoard.getLayoutParams();
						params.width = w;
						params.height = h;
						m_dlgWhiteBoard.m_flBoard.setLayoutParams(params);
					
						m_dlgWhiteBoard.m_iconTextPointer.m_iBorderWidth = w;
						m_dlgWhiteBoard.m_iconTextPointer.m_iBorderHeight = h;
					
						//canvas / back des create
						synchronized (m_obj) {
							// The new layers are swapped in under m_obj so no drawing call sees a
							// recycled bitmap.
							if (m_bitmapDraw != null) {
								m_bitmapDraw.recycle();
							}
							m_bitmapDraw = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							m_canvasDraw = null;
							m_canvasDraw = new Canvas(m_bitmapDraw);
							m_canvasDraw.drawColor(0, Mode.CLEAR);
						
							if (m_bitmapWorkOffScreen != null) {
								m_bitmapWorkOffScreen.recycle();
							}
							m_bitmapWorkOffScreen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							m_canvasWorkOffScreen = null;
							m_canvasWorkOffScreen = new Canvas(m_bitmapWorkOffScreen);
							m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
						
							if (m_bitmapPreviewScreen != null) {
								m_bitmapPreviewScreen.recycle();
							}
							m_bitmapPreviewScreen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							m_canvasPreviewScreen = null;
							m_canvasPreviewScreen = new Canvas(m_bitmapPreviewScreen);
							m_canvasPreviewScreen.drawColor(0, Mode.CLEAR);
						}
						
						int iiw = 0;
						if (iiw <= 0)
							m_dlgWhiteBoard.setHorizontalScrollHeight(0);
						
						//SurfaceViewサイズ更新
						params = getLayoutParams();
						// drawLayerAndSend runs only when this view has layout params to resize.
						if (params != null)
						{
							params.width = w;
							setLayoutParams(params);
							mHolder = getHolder();
							m_dlgWhiteBoard.drawLayerAndSend(strFilePath, arg_bBG, arg_bMaterial, arg_iSend);
						}
					}
					
					// With arg_iDelFlg 1 the source file is deleted after it has been used.
					if (arg_iDelFlg == 1)
					{
						File fDel = new File(strFilePath);
						if (fDel.exists())
							fDel.delete();
					}
					// moveDlg runs last, after any size change.
					m_dlgWhiteBoard.moveDlg();
				}
			});
		}
	}

	/**
	 * Decodes a saved layer file and pastes it at 0,0; a missing or undecodable file is ignored.
	 */
	public void drawLayer(String arg_szFilePath, boolean arg_bClear, boolean arg_bRatio)
	{
		if (isNull())
			return;

		File file = new File(arg_szFilePath);
		if (!file.exists())
			return;
		
		Bitmap bmp = BitmapFactory.decodeFile(arg_szFilePath);
		
		if (bmp == null)
			return;

		m_bWritten = true;

		// drawPicBitmap draws synchronously, so the temporary bitmap can be recycled right after.
		drawPicBitmap(bmp, 0, 0, arg_bClear, arg_bRatio);
		bmp.recycle();
	}
	

	/*
	 * 
	 * ーーーー－－－－－－－－－－－－－－－－－－－－この下はボードの各種パラメータの処理-----------------------
	 * 
	 */
	
	//Initialize Whiteboard
	public void initBoard() {
		// Both density branches end at SHORT x LONG; above density 2 the background view keeps its
		// params, but the layers are still rebuilt at that size.
		int width = m_dlgWhiteBoard.BOARD_LENGTH_SHORT;
		int height = m_dlgWhiteBoard.BOARD_LENGTH_LONG;
		
		ViewGroup.LayoutParams params = m_dlgWhiteBoard.m_viewBackground.getLayoutParams();
		m_dlgWhiteBoard.m_lhsvBoard.scrollTo(0,  0);

		int ix = params.width;
		int iy = params.height;
		
		if (m_dlgWhiteBoard.m_fDensity <= 1)
		{
			params.width = width;
			params.height = height;
		}
		else if (m_dlgWhiteBoard.m_fDensity <= 2)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			options.inDensity = 1;
					
			width = m_dlgWhiteBoard.BOARD_LENGTH_SHORT;
			height = m_dlgWhiteBoard.BOARD_LENGTH_LONG;
					
			params.width = width;
			params.height = height;
		}
		
		m_dlgWhiteBoard.m_viewBackground.setLayoutParams(params);
		// A plain colour replaces any picture background, so savePreview afterwards takes its
		// m_bWritten path instead of compositing a background bitmap.
		m_dlgWhiteBoard.m_viewBackground.setBackgroundColor(Color.WHITE);
		
		//リニアレイアウトを広げる
		params = m_dlgWhiteBoard.m_llBoardArea.getLayoutParams();
		params.height = height;
		m_dlgWhiteBoard.m_llBoardArea.setLayoutParams(params);

		params = m_dlgWhiteBoard.m_flBoard.getLayoutParams();
		params.width = width;
		params.height = height;
		m_dlgWhiteBoard.m_flBoard.setLayoutParams(params);
		
		//canvas / back des create
		if (m_bitmapDraw != null) {
			// The layers are replaced here without taking m_obj; resetLayer calls this while
			// already holding it.
			m_bitmapDraw.recycle();
		}
		m_bitmapDraw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		m_canvasDraw = null;
		m_canvasDraw = new Canvas(m_bitmapDraw);
		m_canvasDraw.drawColor(0, Mode.CLEAR);

		if (m_bitmapWorkOffScreen != null) {
			m_bitmapWorkOffScreen.recycle();
		}
		m_bitmapWorkOffScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_canvasWorkOffScreen = null;
		m_canvasWorkOffScreen = new Canvas(m_bitmapWorkOffScreen);
		m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
		
		if (m_bitmapPreviewScreen != null) {
			m_bitmapPreviewScreen.recycle();
		}
		m_bitmapPreviewScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_canvasPreviewScreen = null;
		m_canvasPreviewScreen = new Canvas(m_bitmapPreviewScreen);
		m_canvasPreviewScreen.drawColor(0, Mode.CLEAR);
		
		m_dlgWhiteBoard.setHorizontalScrollHeight(0);
		
        mHolder = getHolder();
        // initBoardSize finishes the job by storing the size and resizing the background, icons,
        // dialog and surface.
        initBoardSize(width, height);
	}

	//Initialize BoardSize
	public void initBoardSize(int arg_iWidth, int arg_iHeight) {
		// Stores the board size and pushes it to the background view, icon borders, dialog and
		// this surface.
		if (isNull())
			return;
		
		int iWidth = arg_iWidth;
		int iHeight = arg_iHeight;

		ViewGroup.LayoutParams params = m_dlgWhiteBoard.m_viewBackground.getLayoutParams();
		// The old size is read before the params change, to tell whether the board shrank.
		int ix = params.width;
		int iy = params.height;
		
		m_iBoardW = iWidth;
		m_iBoardH = iHeight;

		m_dlgWhiteBoard.m_lhsvBoard.scrollTo(0,  0);

		params.width = m_iBoardW;
		params.height = m_iBoardH;
		m_dlgWhiteBoard.m_viewBackground.setLayoutParams(params);
		
		//オフセットがあるためアイコン群の座標を変更
		if (ix > m_iBoardW || iy > m_iBoardH)
		{
			// Same flags as in recvMaterial: 0x01 narrower, 0x02 shorter, 0x03 both.
			int iflg = (ix > m_iBoardW ? 0x01 : 0) + (iy > m_iBoardH ? 0x02 : 0);
			m_dlgWhiteBoard.adjustIconRB(m_iBoardW, m_iBoardH, iflg);
		}
		m_dlgWhiteBoard.updateIconBorder(m_iBoardW, m_iBoardH);

		// The dialog is resized before the scroll reset and moveDlg.
		m_dlgWhiteBoard.setDialogSize(m_iBoardW, m_iBoardH);

		m_dlgWhiteBoard.setHorizontalScrollHeight(0);
		
		//SurfaceViewサイズ更新
	    params = getLayoutParams();

	    if (params != null) {
		    params.width = m_iBoardW;
		    params.height = m_iBoardH;
		    setLayoutParams(params);
	    }
		
	    m_dlgWhiteBoard.moveDlg();
	}
	
	/**
	 * Returns 1 after writing a JPEG, -2 on a write failure, and -1 when released or when there is
	 * neither a bitmap background nor anything written.
	 */
	public int savePreview(String arg_strPath)
	{
		if (isNull())
			return -1;
		
		synchronized (m_obj) {
			Paint paint = new Paint();

			File file = new File(arg_strPath);
			if (file.exists())
				file.delete();

			// The preview is cleared then filled white, so transparent areas of the background and
			// layer come out white.
			m_canvasPreviewScreen.drawColor(0, Mode.CLEAR);
			m_canvasPreviewScreen.drawColor(Color.WHITE);

			Drawable bgDrawable = m_dlgWhiteBoard.m_viewBackground.getBackground();

			// Only a bitmap background is composited; both bitmaps are drawn at 0,0 without
			// scaling.
			if (bgDrawable instanceof BitmapDrawable) {
				m_canvasPreviewScreen.drawBitmap(((BitmapDrawable) bgDrawable).getBitmap(), 0, 0, paint);
				m_canvasPreviewScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);

				// jpg保存
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					m_bitmapPreviewScreen.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();

					return 1;
				} catch (IOException e) {
					e.printStackTrace();
					return -2;
				}
			}
			else if (m_bWritten)
			{
				// Without a bitmap background but with something drawn, the white-backed layer
				// alone is saved.
				return (saveLayer4Send(file) ? 1 : -2);
			}
		}
		
		
		return -1;
	}

	/**
	 * Writes the committed layer at its current size in the given format at quality 100; a write
	 * failure is only printed.
	 */
	public void saveLayer(String arg_strPath, CompressFormat arg_iCompressFormat)
	{
		if (isNull())
			return;
		
		synchronized (m_obj) {
			File file = new File(arg_strPath);
			if (file.exists())
				file.delete();
			
			// 保存
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				
				if (arg_iCompressFormat == CompressFormat.PNG)
					m_bitmapDraw.setHasAlpha(true);
				
				// setHasAlpha before PNG keeps transparent pixels transparent in the file.
				m_bitmapDraw.compress(arg_iCompressFormat, 100, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}
	}

	/**
	 * Local saves keep transparency as PNG at standard size; other saves produce a white-backed
	 * JPEG.
	 */
	public void saveLayer2(String arg_strPath, boolean arg_bLocal)
	{
		if (isNull())
			return;
		
		synchronized (m_obj) {
			File file = new File(arg_strPath);
			if (file.exists())
				file.delete();

			if (arg_bLocal)
				saveLayer4Local(file);
			else
				saveLayer4Send(file);
		}
	}

	private void saveLayer4Local(File arg_f)
	{
		if (isNull())
			return;

		// png保存
		FileOutputStream out;
		try {
			out = new FileOutputStream(arg_f);
			m_bitmapDraw.setHasAlpha(true);
			// The layer is first brought back to standard size so drawPicBitmap's scaling restores
			// it when read back.
			standardSize(m_bitmapDraw).compress(CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean saveLayer4Send(File arg_f)
	{
		if (isNull())
			return false;

		Paint paint = new Paint();

		// Filling white and drawing the layer on top flattens transparency, since JPEG stores no
		// alpha.
		m_canvasPreviewScreen.drawColor(Color.WHITE);
		m_canvasPreviewScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);

		// jpg保存
		FileOutputStream out;
		try {
			out = new FileOutputStream(arg_f);
			m_bitmapPreviewScreen.compress(CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The local layer file holds the board at its standard size, as the readers (drawPicBitmap,
	 * drawPicBitmap2) scale what they draw by m_fEveryPad_supplemental.
	 */
	private Bitmap standardSize(Bitmap arg_bmp)
	{
		float f = m_dlgWhiteBoard.m_fEveryPad_supplemental;
		if (f == 1)
			return arg_bmp;
		// Example: factor 1.5 and a 966x1380 layer give 644x920; Math.round makes a fractional
		// result round to the nearest pixel.
		return Bitmap.createScaledBitmap(arg_bmp, Math.round(arg_bmp.getWidth() / f), Math.round(arg_bmp.getHeight() / f), false);
	}

	/**
	 * Saves the background picture, and only when it is a bitmap; otherwise an existing file is
	 * deleted and nothing is written.
	 */
	public void saveBackground(String arg_strPath, CompressFormat arg_iCompressFormat)
	{
		if (isNull())
			return;
		
		synchronized (m_obj) {
			File file = new File(arg_strPath);
			if (file.exists())
				file.delete();
			
			Drawable bgDrawable = m_dlgWhiteBoard.m_viewBackground.getBackground();

			if (bgDrawable instanceof BitmapDrawable) {
				// 保存
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					((BitmapDrawable) bgDrawable).getBitmap().compress(arg_iCompressFormat, 100, out);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	
		}
		return;
	}

	public void clearDrawLayer() {
		if (isNull())
			return;

		synchronized (m_obj) {
			// Clears only the committed layer; the work layer and surface change at the next
			// repaint.
			if (m_bitmapDraw == null || m_canvasDraw == null)
				return ;

	        // 描画レイヤーを初期化(透明)
	        m_canvasDraw.drawColor(0, Mode.CLEAR);
		}
	}
	
	/**
	 * Writes a white JPEG the size of the work layer to white.jpg under the resume path, creating
	 * the directory if missing.
	 */
	public void createWhiteBackground(String arg_strResumePath)
	{
		if (isNull())
			return;
		
		synchronized (m_obj) {
			String strFile = arg_strResumePath + "/white.jpg";

			File dir = new File(arg_strResumePath);
			File file;
			if (dir.exists()) {
				file = new File(strFile);
				if (file.exists())
					file.delete();
			} else {
				dir.mkdirs();
				file = new File(strFile);
			}

			// The blank bitmap is copied as mutable before eraseColor.
			Bitmap bm = Bitmap.createBitmap(m_bitmapWorkOffScreen.getWidth(), m_bitmapWorkOffScreen.getHeight(), Bitmap.Config.ARGB_8888);
			Bitmap bm2 = bm.copy(Bitmap.Config.ARGB_8888, true);
			bm.recycle();
			bm2.eraseColor(Color.WHITE);
			
			// jpg保存
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				bm2.setHasAlpha(true);
				bm2.compress(CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			bm2.recycle();
		}
	}
	
	/**
	 * Rebuilds the composite (committed layer, stroke in progress, icons) and posts it;
	 * RedrawLayer only re-posts.
	 */
	public void redrawLayer()
	{
		if (isNull())
			return;
		
		synchronized (m_obj) {
			Paint paint = new Paint();
			
			Canvas canvas = null;
			if (!m_dlgWhiteBoard.m_bHide)
				canvas = mHolder.lockCanvas();
			
			// offscreenを初期化(透明)
			m_canvasWorkOffScreen.drawColor(0, Mode.CLEAR);
			// bitmapをコピー
			int ipaintalpha = paint.getAlpha();
			paint.setAlpha(255);
			m_canvasWorkOffScreen.drawBitmap(m_bitmapDraw, 0, 0, paint);
			paint.setAlpha(ipaintalpha);

			// FreeLine書き込み
			if(!m_pathFreeLine.isEmpty()) {
				ipaintalpha = m_paintMyDraw.getAlpha();
				m_paintMyDraw.setAlpha(255);
				m_canvasWorkOffScreen.drawPath(m_pathFreeLine, m_paintMyDraw);
				m_paintMyDraw.setAlpha(ipaintalpha);
			}

			//アイコンの描画
			drawIconAll();
			
			if (canvas != null) {
				canvas.drawColor(0, Mode.CLEAR);
				canvas.clipRect(newRect());
				canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	void restoreBoard()
	{
		if (isNull())
			return;

		synchronized (m_obj) {
			Paint paint = new Paint();
			if (!m_dlgWhiteBoard.m_bHide)
			{
				Canvas canvas = mHolder.lockCanvas();
				// A null canvas means the surface is unavailable, so the dialog is asked to
				// restore the view instead.
				if (canvas != null)
				{
					canvas.drawColor(0, Mode.CLEAR);
					canvas.clipRect(newRect());
					canvas.drawBitmap(m_bitmapWorkOffScreen, 0, 0, paint);
					mHolder.unlockCanvasAndPost(canvas);
				}
				else	//Surfaceが取得できない場合はSVを復元する
					m_dlgWhiteBoard.restoreSV();
			}
		}
	}

	/**
	 * Returns true when the offscreen canvas and drawing bitmap are both present, meaning drawing
	 * can go ahead.
	 */
	boolean checkOffScreenReady()
	{
		if (isNull())
			return false;
		
		synchronized (m_obj) {
			// Only the work canvas and committed bitmap are checked; callers test m_canvasDraw and
			// the paints themselves.
			if (m_canvasWorkOffScreen == null || m_bitmapDraw == null)
				return false;
		}
    	return true;
    }
	
	/**
	 * Returns the scrolled window in layer coordinates, clamped to the work layer; once released
	 * it returns an empty rect, so blits draw nothing.
	 */
	Rect newRect()
	{
		if (isNull())
			return new Rect(0, 0, 0, 0);
		
		int iY = m_dlgWhiteBoard.m_lsvBoard.getScrollY();
		int iX = m_dlgWhiteBoard.m_lhsvBoard.getScrollX();

		// Right and bottom come from the scroll offsets plus the board width and display height.
		int iW = iX + m_dlgWhiteBoard.getBoardWidth();
		int iH = iY + m_dlgWhiteBoard.getWhiteBoardRenderDispHeight();
		
		if (iW > m_bitmapWorkOffScreen.getWidth())
			iW = m_bitmapWorkOffScreen.getWidth();
		// When the window overruns the bottom, top is pulled up to keep the full height: layer
		// 1200, display 500, scroll 900 gives bottom 1200, top 700; a right overrun only trims the
		// width.
		if (iH > m_bitmapWorkOffScreen.getHeight()) {
			iH = m_bitmapWorkOffScreen.getHeight();
			iY = iH - m_dlgWhiteBoard.getWhiteBoardRenderDispHeight();
		}
		
		return new Rect(iX, iY, iW, iH);
	}

}
