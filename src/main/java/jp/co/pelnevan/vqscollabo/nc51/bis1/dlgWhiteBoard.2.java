package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

public class dlgWhiteBoard extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	final int MATERIAL_LINES				= 100;
	
	final int FMBOARD_SHOW_MODE_MAXF		= 2;
	final int MBOARD_SHOW_MODE_TATE    		= 0;
	final int MBOARD_SHOW_MODE_YOKO    		= 1;
	
	final int OPEN_FILE						= 0;
	final int CLEAR_SEND					= 1;
	final int CLEAR_LAYER					= 2;
	final int SAVE_FILE						= 3;
	final int MATERIAL_DOWNLOAD				= 4;
	final int OPEN_JPG						= 5;
	final int OPEN_PDF						= 6;
	final int SELECT_PHOTO					= 7;
	final int COPY_WHITEBOARD01				= 8;
	final int COPY_WHITEBOARD02				= 9;
	final int CAMAPP						= 10;
	
	final String NOMATERIAL					= "nomaterial";

	final boolean MOVE_FIXED				= false; 
	final boolean TEXT_POSSET_ICON			= true; 
	
    final int INIT_DIALOG_LENGTH_SHORT_ADJUST 	=  8;
    final int INIT_BOARD_LENGTH_SHORT         	= 644;
    final int INIT_BOARD_LENGTH_LONG          	= 920;
    
    int DIALOG_LENGTH_SHORT_ADJUST 			=  8;
    int BOARD_LENGTH_SHORT         			= 644;
    int BOARD_LENGTH_LONG          			= 920;

    final int PC_YSCROLL_MAX_POINT			=  248; 
    final float PC_YSCROLL_POINT			=  3.7096775F; 
    
	final String PICTURE_EXT_JPG			= "jpg";
	final String PICTURE_EXT_PNG			= "png";
    final String PICTURE_EXT				= PICTURE_EXT_PNG;
    
    final float PC_VERTICAL_MODE_HEIGHT		= 672; 
    final float PC_HORIZONTAL_MODE_HEIGHT	= 634; 
    
    final int STARTWAITCOUNT				= 10;
    final int WBPOINTARRAYSIZE				= 200;
    
    // ホワイトボードアクティビティ、コンテキスト
    vqsmCollaboActivity m_activity;
    Context m_context;
    // WhiteBoard Mode
    int m_iWhiteBoardMode;
    // ページ数
    int m_iPageCount;
    // 現在のページのインデックス
    int m_iCurrentPageIndex;
    int m_iOldPageIndex;
    
    int m_iPreOpenFile_BookIndex_Now;
    int m_iPreOpenFile_BookIndex_Old;
    
    // ページ情報
    DrawBD_PageInfoRec[] m_PageInfo;
 
    int m_iStatusBarHeight;
    
    Handler m_handler;
	
	// for pen size button 
	Button m_btnPenSize;
    // for pen style button 
    Button m_btnPenStyle;
    // for pen color button 
    Button m_btnPenColor;
	
	// for spinner setting 
	int m_iSpinnerSelPenStyleResID;
	int m_iSpinnerSelPenSizeResID;
	int m_iSpinnerSelPenColorResID;
	int m_iSpinnerSelPenStyleDisableResID;
	int m_iSpinnerSelPenSizeDisableResID;
	int m_iSpinnerSelPenColorDisableResID;
	
	svwhiteboard svwbDrawLayer;
	ImageView[] m_imageviewArrow;
	
	imageViewIcon[] m_iconArrow;
	
	ImageView  m_imageviewTextPointer;
	imageViewIcon  m_iconTextPointer;
				
	boolean m_bChangePenMemory;
	int m_iChangePenMemoryFlgOff;
	int m_iStartWaitTime;
	int m_iStartWaitTimeCount;
	int m_iWaitTime;
	
	LockableHorizontalScrollView m_lhsvBoard; 
	LockableScrollView m_lsvBoard; 
	
	Object m_objwbPoint;
	Object m_objwbrPoint;
	int m_iwbpIndexRead;
	int m_iwbpIndexWrite;
	wbPoint[] m_wbPointArray;
	
	// 操作可能フラグ
	boolean m_bOperateEnable;
	
	boolean m_bDrawTimer;
	
	boolean m_bWhitePage;
	String m_strMaterialFile;

	// テキストダイアログ
	dlgText m_dlgText;
	
	int m_dmu = 2;
	final int PEN_MUTE_DISABLE_TIME = 1;
	
	float m_fEveryPad_supplemental = 1;

	boolean m_bPhotoFullSize= true;
	
	/**
	 * Restores the board 2 ms after start, once the draw layer exists.
	 */
	CountDownTimer m_cdtTimerRestore = new CountDownTimer (2, 2)
	{
		public void onTick(long millisUntilFinished)
		{
		}
		public void onFinish()
		{
			if (svwbDrawLayer != null) {
				svwbDrawLayer.restoreBoard();
			}
		}
	};
	
	int boff = -100;

	Handler m_handleWB = new Handler() {
		public void handleMessage(Message msg) {
			if (svwbDrawLayer != null) {
				if (msg.what == 1001) {
					recvmate();
				}
				else if (msg.what == 101) {
					float fX;
					float fY;
					Point p;
					Rect r;
					int iVisible = 1;
					// With arg1 0, the arrow is placed at the centre of the visible area:
					// horizontal scroll plus half the board width, and vertical scroll plus half
					// the rect height.
					if (msg.arg1 == 0) {
						fX = m_lhsvBoard.getScrollX() + (svwbDrawLayer.getBoardW() >> 1);
						r = svwbDrawLayer.newRect();
						fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
					}
					else {
						p = (Point)msg.obj;
						fX = p.x;
						fY = p.y;
						iVisible = msg.arg2;
						// With arg2 2, a point inside the visible rect is kept as given, and any
						// other point is replaced by a centred position. Afterwards the icon is
						// always shown.
						if (msg.arg2 == 2) {
							iVisible = 1;
							r = svwbDrawLayer.newRect();
							if (r.left <= fX && fX <= r.right) {
								if (r.top <= fY && fY <= r.bottom) {
									;
								}
								else {
									// 中央表示処理
									fX = ((r.right - r.left) + r.left >> 1);
									fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
								}
							}
							else {
								// 中央表示処理
								fX = ((r.right - r.left) + r.left >> 1);
								fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
							}
						}
					}
					

					m_iconArrow[m_activity.m_iMyNo].initPos((int)fX, (int)fY);

					svwbDrawLayer.setMyArrowPosX(fX);
					svwbDrawLayer.setMyArrowPosY(fY);
					
					Message msg1;
					msg1 = Message.obtain();
					msg1.what = 102;
					msg1.arg1 = iVisible;
					msg1.arg2 = 0;
					// Setting the position and showing the icon are split into two messages, so
					// visibility is applied on a later loop pass.
					m_handleWB.sendMessage(msg1);
				}
				else if (msg.what == 102) {
					boolean bVisible = false;
					if (msg.arg1 == 1) {
						bVisible = true;
					}
					
					svwbDrawLayer.visibleIcon(m_activity.m_iMyNo, bVisible);
					if (bVisible) {
						m_imageviewArrow[m_activity.m_iMyNo].setOnTouchListener(m_iconArrow[m_activity.m_iMyNo]);
					}
					else {
						m_imageviewArrow[m_activity.m_iMyNo].setOnTouchListener(null);
					}
				}
				else if (msg.what == 103) {
					float fX;
					float fY;
					Point p;
					Rect r;
					int iVisible = 1;
					if (msg.arg1 == 0) {
						r = svwbDrawLayer.newRect();
						fX = ((r.right - r.left) + r.left >> 1);
						fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
					}
					else {
						p = (Point)msg.obj;
						fX = p.x;
						fY = p.y;
						
						if (msg.arg2 == 2) {
							iVisible = 1;
							r = svwbDrawLayer.newRect();
							if (r.left <= fX && fX <= r.right) {
								if (r.top <= fY && fY <= r.bottom) {
									;
								}
								else {
									// 中央表示処理
									fX = ((r.right - r.left) + r.left >> 1);
									fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
								}
							}
							else {
								// 中央表示処理
								fX = ((r.right - r.left) + r.left >> 1);
								fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
							}
						}
						else {
							// For a plain point, the current text visibility is kept instead of
							// forcing the icon visible.
							iVisible = svwbDrawLayer.getTextVisible();
						}
					}
					
					// The stored position is the icon's top-left, so half the icon size is
					// subtracted to centre it on the point. For example, a 40x30 icon aimed at
					// (100,100) is placed at (80,85).
					int ixx = m_iconTextPointer.getPixelWidth() >> 1;
					int iyy = m_iconTextPointer.getPixelHeight() >> 1;
					fX = fX - ixx;
					fY = fY - iyy;
					
					m_iconTextPointer.initPos((int)fX, (int)fY);

					svwbDrawLayer.setTextPosX(fX);
					svwbDrawLayer.setTextPosY(fY);
					
					Message msg1;
					msg1 = Message.obtain();
					msg1.what = 104;
					msg1.arg1 = iVisible;
					msg1.arg2 = 0;
					m_handleWB.sendMessage(msg1);
				}
				else if (msg.what == 104) {
					boolean bVisible = false;
					
					if (msg.arg1 == 1) {
						bVisible = true;
					}
					
					if (bVisible) {
						m_imageviewTextPointer.setOnTouchListener(m_iconTextPointer);
					}
					else {
						m_imageviewTextPointer.setOnTouchListener(null);
					}

					// If the text dialog is already open, the icon state is left untouched. Hiding
					// the pointer also closes the dialog.
					if (bVisible) {
						if (m_dlgText != null && m_dlgText.isShowing()) {
							return;
						}
					}
					else {
						closeTextDialog();
					}
					
					svwbDrawLayer.visibleIcon(-1, bVisible);
				}
				else if (msg.what == 105) {
					redrawSV();
				}
				else if (msg.what == 201) {
					drawMaterialData(m_strMaterialFile, true, true, 1);
					
					// arg1 1 restores the pen and re-enables the buttons through 209. arg1 2 only
					// re-enables the buttons.
					if (msg.arg1 == 1) {
						m_handleWB.sendEmptyMessage(209);
					}
					else if( msg.arg1 == 2 )
					{
						enableButtons( true );
					}
				}
				else if (msg.what == 202) {
					String strFileName = (String)msg.obj;
					boolean bBackground = false;
					
					if (msg.arg1 == 1) {
						bBackground = true;
					}
					
					boolean bSend = false;
					// arg1 1 means both background and send. Any other value draws in mode 2 from
					// a file produced by createSendMaterial and sends nothing.
					if (msg.arg1 == 1) {
						bSend = true;
					}
					
					int iMode = 1;
					if (bBackground) {
						iMode = 1;
					}
					else {
						iMode = 2;
					}
					if (iMode == 2) {
						strFileName = createSendMaterial(strFileName);
					}
					drawMaterialData(strFileName, bBackground, bSend, iMode);
					
				}
				else if (msg.what == 203) {
					String strFileName = (String)msg.obj;
					strFileName = createSendMaterial(strFileName);
					drawMaterialData(strFileName, true, false, 2);
				}
				else if( msg.what == 204 )
				{
					// 204 forwards to 205 and then 207, so each step runs on a separate pass of
					// the message loop.
					Message msg2= Message.obtain();
					msg2.what = 205;
					msg2.arg1 = msg.arg1; 
					msg2.arg2 = msg.arg2;
					m_handleWB.sendMessage(msg2);
				}
				else if ( msg.what == 205 )
				{
					// ボタン状態をもう一度セットする
					if( msg.arg1 == 1 )
					{
						getPenStyleSpinner(true);
						if( m_bOperateEnable )
							m_btnPenStyle.setBackgroundResource( m_iSpinnerSelPenStyleResID );
						else
							m_btnPenStyle.setBackgroundResource( m_iSpinnerSelPenStyleDisableResID );
					}
					else if( msg.arg1 == 2 )
					{
						getPenSizeSpinner(true);
						if( m_bOperateEnable )
							m_btnPenSize.setBackgroundResource( m_iSpinnerSelPenSizeResID );
						else
							m_btnPenSize.setBackgroundResource( m_iSpinnerSelPenSizeDisableResID );
					}
					else if( msg.arg1 == 3 )
					{
						getPenColorSpinner(true);
						if( m_bOperateEnable )
							m_btnPenColor.setBackgroundResource( m_iSpinnerSelPenColorResID );
						else
							m_btnPenColor.setBackgroundResource( m_iSpinnerSelPenColorDisableResID );
					}
					Message msg2= Message.obtain();
					msg2.what = 207;
					msg2.arg1 = msg.arg1; 
					msg2.arg2 = msg.arg2;
					m_handleWB.sendMessage(msg2);
				}
				else if( msg.what == 207 )
				{
					boolean bcheck = false;

					// arg2 1 counts down pending pen-memory changes. The pen is restored, and the
					// memory flag cleared, only when the count reaches 0. arg2 0 always restores.
					if( msg.arg2 == 1 ){
						if( m_iChangePenMemoryFlgOff > 0 ){
							m_iChangePenMemoryFlgOff--;
						}
					}
					if( msg.arg2 == 0 || ( msg.arg2 == 1 && m_iChangePenMemoryFlgOff == 0 ) ){
						bcheck = true;
					}
					if( msg.arg2 == 1 && m_iChangePenMemoryFlgOff == 0 ){
						m_bChangePenMemory = false;
					}
					if( bcheck )
						restorePenStylePenMute();
				}				
				else if (msg.what == 208) {
					
					// The pen is muted before the material is drawn. The 201 path later restores
					// it when arg1 is 1.
					PenStylePenMute();
					
					Message msg1 = Message.obtain();
					msg1.what = 201;
					msg1.arg1 = msg.arg1;
					msg1.arg2 = msg.arg2;
					m_handleWB.sendMessage(msg1);
				}
				else if (msg.what == 209) {
					restorePenStylePenMute();
					enableButtons( true );
				}
				else if( msg.what == 210 )
				{
					readPenMemory( msg.arg1 );
				}
				else if( msg.what == 211 )
				{
					restorePenStylePenMute();
					m_bChangePenMemory = false;
				}
				else if (msg.what == 301) {
					clearBoard(msg.arg1 == 1 ? true : false);
				}
				else if( msg.what == 401 )
				{
					svwbDrawLayer.resetLayer(true, true);
					
					// Layer data is removed only for a non-blank material name. Afterwards the
					// board is reset to a white first page with no material.
					if( m_strMaterialFile.trim().length() > 0 )
						removeLayerData( m_strMaterialFile );
					
					m_bWhitePage = true;
					m_strMaterialFile = "";
					setPreOpenFilePath_Now(m_strMaterialFile);
					m_iCurrentPageIndex = 0;
				}
			}
		}
	};
 
    boolean bUp = false;
    
    Thread m_thdLocalDraw = new Thread(new Runnable() {
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
			while( !m_activity.m_fInExiting ){
				synchronized(m_thdLocalDraw){
					int iWait = m_iWaitTime;
				
					// While m_dmu is 1, the first STARTWAITCOUNT (10) waits use m_iStartWaitTime.
					// The 11th uses m_iWaitTime and resets the count, so the pattern repeats every
					// 11 cycles.
					if( 1 == m_dmu ){
						
						if( STARTWAITCOUNT > m_iStartWaitTimeCount){
							iWait = m_iStartWaitTime;
							m_iStartWaitTimeCount++;
						}
						else {
							m_iStartWaitTimeCount = 0;		
						}
					}
					else {
						// wait(0) blocks until another thread calls notify on m_thdLocalDraw, so
						// the thread idles while no stroke is in progress.
						iWait = 0;
					}
					
					try {
						m_thdLocalDraw.wait( iWait );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// 時間経過後、シフトする
				if( 1 == m_dmu  ){
					svwbDrawLayer.moveDrawFreeLinePoint();
				}
			}
		}
	});
							
    CountDownTimer m_cdtSend = new CountDownTimer( 50, 50) {
		int iEndWrite;
		int iReadIndex;
    	int dmu = 2;
    	int i = 0;
    	float fmX = -1;
		float fmY = -1;
    	boolean bwhile = false;
		
		public void onTick(long millisUntilFinished) {
		}
		 
		public void onFinish() {
			if( !m_activity.m_fInExiting ){
				i = 0;
				// Take a snapshot of both ring indices under the writer's lock. Points written
				// after this are left for the next tick.
				synchronized( m_objwbPoint ) {
					// 描画用
					iReadIndex = m_iwbpIndexRead;
					// 書き込み用
					iEndWrite = m_iwbpIndexWrite;
				}
				
				bwhile = false;
				
				// ペンサイズを取得
				int iPenSize = getPenSizeFreeLine();
				
				// The ring holds 200 slots, matching WBPOINTARRAYSIZE. Reading stops when the read
				// index catches up with the snapshotted write index.
				while ( (iEndWrite != iReadIndex) && svwbDrawLayer != null) {
					wbPoint wbp = m_wbPointArray[iReadIndex];
					
					if (wbp != null) {
						bwhile = true;
						if (wbp.iAction == 0) {
							// dmu tracks the last action seen: 0 after a down, 1 after a move, 2
							// after an up. A new down that arrives while a stroke is still moving
							// first sends an up at the previous point, so the open stroke is
							// closed.
							if (1 == dmu && svwbDrawLayer.m_iPenMeomry != 11){
								sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 1, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)fmX, (int)fmY);
							}
							
							// タッチダウン
							fmX = wbp.fX;
							fmY = wbp.fY;
							dmu = 0;
							i = 0;
						}
						else if (wbp.iAction == 2) {
							if (1 == dmu){
							}
							if (i == 39){
							}
							// ムーブ
							if (2 == dmu && svwbDrawLayer.m_iPenMeomry != 11){
								sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 0, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)wbp.fX, (int)wbp.fY);
							}
						
							fmX = wbp.fX;
							fmY = wbp.fY;
							// Move→Drawへ変更
							dmu = 1;
							i++;
							i = i % 40;
						}
						else if (wbp.iAction == 1) {
							// An up that follows a down with no move in between sends a move one
							// pixel to the right. This gives a tap a visible segment, e.g. a down
							// at (50,80) yields a move to (51,80).
							if ( 0 == dmu && svwbDrawLayer.m_iPenMeomry != 11){
								sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 2, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)fmX + 1, (int)fmY);
							}
							// タッチアップ
							dmu = 2;
							fmY = -1;
							fmX = -1;
						}
						
						// While m_iPenMeomry is 11, nothing is sent. The value is reset to 0 only
						// when an up is consumed.
						if( svwbDrawLayer.m_iPenMeomry != 11.0 ) {
							sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, wbp.iAction, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)wbp.fX, (int)wbp.fY);
						}
						
						iReadIndex++;
						iReadIndex %= 200;
						
						// ここでフラグを0(ペン)に戻す
						if( wbp.iAction == 1 && svwbDrawLayer.m_iPenMeomry == 11 )
							svwbDrawLayer.m_iPenMeomry = 0;
					}
				}
				
				// The read index is published under a different lock object than the one used for
				// the snapshot.
				synchronized( m_objwbrPoint ) {
					// 描画用
					m_iwbpIndexRead = iReadIndex;
				}
				
				// 時間経過後は最終ポイントをムーブ送信しておく
				if( bwhile && 1 == dmu  && svwbDrawLayer != null){
					if( svwbDrawLayer.m_iPenMeomry != 11.0 ) {
						sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 2, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)fmX, (int)fmY);
					}
				}
			}
			// The timer restarts itself every 50 ms until exit or until m_bDrawTimer is cleared.
			if( !m_activity.m_fInExiting && m_bDrawTimer ){
				m_cdtSend.start();
			}
    	}
	};
	boolean brb = false;
	CountDownTimer m_cdtTimerMaterial = new CountDownTimer (10, 10)
	{
		public void onTick(long millisUntilFinished)
		{
		}
		
		public void onFinish()
		{
			if (svwbDrawLayer != null) {
				m_handleWB.sendEmptyMessage(1002);
			}
		}
	};

	
	public dlgWhiteBoard(Context context, Context act, int iWhiteBoardMode)
	{
		// The second context must be a vqsmCollaboActivity, otherwise the cast below throws.
		super(act);
	
		m_activity = (vqsmCollaboActivity)act;
        m_context = context;
        
        m_iWhiteBoardMode = iWhiteBoardMode;
        
        // ページインデックスの初期化
        m_iPageCount = 0;

        m_iCurrentPageIndex = 0;
        m_iOldPageIndex = m_iCurrentPageIndex;
        
        m_iPreOpenFile_BookIndex_Now = 0;
        m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;
        // ページ情報リストを16ページで作成
        m_PageInfo = new DrawBD_PageInfoRec[16];
        
        m_iStatusBarHeight = -1;
        
        for (int i = 0; i < m_PageInfo.length; i++) {
    		m_PageInfo[i] = new DrawBD_PageInfoRec();
    	}
		
        m_handler = new Handler();
		
		// Board size is set before initVars, which runs last.
		initBoardSize();
		initVars();
	}

}
