/*
 * Hosts a shared whiteboard: touchwb draws touches on the svwhiteboard surface at once and queues
 * free-line points in the m_wbPointArray ring, which the self-restarting 50 ms m_cdtSend timer
 * drains into native send calls, dividing coordinates by m_fEveryPad_supplemental. Incoming
 * strokes, figures, pictures, arrows and scrolls arrive through the recv methods, are multiplied
 * by that factor and posted to m_handler; UI follow-up runs as numbered messages on m_handleWB.
 * Setup is ordered: the constructor sizes and resets fields, and onCreate defers initLayout, which
 * calls initResource and then initBoard. Material pages are tracked by book and page index, with
 * their drawings auto-saved as layer files.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buttons report to onClick and the arrow, text and pen-mute toggles to onCheckedChanged; both run
 * on the UI thread and hand most follow-up work to m_handleWB as numbered messages, so that work
 * runs after the current callback returns.
 */
public class dlgWhiteBoard extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	static final boolean	FITWB = false;
	
	final int MATERIAL_LINES				= 100;
	
	int				m_isbHrizontalPos; 					//表示モード

	/**
	 * Last scroll offsets received by recvWBScroll or recvWBScroll2, kept in shared (unscaled)
	 * units even when the update itself is ignored, so wbScroll2 can replay them later with the
	 * compulsory flag.
	 */
	long 			m_lScrollXMemory;
	long 			m_lScrollYMemory;

	String			m_strPenMemoryCurrentFile;

	/**
	 * Both start true in initVars; the first time each icon is switched on, onCheckedChanged sends
	 * arg1 0 so m_handleWB centres it in the visible board, and later shows reuse the position
	 * where it was left.
	 */
	boolean			m_b1stTextPointer;
	boolean			m_b1stMyArrow;
	
	/**
	 * True from initResource until the first page change; while true, nextPage opens the index
	 * found for the current page instead of the one after it. materialBookFileChange and recvmate
	 * also clear it.
	 */
	boolean			m_bFirstNext;
	
	/**
	 * Message dialog built by alertMesDlg; each call replaces this reference, and the Close button
	 * dismisses whichever dialog the field holds at the moment it is pressed.
	 */
	Dialog			dlgalertmesdlg;
	
	String			m_strSelUserName;
	int				m_iMBSelUserNo;
	
    /**
     * Ring buffer of 200 entries. Every write index wraps with "%= WBPOINTARRAYSIZE", and all index
     * updates shared with the reader are done while holding m_objwbPoint.
     */
	wbPoint[]				m_wbPointArray; 						// m_wbPointArray 座標一時保存用
	/**
	 * The number of slots in m_wbPointArray; fixed, even if m_wbPointArray is later replaced.
	 */
    final int WBPOINTARRAYSIZE				= 200;
	
	/**
	 * 現在のボードページインデックス
	 */		
	int				m_iCurrentPageIndex;
	/**
	 * 1つ前のボードページインデックス
	 */		
	int				m_iOldPageIndex;
	
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the dialog;
	 * the recv methods post their work here so that incoming events change svwbDrawLayer on that
	 * thread's queue rather than on the caller's thread.
	 */
	Handler							m_handler;
	/**
	 * Guards the write indices and m_dmu as touchwb updates them; m_cdtSend takes the same lock
	 * only for the moment it copies m_iwbpIndexRead and m_iwbpIndexWrite before draining.
	 */
	Object								m_objwbPoint;
	/**
	 * Lock that m_cdtSend holds while it stores its advanced m_iwbpIndexRead.
	 */
	Object								m_objwbrPoint;
	/**
	 * touchwb checks m_bChangePenMemory inside this lock and returns while a pen-memory switch is
	 * in progress; the places in this class that write that flag do not take the lock.
	 */
	Object								m_objButtons;
	
	/**
	 * Context passed to the constructor separately from the owning activity; it is handed to every
	 * imageViewIcon and cleared by releaseDialog.
	 */
	Context				m_context;

	/**
	 * Board area and its frame, looked up in setsv; setDialogSize and the delayed step in
	 * initBoard write their width and height, and getBoardWidth and getBoardHeight read them back
	 * from the layout params.
	 */
	LinearLayout			m_llBoardArea;
	FrameLayout		m_flBoard;
	/**
	 * Scroll containers around the board; scroll and hscroll switch their scrolling on or off with
	 * a mode value, and recvWBScroll moves them to a remote offset.
	 */
	LockableHorizontalScrollView	m_lhsvBoard;
	LockableScrollView				m_lsvBoard;
	
	/**
	 * ボタン類
	 */
	
	Button					m_btnPenMemory1;
	/**
	 * Together with the first and third memory button, each press sets m_iPenMemory to 11, mutes
	 * the pen and posts 210 so readPenMemory applies penmemoryN.txt, where N is the button number.
	 */
	Button					m_btnPenMemory2;
	Button					m_btnPenMemory3;
	/**
	 * Opens dlgPenMemory through OpenPenStyleDialog.
	 */
	Button					m_btnPenMemorySet;

	
	// ボード全体のビューが一枚のページよりもどれだけスクロール出来るか pixcel
	int						m_illScrollHeight;	
	
	boolean					m_initFile;
	/**
	 * Folder SavePath + Save/Resume; clearBoard and WBImageAutoResume delete and recreate it. It
	 * holds the PreOpenData_<RID>.rsm resume file, the pv_ preview, the tmp_ send files and the
	 * white background.
	 */
	String					m_strResumePath;
	/**
	 * Base name Resume/data_<RID> without extension: the layer is saved as data_<RID>_lyr01.png
	 * and the background as data_<RID>.png.
	 */
	String					m_strResumeDataPath;
	
	/**
	 * Path of the material image on the board; blank means a plain whiteboard. Many methods branch
	 * on its trim().length(), and autoSaveImage takes its file name from this path.
	 */
	String					m_strMaterialFile = "";
	
	
	/**
	 * Pen-mute state saved when the arrow or the text pointer is switched on while the other is
	 * off, and put back once both are off again.
	 */
	boolean					m_bPenMuteText;
	
	float					m_fPosX;
	
	/**
	 * These final display-mode values are fixed and cannot change while the dialog lives.
	 */
	final int FMBOARD_SHOW_MODE_MAXF		= 2;
	final int MBOARD_SHOW_MODE_TATE    		= 0;
	final int MBOARD_SHOW_MODE_YOKO    		= 1;
	
	float 					m_fDensity;
	
	final int MATERIAL_DOWNLOAD				= 4;

	final int COPY_WHITEBOARD01				= 8;
	final int COPY_WHITEBOARD02				= 9;

	/**
	 * Base file name that autoSaveImage returns when no material is loaded.
	 */
	final String NOMATERIAL					= "nomaterial";
	
	enumFileActionMenuType m_eFileActionMenu;

	
	boolean			m_bPenMuteOperate;
	/**
	 * Book index of the shown material; 0 means no book, which makes getMaterialDataIndex return
	 * -1 and skips the auto-save in materialPageChange and WBImageAutoResume. The _Old copy keeps
	 * the value from before the last change.
	 */
	int				m_iPreOpenFile_BookIndex_Now;
	int				m_iPreOpenFile_BookIndex_Old;

	
	/**
	 * Read by initBoard's delayed step to reload the resume and by loadLocalImage, which copies it
	 * into m_bAutoResume; initVars sets it false.
	 */
	boolean		m_bMaterMode;		// 教材クリックモード
	
	/**
	 * Background view handed to every imageViewIcon.
	 */
	View			m_viewBackground;
	
	/**
	 * One record per page up to drawDefine.DRAW_BOARD_MAX_PAGE; PageAdd writes the layer count
	 * into slot m_iPageCount - 1.
	 */
	DrawBD_PageInfoRec[]		m_PageInfo;								//ホワイトボードのページ情報	
	
	long 			ldiff;
	
	/**
	 * Wait times for m_thdLocalDraw: during a stroke the first STARTWAITCOUNT waits use
	 * m_iStartWaitTime and the next one uses m_iWaitTime, with m_iStartWaitTimeCount tracking the
	 * position in that cycle. startTimer sets 1 and 10 ms, stopTimer sets all three to 0.
	 */
	int 			m_iStartWaitTime;
	int 			m_iWaitTime;
	int 			m_iStartWaitTimeCount;
	final String PICTURE_EXT_JPG			= "jpg";
	final String PICTURE_EXT_PNG			= "png";
    final String PICTURE_EXT				= PICTURE_EXT_PNG;

	/**
	 * List dialogs for the books and for the pages of one book; choosing a page in the second
	 * dismisses both.
	 */
	Dialog m_dialogBook;
	Dialog m_dialogBookFile;
	/**
	 * Arguments of the latest recvMaterial call, held until m_handleWB runs recvmate; a second
	 * call before then overwrites them, so only the latest material is drawn.
	 */
	String XszFilePath;
	String XszLayerFilePath;
	Dialog m_dialogFile;
	int XiDelFlg;

	/**
	 * Last positions picked by the user in the style, size and colour spinners; initSpinner starts
	 * them at 0, 1 and 0.
	 */
	int m_iSpinnerPosPenColor;
	int m_iSpinnerPosPenStyle;
	int m_iSpinnerPosPenSize;
	/**
	 * Button background resources taken from the selected spinner row, one for the enabled and one
	 * for the disabled look; each is -1 until the matching getPen*Spinner method runs.
	 */
	int m_iSpinnerSelPenStyleResID, m_iSpinnerSelPenStyleDisableResID;
	Spinner		m_spnPenStyle;
	int			m_iSpinnerSelPenColorResID, m_iSpinnerSelPenColorDisableResID;
	Spinner		m_spnPenColor;
	int			m_iSpinnerSelPenSizeResID, m_iSpinnerSelPenSizeDisableResID;
	Spinner		m_spnPenSize;
	String		m_strSpinnerSelPenStyleTitle;
	String		m_strSpinnerSelPenColorTitle;
	String		m_strSpinnerSelPenSizeTitle;
	/**
	 * Save and clear confirmation dialogs; closeDlg dismisses a clear dialog that is still
	 * showing.
	 */
	Dialog m_dlgSave;
	Dialog m_dlgClear;


	/**
	 * Number of spinner selections a pen-memory load still has to apply. readPenMemory adds one
	 * for each spinner whose selection changes, and each 207 message with arg2 1 takes one off; at
	 * 0 the switch is over. Example: style and colour differ, so the count is 2; the first 207
	 * leaves 1, the second reaches 0, clears m_bChangePenMemory and unmutes the pen.
	 */
	int m_iChangePenMemoryFlgOff;
	/**
	 * True from a memory button press until the load completes; while true, touchwb ignores
	 * touches, the pen-mute toggle does not call penMute, and further memory presses are ignored.
	 */
	boolean		m_bChangePenMemory;
	int m_iWhiteBoardMode;
	Button m_btnDLMaterial;
	
	Button m_btnPaging;
	Button m_btnPagePrevious;
	Button m_btnPageNext;
    

	final int CLEAR_SEND					= 1;

	/**
	 * Owning activity, cast from the constructor's second argument; releaseDialog clears it, after
	 * which no method that dereferences it may run.
	 */
	vqsmCollaboActivity m_activity;
	
    final float PC_VERTICAL_MODE_HEIGHT		= 672; 
    final float PC_HORIZONTAL_MODE_HEIGHT	= 634; 

	
	final int PEN_MUTE_DISABLE_TIME = 1;

	Button				m_btnFile;
	Button				m_btnEnd;
	/**
	 * The style, size and colour buttons show the selected spinner row's image and open the hidden
	 * spinner through performClick.
	 */
	Button				m_btnPenSize;
	Button				m_btnPenStyle;
	Button				m_btnPenColor;
	
	ToggleButton		m_tglbtnMyArrow;

	/**
	 * Six arrow icons indexed by user number starting at 0; the entry at m_activity.m_iMyNo is
	 * this user's own arrow, while incoming events carrying user number n update index n - 1.
	 */
	ImageView[]					m_imageviewArrow;
	imageViewIcon[]				m_iconArrow;

	/**
	 * Drawables for other users' arrows and for this user's own arrow.
	 */
	int							m_iOtherArrowResID;
	int							m_iMyArrowResID;

    /**
     * Top-left of the dialog window on screen and its measured size; getDialogSize refreshes the
     * size after layout and focus changes.
     */
    Point 				m_pDlgPos;
    Point 				m_pDlgSize;

	/**
	 * Time of the last accepted down or move in touchwb; move events arriving less than 1 ms after
	 * it are dropped.
	 */
	long 			m_lDiffTime;	
	
	/**
	 * Status bar height supplied by setStatusBarHeight; -1 means unknown, in which case dialog
	 * dragging and moveDlgCenterTop use 0.
	 */
	int					m_iStatusBarHeight;

	// 一時選択中のペン設定
	int				itmpSelColor;
	int				itmpSelColorImg;
	int				itmpSelPenImg;
	int				itmpSelPenStyle;
	int				itmpSelPenStylerDrawFlag;
	int				itmpSelSize;
	int				itmpSelSizeImg;
	String			strtmpSelColor;
	String			strtmpSelPenStyle;
	String			strtmpSelSize;

	/**
	 * Set by recvSetIsAdmin; decides whether the page buttons are shown and whether
	 * recvWBImageAutoReLoad runs.
	 */
	boolean			m_bAdmin;
	/**
	 * Set to whether this user is number 0 each time content is drawn, sent or received;
	 * WBImageAutoResume writes resume data only while it is true.
	 */
	boolean			m_bAutoResume;
	/**
	 * Lets m_cdtSend restart itself after each tick; startTimer sets it and stopTimer clears it.
	 */
	boolean			m_bDrawTimer;
	/**
	 * True while the dialog is hidden; set at setup and by closeDlg and closeDlgSelf.
	 */
	boolean			m_bHide;
	boolean			m_bHiding;
	/**
	 * When false, touches do not draw, the pen-mute helpers return early, incoming scroll
	 * positions are applied, and the dialog can only be dragged from the menu area.
	 */
	boolean			m_bOperateEnable;
	boolean			m_bOperateEnableMemory;
	boolean			m_bRecvForceEnd;
	/**
	 * Each is true until its spinner's first onItemSelected call, which is swallowed so that
	 * attaching the adapter does not count as a user choice.
	 */
	boolean			m_bStartSpinnerPenColor;
	boolean			m_bStartSpinnerPenSize;
	boolean			m_bStartSpinnerPenStyle;
	/**
	 * True after a full clear, a remote clear or a photo load; while false, Send_AutoSendCurrent
	 * always sends the plain board.
	 */
	boolean			m_bWhitePage;
	/**
	 * Whether a background or drawn layer exists that saving and sending should write; when
	 * m_bWriteLayer is false, saveWhiteBoardData deletes any old layer file instead of writing
	 * one.
	 */
	boolean			m_bWriteBackground;
	boolean			m_bWriteLayer;

	dlgPenMemory	m_dlgPenMemory;
	dlgText			m_dlgText;
	dlgText2		m_dlgText2;

	/**
	 * Touch offset inside the dialog at the last down event; onTouchEvent subtracts it from the
	 * raw position while dragging.
	 */
	float			m_downX;
	float			m_downY;
	/**
	 * Last free-line point queued by touchwb; it ends the previous stroke when a new one starts
	 * and is the start of the one-pixel dummy segment drawn for a tap.
	 */
	float			m_ftmpX;
	float			m_ftmpY;

	/**
	 * Text-insertion pointer and its drag controller; its position marks where sendText places the
	 * text.
	 */
	imageViewIcon	m_iconTextPointer;
	ImageView		m_imageviewTextPointer;

	// 座標リストの読み書き位置
	int				m_iwbpIndexEndWrite;
	/**
	 * Next slot m_cdtSend will read, written back only by m_cdtSend. The buffer is empty when it
	 * equals m_iwbpIndexWrite. Example: read 198 and write 2 mean slots 198, 199, 0 and 1 are
	 * pending.
	 */
	int				m_iwbpIndexRead;
	/**
	 * Slot where the latest batch of points started; m_iwbpIndexEndWrite holds the last slot
	 * written.
	 */
	int				m_iwbpIndexStartWrite;
	/**
	 * Next free slot, advanced by touchwb and published under m_objwbPoint.
	 */
	int				m_iwbpIndexWrite;
	int				m_iwbpListIndex;

	ToggleButton	m_tglbtnPenMute;
	ToggleButton	m_tglbtnText;

	/**
	 * Drawing surface; releaseDialog sets it to null, which most methods test before doing any
	 * work.
	 */
	svwhiteboard	svwbDrawLayer;

	final int OPEN_FILE						= 0;
	final int CLEAR_LAYER					= 2;
	final int SAVE_FILE						= 3;
	final int OPEN_JPG						= 5;
	final int OPEN_PDF						= 6;
	final int SELECT_PHOTO					= 7;
	final int CAMAPP						= 10;

	final boolean MOVE_FIXED				= false; 
	final boolean TEXT_POSSET_ICON			= true; 

    /**
     * Board size and margin before scaling; initBoardSize multiplies them by
     * m_fEveryPad_supplemental into the non-final fields below, which keep these values when no
     * display class matches.
     */
    final int INIT_DIALOG_LENGTH_SHORT_ADJUST 	=  8;
    final int INIT_BOARD_LENGTH_SHORT         	= 644;
    final int INIT_BOARD_LENGTH_LONG          	= 920;

    final int PC_YSCROLL_MAX_POINT			=  248; 
    final float PC_YSCROLL_POINT			=  3.7096775F; 

    /**
     * Number of short waits m_thdLocalDraw takes before one regular wait during a stroke.
     */
    final int STARTWAITCOUNT				= 10;

	/**
	 * Number of pages registered through PageAdd; PageSelect accepts only 0 to m_iPageCount - 1,
	 * so with 0 pages initBoard's PageSelect(0) returns false and the index stays as it was.
	 * clearBoard and the resume reload reset it to 0.
	 */
	int				m_iPageCount;
    
    /**
     * Scaled margin and board lengths in pixels, written by initBoardSize and read through
     * getBoardShortAdjust, getBoardShort and getBoardLong.
     */
    int DIALOG_LENGTH_SHORT_ADJUST 			=  8;
    int BOARD_LENGTH_SHORT         			= 644;
    int BOARD_LENGTH_LONG          			= 920;
	
	/**
	 * Free-line state shared by touchwb and m_thdLocalDraw: 0 after a down, 1 while moving, 2
	 * after an up and at start. m_thdLocalDraw shifts points only while it is 1.
	 */
	int m_dmu = 2;
	
	/**
	 * Ratio between local board pixels and shared coordinates: outgoing positions are divided by
	 * it and incoming ones multiplied. Example: at 0.75, a local x of 300 is sent as 400, and a
	 * received 400 is drawn at 300.
	 */
	float m_fEveryPad_supplemental = 1;

	boolean m_bPhotoFullSize= true;
	
	/**
	 * Started by restoreSV after readPenMemory(0); when it fires 2 ms later it calls restoreBoard
	 * if the surface still exists.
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

	/**
	 * Main message switch. Codes: 1001 received material, 101 and 102 own arrow position and
	 * visibility, 103 and 104 text pointer, 105 redraw, 201 to 203 material drawing, 204 to 207
	 * spinner follow-up, 208 and 209 muting around a page change, 210 and 211 pen memory, 301
	 * local clear, 401 remote clear. Every branch is skipped once svwbDrawLayer is null.
	 */
	Handler m_handleWB = new Handler() {
		public void handleMessage(Message msg) {
			if (svwbDrawLayer != null) {
				// Loads the material stored by recvMaterial; the load goes through this handler so
				// recvmate runs on its thread.
				if (msg.what == 1001) {
					recvmate();
				}
				else if (msg.what == 101) {
					// Places this user's arrow. arg1 0 centres it in the visible board; otherwise
					// obj is a Point and arg2 the visibility, where 2 means show it and pull it
					// back to the centre when the point lies outside the visible rectangle.
					float fX;
					float fY;
					Point p;
					Rect r;
					int iVisible = 1;
					if (msg.arg1 == 0) {
						// Horizontal centre is scroll offset plus half the board width. Below,
						// subtraction binds before >>, so the line reads scrollY + (bottom - top)
						// / 2; with scrollY 100 and a rectangle from 0 to 600 it gives 400.
						fX = m_lhsvBoard.getScrollX() + (svwbDrawLayer.getBoardW() >> 1);
						r = svwbDrawLayer.newRect();
						fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
					}
					else {
						p = (Point)msg.obj;
						fX = p.x;
						fY = p.y;
						iVisible = msg.arg2;
						if (msg.arg2 == 2) {
							iVisible = 1;
							r = svwbDrawLayer.newRect();
							// The point stays only if both axes fall inside r; otherwise both
							// coordinates move to the centre of the visible rectangle.
							if (r.left <= fX && fX <= r.right) {
								if (r.top <= fY && fY <= r.bottom) {
									;
								}
								else {
									// 中央表示処理
									fX = r.left + (r.right - r.left >> 1);
									fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
								}
							}
							else {
								// 中央表示処理
								fX = r.left + (r.right - r.left >> 1);
								fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
							}
						}
					}
					

					// Moves the icon view and records the same position in the surface, where
					// later sends and redraws read it.
					m_iconArrow[m_activity.m_iMyNo].initPos((int)fX, (int)fY);

					svwbDrawLayer.setMyArrowPosX(fX);
					svwbDrawLayer.setMyArrowPosY(fY);
					
					Message msg1;
					// Visibility is applied by a separate 102 message queued behind this one.
					msg1 = Message.obtain();
					msg1.what = 102;
					msg1.arg1 = iVisible;
					msg1.arg2 = 0;
					m_handleWB.sendMessage(msg1);
				}
				else if (msg.what == 102) {
					// Shows or hides this user's arrow; the touch listener is attached only while
					// visible, so a hidden arrow cannot be dragged.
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
					// Places the text pointer. Centring and clamping match 101, but when arg2 is
					// not 2 the visibility comes from the surface's current text state.
					float fX;
					float fY;
					Point p;
					Rect r;
					int iVisible = 1;
					if (msg.arg1 == 0) {
						r = svwbDrawLayer.newRect();
						fX = r.left + (r.right - r.left >> 1);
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
									fX = r.left + (r.right - r.left >> 1);
									fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
								}
							}
							else {
								// 中央表示処理
								fX = r.left + (r.right - r.left >> 1);
								fY = m_lsvBoard.getScrollY() + (r.bottom - r.top >> 1);
							}
						}
						else {
							iVisible = svwbDrawLayer.getTextVisible();
						}
					}
					
					// The given point is treated as the pointer's centre, so half the icon size is
					// subtracted to get its top-left. Example: an icon 72 pixels wide and high at
					// point (300, 200) gets its top-left at (264, 164).
					int ixx = m_iconTextPointer.getPixelWidth() >> 1;
					int iyy = m_iconTextPointer.getPixelHeight() >> 1;
					fX = fX - ixx;
					fY = fY - iyy;
					
					// initPos and the surface both store the top-left; onCheckedChanged adds the
					// half size back before sending 103 again.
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
					// Shows or hides the text pointer. Showing while the text dialog is already
					// open returns before visibleIcon, leaving the surface state as it was; hiding
					// always closes the text dialog first.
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
					// Redraw requested after recvWBScroll moved the scroll views.
					redrawSV();
				}
				else if (msg.what == 201) {
					// Draws m_strMaterialFile as background material. arg1 1 then queues 209 to
					// unmute and re-enable buttons, arg1 2 only re-enables the buttons, and arg1 0
					// does neither.
					drawMaterialData(m_strMaterialFile, true, true, 1);
					
					if (msg.arg1 == 1) {
						m_handleWB.sendEmptyMessage(209);
					}
					else if( msg.arg1 == 2 )
					{
						enableButtons( true );
					}
				}
				else if (msg.what == 202) {
					// Resume reload from recvWBImageAutoReLoad: arg1 1 draws the file as
					// background and sends it; otherwise createSendMaterial makes a resized send
					// copy that is drawn in mode 2. arg2 is not read.
					String strFileName = (String)msg.obj;
					boolean bBackground = false;
					
					if (msg.arg1 == 1) {
						bBackground = true;
					}
					
					boolean bSend = false;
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
					// Local image from loadLocalImage: always converted to a send copy and drawn
					// as a background that is not material.
					String strFileName = (String)msg.obj;
					strFileName = createSendMaterial(strFileName);
					drawMaterialData(strFileName, true, false, 2);
				}
				else if( msg.what == 204 )
				{
					// Re-queues the spinner change as 205, so it runs after every message already
					// waiting in this handler's queue.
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
						// arg1 names the spinner, 1 style, 2 size, 3 colour; passing true re-reads
						// its row and also rewrites the current-pen file, and the button image
						// then follows the operate state.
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
					// Hands on to 207 with the same arguments to finish the change.
					Message msg2= Message.obtain();
					msg2.what = 207;
					msg2.arg1 = msg.arg1; 
					msg2.arg2 = msg.arg2;
					m_handleWB.sendMessage(msg2);
				}
				else if( msg.what == 207 )
				{
					// arg2 1 means the change came from a pen-memory load: the pending count drops
					// by one, and only the last change unmutes the pen and clears
					// m_bChangePenMemory. arg2 0, a user choice, unmutes at once.
					boolean bcheck = false;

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
					
					// Mutes the pen before 201 redraws the page, so touches during the load do not
					// draw; 201 with arg1 1 later queues 209 to undo it.
					PenStylePenMute();
					
					Message msg1 = Message.obtain();
					msg1.what = 201;
					msg1.arg1 = msg.arg1;
					msg1.arg2 = msg.arg2;
					m_handleWB.sendMessage(msg1);
				}
				else if (msg.what == 209) {
					// End of a page change: unmute, then re-enable the page and file buttons.
					restorePenStylePenMute();
					enableButtons( true );
				}
				else if( msg.what == 210 )
				{
					// arg1 is the memory number chosen in onClick.
					readPenMemory( msg.arg1 );
				}
				else if( msg.what == 211 )
				{
					// Sent when a memory load found nothing to change or failed; ends the switch
					// directly.
					restorePenStylePenMute();
					m_bChangePenMemory = false;
				}
				else if (msg.what == 301) {
					// arg1 1 clears everything, 0 only the drawn layer.
					clearBoard(msg.arg1 == 1 ? true : false);
				}
				else if( msg.what == 401 )
				{
					// Remote full clear: wipes both layers, deletes the layer files beside the
					// current material and drops back to a blank white page 0, without sending
					// anything.
					svwbDrawLayer.resetLayer(true, true);
					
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
    
	/**
	 * ホワイトボードの描画用スレッド
	 */	
    Thread m_thdLocalDraw = new Thread(new Runnable() {
		// Runs until the activity reports it is exiting. While a free-line stroke is moving (m_dmu
		// 1) it waits m_iStartWaitTime for ten rounds and m_iWaitTime on the eleventh, then shifts
		// the surface's free-line points; otherwise it waits with 0, which blocks until touchwb
		// notifies it. Example after startTimer: ten 1 ms waits, one 10 ms wait, and again.
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
			while( !m_activity.m_fInExiting ){
				synchronized(m_thdLocalDraw){
					int iWait = m_iWaitTime;
				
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
						iWait = 0;
					}
					
					try {
						// wait releases this monitor, so touchwb can enter its own block on the
						// same object and notify.
						m_thdLocalDraw.wait( iWait );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// 時間経過後、シフトする
				if( 1 == m_dmu  ){
					// m_dmu is read again after the wait, so a stroke that ended in the meantime
					// is not shifted.
					svwbDrawLayer.moveDrawFreeLinePoint();
				}
			}
		}
	});
							
    /**
     * Sender: a 50 ms one-shot that restarts itself at the end of onFinish while m_bDrawTimer is
     * set. Its fields live as long as the timer object, so a stroke spanning several ticks keeps
     * its state; its own dmu (2 idle, 0 after a down, 1 after a move) is separate from m_dmu.
     */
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
				// Copies both indices together so this drain covers exactly the points published
				// so far; points queued later wait for the next tick.
				synchronized( m_objwbPoint ) {
					// 描画用
					iReadIndex = m_iwbpIndexRead;
					// 書き込み用
					iEndWrite = m_iwbpIndexWrite;
				}
				
				bwhile = false;
				
				// ペンサイズを取得
				int iPenSize = getPenSizeFreeLine();
				
				// The pen size is read once per drain, so an eraser row sends the erase width.
				// Slots are never null, so each pass of this loop advances iReadIndex.
				while ( (iEndWrite != iReadIndex) && svwbDrawLayer != null) {
					wbPoint wbp = m_wbPointArray[iReadIndex];
					
					if (wbp != null) {
						bwhile = true;
						if (wbp.iAction == MotionEvent.ACTION_DOWN) {
							// A down while the previous stroke is still moving first sends action
							// 1, the value of MotionEvent.ACTION_UP, at that stroke's last point
							// to end it.
							if (1 == dmu && svwbDrawLayer.m_iPenMemory != 11){
								sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 1, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)fmX, (int)fmY);
							}
							
							// タッチダウン
							fmX = wbp.fX;
							fmY = wbp.fY;
							dmu = 0;
							i = 0;
						}
						else if (wbp.iAction == MotionEvent.ACTION_MOVE) {
							if (1 == dmu){
							}
							if (i == 39){
							}
							// ムーブ
							if (2 == dmu && svwbDrawLayer.m_iPenMemory != 11){
								// A move with no down seen (dmu 2) first sends action 0, a down,
								// at this point so the receiver has a stroke to extend.
								sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 0, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)wbp.fX, (int)wbp.fY);
							}
						
							fmX = wbp.fX;
							fmY = wbp.fY;
							// Move→Drawへ変更
							dmu = 1;
							i++;
							i = i % 40;
						}
						else if (wbp.iAction == MotionEvent.ACTION_UP) {
							// An up straight after a down sends a move one pixel right of the down
							// point, so a tap still reaches the receiver as a short segment.
							if ( 0 == dmu && svwbDrawLayer.m_iPenMemory != 11){
								sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 2, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)fmX + 1, (int)fmY);
							}
							// タッチアップ
							dmu = 2;
							fmY = -1;
							fmX = -1;
						}
						
						// While m_iPenMemory is 11, nothing is sent. The value is reset to 0 only
						// when an up is consumed.
						if( svwbDrawLayer.m_iPenMemory != 11 ) {
							// Each point is then sent with its own action code.
							sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, wbp.iAction, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)wbp.fX, (int)wbp.fY);
						}
						
						iReadIndex++;
						iReadIndex %= WBPOINTARRAYSIZE;
						
						// ここでフラグを0(ペン)に戻す
						if( wbp.iAction == MotionEvent.ACTION_UP && svwbDrawLayer.m_iPenMemory == 11 )
							svwbDrawLayer.m_iPenMemory = 0;
					}
				}
				
				// Publishes how far this drain got.
				synchronized( m_objwbrPoint ) {
					// 描画用
					m_iwbpIndexRead = iReadIndex;
				}
				
				// 時間経過後は最終ポイントをムーブ送信しておく
				if( bwhile && 1 == dmu  && svwbDrawLayer != null){
					if( svwbDrawLayer.m_iPenMemory != 11 ) {
						sendDrawFreeLine(svwbDrawLayer.m_iPageIndex, 2, svwbDrawLayer.m_iEraser, iPenSize, svwbDrawLayer.m_iPenColor, (int)fmX, (int)fmY);
					}
				}
			}
			// Restarts only while the activity runs and the timer flag is set, so clearing
			// m_bDrawTimer ends the cycle.
			if( !m_activity.m_fInExiting && m_bDrawTimer ){
				m_cdtSend.start();
			}
    	}
	};
	boolean brb = false;
	/**
	 * One-shot 10 ms timer that asks m_handleWB for a recvmate run when it fires, provided the
	 * surface still exists.
	 */
	CountDownTimer m_cdtTimerMaterial = new CountDownTimer (10, 10)
	{
		public void onTick(long millisUntilFinished)
		{
		}
		
		public void onFinish()
		{
			if (svwbDrawLayer != null) {
				m_handleWB.sendEmptyMessage(1001);
			}
		}
	};

	
	/**
	 * act must be a vqsmCollaboActivity; it is the dialog's context and m_activity, while context
	 * is kept separately for the icons. Only fields are prepared here; the views are built later
	 * in initLayout.
	 */
	public dlgWhiteBoard(Context context, Context act, int iWhiteBoardMode)
	{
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
        m_PageInfo = new DrawBD_PageInfoRec[drawDefine.DRAW_BOARD_MAX_PAGE];
        
        // Stays -1 until setStatusBarHeight is called.
        m_iStatusBarHeight = -1;
        
        // Every page record is allocated up front, so PageAdd can write into any slot.
        for (int i = 0; i < m_PageInfo.length; i++) {
    		m_PageInfo[i] = new DrawBD_PageInfoRec();
    	}
		
        m_handler = new Handler();
		
		// initBoardSize comes first because initResource and initBoard read the scaled board
		// lengths.
		initBoardSize();
		initVars();
	}


	/**
	 * A display class matched by no branch leaves all four size fields at their initial values: a
	 * factor of 1 and the INIT_ lengths.
	 */
	void initBoardSize(){
		if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1024_600
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_MDPI_L){
			// A fixed factor for these classes: 644 by 920 becomes 483 by 690, and the margin 6.
			m_fEveryPad_supplemental = (float)0.75;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XXHDPI){
			// Example: factor 1.2 turns 8, 644 and 920 into 9, 772 and 1104, since each product is
			// truncated to int.
			m_fEveryPad_supplemental = (float)1.2;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1080
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_HDPI
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_HDPI_720
				){
			// Example for SIZE_1920_1080 at 480 dpi: 480 / 240 = 2.0, two factors of 0.9 give
			// 1.62, and dividing one 0.9 out gives 1.8, so the board is 1159 by 1656 with a margin
			// of 14. SIZE_HDPI_720 keeps both 0.9 factors.
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/240;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental*((float)0.9);
			if(m_activity.displaySize()!=dispSize.DISPLAY_ENUM.SIZE_HDPI_720)
				m_fEveryPad_supplemental/=(float)0.9;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1200
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_TVDPI){
			//WUXGA
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/213;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental*((float)0.9);
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_MDPI){
			// These classes scale by density over 160 and a single 0.9.
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/160;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1024_768_XHDPI){
			m_fEveryPad_supplemental = (float)1.7;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI_720
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI){
			// Same pattern against 320 dpi; SIZE_XHDPI and SIZE_2560_1440_560DPI divide one 0.9
			// back out, leaving a single 0.9 factor.
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/320;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental*((float)0.9);
			if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI
					||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)
				m_fEveryPad_supplemental/=(float)0.9;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI){
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/160;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*INIT_DIALOG_LENGTH_SHORT_ADJUST);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_SHORT);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*INIT_BOARD_LENGTH_LONG);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; building the layout waits for the timer below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Hides the dialog and builds the layout from a 1 ms timer, which runs later on the same
		// looper, after onCreate has returned.
		new CountDownTimer(1, 1) {
	        public void onFinish() {
	        	dlgWhiteBoard.this.hide();
				initLayout();
	        }
			@Override
			public void onTick(long millisUntilFinished) {

			}
	     }.start();
	}

	/**
	 * Picks the content layout for the display class, then builds resources and board in that
	 * order: initResource needs the inflated views, and initBoard needs the surface and spinners
	 * that initResource sets up.
	 */
	void initLayout(){
		m_fDensity = 1.0f;

		int iShort = BOARD_LENGTH_SHORT;
		int iLong = BOARD_LENGTH_LONG;
		if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1024_600
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_MDPI_L){
			setContentView(R.layout.v3x_whiteboard_mdpi5);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XXHDPI){
			Point realSize = m_activity.getRealDisplaySize();
			iShort = ((realSize.x>realSize.y)?realSize.y:realSize.x) - 113*2;
			iLong = ((realSize.x>realSize.y)?realSize.x:realSize.y) - 48*2;

			setContentView(R.layout.v3x_whiteboard_xxhdpi7);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1080
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_HDPI
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_HDPI_720
				){
			// At 480 dpi or more these classes use the xxhdpi layout.
			if(m_activity.getDensityDpi()>=480)
				setContentView(R.layout.v3x_whiteboard_xxhdpi);
			else
				setContentView(R.layout.v3x_whiteboard_hdpi2);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1200
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_TVDPI){
			setContentView(R.layout.v3x_whiteboard_tvdpi4);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_MDPI){
			setContentView(R.layout.v3x_whiteboard_mdpi5);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1024_768_XHDPI){
			setContentView(R.layout.v3x_whiteboard_1024_768_mdpi);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI_720
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI){
			setContentView(R.layout.v3x_whiteboard_xhdpi2);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI){
			setContentView(R.layout.v3x_whiteboard_mdpi4);
		}else{
			setContentView(R.layout.v3x_whiteboard_mdpi5);
		}

		initResource();
		initBoard();
	}

	/**
	 * Resets drawing, lock and flag state; called once from the constructor.
	 */
	void initVars(){
		//ホワイトボード描画関連
		m_wbPointArray = new wbPoint[WBPOINTARRAYSIZE];
		// Preallocating all 200 slots lets touchwb reuse them with setPoint instead of allocating
		// per point.
		for(int i=0;i<WBPOINTARRAYSIZE;i++){
			m_wbPointArray[i] = null;
			m_wbPointArray[i] = new wbPoint(-1, 0.0f, 0.0f, false);
		}
		m_objwbPoint = new Object();
		m_objwbrPoint = new Object();
		m_iwbpListIndex = -1;
		m_iwbpIndexRead = 0;
		m_iwbpIndexWrite = 0;
		m_iwbpIndexStartWrite = 0;
		m_iwbpIndexEndWrite = 0;
		m_pDlgSize = new Point();//ダイアログサイズがスクリーンサイズ以上にならないようにするためのワーク変数
		m_pDlgPos = new Point();
		// Both resume paths are fixed here from the activity's save path and RID, so those must be
		// known when the dialog is constructed.
		m_strResumePath = m_activity.m_strSavePath+"Save/Resume";
		m_strResumeDataPath = m_strResumePath+"/data_"+m_activity.m_strRID;

		m_bRecvForceEnd = false;
		m_bAdmin = false;
		m_bHiding = false;
		m_initFile = true;
		m_bMaterMode = false;
		m_bAutoResume = false;
		m_bDrawTimer = false;
		//可否の設定
		m_bOperateEnable = true;
		m_bOperateEnableMemory = false;
		m_objButtons = new Object();
		m_bPenMuteOperate = false;
		m_eFileActionMenu = enumFileActionMenuType.eNormal;
		m_lScrollXMemory = 0L;
		m_lScrollYMemory = 0L;
		m_b1stMyArrow = true;
		m_b1stTextPointer = true;

	}

	/**
	 * Looks up every view and wires listeners, icons and spinners. The order matters: the text
	 * pointer's resource id is passed into svwbDrawLayer.init, and the arrow icons are registered
	 * with the surface after that.
	 */
	void initResource(){
		int iShort = BOARD_LENGTH_SHORT;
		int iLong = BOARD_LENGTH_LONG;

		//レイアウトの読み込み
		m_lsvBoard = (LockableScrollView) findViewById(R.id.lockablescrollviewboard);
		// Both scroll views start locked in mode 0; pen muting and the icon toggles unlock them
		// later.
		m_lsvBoard.setScrollingEnabled(false, 0);
		m_lsvBoard.setact(this);

		m_lhsvBoard = (LockableHorizontalScrollView) findViewById(R.id.lockablehorizontalscrollviewboard);
		m_lhsvBoard.setScrollingEnabled(false, 0);
		m_lhsvBoard.setact(this);

		m_viewBackground = findViewById(R.id.viewMaterial);

		m_btnEnd = (Button)findViewById(R.id.button3);
		m_btnEnd.setOnClickListener(this);

		m_btnPenMemorySet = (Button)findViewById(R.id.buttonpenmemoryset);
		m_btnPenMemorySet.setOnClickListener(this);

		m_btnPenMemory1 = (Button)findViewById(R.id.buttonpenmemory1);
		m_btnPenMemory1.setOnClickListener(this);
		m_btnPenMemory2 = (Button)findViewById(R.id.buttonpenmemory2);
		m_btnPenMemory2.setOnClickListener(this);
		m_btnPenMemory3 = (Button)findViewById(R.id.buttonpenmemory3);
		m_btnPenMemory3.setOnClickListener(this);

		m_tglbtnPenMute = (ToggleButton)findViewById(R.id.togglebuttonPenMute);
		m_tglbtnPenMute.setOnCheckedChangeListener(this);

		m_tglbtnMyArrow = (ToggleButton)findViewById(R.id.togglebuttonMyArrow);
		m_tglbtnMyArrow.setOnCheckedChangeListener(this);

		m_tglbtnText = (ToggleButton)findViewById(R.id.togglebuttonText);
		m_tglbtnText.setOnCheckedChangeListener(this);

		m_btnDLMaterial = (Button)findViewById(R.id.buttonDLMaterial);
		m_btnDLMaterial.setOnClickListener(this);

		//非リーダーは1ページ目にいなければならず、動かすことはできない
		m_btnPagePrevious = (Button)findViewById(R.id.buttonPagePrevious);
		m_btnPagePrevious.setOnClickListener(this);
		m_btnPageNext = (Button)findViewById(R.id.buttonPageNext);
		m_btnPageNext.setOnClickListener(this);

		m_btnPaging = (Button)findViewById(R.id.buttonPaging);
		m_btnPaging.setOnClickListener(this);
		m_btnFile = (Button)findViewById(R.id.buttonWBFile);
		m_btnFile.setOnClickListener(this);

		// User 0 gets the page and paging buttons shown; chkPreviousAndNextButton later shows or
		// hides them by admin state.
		if(m_activity.m_iMyNo==0){
			m_btnPagePrevious.setVisibility(View.VISIBLE);
			m_btnPageNext.setVisibility(View.VISIBLE);
			m_btnPaging.setVisibility(View.VISIBLE);
		}else{
			initButtons();
		}

		// Previous starts disabled, and nextPage's first call opens the current index.
		m_btnPagePrevious.setEnabled(false);
		m_bFirstNext = true;

		// Outside local start the native pre-open path is cleared.
		if(vqsmCollaboActivity.m_blocalstart==false)
			setPreOpenFilePath_Now("");

		m_strMaterialFile = "";

		m_iMyArrowResID=R.drawable.arrow_my;
		m_iOtherArrowResID=R.drawable.arrow_other;
		m_bHide = true;
		m_bWriteBackground = false;
		m_bWriteLayer = false;
		m_bWhitePage = false;

		Bitmap bmp;
		// The bitmap is decoded only to size the pointer view to the drawable's dimensions, then
		// recycled.
		bmp = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.str_point2);
		bmp = Bitmap.createBitmap(bmp);

		m_imageviewTextPointer = (ImageView)findViewById(R.id.imageviewTextPointer);
		m_imageviewTextPointer.setMaxWidth(bmp.getWidth());
		m_imageviewTextPointer.setMaxHeight(bmp.getHeight());
		m_imageviewTextPointer.setMinimumWidth(bmp.getWidth());
		m_imageviewTextPointer.setMinimumHeight(bmp.getHeight());
		bmp.recycle();
		// -1 marks the text pointer in the icon controller, the same number sendIconPosition
		// checks for.
		m_iconTextPointer = new imageViewIcon(m_context, m_viewBackground, this, iShort, iLong, m_imageviewTextPointer, -1, true, 72, 72);
		m_imageviewTextPointer.setOnTouchListener(m_iconTextPointer);
		m_iconTextPointer.m_iIconResID = R.drawable.str_point2;//いったんリソースにあるものを使う

		svwbDrawLayer = (svwhiteboard)findViewById(R.id.surfaceviewDrawLayer);
		svwbDrawLayer.setZOrderOnTop(true);
		// 6 arrow slots, matching the six image views set up below.
		svwbDrawLayer.init(this, 6, m_iconTextPointer.m_iIconResID, iShort, iLong);

		bmp = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.arrow_other);
		bmp = Bitmap.createBitmap(bmp);
		m_imageviewArrow = new ImageView[6];
		m_iconArrow = new imageViewIcon[m_imageviewArrow.length];
		for(int i=0;i<m_imageviewArrow.length;i++){
			// View ids are found by name, imageviewArrow0 to imageviewArrow5.
			m_imageviewArrow[i] = (ImageView)findViewById(this.m_activity.getResources().getIdentifier("imageviewArrow"+String.valueOf(i), "id", this.m_activity.getPackageName()));
			m_imageviewArrow[i].setMaxWidth(bmp.getWidth());
			m_imageviewArrow[i].setMaxHeight(bmp.getHeight());
			m_imageviewArrow[i].setMinimumWidth(bmp.getWidth());
			m_imageviewArrow[i].setMinimumHeight(bmp.getHeight());
			m_iconArrow[i] = new imageViewIcon(m_context, m_viewBackground, this, iShort, iLong, m_imageviewArrow[i], i, false, 0, 0);
			// Clearing first drops any listener already attached to the view.
			m_imageviewArrow[i].setOnTouchListener(null);//すでに登録されている可能性もある
			m_imageviewArrow[i].setOnTouchListener(m_iconArrow[i]);
			m_iconArrow[i].m_iIconResID = m_iOtherArrowResID;
			svwbDrawLayer.initializeArrowIcon(i, m_iconArrow[i].m_iIconResID);
		}
		bmp.recycle();

		//自分の番号が判明していれば自分の矢印アイコンを設定する
		if(m_activity.m_iMyNo>-1){
			// m_iMyNo above -1 means this user's number is known; its arrow gets the own drawable
			// and may be dragged.
			m_iconArrow[m_activity.m_iMyNo].m_iIconResID = m_iMyArrowResID;
			m_iconArrow[m_activity.m_iMyNo].m_bOperate = true;
			svwbDrawLayer.initializeArrowIcon(m_activity.m_iMyNo, m_iconArrow[m_activity.m_iMyNo].m_iIconResID);
		}
		initSpinner();
	}

	/**
	 * Starts the native side and the draw thread, then sizes the dialog. Thread.start is allowed
	 * once per thread, so this must run only once per dialog instance.
	 */
	void initBoard()
	{
		// Native setup takes this user's number; the admin flag is then read back from native and
		// applied, which also updates the page buttons.
		jniinit( m_activity.m_iMyNo );
		recvSetIsAdmin( isAdmin() ? 1 : 0 );
		if ( m_activity.th != null && m_activity.th.isAlive() )
		{
			synchronized ( m_activity.th )
			{
				m_activity.th.notify();
			}
		}
		m_iWaitTime = 0;
		// With m_iWaitTime 0 the thread blocks until touchwb notifies it.
		m_thdLocalDraw.start();
		m_iStartWaitTime = 0;
		m_iStartWaitTimeCount = 0;
		// Selects page 0; with no pages added yet PageSelect returns false and changes nothing.
		PageSelect( 0L, true );
		setsv();
		setDialogSize( BOARD_LENGTH_SHORT, BOARD_LENGTH_LONG );
		// apply the board size once the layout has been set up
		new CountDownTimer( 1L, 1L )
		{
			@Override
			public void onTick( long millisUntilFinished )
			{
			}

			@Override
			public void onFinish()
			{
				// Runs a millisecond later from a timer; besides fixing the board and surface
				// sizes it then measures the dialog and centres it.
				ViewGroup.LayoutParams params = m_llBoardArea.getLayoutParams();
				params.width = BOARD_LENGTH_SHORT;
				params.height = BOARD_LENGTH_LONG;
				m_llBoardArea.setLayoutParams( params );
				params = m_flBoard.getLayoutParams();
				params.width = BOARD_LENGTH_SHORT;
				m_flBoard.setLayoutParams( params );
				params = svwbDrawLayer.getLayoutParams();
				params.width = BOARD_LENGTH_SHORT;
				params.height = BOARD_LENGTH_LONG;
				svwbDrawLayer.setLayoutParams( params );
				getDialogSize();
				initDlgPos();
				// Material mode reloads the saved resume once the sizes are in place.
				if ( m_bMaterMode )
				{
					recvWBImageAutoReLoad( 1 );
				}
			}
		}.start();
	}

	void setsv()
	{
		m_llBoardArea = (LinearLayout)findViewById( R.id.linearlayoutBoardArea );
		m_flBoard = (FrameLayout)findViewById( R.id.framelayoutBorder );
	}
	
	
	void initButtons()
	{
	}

	dispSize.DISPLAY_ENUM getActivityDisplaySize()
	{
		return m_activity.displaySize();
	}

	int getActivityDensityDPI()
	{
		return m_activity.getDensityDpi();
	}

	Point getActivityRealDisplaySize()
	{
		return m_activity.getRealDisplaySize();
	}

	void setHorizontalScrollHeight( int arg_iHeight )
	{
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		getDialogSize();
	}

	/**
	 * Sets dialog and board sizes. The dialog height is the button rows plus 634 pixels scaled; at
	 * factor 0.75 that is 475 plus the button rows.
	 */
	public void setDialogSize( int arg_iW, int arg_iH )
	{
		int iW = arg_iW;
		int iH = arg_iH;
		
		
		RelativeLayout rl = (RelativeLayout)findViewById( R.id.relativelayoutSpinners );
		if ( rl != null ) rl.getBottom();

		
		LinearLayout		ll = (LinearLayout)findViewById( R.id.linearlayoutwhiteboard );
		ViewGroup.LayoutParams params;
		params = ll.getLayoutParams();
		params.width = iW;
		params.height = this.getWhiteBoardDialogButtonsHeight() + (int)(634f * m_fEveryPad_supplemental);
		
		ll.setLayoutParams( params );
		
		
		// Before the first layout pass getRight and getLeft are both 0, so the width stays 0 until
		// getDialogSize measures it.
		m_pDlgSize.set( ll.getRight() - ll.getLeft(), params.height );
		
		params = m_llBoardArea.getLayoutParams();
		params.width = iW;
		params.height = iH;
		
		m_llBoardArea.setLayoutParams( params );
		
		
		params = m_flBoard.getLayoutParams();
		params.width = iW;
		params.height = iH;
		
		m_flBoard.setLayoutParams( params );
		
		// The text pointer's border is set here; the arrows get theirs through updateIconBorder.
		m_iconTextPointer.m_iBorderWidth = iW;
		m_iconTextPointer.m_iBorderHeight = iH;
	}
	

	/**
	 * Sums the heights of the close row, the pen row and the spinner row from their layout params
	 * and paddings, so it works before layout but needs fixed heights in the XML; a wrap_content
	 * height would add -2.
	 */
	public int getWhiteBoardDialogButtonsHeight()
	{
		int iRet = 0;
		
		ViewGroup.LayoutParams params2 = ((Button)findViewById( R.id.button3 )).getLayoutParams();
		int itmp1 = params2.height;
		LinearLayout ll2 = (LinearLayout)findViewById( R.id.linearlayoutclose );
		int itmp2 = ll2.getPaddingTop();
		iRet = itmp1 + itmp2;
		
		
		itmp1 = ((Button)findViewById( R.id.buttonPenStyle )).getLayoutParams().height;
		
		LinearLayout ll21 = (LinearLayout)findViewById( R.id.linearlayoutlayoutPens );
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll21.getLayoutParams();

		itmp2 = lp.topMargin;
		
		int itmp3 = ll21.getPaddingTop();

		int itmp4 = ll21.getPaddingBottom();
		int itmp5 = itmp1 + itmp2 + itmp3 + itmp4;

		iRet += itmp5;

		itmp1 = ((RelativeLayout)findViewById( R.id.relativelayoutSpinners )).getLayoutParams().height;
		iRet += itmp1;
		
		return iRet;
	}
	
	/**
	 * Measured dialog size; the previous value stays when the root view is not found.
	 */
	private void getDialogSize()
	{
		LinearLayout		ll = (LinearLayout)findViewById( R.id.linearlayoutwhiteboard );
		if ( ll != null )
		{
			m_pDlgSize.set( ll.getRight() - ll.getLeft(), ll.getBottom() - ll.getTop() );
		}
	}
	
	public int getBoardShortAdjust()
	{
		return DIALOG_LENGTH_SHORT_ADJUST;
	}
	
	/**
	 * Example at factor 1: 644 - 8 = 636.
	 */
	public int getBoardDispShort()
	{
		return this.getBoardShort()
				- getBoardShortAdjust();
	}

	public int getBoardShort()
	{
		return BOARD_LENGTH_SHORT;
	}

	public int getBoardLong()
	{
		return BOARD_LENGTH_LONG;
	}
	
	/**
	 * Width and height come from the layout params, not from measurement.
	 */
	public int getBoardWidth()
	{
		ViewGroup.LayoutParams params = m_llBoardArea.getLayoutParams();
		return params.width;
	}
	
	public int getBoardHeight()
	{
		ViewGroup.LayoutParams params = m_llBoardArea.getLayoutParams();
		return params.height;
	}

	public int getDialogWidth()
	{
		return m_pDlgSize.x;
	}

	public int getDialogHeight()
	{
		return m_pDlgSize.y;
	}
	
	public int getWhiteBoardRenderDispHeight()
	{
		return getDialogHeight()
				- getWhiteBoardDialogButtonsHeight();
	}
	
	
	/**
	 * Drawing area size: the dialog width, and the dialog height minus the measured button and pen
	 * rows and one more pixel.
	 */
	public Point getWBSize()
	{
		Point pret = new Point();
		int h = 0;
		RelativeLayout rl = (RelativeLayout)findViewById( R.id.relativelayoutButtons );
		if ( rl != null )
		{
			h = rl.getBottom() - rl.getTop();
		}
		LinearLayout ll = (LinearLayout)findViewById( R.id.linearlayoutlayoutPens );
		if ( ll != null )
		{			
			h += (ll.getBottom() - ll.getTop());
		}
		h ++;
		
		h = getDialogHeight()
				- h;
		
		pret.set( getDialogWidth(), h );
		return pret;
	}
	
	
	/**
	 * Same menu height that getWBSize subtracts; onTouchEvent uses it to let non-operating users
	 * drag only from the menu area.
	 */
	public int getMenuHeight()
	{
		Point pret = new Point();
		int h = 0;
		RelativeLayout rl = (RelativeLayout)findViewById( R.id.relativelayoutButtons );
		if ( rl != null )
		{
			h = rl.getBottom() - rl.getTop();
		}
		LinearLayout ll = (LinearLayout)findViewById( R.id.linearlayoutlayoutPens );
		if ( ll != null )
		{			
			h += (ll.getBottom() - ll.getTop());
		}
		h ++;
		
		
		return h;
	}
	
	public int getDialogPosLeft()
	{
		return m_pDlgPos.x;
	}

	public int getDialogPosTop()
	{
		return m_pDlgPos.y;
	}
	
	public dispSize.DISPLAY_ENUM getDisplayEnum()
	{
		return m_activity.displaySize();
	}
	
	@Override
	protected void onStart()
	{
	}
	
	/**
	 * Resumes sending and sets short waits for the draw thread; onFinish first runs 50 ms later on
	 * the same looper, after the flag below is set.
	 */
	public void startTimer()
	{
		m_iWaitTime = 10;
		m_iStartWaitTime = 1;
		m_iStartWaitTimeCount = 0;
		m_cdtSend.start();
		m_bDrawTimer = true;
	}

	@Override
	protected void onStop()
	{
		stopTimer();
	}
	
	/**
	 * Clears the flag and cancels the pending tick; the draw thread keeps running but with all
	 * waits at 0 it blocks in wait until the next notify.
	 */
	public void stopTimer()
	{
		m_bDrawTimer = false;
		m_iWaitTime = 0;
		
		m_iStartWaitTime = 0;
		m_iStartWaitTimeCount = 0;
		m_cdtSend.cancel();
	}

	/**
	 * No menu items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		return true;
	}
	
	@Override
	public void onClick( View v )
	{
		// Close hides the dialog through closeDlg and resets the activity's whiteboard button
		// image.
		if ( v == m_btnEnd )
		{
			closeDlg();
			m_activity.setButtonWhiteBoardImage( false );
		}
		else if ( v == m_btnPenStyle )
		{
			// Each pen button opens its hidden spinner.
			m_spnPenStyle.performClick();
		}
		else if ( v == m_btnPenSize )
		{
			m_spnPenSize.performClick();
		}
		else if ( v == m_btnPenColor )
		{
			m_spnPenColor.performClick();
		}
		else if ( v == m_btnPenMemorySet )
		{
			OpenPenStyleDialog();
		}
		else if ( ( v == m_btnPenMemory1 )
				  || ( v == m_btnPenMemory2 )
				  || ( v == m_btnPenMemory3 ) )
		{
			// Ignored while a switch is already running or operation is disabled. m_iPenMemory 11
			// makes the sender skip transmission until an up is drained, and the pen is muted
			// before readPenMemory changes the spinners.
			if ( !m_bChangePenMemory
					&& m_bOperateEnable )
			{
				m_bChangePenMemory = true;
				svwbDrawLayer.m_iPenMemory = 11;
				PenStylePenMute();
				int iFlg = 0;
				if ( v == m_btnPenMemory1 )
				{
					iFlg = 1;
				}
				else if ( v == m_btnPenMemory2 )
				{
					iFlg = 2;
				}
				else if ( v == m_btnPenMemory3 )
				{
					iFlg = 3;
				}
				
				Message msg1 = Message.obtain();
				msg1.what = 210;
				msg1.arg1 = iFlg;
				msg1.arg2 = 0;
				
				m_handleWB.sendMessage( msg1 );
			}
		}
		else if ( v == m_btnPagePrevious )
		{
			previousPage();
		}
		else if ( v == m_btnPageNext )
		{
			nextPage();
		}
		else if ( v == m_btnPaging )
		{
			showBookDlg2();
		}
		else if ( v == m_btnFile )
		{
			showFileDlg2();
		}
		else if ( v == m_btnDLMaterial )
		{
			m_activity.dlMaterial();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		// Home, Back, Camera and Menu key-downs return false without reaching the dialog's own
		// handling, so Back does not close the whiteboard.
		if ( event.getAction() == KeyEvent.ACTION_DOWN )
		{
			switch ( event.getKeyCode() )
			{
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_MENU:
					return false;
			}
		}
		return super.dispatchKeyEvent( event );
	}

	/**
	 * Shuts down the native side started by jniinit.
	 */
	void preClose()
	{
		jniend();
	}
	

	/**
	 * Hides rather than dismisses, so the dialog keeps its state and can be shown again. User 0
	 * writes the auto-resume data first.
	 */
	void closeDlg()
	{
		if ( m_activity.m_iMyNo == 0 )
		{
			WBImageAutoResume();
		}
		
		if ( m_dlgText != null )
		{
			m_dlgText.closeDlg();
		}
		
		stopTimer();
		this.hide();
		if ( m_dlgClear != null )
		{
			if ( m_dlgClear.isShowing() )
			{
				m_dlgClear.dismiss();
				m_dlgClear = null;
			}
		}
		m_bHide = true;
		// Tells the activity the board is closed; closeDlgSelf does the same steps without this
		// call.
		m_activity.showWBOperate( 0 );
	}
	
	/**
	 * Closes like closeDlg but leaves the activity uninformed.
	 */
	void closeDlgSelf()
	{
		if ( m_activity.m_iMyNo == 0 )
		{
			WBImageAutoResume();
		}
		
		if ( m_dlgText != null )
		{
			m_dlgText.closeDlg();
		}
		
		stopTimer();
		this.hide();
		if ( m_dlgClear != null )
		{
			if ( m_dlgClear.isShowing() )
			{
				m_dlgClear.dismiss();
				m_dlgClear = null;
			}
		}
		m_bHide = true;
	}
	
	@Override
	public void onCheckedChanged( CompoundButton buttonView
										, boolean isChecked )
	{
		// Arrow toggle: showing sizes the view to its content, forces pen mute so touches move the
		// arrow instead of drawing, and asks m_handleWB to place it; hiding shrinks the view to
		// zero and hides it through 102.
		if ( buttonView.getId() == m_tglbtnMyArrow.getId() )
		{
			int ivis;
			if ( isChecked )
			{
				ivis = View.VISIBLE;
			}
			else ivis = View.INVISIBLE;
			
			// Visibility changes only from INVISIBLE; once visible the view stays visible and is
			// hidden by its zero size instead.
			if ( m_imageviewArrow[m_activity.m_iMyNo].getVisibility() == View.INVISIBLE )
			{
				m_imageviewArrow[m_activity.m_iMyNo].setVisibility( ivis );
			}
			
			ViewGroup.LayoutParams params;
			params = m_imageviewArrow[m_activity.m_iMyNo].getLayoutParams();
			
			if ( isChecked )
			{
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				m_imageviewArrow[m_activity.m_iMyNo].setLayoutParams( params );
				
				// The pre-toggle mute state is saved only when the text pointer is off, so
				// whichever icon comes on first records it.
				if ( !m_tglbtnText.isChecked() )
				{
					m_bPenMuteText = m_tglbtnPenMute.isChecked();
				}
				
				// Forcing the toggle on fires onCheckedChanged for the pen-mute button, which
				// calls penMute unless a memory switch is running.
				if ( !m_tglbtnPenMute.isChecked() )
				{
					m_tglbtnPenMute.setChecked( isChecked );
					scroll( isChecked, 0 );
					hscroll( isChecked, 0 );
				}
				// Mode 1 is set on both scroll views while the arrow is shown.
				scroll( isChecked, 1 );
				hscroll( isChecked, 1 );
				
				Message msg1 = Message.obtain();
				msg1.what = 101;
				msg1.arg1 = 1;
				msg1.arg2 = 1;
				// The first show centres the arrow; later shows send its stored position with arg2
				// 1, keeping it where it was.
				if ( m_b1stMyArrow )
				{
					msg1.arg1 = 0;
				}
				else
				{
					final int iX = m_iconArrow[m_activity.m_iMyNo].getIconRBX( 0, 0 );
					final int iY = m_iconArrow[m_activity.m_iMyNo].getIconRBY( 0, 0 );
					msg1.obj = new Point( iX, iY );
				}
				m_b1stMyArrow = false;
				m_handleWB.sendMessage( msg1 );
			}
			else
			{
				params.width = 0;
				params.height = 0;
				m_imageviewArrow[m_activity.m_iMyNo].setLayoutParams( params );
				
				// With the text pointer also off, the saved mute state comes back, and a muted pen
				// also gets the scroll views re-enabled in mode 0.
				if ( !m_tglbtnText.isChecked() )
				{
					if ( m_bPenMuteText != m_tglbtnPenMute.isChecked() )
					{
						m_tglbtnPenMute.setChecked( m_bPenMuteText );
					}
					if ( m_bPenMuteText )
					{
						scroll( m_bPenMuteText, 0 );
						hscroll( m_bPenMuteText, 0 );
					}
				}
				m_tglbtnPenMute.setEnabled( true);
						
				Message msg1 = Message.obtain();
				msg1.what = 102;
				msg1.arg1 = 0;
				msg1.arg2 = 0;
				m_handleWB.sendMessage( msg1 );
			}
		}
		else if ( buttonView.getId() == m_tglbtnText.getId() )
		{
			int ivis;
			if ( isChecked )
			{
				ivis = View.VISIBLE;
			}
			else ivis = View.INVISIBLE;
			
			// Text toggle: the same visibility and size handling as the arrow.
			if ( m_imageviewTextPointer.getVisibility() == View.INVISIBLE )
			{
				m_imageviewTextPointer.setVisibility( ivis );
			}
			
			ViewGroup.LayoutParams params;
			params = m_imageviewTextPointer.getLayoutParams();
			
			if ( isChecked )
			{
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				m_imageviewTextPointer.setLayoutParams( params );
				
				if ( !m_tglbtnMyArrow.isChecked() )
				{
					m_bPenMuteText = m_tglbtnPenMute.isChecked();
				}
				
				if ( !m_tglbtnPenMute.isChecked() )
				{
					m_tglbtnPenMute.setChecked( isChecked );
					scroll( isChecked, 0 );
					hscroll( isChecked, 0 );
				}
				
				// While the pointer is shown the pen-mute button is disabled, so isPenMute returns
				// true and touches do not draw.
				m_tglbtnPenMute.setEnabled( false );

				Message msg1 = Message.obtain();
				// Called with false, these lock both scroll views again after the lines above may
				// have unlocked them.
				scroll( !isChecked, 0 );
				hscroll( !isChecked, 0 );
				msg1.what = 103;
				msg1.arg1 = 1;
				msg1.arg2 = 2;
				// The first show centres the pointer; later shows send the centre of where it was
				// left, as 103 places the pointer's centre on the point.
				if ( m_b1stTextPointer )
				{
					msg1.arg1 = 0;
				}
				else
				{
					final int iX = (int)svwbDrawLayer.getIconPosX( -1 ) + ( m_iconTextPointer.getPixelWidth() >> 1 );
					final int iY = (int)svwbDrawLayer.getIconPosY( -1 ) + ( m_iconTextPointer.getPixelHeight() >> 1 );
					msg1.obj = new Point( iX, iY );
				}
				m_b1stTextPointer = false;
				m_handleWB.sendMessage( msg1 );
			}
			else
			{
				params.width = 0;
				params.height = 0;
				m_imageviewTextPointer.setLayoutParams( params );
				
				if ( !m_tglbtnMyArrow.isChecked() )
				{
					if ( m_bPenMuteText != m_tglbtnPenMute.isChecked() )
					{
						m_tglbtnPenMute.setChecked( m_bPenMuteText );
					}
					if ( m_bPenMuteText )
					{
						scroll( m_bPenMuteText, 0 );
						hscroll( m_bPenMuteText, 0 );
					}
				}
				
				m_tglbtnPenMute.setEnabled( true);
				Message msg1 = Message.obtain();
				msg1.what = 104;
				msg1.arg1 = 0;
				msg1.arg2 = 0;
				m_handleWB.sendMessage( msg1 );
			}
		}
		else if ( buttonView.getId() == m_tglbtnPenMute.getId() )
		{
			// Programmatic setChecked calls land here too; during a memory switch they only change
			// the button, not the scroll state.
			if ( !m_bChangePenMemory )
			{
				penMute( isChecked );
			}
		}
	}
	
	/**
	 * Mode 1 is used only when the own arrow is shown and the pen is being muted; the own arrow
	 * can be dragged only while the pen is muted.
	 */
	private void penMute( final boolean arg_bMute )
	{
		int iScrollV = 0
		, iScrollH = 0;
		if ( m_tglbtnMyArrow.isChecked() )
		{
			if ( arg_bMute )
			{
				iScrollV
				= iScrollH
					= 1;
			}
		}
		scroll( arg_bMute, iScrollV );
		hscroll( arg_bMute, iScrollH );
		m_iconArrow[m_activity.m_iMyNo].m_bOperate = arg_bMute;
	}
    
    /**
     * Local drawing path for surface touches. Free lines (style 1) are drawn at once and queued
     * for m_cdtSend; figures (styles 3 to 7) are drawn on down and move and sent once on up.
     * Coordinates below 0 become 0.
     */
    void touchwb ( MotionEvent event ) {
        
        // Nothing is drawn while operation is disabled, after release, or during a memory switch.
        if ( false == m_bOperateEnable ) {
            return;
        }
        if ( null == svwbDrawLayer ) {
            return;
        }
        
        
        //描画内容の変更中は処理しない
        synchronized ( m_objButtons ) {
            if ( m_bChangePenMemory == true ) {
                return;
            }
        }

        float fX, fY;

        if ( event.getX() < 0 ) {
            fX = 0;
        }
        else {
            fX = event.getX();
        }

        if ( event.getY() < 0 ) {
            fY = 0;
        }
        else {
            fY = event.getY();
        }

        // Lifts of additional fingers are ignored.
        if ( event.getAction() == MotionEvent.ACTION_POINTER_UP ) {
            //軌跡不正のため、描画は無 
        }
        else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {

            // The time is stored before the mute check, so the 1 ms move filter starts here even
            // when muted.
            ldiff = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            m_lDiffTime = cal.getTimeInMillis();
            if ( isPenMute() ) {
                return;
            }

            // 0 becomes 1 on a down; 11 from a memory press is left as is, so this stroke is not
            // sent.
            if ( svwbDrawLayer.m_iPenMemory == 0 ) {
                svwbDrawLayer.m_iPenMemory = 1;
            }

            if ( null == svwbDrawLayer.m_paintMyDraw ) {
                return;
            }

            // The paint is reset for each stroke: plain stroke, no path effect, SRC transfer mode.
            svwbDrawLayer.m_paintMyDraw.setStyle ( Paint.Style.STROKE  );
            svwbDrawLayer.m_paintMyDraw.setPathEffect ( null );
            svwbDrawLayer.m_paintMyDraw.setXfermode(
                new PorterDuffXfermode ( PorterDuff.Mode.SRC ) );

            switch ( svwbDrawLayer.m_iPenStyle ) {
            case 1 :
                // A stroke still marked as moving is ended at its last point before the new one
                // starts.
                if ( m_dmu == 1 ) {
                    svwbDrawLayer.upFreeLinePoint ( m_ftmpX, m_ftmpY );
                }

                svwbDrawLayer.downFreeLinePoint ( fX, fY );
                
                // The down is written and published under the lock in one step, and m_dmu becomes
                // 0.
                synchronized ( m_objwbPoint ) {
                    m_iwbpIndexStartWrite = m_iwbpIndexWrite;
                    m_wbPointArray[m_iwbpIndexWrite].setPoint ( event.getAction(), fX, fY, true );
                    
                    m_iwbpIndexEndWrite = m_iwbpIndexWrite;
                    m_iwbpIndexWrite++;
                    m_iwbpIndexWrite %= WBPOINTARRAYSIZE;
                    
                    m_dmu = 0;
                }

                // Remembered so the next down can end this stroke and a tap can draw its dummy
                // segment.
                m_ftmpX = fX;
                m_ftmpY = fY;
                break;

            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :

                // Figures keep their start point in the surface until the up.
                svwbDrawLayer.downFigure ( event.getAction(), fX, fY );
                break;
            }
        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
            Calendar cal = Calendar.getInstance();

            // Moves arriving less than 1 ms after the previous accepted event are dropped.
            if ( 1 > ( cal.getTimeInMillis() - m_lDiffTime ) ) {
                return;
            }

            m_lDiffTime = cal.getTimeInMillis();
            if ( isPenMute() ) {
                return;
            }

            float fPastX = -999;
            float fPastY = -999;
            int   iAction = 0;
            boolean bDrawOn = true;
            switch ( svwbDrawLayer.m_iPenStyle ) {

            case 1 :
                
                // A move without a preceding down (m_dmu 2) starts a new line at the oldest
                // historical point, or at the current point when there is no history.
                if ( m_dmu == 2 ) {
                    if ( event.getHistorySize() > 0 ) {
                        if ( event.getHistoricalX ( 0 ) < 0 ) {
                            fPastX = 0;
                        }
                        else {
                            fPastX = event.getHistoricalX ( 0 );
                        }
                        if ( event.getHistoricalY ( 0 ) < 0 ) {
                            fPastY = 0;
                        }
                        else {
                            fPastY = event.getHistoricalY ( 0 );
                        }
                    }
                    else {
                        fPastX = fX;
                        fPastY = fY;
                    }
                    svwbDrawLayer.downFreeLinePoint ( fPastX, fPastY );
                }
                
                boolean bStart = true;
                // The oldest historical point is drawn locally first; it starts a new segment
                // unless the line is already moving, and after an up its x is shifted one pixel.
                if ( event.getHistorySize() > 0 ) {
                    float fHistX;
                    float fHistY;                

                    if ( event.getHistoricalX ( 0 ) < 0 ) {
                        fHistX = 0;
                    }
                    else {
                        fHistX = event.getHistoricalX ( 0 );
                    }
                    if ( event.getHistoricalY ( 0 ) < 0 ) {
                        fHistY = 0;
                    }
                    else {
                        fHistY = event.getHistoricalY ( 0 );
                    }
                    if ( m_dmu == 1 ) {
                        bStart = false;
                    }
                    else if ( m_dmu == 2 ) {
                        fHistX += 1;
                    }
                    
                    svwbDrawLayer.moveFreeLinePoint ( fHistX, fHistY, bStart, false );
                    bStart = false;
                    
                }
                else {
                    if ( m_dmu == 1 ) {
                        bStart = false;
                    }
                    svwbDrawLayer.moveFreeLinePoint ( fX, fY, bStart, false );
                    bStart = false;
                }
                
                int iwbpIndexWriteTmp;
                int iwbpIndexStartWriteTmp;
                int iwbpIndexEndWriteTmp;
                
                // m_dmu becomes 1 and the batch starts at the current write index; the slots
                // themselves are filled below, outside the lock.
                synchronized ( m_objwbPoint ) {
                    m_dmu = 1;
                    // -1 never equals a slot index, so the current point below is always queued.
                    iwbpIndexStartWriteTmp = -1;
                    m_iwbpIndexStartWrite = m_iwbpIndexWrite;
                    iwbpIndexWriteTmp = m_iwbpIndexWrite;
                    iwbpIndexEndWriteTmp = m_iwbpIndexWrite;
 
                }
                
                
                // Historical points from index 1 are queued and drawn; a point is skipped when its
                // action and integer position equal the previous queued one. Example: after (10.4,
                // 20.7), a point at (10.9, 20.2) also truncates to (10, 20) and is skipped. The
                // first point always passes because iAction starts at 0 and a move's action is 2.
                for ( int ihist = 1; ihist < event.getHistorySize(); ihist++ ) {
                    float fHistX;
                    float fHistY;

                    if ( event.getHistoricalX ( ihist ) < 0 ) {
                        fHistX = 0;
                    }
                    else {
                        fHistX = event.getHistoricalX ( ihist );
                    }
                    if ( event.getHistoricalY ( ihist ) < 0 ) {
                        fHistY = 0;
                    }
                    else {
                        fHistY = event.getHistoricalY ( ihist );
                    }

                    if ( iAction  != event.getAction() || (int)fPastX != (int)fHistX  || (int)fPastY != (int)fHistY ) {
                        //引数に入っている一つ前の値が新しく、引数のデータを描画する。
                        
                        m_wbPointArray[iwbpIndexWriteTmp].setPoint ( event.getAction(), fHistX, fHistY, bDrawOn );
                        iwbpIndexEndWriteTmp = iwbpIndexWriteTmp;
                        iwbpIndexWriteTmp++;
                        iwbpIndexWriteTmp %= WBPOINTARRAYSIZE;
                        
                        m_ftmpX = fHistX;
                        m_ftmpY = fHistY;
                        
                        
                        svwbDrawLayer.moveFreeLinePoint ( fHistX, 
                            fHistY, false, false );
                        
                        fPastX = fHistX;
                        fPastY = fHistY;
                        iAction = event.getAction();
                        
                        if ( ihist == 0 ) {
                            iwbpIndexStartWriteTmp = m_iwbpIndexRead;
                        }
                        
                    }
                }
                
                // The current position ends the batch, both in the queue and on the surface.
                if ( iwbpIndexStartWriteTmp != iwbpIndexWriteTmp ) {
                    m_wbPointArray[iwbpIndexWriteTmp].setPoint ( event.getAction(), fX, fY, true );
                    iwbpIndexEndWriteTmp = iwbpIndexWriteTmp;
                    iwbpIndexWriteTmp++;
                    iwbpIndexWriteTmp %= WBPOINTARRAYSIZE;
                    
                    m_ftmpX = fX;
                    m_ftmpY = fY;
                    
                    svwbDrawLayer.moveFreeLinePoint ( fX, fY, bStart, false );
                    
                }

                // Publishing the new write index makes the filled slots visible to m_cdtSend in
                // one step; until then it stops at the old index.
                synchronized ( m_objwbPoint ) {
                    m_iwbpIndexEndWrite = iwbpIndexEndWriteTmp;
                    m_iwbpIndexWrite = iwbpIndexWriteTmp;
                }

                // Wakes m_thdLocalDraw, which blocks in wait while no stroke is moving.
                synchronized ( m_thdLocalDraw ) {
                    m_thdLocalDraw.notify();
                }
                break;

            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :

                // While a memory switch is pending the figure is not updated on move.
                if ( svwbDrawLayer.m_iPenMemory != 11 ) {
                    svwbDrawLayer.moveFigure ( event.getAction(), fX, fY );
                }
                break;
            }
        }
        else if ( event.getAction() == MotionEvent.ACTION_UP ) {

            if ( isPenMute() ) {
                return;
            }
            switch ( svwbDrawLayer.m_iPenStyle ) {
            case 1 :
                // A tap without movement gets a one-pixel dummy segment locally, matching the one
                // m_cdtSend sends.
                if ( m_dmu == 0 ) {
                    //微小ではあるが移動しなければ描画されない為、ダミーの線を引く。
                    svwbDrawLayer.moveFreeLinePoint ( m_ftmpX + 1, m_ftmpY, true, false );
                }
                
                // m_dmu becomes 2 and the up is published in the same locked step.
                synchronized ( m_objwbPoint ) {
                    m_dmu = 2;
                    m_iwbpIndexStartWrite = m_iwbpIndexWrite;
                    // The up slot is replaced with a new object rather than reused.
                    m_wbPointArray[m_iwbpIndexWrite] = 
                        new wbPoint ( event.getAction(), fX, fY, true );
                    m_iwbpIndexEndWrite = m_iwbpIndexWrite;
                    
                    m_iwbpIndexWrite++;
                    m_iwbpIndexWrite %= WBPOINTARRAYSIZE;
                }
                svwbDrawLayer.upFreeLinePoint ( fX, fY );
                break;

            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :

                svwbDrawLayer.upFigure ( event.getAction(), fX, fY );

                // The figure is sent once with its start and end points, then m_iPenMemory returns
                // to 0 for the next stroke.
                if ( svwbDrawLayer.m_iPenMemory != 11 ) {
                    sendDrawFigure ( svwbDrawLayer.m_iPageIndex, 
                    svwbDrawLayer.m_iPenStyle, svwbDrawLayer.m_iEraser, 
                    svwbDrawLayer.m_iPenSize, svwbDrawLayer.m_iPenColor,
                    svwbDrawLayer.spStart.fX, svwbDrawLayer.spStart.fY,
                    svwbDrawLayer.spEnd.fX, svwbDrawLayer.spEnd.fY ); 
                }
                svwbDrawLayer.m_iPenMemory = 0;
                break;
            }
        }
    }
    
    
    /**
     * Drags the whole dialog window. A down records the touch offset; each move sets the window's
     * top-left to the raw position minus that offset. Example: raw (500, 300) with a down at (100,
     * 40) puts the window at (400, 260).
     */
    @Override
    public boolean onTouchEvent ( MotionEvent event ) {

        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            m_downX = event.getX();
            m_downY = event.getY();

        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
            // With gravity LEFT|TOP, lp.x and lp.y are offsets from the screen's top-left.
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.gravity = Gravity.LEFT | Gravity.TOP;

            // A user who may not operate can drag only from the menu rows at the top.
            if ( false == m_bOperateEnable ) {
                float y1 = event.getY();
                int iHeight;

                iHeight = getMenuHeight();

                if ( (int)y1 > iHeight  ) {
                    //タッチした画面上の場所がエリア外だった場合は処理しない。
                    return true;
                }
            }

            float x = event.getRawX() - m_downX;
            float y = event.getRawY() - m_downY;

            Log.d( "WhiteBoard", "onTouchEvent y: " + y + ", getRawY: " + event.getRawY() + ", downY: " + m_downY );
            
            Rect rect = new Rect();
            Window window = m_activity.getWindow();
            //デバイスウインドウの表示領域を取得
            window.getDecorView().getWindowVisibleDisplayFrame( rect );

            //ステータスバーの高さを取得
            int statusBar_height = 0;
            
            // With a known status bar height, y is kept at or below that height minus the top of
            // the visible frame.
            if ( -1 != m_iStatusBarHeight ) {
                //表示領域の上端を差し引いて変換する。
                statusBar_height = m_iStatusBarHeight - rect.top;
            }
            
            if ( y - statusBar_height < 0 ) {
                y = statusBar_height;
            }
            
            lp.x = (int)x;
            lp.y = (int)y;

            Log.d( "WhiteBoard", "onTouchEvent y: " + y + ", layoutParams.y: " + lp.y );
            this.getWindow().setAttributes(lp);
            // The stored position follows, so getDialogPosLeft and getDialogPosTop stay current.
            m_pDlgPos.set ( (int)x, (int)y );

        }


        return true;
    }

    /**
     * Centres the dialog using the activity's screen size; the parameters are not read. Example: a
     * screen 1280 wide with a dialog 700 wide gives x 290.
     */
    public void moveDlg ( int arg_iScreenWidth, int arg_iScreenHeight ) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        size.x = m_activity.getScreenWidth();
        size.y = m_activity.getScreenHeight();

        lp.x = ( ( size.x - getDialogWidth() ) >> 1 );
        lp.y = ( ( size.y - getDialogHeight() ) >> 1);

        m_pDlgPos.set ( lp.x, lp.y );
        this.getWindow().setAttributes(lp);

    }


    /**
     * Centres horizontally and puts the top at the status bar height, or at 0 when that is
     * unknown.
     */
    public void moveDlgCenterTop ( int arg_iScreenWidth, int arg_iScreenHeight ) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        size.x = m_activity.getScreenWidth();

        if ( m_iStatusBarHeight != -1 ) {
            size.y = m_iStatusBarHeight;
        }
        else {
            size.y = 0;
        }

        lp.x = ( ( size.x - getDialogWidth() ) >> 1 );
        lp.y = size.y;

        m_pDlgPos.set ( lp.x, lp.y );
        this.getWindow().setAttributes(lp);

    }

    /**
     * Same centring as moveDlg, computed into m_pDlgPos first and then applied to the window.
     */
    public void initDlgPos() {
        m_pDlgPos.set ( ( m_activity.getScreenWidth() - getDialogWidth() ) >> 1, ( m_activity.getScreenHeight() - getDialogHeight() ) >> 1 );
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = getDialogPosLeft();
        lp.y = getDialogPosTop();
        this.getWindow().setAttributes(lp);
    }

    public void moveDlg() {

    }

    public void setPenMute ( boolean arg_bMute ) {

        // Only the SIZE_960_492_MDPI class changes scroll state here; other classes ignore the
        // call.
        if ( m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI ) {

            //ペンミュートとアローの状態に合わせてレイアウトを更新する
            if ( m_tglbtnMyArrow.isChecked() && arg_bMute ) {
                scroll ( arg_bMute, 1 );
            }
            else {
                scroll ( arg_bMute, 0 );
            }
        }
    }

    /**
     * A disabled toggle counts as muted; the text pointer disables it while shown.
     */
    public boolean isPenMute() {
        if ( m_tglbtnPenMute.isChecked() ) {
            return true;
        }

        if ( !m_tglbtnPenMute.isEnabled() ) {
            return true;
        }

        return false;

    }

    /**
     * Drops the surface and activity references; afterwards most methods return early on the null
     * surface, and nothing that uses m_activity may be called.
     */
    public void releaseDialog() {
        svwbDrawLayer = null;
        m_activity = null;
        m_context = null;
    }

    /**
     * Any value other than 1 counts as not admin.
     */
    void recvSetIsAdmin(int arg_iIsAdmin ) {
        if ( arg_iIsAdmin == 1 ) {
            m_bAdmin = true;
        }
        else {
            m_bAdmin = false;
        }
        chkPreviousAndNextButton();
    }

    private void readPenMemory(int arg_iPenMemoryNo)
    {
        String fileName;
        int iPenStyle = -99;
        int iPenDraw = -99;
        int iPenSize = -99;
        int iPenColor = -99;
        int i;
        String strTmp;
        int iStyleIdx = -1;
        int iSizeIdx = -1;
        int iColorIdx = -1;


        // Returns while a previous load is still counting down; no 211 is sent, so that switch
        // stays open until its pending changes arrive.
        if(m_iChangePenMemoryFlgOff != 0)
        {
            return;
        }

        //################################
        //メモリのpenStyle/penSize/penColorから作成した各アイテムPositionの取得
        //################################
        fileName = m_activity.m_strSavePath;
        if(arg_iPenMemoryNo == 0)
        {
            fileName += m_activity.getString(R.string.CURRENT_PEN_STYLE);
        }
        else if(arg_iPenMemoryNo == -1)
        {
            //メモリがない場合
            fileName = "";
        }
        else
        {
            fileName += "penmemory" + String.valueOf(arg_iPenMemoryNo) + ".txt";
        }
        File file = new File(fileName);
        // A file that does not exist, including the empty path for -1, ends the switch through
        // 211.
        if(file.exists() == true)
        {
            //Read
            FileInputStream   fis    = null;
            try {
                fis    = new FileInputStream(file);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();

                // 失敗通知
                Message msg = Message.obtain();
                msg.what = 211;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_handleWB.sendMessage(msg);
                return;
            }
            BufferedReader    reader = new BufferedReader(new InputStreamReader(fis));
            try {
                //ペンスタイル
                m_iChangePenMemoryFlgOff = 0;
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    iPenStyle = (Integer.valueOf(strTmp)).intValue();
                }
                //消しゴムフラグ
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    iPenDraw = (Integer.valueOf(strTmp)).intValue();
                }
                //ペンスタイルを探す
                if((iPenStyle != -99) && (iPenDraw != -99))
                {
                    for (i = 0; i < m_spnPenStyle.getCount(); i++)
                    {
                        int iStyle;
                        int iErase;
                        Map<String, Object> item = (Map<String, Object>) m_spnPenStyle.getItemAtPosition(i);
                        Object[] objectArray = (Object[]) item.get("data");
                        iStyle = Integer.parseInt(String.valueOf(objectArray[2]));
                        iErase = Integer.parseInt(String.valueOf(objectArray[3]));
                        if((iStyle == iPenStyle) && (iErase == iPenDraw))
                        {
                            // Only a user memory (not 0) counts a changed selection, because each
                            // such change comes back as a 204 message with arg2 1. Example:
                            // current row 0 and memory row 1 raise the count to 1.
                            if ((m_spnPenStyle.getSelectedItemPosition() != i) && (arg_iPenMemoryNo != 0))
                            {
                                //ユーザ選択のメモリで選択内容が変わる場合はカウントする
                                m_iChangePenMemoryFlgOff++;
                            }
                            iStyleIdx = i;
                            break;
                        }
                    }
                }
                //ペンサイズ
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    iPenSize = (Integer.valueOf(strTmp)).intValue();
                    //ペンサイズを探す
                    for (i = 0; i < m_spnPenSize.getCount(); i++)
                    {
                        Map<String, Object> item = (Map<String, Object>) m_spnPenSize.getItemAtPosition(i);
                        Object[] objectArray = (Object[]) item.get("data");
                        if(Integer.parseInt(String.valueOf(objectArray[2])) == iPenSize)
                        {
                            if((m_spnPenSize.getSelectedItemPosition() != i)&&(arg_iPenMemoryNo!=0))
                            {
                                //ユーザ選択のメモリで選択内容が変わる場合はカウントする
                                m_iChangePenMemoryFlgOff++;
                            }
                            iSizeIdx = i;
                            break;
                        }
                    }
                }
                //ペンカラー
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    iPenColor = (Integer.valueOf(strTmp)).intValue();
                    //ペンカラーを探す
                    for (i = 0; i < m_spnPenColor.getCount(); i++) {
                        Map<String, Object> item = (Map<String, Object>) m_spnPenColor.getItemAtPosition(i);
                        Object[] objectArray = (Object[]) item.get("data");
                        if (Integer.parseInt(String.valueOf(objectArray[2])) == iPenColor) {
                            if((m_spnPenColor.getSelectedItemPosition() != i)&&(arg_iPenMemoryNo!=0))
                            {
                                //ユーザ選択のメモリで選択内容が変わる場合はカウントする
                                m_iChangePenMemoryFlgOff++;
                            }
                            iColorIdx = i;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(reader !=null)
            {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(iStyleIdx > -1)
            {
                // ペンスタイル設定
                m_spnPenStyle.setSelection(iStyleIdx, false);
                // The spinner's listener still reports the selection later; passing false here
                // leaves rewriting the current-pen file to the 205 step.
                getPenStyleSpinner(false);
                if( m_bOperateEnable )
                {
                    m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleResID);
                }
                else
                {
                    m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleDisableResID);
                }
            }

            if(iSizeIdx > -1)
            {
                // ペンサイズ設定
                m_spnPenSize.setSelection(iSizeIdx, false);
                getPenSizeSpinner(false);
                if( m_bOperateEnable )
                {
                    m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeResID);
                }
                else
                {
                    m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeDisableResID);
                }
            }

            if(iColorIdx > -1)
            {
                //ペンカラー設定
                m_spnPenColor.setSelection(iColorIdx, false);
                getPenColorSpinner(false);
                if( m_bOperateEnable )
                {
                    m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorResID);
                }
                else
                {
                    m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorDisableResID);
                }
            }

            // 選択内容の変更がなければ通知
            if(m_iChangePenMemoryFlgOff == 0)
            {
                // With no spinner changes no 207 messages will come, so the switch is ended here.
                Message msg = Message.obtain();
                msg.what = 211;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_handleWB.sendMessage(msg);
            }
        }
        else
        {
            // 失敗通知
            Message msg = Message.obtain();
            msg.what = 211;
            msg.arg1 = 0;
            msg.arg2 = 0;
            m_handleWB.sendMessage(msg);
        }
    }


    //*****************************************************************************
    //
    //  機能：ページ追加
    //
    //  パラメータ説明
    //    ▲ lLayerCount : long
    //           ・ページのレイヤ数
    //
    //  戻り値：boolean
    //             true = 成功, false = 失敗
    //
    //*****************************************************************************
    boolean PageAdd(long lLayerCount)
    {
        // Adds a page with the given layer count; rejected when the page limit is reached or the
        // count is not between 1 and DRAW_BOARD_MAX_LAYER. Example: with 0 pages, PageAdd(1) makes
        // m_iPageCount 1 and stores 1 in m_PageInfo[0].
        boolean bRet = false;

        if(m_iPageCount >= drawDefine.DRAW_BOARD_MAX_PAGE)    //! 上限チェック
        {
        }
        else if(lLayerCount > drawDefine.DRAW_BOARD_MAX_LAYER) //! ページのレイヤ数上限チェック
        {
        }
        else if(lLayerCount <= 0)
        {
        }
        else
        {
            m_iPageCount++;
            m_PageInfo[m_iPageCount - 1].lLayerCount = lLayerCount;
            bRet = true;
        }
        return (bRet);
    }

    //*****************************************************************************
    //
    //  機能：指定ページを処理の対象とする
    //
    //  パラメータ説明
    //    ▲ lPageIndex : long
    //           ・指定ページ
    //  戻り値：boolean
    //             true = 成功, false = 失敗
    //
    //*****************************************************************************
    boolean PageSelect(long lPageIndex, boolean bRedraw)
    {
        // Accepts only 0 to m_iPageCount - 1; the redraw flag is not read.
        boolean bRet = false;

        if(lPageIndex >= m_iPageCount)    //! 上限チェック
        {
        }
        else if(lPageIndex < 0) //! 下限チェック
        {
        }
        else
        {
            m_iCurrentPageIndex = (int) lPageIndex;
            bRet = true;
        }
        return (bRet);
    }

    /**
     * 前、次ボタンの表示を更新する
     */
    void visibleMaterialButtons()
    {
        chkPreviousAndNextButton();
    }

    /**
     * 資料ページ送り用ボタンの有効無効を設定する.
     */
    void chkPreviousAndNextButton()
    {
        // Button states: 0 all enabled, 1 first entry (no Previous), 2 last entry (no Next), 4 all
        // disabled. Non-admins always get 4 with the buttons hidden; an admin whose current page
        // is not in the list keeps 0. Example: a list of 5 at index 4 gives 2; a list of 1 gives
        // 1, since the first-entry test comes first.
        int nType = 4;

        if (m_bAdmin)
        {
            m_btnPagePrevious.setVisibility(View.VISIBLE);
            m_btnPaging.setVisibility(View.VISIBLE);
            m_btnPageNext.setVisibility(View.VISIBLE);

            if (m_activity.m_materialList != null && m_activity.m_materialList.size() > 0)
            {
                nType = 0;
                int nIndex = getMaterialDataIndex(m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
                if (nIndex != -1)
                {
                    if (nIndex == 0)
                        nType = 1;
                    else if (nIndex == m_activity.m_materialList.size()-1)
                        nType = 2;
                    else
                        nType = 0;
                }
            }
        }
        else
        {
            m_btnPagePrevious.setVisibility(View.INVISIBLE);
            m_btnPaging.setVisibility(View.INVISIBLE);
            m_btnPageNext.setVisibility(View.INVISIBLE);
        }

        switch(nType )
        {
            case 0:
                m_btnPagePrevious.setEnabled(true);
                m_btnPaging.setEnabled(true);
                m_btnPageNext.setEnabled(true);
                break;
            case 1:
                m_btnPagePrevious.setEnabled(false);
                m_btnPaging.setEnabled(true);
                m_btnPageNext.setEnabled(true);
                break;
            case 2:
                m_btnPagePrevious.setEnabled(true);
                m_btnPaging.setEnabled(true);
                m_btnPageNext.setEnabled(false);
                break;
            case 3:
                m_btnPagePrevious.setEnabled(false);
                m_btnPaging.setEnabled(true );
                m_btnPageNext.setEnabled(false);
                break;
            case 4:
            default:
                m_btnPagePrevious.setEnabled( false );
                m_btnPaging.setEnabled( false );
                m_btnPageNext.setEnabled(false);
                break;
        }
    }

    /**
     * 前のページの資料を表示する.
     */
    void previousPage()
    {
        // Does nothing at the first entry or when the current page is not found (index -1).
        int nIndex = getMaterialDataIndex(m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
        if (nIndex <= 0 || m_activity.m_materialList == null || nIndex <= 0)
            return;

        // 資料ファイルを開く
        nIndex--;
        materialPageChange(nIndex);

        // ボタンの有効無効を更新する.
        if (nIndex == 0)
        {
            m_btnPagePrevious.setEnabled(false);
        }
    }

    /**
     * 次のページの資料を表示する.
     */
    void nextPage()
    {
        int nIndex = getMaterialDataIndex(m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
        // Stops at the last entry.
        if (m_activity.m_materialList == null || nIndex >= m_activity.m_materialList.size()-1)
            return;

        // 資料ファイルを開く
        if (!m_bFirstNext)
           nIndex++;
        // The first call opens the found index itself; later calls open the next one. Example:
        // from index -1 (page not found), a later call opens entry 0.
        m_bFirstNext = false;
        materialPageChange(nIndex);

        // ボタンの有効無効を更新する.
        if (nIndex == m_activity.m_materialList.size() - 1)
        {
            m_btnPageNext.setEnabled(false);
        }
    }

    //enableButtons: ボタンの有効/無効（ページ送り・戻し用、ファイル用）
    void enableButtons(boolean arg_bEnable)
    {
        m_btnPagePrevious.setEnabled(arg_bEnable);
        m_btnPageNext.setEnabled(arg_bEnable);
        m_btnPaging.setEnabled(arg_bEnable);
        m_btnFile.setEnabled(arg_bEnable);
    }

    /**
     * 資料ファイルのページを変更して、変更通知を行う.
     * @param arg_iIndex m_materialList配列のインデックス
     */
    void materialPageChange(int arg_iIndex)
    {
        // 自動保存 表示中のBookIndexが0以外のときに実行される
        if (m_iPreOpenFile_BookIndex_Now != 0)
        {
            // Before switching, the drawing on the current book page is saved twice under the
            // auto-save name: png for local use and jpg for distribution.
            String strSavePath = autoSaveImage();
            saveWhiteBoardData(strSavePath, true, true);
            saveWhiteBoardData(strSavePath, true, false);
        }

        // arg_iIndex is a position in m_materialList; that entry's BookIndex and PageIndex become
        // current, and the previous values move to the _Old fields.
        Map<String, Object> map = m_activity.m_materialList.get(arg_iIndex);

        // 表示中のインデックスを変更する.
        m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;		// 表示していたBookのインデックス番地
        m_iOldPageIndex = m_iCurrentPageIndex;
        m_iPreOpenFile_BookIndex_Now = (int) map.get("BookIndex");
        m_iCurrentPageIndex = (int) map.get("PageIndex");

        // Example: base path /m, book 3 and file p1.jpg give /m/3/p1.jpg.
        m_strMaterialFile = String.format("%s/%d/%s", m_activity.m_strMaterialBasePath, m_iPreOpenFile_BookIndex_Now, map.get("FileName"));

        // ページ設定通知 資料ファイルの表示
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 208;
                msg.arg1 = 1;
                msg.arg2 = 0;
                m_handleWB.sendMessage(msg);
            }
        });

    }

    void initBookPaging()
    {
        if(m_activity.m_materialList == null)
        {
            return;
        }
    }

    /**
     * 資料一覧のレイアウトリソースIDを取得する.
     * @return リソースID
     */
    int getMaterialLayout()
    {
		int layoutResID;

		layoutResID = R.layout.materialdialog;
		if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XXHDPI)
		{
			// xxhdpi_horiと同じDPIでサイズが大きい機種には専用のレイアウト
            Point p =m_activity.getRealDisplaySize();
            int width;
            if(p.x > p.y)
            {
                width = p.y;
            }
            else
            {
                width = p.x;
            }
            int iLarge;
            if(p.x > p.y)
            {
                iLarge = p.x;
            }
            else
            {
                iLarge = p.y;
            }

			if ( iLarge > 1280)
			{
				layoutResID = R.layout.materialdialog_xxhdpi4;
			}
		}
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1080 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_HDPI ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_HDPI_720)
        {
            if(m_activity.getDensityDpi() >= 480)
            {
                layoutResID = R.layout.materialdialog_xxhdpi4;
            }
            else
            {
                layoutResID = R.layout.materialdialog_tvdpi;
            }
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_TVDPI)
        {
            layoutResID = R.layout.materialdialog_tvdpi;
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI_720 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)
        {
            layoutResID = R.layout.materialdialog_tvdpi;
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI)
        {
            layoutResID = R.layout.materialdialog_xxhdpi4;
        }
		return layoutResID;
    }

    /**
     * 資料一覧リストの各項目の行のレイアウトリソースIDを取得する.
     * @return リソースID
     */
    int getListRowLayout()
    {
		int layoutResID;
		layoutResID = R.layout.list_row;
		if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XXHDPI)
		{
			// xxhdpi_horiと同じDPIでサイズが大きい機種には専用のレイアウト
            Point p =m_activity.getRealDisplaySize();
            int width;
            if(p.x > p.y)
            {
                width = p.y;
            }
            else
            {
                width = p.x;
            }
            int iLarge;
            if(p.x > p.y)
            {
                iLarge = p.x;
            }
            else
            {
                iLarge = p.y;
            }
			if (iLarge > 1280)
			{
				layoutResID = R.layout.list_row_xxhdpi_hori;
			}
			else
			{
				layoutResID = R.layout.list_row_xhdpi_hori7;
			}
		}
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1080 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_HDPI)
        {
            if(m_activity.getDensityDpi() >= 480)
            {
                layoutResID = R.layout.list_row_xxhdpi_hori;
            }
            else
            {
                layoutResID = R.layout.list_row_tvdpi_hori;
            }
        }
        else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1024_768_XHDPI)
        {
            layoutResID = R.layout.list_row_2048_1536_xhdpi_hori;
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_TVDPI)
        {
            layoutResID = R.layout.list_row_tvdpi_hori;
        }
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_MDPI)
		{
			layoutResID = R.layout.list_row_mdpi_hori;
		}
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI)
		{
			layoutResID = R.layout.list_row_1920_1200_hdpi_hori;
		}
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI)
		{
			layoutResID = R.layout.list_row_xhdpi_hori4;
		}
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)
		{
			layoutResID = R.layout.list_row_mdpi_hori;
		}
        return layoutResID;
    }

    //! 資料一覧を表示する。
    public void showBookDlg2()
    {
        m_activity.filelist();
        if(m_activity.m_materialBookList != null)
        {
            final Context con = this.getContext();
            Handler handlerDlg = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if(msg.what == 1)
                    {
                        List<String> items;
                        items = new ArrayList<String>();
                        for (int i = 0; i < m_activity.m_materialBookList.size(); i++)
                        {
                            Map<String, Object> map;
                            map = m_activity.m_materialBookList.get(i);
                            items.add(map.get("FileName").toString());
                        }
                        int iResID = getMaterialLayout();
                        m_dialogBook = new Dialog(con);
                        m_dialogBook.requestWindowFeature(Window.FEATURE_NO_TITLE);
						m_dialogBook.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        m_dialogBook.setContentView(iResID);

                        ListView listView = (ListView) m_dialogBook.findViewById(R.id.listMaterial);
                        iResID = getListRowLayout();
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_activity, iResID, R.id.textview_listrow, items);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                ListView listView = (ListView) parent;
                                String item = (String) listView.getItemAtPosition(position);
                                if (m_activity.m_materialBookList != null)
                                {
                                    for (int i = 0; i < m_activity.m_materialBookList.size(); i++)
                                    {
                                        Map<String, Object> map1;
                                        map1 = m_activity.m_materialBookList.get(i);
                                        String reqFile = map1.get("FileName").toString();
                                        if (item.equalsIgnoreCase(reqFile))
                                        {
                                            int iPage = (Integer) map1.get("PageNo");
                                            m_activity.bookFileList(map1.get("BookIndex").toString(), iPage);
                                            showBookFileDlg2(map1.get("BookIndex").toString());    // BookIndexを渡す
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    m_dialogBook.dismiss();
                                }
                            }
                        });

                        final int resID = R.id.buttonmaterialdialogPositive;
                        m_dialogBook.findViewById(resID).setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                m_dialogBook.dismiss();
                            }
                        });
                        m_dialogBook.show();
                    }
                    else
                    {
                        super.handleMessage(msg);
                    }
                }
            };

            Message msg = handlerDlg.obtainMessage(1);
            handlerDlg.sendMessage(msg);
        }
    }

	public void showBookFileDlg2(final String arg_strBook){
		if(	m_activity.m_materialBookFileList != null ){
			final Context con = getContext();
			Handler handlerDlg = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1){
						final List<String> items = new ArrayList<String>();
						for(int i=0;i<m_activity.m_materialBookFileList.size();i++){
							items.add(((Map<String, Object>)m_activity.m_materialBookFileList.get(i)).get("FileName").toString());
						}
						int iResID = getMaterialLayout();
						m_dialogBookFile = new Dialog(con);
						m_dialogBookFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
						m_dialogBookFile.getWindow().setFlags(
								0, 
								WindowManager.LayoutParams.FLAG_DIM_BEHIND
								);
						m_dialogBookFile.setContentView(iResID);
						// 幅を内容に合わせる
						LinearLayout ll = (LinearLayout)m_dialogBookFile.findViewById(R.id.linearlayoutmaterialdialog);
						ViewGroup.LayoutParams params = ll.getLayoutParams();
						int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
						params.width = dialogWidth;
						ll.setLayoutParams(params);
						ll = (LinearLayout)m_dialogBookFile.findViewById(R.id.linearlayoutListView);
						params = ll.getLayoutParams();
						dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
						params.width = dialogWidth;
						ll.setLayoutParams(params);
						ListView listView = (ListView) m_dialogBookFile.findViewById(R.id.listMaterial);
						customArrayAdapterWithThumbnail adapter = new customArrayAdapterWithThumbnail(
								m_activity, 
								R.layout.thumbnail,
								m_activity.m_materialBookFileList,
								m_activity.getContentResolver()
								);

						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								//クリックした項目のmapを得る
								ListView listViewItem = (ListView) parent;
								Map<String, Object> map;
								map = (HashMap<String, Object>) 
										listViewItem.getItemAtPosition(position);
								final String item = map.get("FileName").toString();
								//iPageはindex
								if(	m_activity.m_materialBookFileList != null ){
									// 該当するmapを得る。
									for(int i=0;i<m_activity.m_materialBookFileList.size();i++){
										map = m_activity.m_materialBookFileList.get(i);
										String str = map.get("FileName").toString();
										if( item.equalsIgnoreCase(str)){
											final int iPage = (Integer)map.get("PageIndex");
											final String path = m_activity.m_strMaterialBasePath + "/" + arg_strBook + "/" + item;
											materialBookFileChange(arg_strBook,iPage,path);
										}
									}
									m_dialogBook.dismiss();
									m_dialogBookFile.dismiss();
								}else{
									m_dialogBookFile.dismiss();
								}
							}
						});
						((Button)m_dialogBookFile.findViewById(R.id.buttonmaterialdialogPositive))
						.setText(R.string.BUTTON_BACK);
						m_dialogBookFile.findViewById(R.id.buttonmaterialdialogPositive)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_dialogBookFile.dismiss();
							}
						});    	
						m_dialogBookFile.show();

						return;
					}
					super.handleMessage(msg);
				}
			};
			Message msg = handlerDlg.obtainMessage(1);
			handlerDlg.sendMessage(msg);
		}
	}

	void materialBookFileChange(final String arg_strBookIndex,int arg_iPageIndex,final String arg_strPath){
		m_bFirstNext = false;
		if( m_iPreOpenFile_BookIndex_Now != 0){
			// The board is written twice under the auto-save path, once with the original file
			// URL (the png layer) and once converted for distribution (the jpg layer).
			String strSavePath = autoSaveImage();
			// 原本のFile URLで保存
			saveWhiteBoardData(strSavePath,true, true);
			// 配信用に変換
			saveWhiteBoardData(strSavePath,true, false);
		}
		m_iPreOpenFile_BookIndex_Old  = m_iPreOpenFile_BookIndex_Now;
		m_iOldPageIndex = m_iCurrentPageIndex;
		m_iPreOpenFile_BookIndex_Now = Integer.valueOf(arg_strBookIndex);
		m_iCurrentPageIndex = arg_iPageIndex;
		m_strMaterialFile = arg_strPath;
		m_btnPagePrevious.setEnabled( (m_iCurrentPageIndex == 0)?false:true);
		m_btnPageNext.setEnabled((m_iCurrentPageIndex == (m_activity.m_materialList.size()-1))?false:true);
		m_handler.post(new Runnable() {							
					@Override
					public void run() {
						Message msg1  = Message.obtain();
						msg1.what = 201;
						msg1.arg1 = 2;
						msg1.arg2 = 0;
						m_handleWB.sendMessage(msg1);
					}
				});
	}
	
	void materialBookFileInitSet(final String arg_strBookIndex,int arg_iPageIndex,final String arg_strPath){
			m_iPreOpenFile_BookIndex_Now = Integer.valueOf(arg_strBookIndex);
			m_iCurrentPageIndex = arg_iPageIndex;
			m_strMaterialFile = arg_strPath;
	}

	private void doFileMenuAction(int arg_iIndex) {
		if( arg_iIndex == 0){
			//基準画像選択
			m_activity.pick();
		}else if( arg_iIndex == 1 ){
			// ホワイトボードをクリアする
			mesClearDlg(m_activity.getString(R.string.MES_WB_CONFIRM_CLEAR),true);
		}else if( arg_iIndex == 2 ){
			// レイヤをクリアする
			mesClearDlg(m_activity.getString(R.string.MES_WB_CONFIRM_CLEAR_LAYER),false);
		}else if( arg_iIndex == 3 ){
			// 現在のホワイトボード画像ファイルを保存する
			mesSaveDlg();
		}else if( arg_iIndex == 4 ){
			m_activity.reqMaterial();
		}else if( arg_iIndex == 5 ){
			m_activity.pick();
		}else if( arg_iIndex == 7 ){
			m_activity.pick();
		}
	}


	public void showFileDlg2(){
		final Context con = getContext();
		Handler handlerDlg = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1){
					// リスト生成
					String[] strFile;
					final int[] iMenuItem;
						if( m_activity.m_iMyNo == 0){
							iMenuItem = new int[]{1,2,0};
						}else{
							iMenuItem = new int[]{1,2};
						}
					
						if( m_activity.m_iMyNo == 0){
							strFile = new String[]{
									m_activity.getString(R.string.FILE_CLEAR_SEND), 
											m_activity.getString(R.string.FILE_CLEAR_LAYER)
											,m_activity.getString(R.string.FILE_OPEN_FILE)
							};
						}else{
							strFile = new String[]{
									m_activity.getString(R.string.FILE_CLEAR_SEND), 
									m_activity.getString(R.string.FILE_CLEAR_LAYER)
							};
						}
					final List<String> items = new ArrayList<String>();
					int iCount = 0;
					while( iCount < strFile.length ){
						items.add(strFile[iCount++]);
					}
					// リストをダイアログに設定する
					int iResID = getMaterialLayout();
					m_dialogFile = new Dialog(con);
					m_dialogFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
					m_dialogFile.setContentView(iResID);
					ListView listView = (ListView) m_dialogFile.findViewById(R.id.listMaterial);
					iResID = getListRowLayout();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							m_activity,
							iResID,
							R.id.textview_listrow,
							items
					);

					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							doFileMenuAction(iMenuItem[position]);
							m_dialogFile.dismiss();
						}
					});
					m_dialogFile.findViewById(R.id.buttonmaterialdialogPositive).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_dialogFile.dismiss();
						}
					});
					m_dialogFile.show();
					return;
				}
				super.handleMessage(msg);
			}
		};
		Message msg  = handlerDlg.obtainMessage(1);
		handlerDlg.sendMessage(msg);	    	
	}
	
	/*
	 * メッセージを表示する。
	 */
	public void alertMesDlg(final String arg_strMes){
		if(arg_strMes == null || arg_strMes.trim().length() == 0){
			return;
		}
		dlgalertmesdlg = new Dialog(getContext());
		dlgalertmesdlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dlgalertmesdlg.setContentView(R.layout.custommesdlg);
		TextView tv = (TextView)(dlgalertmesdlg.findViewById(R.id.textviewmesdlgmes));
		tv.setText(arg_strMes);
		((Button)dlgalertmesdlg.findViewById(R.id.buttonMesDlgPositive)).setText(m_activity.getString(R.string.BUTTON_CLOSE));
		dlgalertmesdlg.findViewById(R.id.buttonMesDlgPositive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgalertmesdlg.dismiss();
			}
		});
		dlgalertmesdlg.show();
	}


	// ホワイトボードをクリアする。
	public void mesClearDlg(final String arg_strMes,final boolean arg_bAll){
		if(arg_strMes == ""){
			return;
		}
		m_dlgClear = new Dialog(getContext());
		m_dlgClear.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_dlgClear.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dlgClear.setContentView(R.layout.customconfirmdlg);
		TextView tv = (TextView)(m_dlgClear.findViewById(R.id.textviewconfirmdlgmes));
		tv.setText(arg_strMes);
		m_dlgClear.findViewById(R.id.buttonConfirmDlgPositive).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_handler.post(new Runnable() {							
							@Override
							public void run() {
								Message msg1  = Message.obtain();
								msg1.what = 301; 
								msg1.obj = 0;
								msg1.arg1 = arg_bAll ? 1 : 0;
								msg1.arg2 = 0;
								m_handleWB.sendMessage(msg1);

							}
						});
						m_dlgClear.dismiss();
						m_dlgClear = null;
					}
				});
		m_dlgClear.findViewById(R.id.buttonConfirmDlgNegative).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlgClear.dismiss();
					}
				});
		m_dlgClear.show();
	}

	public void mesSaveDlg(){
		m_dlgSave = new Dialog(getContext());
		m_dlgSave.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_dlgSave.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dlgSave.setContentView(R.layout.customconfirmdlg);
		TextView tv = (TextView)(m_dlgSave.findViewById(R.id.textviewconfirmdlgmes));
		tv.setText(m_activity.getString(R.string.MES_WB_SAVE_FILE));
		m_dlgSave.findViewById(R.id.buttonConfirmDlgPositive).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveWhiteBoard();
						m_dlgSave.dismiss();
						m_dlgSave = null;
					}
				});
		m_dlgSave.findViewById(R.id.buttonConfirmDlgNegative).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlgSave.dismiss();
					}
				});
		m_dlgSave.show();
	}
	/*
	 * 指定したパスからイメージファイルを見つけて表示する。
	 */
	void loadLocalImage(final String arg_strPath){
		// A non-blank m_strMaterialFile means a material page is open, so its drawing is saved
		// before the switch.
		if( m_strMaterialFile.trim().length() > 0){
			String strSavePath = autoSaveImage();
			// 原本のFile URLで保存
			saveWhiteBoardData(strSavePath,true, true);
			// 配信用に変換
			saveWhiteBoardData(strSavePath,true, false);
		}
		m_iCurrentPageIndex = 0;
		m_iOldPageIndex = m_iCurrentPageIndex;
		m_iPreOpenFile_BookIndex_Now = 0;
		m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;
		m_strMaterialFile = "";
			boolean bResume = false;
			if( m_bMaterMode){
				bResume = true;
			}
			m_bAutoResume = bResume;
							m_handler.post(new Runnable() {							
											@Override
											public void run() {
												Message msg1  = Message.obtain();
												msg1.what = 203;
												msg1.obj = arg_strPath;
												msg1.arg1 = 1;
												msg1.arg2 = 0;
												m_handleWB.sendMessage(msg1);
											}
										});
	}
	int getMaterialDataIndex(final int bookIndex,final int pageIndex){
		int nRet = -1;
		if( bookIndex == 0 || pageIndex == -1 ){
			//
		}else{
			if( m_activity.m_materialList != null && m_activity.m_materialList.size() > 0){
				for(int i=0;i<m_activity.m_materialList.size();i++){
					Map<String, Object> map = m_activity.m_materialList.get(i);
					int iBook = (Integer)map.get("BookIndex");
					int iPage = (Integer)map.get("PageIndex");
					if( iBook == bookIndex && iPage == pageIndex ){
						// データがある。
						return i;
					}
				}
			}
		}
		return nRet;
	}
	void getMaterialIndex(){
		int iBook1 = 0;
		int iPage1 = -1;
		if( m_activity.m_materialList != null && m_activity.m_materialList.size() > 0){
			for(int i=0;i<m_activity.m_materialList.size();i++){
				Map<String, Object> map = m_activity.m_materialList.get(i);
				int iBook = (Integer)map.get("BookIndex");
				int iPage = (Integer)map.get("PageIndex");
				//0番目を取出して終わりとする。現在WBを保存しているページにする場合
				if(i == 0 ){
					iBook1 = iBook;
					iPage1 = iPage;
				}
				if( m_iPreOpenFile_BookIndex_Now == 0 || m_iCurrentPageIndex == -1 ){
					break;
				}else if( iBook == m_iPreOpenFile_BookIndex_Now && iPage == m_iCurrentPageIndex ){
					iBook1 = iBook;
					iPage1 = iPage;
					// データがある。
					break;
				}
			}
			m_iPreOpenFile_BookIndex_Now = iBook1;
			m_iCurrentPageIndex = iPage1;
			m_iPreOpenFile_BookIndex_Old  = m_iPreOpenFile_BookIndex_Now;
			m_iOldPageIndex = m_iCurrentPageIndex;
		}
	}

	public void setPageInfoPath(String arg_strPath){

	}
	
	public void clearBoard(final boolean arg_bAll){
		if( svwbDrawLayer != null ){
			if( m_strMaterialFile.trim().length() > 0){
				String strSavePath = autoSaveImage();
				// 原本のFile URLで保存
				saveWhiteBoardData(strSavePath,true, true);
				// 配信用に変換
				saveWhiteBoardData(strSavePath,true, false);
			}
			svwbDrawLayer.resetLayer(arg_bAll,true);
			String strFile = m_strResumePath;
			m_activity.deleteAll(strFile);
			File f = new File(strFile);
			if( f.exists() == false ){
				f.mkdirs();
			}
			if( arg_bAll ){
				m_bWriteBackground = false;
				m_bWhitePage = true;
				m_iPageCount = 0;
				m_iOldPageIndex = m_iCurrentPageIndex;
				m_iPreOpenFile_BookIndex_Now = 0;
				m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;
				m_strMaterialFile = "";
				setPreOpenFilePath_Now(m_strMaterialFile);
				int wClearLayerBits = 0;
				// The page sent to the peer is always 0.
				int iCurrentPageIndex = 0;
				sendClearPage(m_iPreOpenFile_BookIndex_Now,iCurrentPageIndex,wClearLayerBits);
				this.m_iCurrentPageIndex = 0;
			}else{ 
				if( m_strMaterialFile.trim().length() > 0 ){
					removeLayerData(m_strMaterialFile);
				}
				int wClearLayerBits = 2;
				int iCurrentPageIndex = m_iCurrentPageIndex;
				sendClearLayer(m_iPreOpenFile_BookIndex_Now,iCurrentPageIndex,wClearLayerBits);
			}
			svwbDrawLayer.createWhiteBackground(m_strResumePath);
		}
	}

	void removeLayerData(final String arg_strPath){
		if( arg_strPath == ""){
			return;
		}
		File f = new File(arg_strPath);
		if( f.exists() ){
			String ext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
			String path = arg_strPath.substring(0,arg_strPath.lastIndexOf("."));
			String layerPath = makeLayerPathName(path, "png");
			f = new File(layerPath);
			if( f.exists() ){
				f.delete();
			}
			layerPath = makeLayerPathName(path, ext);
			f = new File(layerPath);
			if( f.exists() ){
				f.delete();
			}
		}
	}
	

	public void	saveWhiteBoard()
	{
		if (svwbDrawLayer != null) {
			// ファイル名を取得する
			String fname;
			String mimetype0 = "image/jpeg";
			Calendar cal = Calendar.getInstance();
			fname = String.format("%s/%04d%02d%02d%02d%02d%02d",
									m_activity.m_strWhiteBoardPath,
									cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH) + 1,
									cal.get(Calendar.DAY_OF_MONTH),
									cal.get(Calendar.HOUR_OF_DAY),
									cal.get(Calendar.MINUTE),
									cal.get(Calendar.SECOND));
			String extpng = "png";
			// 保存
			if(svwbDrawLayer.savePreview(fname + "." + extpng) == -1){
            	m_activity.openToast(m_activity.getString(R.string.MES_WB_SAVE_FILE_NOSAVE));
			} else {
					// ギャラリーに追加
				File file = new File(fname + "." + extpng);
				if (file.exists() == true) {
					MediaScannerConnection.scanFile(m_activity, new String[]{file.getPath()}, new String[]{mimetype0}, null);
					// 成功メッセージ表示
					m_activity.openToast(m_activity.getString(R.string.MES_WB_SAVE_FILE_SUCCESS));
				} else {
					// エラーメッセージ表示
					m_activity.openToast(m_activity.getString(R.string.MES_WB_SAVE_FILE_FAILED));
				}
			}
		}
	}

	void	Send_AutoSendCurrent(String roomname, String username, boolean bforce)
	{
		if (svwbDrawLayer != null) {
			if (m_strMaterialFile.trim().length() == 0) {
				{
					if(!m_bWhitePage){
						bforce = true;
					}
					Send_WBCurrentImage(roomname, username, bforce);
				}
			} else {
				long l = m_iCurrentPageIndex;
				String layerfile = "";
				File f;
				boolean l_Exist_Layer = false;
				if(m_bWriteBackground ||m_bWriteLayer ){
					String l_filename = autoSaveImage();

					svwbDrawLayer.m_bWritten = true;
					saveWhiteBoardData(l_filename, true, true);
					saveWhiteBoardData(l_filename, true, false);
					layerfile = makeLayerPathName(l_filename, "png");
					l_Exist_Layer = IsExistPreOpenData_DrawLayer(layerfile);
				}

				f = new File(m_strMaterialFile);
				sendPreOpen(roomname, m_iCurrentPageIndex, m_iPreOpenFile_BookIndex_Now,
						layerfile, f.getName(),l_Exist_Layer?1:0);

				chkPreviousAndNextButton();
			}
		}
	}

	void	Send_WBCurrentImage(String roomname, String username, boolean bforce)
	{
		if (svwbDrawLayer != null) {
			boolean bwrite = svwbDrawLayer.m_bWritten;
			if (bforce || bwrite) {
				String path = m_strResumeDataPath;
				String extpng = "png";
				String layerpath = makeLayerPathName(path, extpng);
				svwbDrawLayer.saveLayer2(layerpath, false);
				if (m_bWriteBackground) {
					path += "." + extpng;
					Bitmap.CompressFormat cf;
					if (extpng.equalsIgnoreCase("png")) {
						cf = Bitmap.CompressFormat.PNG;
					}
					else{
						cf = Bitmap.CompressFormat.JPEG;
					}
					svwbDrawLayer.saveBackground(path, cf);
				}
				else {
					path = "";
				}
				Func_SendFile_Edu2(roomname, path, layerpath);
			}
		}
	}

	//---------------------------------------------------
	// アイコン用
	//---------------------------------------------------
	/**
	 * Iconの露光制御(文字挿入)
	 * @param arg_iIconNo   アイコン番号
	 * @param arg_fLeft     位置X
	 * @param arg_fTop      位置Y
	 * @param arg_iMotion   動作種別
	 */
	public void	sendIconPosition(int arg_iIconNo, float arg_fLeft, float arg_fTop, int arg_iMotion)
	{
		if (svwbDrawLayer != null) {
			// ローカル
			svwbDrawLayer.drawIcon(arg_iIconNo, arg_fLeft, arg_fTop);

			// リモート
			if (arg_iIconNo == -1) {
				if (arg_iMotion == MotionEvent.ACTION_UP) {
					openTextDialog(arg_fLeft, arg_fTop);
				}
			} else {
				sendMyArrowOperate(1, arg_fLeft, arg_fTop);
			}
		}
	}

	/**
	 * 自分の矢印アイコン操作結果送信
	 * @param arg_iVisible 0:非表示, 1:表示
	 * @param arg_fLeft  自分のアイコンのX座標
	 * @param arg_fTop   自分のアイコンのY座標
	 */
	public void	sendMyArrowOperate(int arg_iVisible, float arg_fLeft, float arg_fTop)
	{
		float	fLeft = arg_fLeft;
		float	fTop = arg_fTop;

		if(m_fEveryPad_supplemental != 1.0){
			fLeft = (fLeft/m_fEveryPad_supplemental);
			fTop  = (fTop/m_fEveryPad_supplemental);
		}

		sendMyArrowPos(arg_iVisible, (int)fLeft, (int)fTop,0);
	}

	/**
	 * 他の矢印アイコン操作の受信
	 * @param arg_iUserNo ユーザー番号
	 * @param arg_iVisible 0:非表示, 1:表示
	 */
	public void	recvArrowOperate(int arg_iUserNo, int arg_iVisible)
	{
		if (svwbDrawLayer != null) {
			if (arg_iVisible == 0) {
				final int	iUserNo = arg_iUserNo;
				final int	iShow = arg_iVisible;
				m_handler.post(new Runnable() {
					public void run() {
						if(svwbDrawLayer != null) {
							svwbDrawLayer.drawIconRecv(iUserNo - 1, 0.0F, 0.0F, (iShow == 1));
						}
					}
				});
			} else {
				// 自分の座標を送る
				sendMyArrowPos(svwbDrawLayer.getMyArrowVisible(),
									(int)svwbDrawLayer.getMyArrowPosX(),
									(int)svwbDrawLayer.getMyArrowPosY(), 0);
			}
		}
	}

	/**
	 * 矢印を消す
	 */
	public void	closeArrow()
	{
		m_tglbtnMyArrow.setChecked(false);
	}

	/**
	 * アイコン線の端点座標変更
	 * @param arg_ix 座標X
	 * @param arg_iy 座標Y
	 * @param arg_iFlg フラグ
	 */
	public void	adjustIconRB(int arg_ix, int arg_iy, int arg_iFlg) {
		if (svwbDrawLayer != null) {

			int	ix, iy;
			boolean	bx, by;

			// 自分のアイコンをチェック
			brb = false;
			if (m_activity.m_iMyNo > -1) {
				if (m_imageviewArrow[m_activity.m_iMyNo].getVisibility() == View.VISIBLE) {
					ix = m_iconArrow[m_activity.m_iMyNo].getIconRBX(arg_ix, arg_iFlg);
					iy = m_iconArrow[m_activity.m_iMyNo].getIconRBY(arg_iy, arg_iFlg);
					bx = m_iconArrow[m_activity.m_iMyNo].checkIconRBX(arg_ix, arg_iFlg);
					by = m_iconArrow[m_activity.m_iMyNo].checkIconRBY(arg_iy, arg_iFlg);
					if (bx || by) {
						// 矢印アイコン
						brb = true;
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = new Point(ix,iy);
						msg.arg1 = 1;
						msg.arg2 = svwbDrawLayer.getMyArrowVisible();
						m_handleWB.sendMessage(msg);
					}
				}
			}

			if (m_imageviewTextPointer.getVisibility() == View.VISIBLE) {
				ix = m_iconTextPointer.getIconRBX(arg_ix, arg_iFlg);
				iy = m_iconTextPointer.getIconRBY(arg_iy, arg_iFlg);
				bx = m_iconTextPointer.checkIconRBX(arg_ix, arg_iFlg);
				by = m_iconTextPointer.checkIconRBY(arg_iy, arg_iFlg);
				if (bx || by) {
					// 文字挿入アイコン
					Message msg = Message.obtain();
					msg.what = 103;
					msg.obj = new Point(ix, iy);
					msg.arg1 = 1;
					msg.arg2 = svwbDrawLayer.getTextVisible();
					if (svwbDrawLayer.getTextVisible() == 1) {
						if (m_dlgText != null && m_dlgText.isShowing()) {
							m_dlgText.dismiss();
							restorePenMute();
						}
					}
					m_handleWB.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * アイコンの幅鉤情報更新
	 * ※アイコン座標調整用のタッチ領域
	 * @param arg_iW 幅
	 * @param arg_iH 高さ
	 */
	public void	updateIconBorder(int arg_iW, int arg_iH)
	{
		for(int ii=0; ii < m_imageviewArrow.length; ++ii){
			m_iconArrow[ii].m_iBorderWidth  = arg_iW;
			m_iconArrow[ii].m_iBorderHeight = arg_iH;
		}
	}

	//---------------------------------------------------
	/**
	 * Spinner初期化(３つ)
	 */
	private void	initSpinner()
	{
		m_btnPenStyle = (Button)findViewById(R.id.buttonPenStyle);
		m_btnPenSize = (Button)findViewById(R.id.buttonPenSize);
		m_btnPenColor =(Button)findViewById(R.id.buttonPenColor);
		m_spnPenStyle = (Spinner)findViewById(R.id.spinnerPenStyle);
		m_spnPenSize = (Spinner)findViewById(R.id.spinnerPenSize);
		m_spnPenColor =(Spinner)findViewById(R.id.spinnerPenColor);
		
		m_bStartSpinnerPenStyle = true;
		m_bStartSpinnerPenSize = true;
		m_bStartSpinnerPenColor = true;
		m_bChangePenMemory = false;
		m_iChangePenMemoryFlgOff = 0;
		
		// スピナー初期位置
		m_iSpinnerPosPenStyle = 0;		// フリーハンド
		m_iSpinnerPosPenSize = 1;
		m_iSpinnerPosPenColor = 0;
		// スピナーアイコン
		m_iSpinnerSelPenStyleResID = -1;
		m_iSpinnerSelPenSizeResID = -1;
		m_iSpinnerSelPenColorResID = -1;
		m_iSpinnerSelPenStyleDisableResID = -1;
		m_iSpinnerSelPenSizeDisableResID = -1;
		m_iSpinnerSelPenColorDisableResID = -1;
		m_strSpinnerSelPenStyleTitle = "";
		m_strSpinnerSelPenSizeTitle = "";
		m_strSpinnerSelPenColorTitle = "";
		
		// ペンスタイル
		initPenStyleSpinner();
		m_btnPenStyle.setOnClickListener(this);
		m_spnPenStyle.setBackgroundColor(Color.WHITE);	// ドロップダウン背景色
		
		m_spnPenStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > parent,
					View view,
					int position, long id)
			{
				if (m_bStartSpinnerPenStyle) {
					m_bStartSpinnerPenStyle = false;
				} else {
					// スピナーの位置を変更する
					m_iSpinnerPosPenStyle = position;
					PenStylePenMute();
					
					Message	msg = Message.obtain();
					msg.what = 204;
					msg.arg1 = 1;
					msg.arg2 = m_bChangePenMemory ? 1 : 0;
					m_handleWB.sendMessage(msg);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (m_spnPenStyle.getCount() > 0) {
			m_spnPenStyle.setSelection(m_iSpinnerPosPenStyle, false);
			getPenStyleSpinner(false);
			if (m_bOperateEnable) {
				m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleResID);
			}
			else {
				m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleDisableResID);
			}
		}
		
		// ペンサイズ
		initPenSizeSpinner();
		m_btnPenSize.setOnClickListener(this);
		m_spnPenSize.setBackgroundColor(Color.WHITE);	// ドロップダウン背景色
		
		m_spnPenSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > parent,
					View view,
					int position, long id)
			{
				if (m_bStartSpinnerPenSize) {
					m_bStartSpinnerPenSize = false;
				} else {
					// スピナーの位置を変更する
					m_iSpinnerPosPenSize = position;
					PenStylePenMute();
					
					Message	msg = Message.obtain();
					msg.what = 204;
					msg.arg1 = 2;
					msg.arg2 = m_bChangePenMemory ? 1 : 0;
					m_handleWB.sendMessage(msg);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (m_spnPenSize.getCount() > 0) {
			m_spnPenSize.setSelection(m_iSpinnerPosPenSize, false);
			getPenSizeSpinner(false);
			if (m_bOperateEnable) {
				m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeResID);
			}
			else {
				m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeDisableResID);
			}
		}
		
		// ペンカラー
		initPenColorSpinner();
		m_btnPenColor.setOnClickListener(this);
		m_spnPenColor.setBackgroundColor(Color.WHITE);	// ドロップダウン背景色
		
		m_spnPenColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > parent,
					View view,
					int position, long id)
			{
				if (m_bStartSpinnerPenColor) {
					m_bStartSpinnerPenColor = false;
				} else {
					// スピナーの位置を変更する
					m_iSpinnerPosPenColor = position;
					PenStylePenMute();
					
					Message	msg = Message.obtain();
					msg.what = 204;
					msg.arg1 = 3;
					msg.arg2 = m_bChangePenMemory ? 1 : 0;
					m_handleWB.sendMessage(msg);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (m_spnPenColor.getCount() > 0) {
			m_spnPenColor.setSelection(m_iSpinnerPosPenColor, false);
			getPenColorSpinner(false);
			if (m_bOperateEnable) {
				m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorResID);
			}
			else {
				m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorDisableResID);
			}
		}
	}

	int		getSpinnerLayout()
	{
		int iResID = R.layout.spinadapter;

		dispSize.DISPLAY_ENUM de = m_activity.displaySize();
		if (de == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) {
			Point p = m_activity.getRealDisplaySize();
			int minw = 0, maxw = 0;
			if (p.x > p.y) {
				minw = p.y;	maxw = p.x;
			} else {
				minw = p.x;	maxw = p.y;
			}

			if (maxw > 1280) {
				iResID = R.layout.spinadapter_xxhdpi4;
			} else {
				iResID = R.layout.spinadapter;
			}
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || de == dispSize.DISPLAY_ENUM.SIZE_HDPI || de == dispSize.DISPLAY_ENUM.SIZE_HDPI_720) {
			iResID = (m_activity.getDensityDpi() >= 480)?R.layout.spinadapter_xxhdpi4:R.layout.spinadapter_hdpi;
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || de == dispSize.DISPLAY_ENUM.SIZE_TVDPI) {
			iResID = R.layout.spinadapter_tvdpi;
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_XHDPI || de == dispSize.DISPLAY_ENUM.SIZE_XHDPI_720 || de == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI) {
			iResID = R.layout.spinadapter_xhdpi;
		}
		return iResID;
	}

	/**
	 * ペンスタイル
	 */
	private void	initPenStyleSpinner()
	{
		// アイコンとタイトル
		Object[][]	line = {{R.drawable.btn_4_1_1, R.drawable.wb_btn_s_5_1_u, 1,                0, R.drawable.wb_btn_s_5_1_x},
							{R.drawable.btn_4_1_2, R.drawable.wb_btn_s_5_2_u, 3,                0, R.drawable.wb_btn_s_5_2_x},
							{R.drawable.btn_4_1_5, R.drawable.wb_btn_s_5_5_u, 4,                0, R.drawable.wb_btn_s_5_5_x},
							{R.drawable.btn_4_1_6, R.drawable.wb_btn_s_5_6_u, 5,                0, R.drawable.wb_btn_s_5_6_x},
							{R.drawable.btn_4_1_3, R.drawable.wb_btn_s_5_3_u, 6,                0, R.drawable.wb_btn_s_5_3_x},
							{R.drawable.btn_4_1_4, R.drawable.wb_btn_s_5_4_u, 7,                0, R.drawable.wb_btn_s_5_4_x},
							{R.drawable.btn_4_1_8, R.drawable.wb_btn_s_5_8_u, 7,               -1, R.drawable.wb_btn_s_5_8_x},
							{R.drawable.btn_4_1_7, R.drawable.wb_btn_s_5_7_u, 1,               -1, R.drawable.wb_btn_s_5_7_x}};
		String[]	strArray = {m_activity.getString(R.string.PENSTYLE_FREELINE),
		 						m_activity.getString(R.string.PENSTYLE_LINE),
						 		m_activity.getString(R.string.PENSTYLE_CIRCLE),
						 		m_activity.getString(R.string.PENSTYLE_CIRCLEFILL),
						 		m_activity.getString(R.string.PENSTYLE_SQUARE),
						 		m_activity.getString(R.string.PENSTYLE_SQUAREFILL),
						 		m_activity.getString(R.string.PENSTYLE_ERASERFILL),
						 		m_activity.getString(R.string.PENSTYLE_ERASER)};

		List<HashMap<String,Object>> myData = new ArrayList<HashMap<String,Object>>();
		for(int ii=0; ii < strArray.length; ++ii){
			// [spintitle, data]
			Map<String,Object>	map = new HashMap<String,Object>();
			map.put("spintitle", strArray[ii]);
			map.put("data", line[ii]);
			myData.add((HashMap<String,Object>) map);
		}
		// 表示されるレイアウト
		int iResID = getSpinnerLayout();

		mySimpleAdapter		sadapter =
				new mySimpleAdapter(getContext(),
						myData,
						iResID,
						new String[] {"spintitle"},
						new int[] {R.id.spintitle});
		m_spnPenStyle.setAdapter(sadapter);
		sadapter.notifyDataSetChanged();
	}


    // 選択されたペンスタイルのスピナーのリソースIDを取得する
    private void getPenStyleSpinner(boolean arg_bSet){
        if(svwbDrawLayer==null) return;
        m_btnPenSize.setEnabled(true);
        m_btnPenColor.setEnabled(true);
        if(m_spnPenStyle.getCount() > 0 ){
            Map<String,Object> mapData;
            mapData = (HashMap<String, Object>) m_spnPenStyle.getItemAtPosition(m_spnPenStyle.getSelectedItemPosition());
            Object[] objArray = (Object[]) mapData.get("data");
            m_iSpinnerSelPenStyleResID = Integer.valueOf(objArray[1].toString());
            svwbDrawLayer.m_iPenStyle = Integer.valueOf(objArray[2].toString());
            svwbDrawLayer.m_iEraser = Integer.valueOf(objArray[3].toString());
            m_iSpinnerSelPenStyleDisableResID = Integer.valueOf(objArray[4].toString());
            if(svwbDrawLayer.m_iEraser == -1) {
                m_btnPenSize.setEnabled(true);
                m_btnPenColor.setEnabled(true);
            }
            if(arg_bSet) setPenMemory();
        }
    }

    // ペンサイズのスピナーの初期化をする
    private void initPenSizeSpinner(){
        Object[][] idata = {
                {R.drawable.btn_4_2_1,R.drawable.wb_btn_s_6_1_u,drawDefine.DRAW_BOARD_DRAW_SIZE_1,R.drawable.wb_btn_s_6_1_x},
                {R.drawable.btn_4_2_2,R.drawable.wb_btn_s_6_2_u,drawDefine.DRAW_BOARD_DRAW_SIZE_2,R.drawable.wb_btn_s_6_2_x},
                {R.drawable.btn_4_2_3,R.drawable.wb_btn_s_6_3_u,drawDefine.DRAW_BOARD_DRAW_SIZE_4,R.drawable.wb_btn_s_6_3_x},
                {R.drawable.btn_4_2_4,R.drawable.wb_btn_s_6_4_u,drawDefine.DRAW_BOARD_DRAW_SIZE_6,R.drawable.wb_btn_s_6_4_x},
                {R.drawable.btn_4_2_5,R.drawable.wb_btn_s_6_5_u,drawDefine.DRAW_BOARD_DRAW_SIZE_8,R.drawable.wb_btn_s_6_5_x},
                {R.drawable.btn_4_2_6,R.drawable.wb_btn_s_6_6_u,drawDefine.DRAW_BOARD_DRAW_SIZE_10,R.drawable.wb_btn_s_6_6_x}
        };
        String[] strSize = {
                String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_1),
                String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_2),
                String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_4),
                String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_6),
                String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_8),
                String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_10)
        };
        List<HashMap<String,Object>> myData = new ArrayList<>();
        for(int ii=0;ii<strSize.length; ii++) {
            Map<String,Object> map = new HashMap<>();
            map.put("spintitle", strSize[ii]);
            map.put("data", idata[ii]);
            myData.add((HashMap)map);
        }
        // アダプター(Map->View)を作成
        int iResID = getSpinnerLayout();
        mySimpleAdapter sadapter = new mySimpleAdapter(this.getContext(),myData,
               iResID,
               new String[]{"spintitle"},
               new int[]{R.id.spintitle});
        m_spnPenSize.setAdapter(sadapter);
        sadapter.notifyDataSetChanged();
    }

    // 選択されたペンサイズのスピナーのリソースIDを取得する
    private void getPenSizeSpinner(boolean arg_bSet){
        if(svwbDrawLayer==null) return;
        Map<String,Object> mapData;
        if(m_spnPenSize.getCount() <=0 )return;
        mapData = (HashMap<String, Object>) m_spnPenSize.getItemAtPosition(m_spnPenSize.getSelectedItemPosition());
        Object[] data = (Object[]) mapData.get("data");
        m_iSpinnerSelPenSizeResID = Integer.valueOf(data[1].toString());
        svwbDrawLayer.m_iPenSize = Integer.valueOf(data[2].toString());
        m_iSpinnerSelPenSizeDisableResID = Integer.valueOf(data[3].toString());
        if(arg_bSet) setPenMemory();
    }

    // フリーライン用のペンサイズを取得する（消しゴム時は20）
    int getPenSizeFreeLine(){
        if(svwbDrawLayer.m_iEraser == 0){
            return  svwbDrawLayer.m_iPenSize;
        }else{
            return drawDefine.DRAW_BOARD_DRAW_SIZE_ERASE_FREE_LINE;
        }
    }

    // ペンカラーのスピナーの初期化をする
    private void initPenColorSpinner(){
        Object[][] icolor = {
                {R.drawable.btn_4_3_1,R.drawable.wb_btn_s_7_1_u,drawDefine.BLACK,R.drawable.wb_btn_s_7_1_x},
                {R.drawable.btn_4_3_2,R.drawable.wb_btn_s_7_2_u,drawDefine.GRAY,R.drawable.wb_btn_s_7_2_x},
                {R.drawable.btn_4_3_3,R.drawable.wb_btn_s_7_3_u,drawDefine.RED,R.drawable.wb_btn_s_7_3_x},
                {R.drawable.btn_4_3_4,R.drawable.wb_btn_s_7_4_u,drawDefine.PINK,R.drawable.wb_btn_s_7_4_x},
                {R.drawable.btn_4_3_5,R.drawable.wb_btn_s_7_5_u,drawDefine.ORANGE,R.drawable.wb_btn_s_7_5_x},
                {R.drawable.btn_4_3_6,R.drawable.wb_btn_s_7_6_u,drawDefine.YELLOW,R.drawable.wb_btn_s_7_6_x},
                {R.drawable.btn_4_3_7,R.drawable.wb_btn_s_7_7_u,drawDefine.BLUE,R.drawable.wb_btn_s_7_7_x},
                {R.drawable.btn_4_3_8,R.drawable.wb_btn_s_7_8_u,drawDefine.LIGHTBLUE,R.drawable.wb_btn_s_7_8_x},
                {R.drawable.btn_4_3_9,R.drawable.wb_btn_s_7_9_u,drawDefine.GREEN,R.drawable.wb_btn_s_7_9_x},
                {R.drawable.btn_4_3_10,R.drawable.wb_btn_s_7_10_u,drawDefine.LIGHTGREEN,R.drawable.wb_btn_s_7_10_x},
                {R.drawable.btn_4_3_11,R.drawable.wb_btn_s_7_11_u,drawDefine.BROWN,R.drawable.wb_btn_s_7_11_x},
                {R.drawable.btn_4_3_12,R.drawable.wb_btn_s_7_12_u,drawDefine.PURPLE,R.drawable.wb_btn_s_7_12_x}
        };
        String[] strColor = {
                m_activity.getString(R.string.PENBLACK),
                m_activity.getString(R.string.PENGLAY),
                m_activity.getString(R.string.PENRED),
                m_activity.getString(R.string.PENPINK),
                m_activity.getString(R.string.PENORANGE),
                m_activity.getString(R.string.PENYELLOW),
                m_activity.getString(R.string.PENBLUE),
                m_activity.getString(R.string.PENLIGHTBLUE),
                m_activity.getString(R.string.PENGREEN),
                m_activity.getString(R.string.PENLIGHTGREEN),
                m_activity.getString(R.string.PENBROWN),
                m_activity.getString(R.string.PENPURPLE)
        };

        List<HashMap<String,Object>> myData = new ArrayList<>();
        for(int ii=0;ii<strColor.length; ii++) {
            Map<String,Object> map = new HashMap<>();
            map.put("spintitle", strColor[ii]);
            map.put("data", icolor[ii]);
            myData.add((HashMap)map);
        }
        // アダプター(Map->View)を作成
        int iResID = getSpinnerLayout();
        mySimpleAdapter sadapter = new mySimpleAdapter(this.getContext(),myData,
                iResID,
                new String[]{"spintitle"},
                new int[]{R.id.spintitle});
        m_spnPenColor.setAdapter(sadapter);
        sadapter.notifyDataSetChanged();
    }

    // 選択したペンカラーのスピナーのリソースIDを取得する
    private void getPenColorSpinner(boolean arg_bSet){
        if(svwbDrawLayer==null) return;
        Map<String,Object> mapData;
        if(m_spnPenColor.getCount() <=0 )return;
        mapData = (HashMap<String, Object>) m_spnPenColor.getItemAtPosition(m_spnPenColor.getSelectedItemPosition());
        Object[] data = (Object[]) mapData.get("data");
        m_iSpinnerSelPenColorResID = Integer.valueOf(data[1].toString());
        svwbDrawLayer.m_iPenColor = Integer.valueOf(data[2].toString());
        m_iSpinnerSelPenColorDisableResID = Integer.valueOf(data[3].toString());
        if(arg_bSet)
            this.setPenMemory();
    }

    // テキスト入力ダイアログを表示する
    public void openTextDialog(float arg_fLeft, float arg_fTop){
        if(svwbDrawLayer==null) return;
        m_dlgText = new dlgText(this.getContext(),this,svwbDrawLayer.getWidth(),svwbDrawLayer.getHeight(),arg_fLeft,arg_fTop,svwbDrawLayer.m_iPenColor,m_activity.displaySize(),m_activity.getDensityDpi(),m_activity.getRealDisplaySize());
        m_dlgText.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dlgText.show();
    }

    // テキスト入力ダイアログを表示する
    public void openTextDialog(){
        if(svwbDrawLayer==null) return;
        m_dlgText = new dlgText(this.getContext(),this,svwbDrawLayer.getWidth(),svwbDrawLayer.getHeight(),-1,-1,svwbDrawLayer.m_iPenColor,m_activity.displaySize(),m_activity.getDensityDpi(),m_activity.getRealDisplaySize());
        m_dlgText.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dlgText.show();
    }

    // テキスト入力ダイアログを閉じる
    public void closeTextDialog(){
        if(m_dlgText!=null){
            m_dlgText.closeDlg();
            m_dlgText = null;
        }
    }

    // 入力されたテキストを画像に変換して送信する
    public void sendText(String arg_str,float arg_fLeft,float arg_fTop,int arg_iFontSize){
        if(svwbDrawLayer==null) return;
        m_tglbtnText.setChecked(false);
        Bitmap bmp = getStrBitmap(arg_str,arg_iFontSize);

        int ixx = m_iconTextPointer.getPixelWidth() >> 1;
        int iyy = m_iconTextPointer.getPixelHeight() >> 1;
        float fPointLeft = arg_fLeft + ixx;
        float fPointTop = arg_fTop + iyy;
        svwbDrawLayer.drawTextBitmap(bmp,fPointLeft,fPointTop);

        int[] pix = new int[bmp.getWidth()*4*bmp.getHeight()];
        bmp.getPixels(pix, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        whitebackgroundPic(pix,pix.length,bmp.getWidth(),bmp.getHeight());
        bmp.recycle();
        bmp = Bitmap.createBitmap(pix, bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888 );
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bPic = bos.toByteArray();
        Toast.makeText(this.getContext(), m_activity.getString(R.string.MES_SEND), Toast.LENGTH_SHORT).show();
        float fLeft = fPointLeft;
        float fTop = fPointTop;
        if(m_fEveryPad_supplemental!=1.0){
            fLeft = fLeft/m_fEveryPad_supplemental;
            fTop = fTop/m_fEveryPad_supplemental;
        }
        sendLittlePic(0, 0, bPic, bPic.length,(int)fLeft,(int) fTop);
        m_bAutoResume = m_activity.m_iMyNo==0;
        bmp.recycle();
    }

    // テキストビットマップを送信する
    public void sendTextBitmap(float arg_fLeft,float arg_fTop,Bitmap arg_bmp){
        if(svwbDrawLayer==null) return;
        m_tglbtnText.setChecked(false);
        int ixx = m_iconTextPointer.getPixelWidth() >> 1;
        int iyy = m_iconTextPointer.getPixelHeight() >> 1;
        float fPointLeft = arg_fLeft + ixx;
        float fPointTop = arg_fTop + iyy;
        svwbDrawLayer.drawTextBitmap(arg_bmp, fPointLeft, fPointTop);

        Paint paint = new Paint();
        Bitmap bmpBase = Bitmap.createBitmap(arg_bmp.getWidth(),arg_bmp.getHeight(), Bitmap.Config.ARGB_8888);
        bmpBase.setHasAlpha(true);
        Canvas canvas = new Canvas(bmpBase);
        canvas.drawColor(Color.WHITE);
        int[] ipix = new int[arg_bmp.getWidth()*4*arg_bmp.getHeight()];
        arg_bmp.getPixels(ipix, 0, arg_bmp.getWidth(), 0, 0, arg_bmp.getWidth(), arg_bmp.getHeight());
        trancatePic(ipix, ipix.length, arg_bmp.getWidth(), arg_bmp.getHeight(),true,0xFF);
        Bitmap bitmap = Bitmap.createBitmap(ipix, arg_bmp.getWidth(), arg_bmp.getHeight(), Bitmap.Config.ARGB_8888 );
        canvas.drawBitmap(bitmap,0,0,paint);
        bitmap.recycle();
        arg_bmp.recycle();

        int[] pix = new int[bmpBase.getWidth()*4*bmpBase.getHeight()];
        bmpBase.getPixels(pix, 0, bmpBase.getWidth(), 0, 0, bmpBase.getWidth(), bmpBase.getHeight());
        whitebackgroundPic(pix,pix.length,bmpBase.getWidth(),bmpBase.getHeight());
        Bitmap bmp = Bitmap.createBitmap(pix, bmpBase.getWidth(), bmpBase.getHeight(), Bitmap.Config.ARGB_8888 );
        bmpBase.recycle();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bPic = bos.toByteArray();
        Toast.makeText(this.getContext(), m_activity.getString(R.string.MES_SEND), Toast.LENGTH_SHORT).show();
        float fLeft = fPointLeft;
        float fTop = fPointTop;
        if(m_fEveryPad_supplemental!=1.0){
            fLeft = fLeft / m_fEveryPad_supplemental;
            fTop = fTop / m_fEveryPad_supplemental;
        }
        sendLittlePic(0, 0, bPic, bPic.length, (int) fLeft, (int) fTop);
        m_bAutoResume = m_activity.m_iMyNo == 0;
    }

    // テキスト送信をキャンセルした場合
    public void cancelText(){
        m_tglbtnText.setChecked(false);
    }

    // 文字列をビットマップに変換する
    private Bitmap getStrBitmap(String arg_str,int arg_iFontSize){
        if(svwbDrawLayer==null) return null;
        Paint paint = new Paint();
        String[] stmp = arg_str.split("\n");
        int iLen = 1;
        if(stmp.length>0){
            iLen = stmp.length;
        }
        paint.setColor(svwbDrawLayer.m_iPenColor);
        paint.setTextSize(arg_iFontSize);
        paint.setStrokeWidth(svwbDrawLayer.m_iPenSize);
        Paint.FontMetrics fm = paint.getFontMetrics();	// フォントメトリクスを取得する
        float fheight = getTextHeight(fm)*iLen;
        float fwidth = getTextWidth(paint,arg_str);
        Bitmap bmp = Bitmap.createBitmap((int)fwidth+20, (int)fheight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        canvas.save();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        paint.setColor(svwbDrawLayer.m_iPenColor);
        if(iLen==1) {
            canvas.drawText(arg_str, 0, Math.abs(fm.top), paint);
        }else{
            float h = fheight/iLen;
            for(int i = 0; i < iLen; i++)
                canvas.drawText(stmp[i], 0, i*h + Math.abs(fm.top), paint);
        }
        canvas.restore();
        return bmp;
    }

    // テキスト文字列の幅を取得する
    private float getTextWidth(Paint arg_paint,String arg_str){
    /* １文字ずつ順番に幅を計算する */
        float fWidth = 0;
        int length = arg_str.length();
        float[] fl = new float[length];
        arg_paint.getTextWidths(arg_str, fl);

        String[] stmp = arg_str.split("\n");
        int iLen = 1;
        if(stmp.length>0){
            iLen = stmp.length;
        }
        if(iLen==1) {
            for(int i=0;i<length-1;i++){
                fWidth += fl[i];
            }

            if (arg_paint.measureText(arg_str) > fWidth) {
                fWidth = arg_paint.measureText(arg_str);
            }
            return fWidth;
        }else{
            for(int i = 0; i < iLen; i++){
                if(arg_paint.measureText(stmp[i]) > fWidth){
                    fWidth = arg_paint.measureText(stmp[i]);
                }
            }
            return fWidth;
        }
    }

    // テキストの高さを取得する
    private float getTextHeight(Paint.FontMetrics arg_fm){
        return Math.abs(arg_fm.top) + Math.abs(arg_fm.bottom);
    }

    // ソフトキーボードを表示/非表示させる
    public void showSoftKeyBoard(EditText arg_et,boolean arg_bShow){
        m_activity.showSoftKeyBoard(arg_et,arg_bShow);
    }

    // ペンミュートボタンのモードを復帰させる
    public void restorePenMute(){
        if(m_tglbtnPenMute.isChecked() && !m_tglbtnMyArrow.isChecked() && !m_tglbtnMyArrow.isChecked()){
            m_tglbtnPenMute.setChecked(false);
            scroll(false,0);
            hscroll(false,0);
        }
    }

    // ペンスタイルからペンミュートされた場合の処理
    public void PenStylePenMute(){
        if(!m_bOperateEnable)
            return;
        if(!m_tglbtnPenMute.isChecked()) {
            m_tglbtnPenMute.setChecked(true);
            scroll(true,0);
            hscroll(false,0);
        }
        scroll(false,0);
        hscroll(false,0);
    }

    // ペンスタイルからペンミュートを復帰させる場合の処理
    public void restorePenStylePenMute(){
        if(!m_bOperateEnable)
            return;
        if( m_tglbtnPenMute.isChecked() ){
            m_tglbtnPenMute.setChecked(false);
            scroll(false,0);
            hscroll(false,0);
        }
    }

    // ペンスタイルダイアログを開く
    private void OpenPenStyleDialog(){
        m_dlgPenMemory = new dlgPenMemory(this.getContext(),this);
        m_dlgPenMemory.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dlgPenMemory.show();
    }

    // ペンスタイルダイアログを閉じる
    void closePenMemoryDialog(){
        if(m_dlgPenMemory !=null && m_dlgPenMemory.isShowing())
            m_dlgPenMemory.closeDlg();
    }

    // ペンの状態をファイルに保存する
    private void setPenMemory(){
        if(svwbDrawLayer==null) return;
        String strPath = m_activity.m_strSavePath;
        strPath = strPath + m_activity.getString(R.string.CURRENT_PEN_STYLE);
        File f = new File(strPath);
        if(f.exists()){
            f.delete();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f,true));
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iPenStyle)).append("\n").toString().getBytes());
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iEraser)).append("\n").toString().getBytes());
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iPenSize)).append("\n").toString().getBytes());
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iPenColor)).append("\n").toString().getBytes());
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void sendDrawFreeLine(int arg_iPageIndex,
    		int arg_iAction, int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, int arg_iX, int arg_iY){
    	if(!vqsmCollaboActivity.m_blocalstart){
    		int r = Color.red(arg_iPenColor);
        	int g = Color.green(arg_iPenColor);
        	int b = Color.blue(arg_iPenColor);
        	long lWinColor = Color.argb(0,b,g,r);
        	int iX;
    		if(arg_iX<0){
    			iX = 0;
    		}else{
    			iX = arg_iX;
    		}
    		int iY;
    		if(arg_iY<0){
    			iY = 0;
    		}else{
    			iY = arg_iY;
    		}
        	if(m_fEveryPad_supplemental != 1)	{
				iX = (int)(iX/m_fEveryPad_supplemental);
				iY = (int)(iY/m_fEveryPad_supplemental);
			};
        	sendFreeLine(arg_iPageIndex, arg_iAction, arg_iDrawMode, arg_iPenSize, (int)lWinColor, iX, iY);
    		m_bAutoResume = (m_activity.m_iMyNo==0);
    	}
    }

    public void sendDrawFigure(int arg_iPageIndex,	int arg_iPenStyle, int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, float arg_fLeft, float arg_fTop, float arg_fRight, float arg_fBottom){
    	if(!vqsmCollaboActivity.m_blocalstart){
    		int r = Color.red(arg_iPenColor);
        	int g = Color.green(arg_iPenColor);
        	int b = Color.blue(arg_iPenColor);
        	long lWinColor = Color.argb(0,b,g,r);
        	float fLeft;
    		if(arg_fLeft<0){
    			fLeft = 0;
    		}else{
    			fLeft = arg_fLeft;
    		}
    		float fTop;
    		if(arg_fTop<0){
    			fTop = 0;
    		}else{
    			fTop = arg_fTop;
    		}
    		float fRight;
    		if(arg_fRight<0){
    			fRight = 0;
    		}else{
    			fRight = arg_fRight;
    		}
    		float fBottom;
    		if(arg_fBottom<0){
    			fBottom = 0;
    		}else{
    			fBottom = arg_fBottom;
    		}
    		if(fLeft<0){
    			fLeft = 0;
			}
    		if(fRight<0){
    			fRight = 0;
			}
    		if(fTop<0){
    			fTop = 0;
			}
    		if(fBottom<0){
    			fBottom = 0;
			}

        	if(m_fEveryPad_supplemental != 1)	{
				fLeft /= (m_fEveryPad_supplemental);
				fTop /= (m_fEveryPad_supplemental);
				fRight /= (m_fEveryPad_supplemental);
				fBottom /= (m_fEveryPad_supplemental);
			};
        	sendFigure(arg_iPageIndex, arg_iPenStyle, arg_iDrawMode, arg_iPenSize, (int)lWinColor, (int)fLeft, (int)fTop, (int)fRight, (int)fBottom);
    		m_bAutoResume = (m_activity.m_iMyNo==0);
    	}
    }

    public void recvFreeLineDrawing(int arg_iPageIndex, int arg_iAction,
    		int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, int arg_iX, int arg_iY){
    	int fiX;
		if(arg_iX<0){
			fiX = 0;
		}else{
			fiX = arg_iX;
		}
		int fiY;
		if(arg_iY<0){
			fiY = 0;
		}else{
			fiY = arg_iY;
		}
		if(m_fEveryPad_supplemental != 1)	{
			fiX = (int)(fiX * m_fEveryPad_supplemental);	fiY = (int)(fiY * m_fEveryPad_supplemental);
		}
    	final int iPageIndex = arg_iPageIndex;
    	final int iAction = arg_iAction;
    	final int iDrawMode = arg_iDrawMode;
    	final int iPenSize = arg_iPenSize;
    	final int iPenColor = arg_iPenColor;
    	final int iX = fiX;
    	final int iY = fiY;

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	int b = Color.red(iPenColor);
                	int g = Color.green(iPenColor);
                	int r = Color.blue(iPenColor);
                	int iAlpha = drawDefine.COLOR_A_LEVEL;
                	if( (drawDefine.BLACK_BORDER>=r) && (drawDefine.BLACK_BORDER>=g) && (drawDefine.BLACK_BORDER>=b) ){
                		iAlpha = drawDefine.BLACK_A_LEVEL;
                	}
                	long lWinColor = Color.argb(iAlpha,r,g,b);
                	if(iAction==0){
                		svwbDrawLayer.downFreeLineRecv(iPageIndex,
            	    		iAction, iDrawMode, iPenSize, (int)lWinColor, iX, iY);
                	}else if(iAction==2){
                		svwbDrawLayer.moveFreeLineRecv(iPageIndex,
                				iAction, iX, iY);
                	}
                }
            }
        });
    }

    public void recvFreeLineEnd(int arg_iPageIndex){
    	final int iPageIndex = arg_iPageIndex;
    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	svwbDrawLayer.upFreeLineRecv(iPageIndex);
                	m_bAutoResume = (m_activity.m_iMyNo==0);
                }
            }
        });

    }

    public void recvFigureDrawing(int arg_iPageIndex, int arg_iPenStyle, int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, int arg_iLeft, int arg_iTop, int arg_iRight, int arg_iBottom){
		int fiLeft;
		if(arg_iLeft<0){
			fiLeft = 0;
		}else{
			fiLeft = arg_iLeft;
		}

		int fiTop;
		if(arg_iTop<0){
			fiTop = 0;
		}else{
			fiTop = arg_iTop;
		}

		int fiRight;
		if(arg_iRight<0){
			fiRight = 0;
		}else{
			fiRight = arg_iRight;
		}


		int fiBottom;
		if(arg_iBottom<0){
			fiBottom = 0;
		}else{
			fiBottom = arg_iBottom;
		}

		if(m_fEveryPad_supplemental != 1)	{
			fiLeft = (int)(fiLeft * m_fEveryPad_supplemental);	fiTop = (int)(fiTop * m_fEveryPad_supplemental);
			fiRight = (int)(fiRight * m_fEveryPad_supplemental);	fiBottom = (int)(fiBottom * m_fEveryPad_supplemental);
		}
    	final int iPageIndex = arg_iPageIndex;
    	final int iPenStyle = arg_iPenStyle;
    	final int iDrawMode = arg_iDrawMode;
    	final int iPenSize = arg_iPenSize;
    	final int iPenColor = arg_iPenColor;
    	final int iLeft;
    	final int iTop;
    	final int iRight;
    	final int iBottom;

    	if(iPenStyle != 3) {
    		// order the corners so that left <= right and top <= bottom
	    	int tmp_l, tmp_t, tmp_r, tmp_b;

	    	if(fiLeft > fiRight){
	    		tmp_l = fiRight;
	    		tmp_r = fiLeft;
	    	}else{
	    		tmp_l = fiLeft;
	    		tmp_r = fiRight;
	    	}

	    	if(fiTop > fiBottom){
	    		tmp_t = fiBottom;
	    		tmp_b = fiTop;
	    	}else{
	    		tmp_t = fiTop;
	    		tmp_b = fiBottom;
	    	}

	    	iLeft = tmp_l;
	    	iTop = tmp_t;
	    	iRight = tmp_r;
	    	iBottom = tmp_b;
    	}
	    else {
    		iLeft = fiLeft;
    		iTop = fiTop;
    		iRight = fiRight;
    		iBottom = fiBottom;
    	}

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	int b = Color.red(iPenColor);
                	int g = Color.green(iPenColor);
                	int r = Color.blue(iPenColor);
                	int iAlpha = drawDefine.COLOR_A_LEVEL;
                	if( (drawDefine.BLACK_BORDER>=r) && (drawDefine.BLACK_BORDER>=g) && (drawDefine.BLACK_BORDER>=b) ){
                		iAlpha = drawDefine.BLACK_A_LEVEL;
                	}
		        	long lWinColor = Color.argb(iAlpha,r,g,b);
		        	svwbDrawLayer.drawFigureRecv(
    	    				iPageIndex, iPenStyle, iDrawMode, iPenSize, (int)lWinColor, iLeft, iTop, iRight, iBottom);
		        	m_bAutoResume = (m_activity.m_iMyNo==0);
                }
            }
        });
     }

    public void recvPicDrawing(int arg_iPageIndex, String arg_strPicFilePath, int arg_iX, int arg_iY){
    	int fiX;
		if(arg_iX<0){
			fiX = 0;
		}else{
			fiX = arg_iX;
		}
		int fiY;
		if(arg_iY<0){
			fiY = 0;
		}else{
			fiY = arg_iY;
		}
		if(m_fEveryPad_supplemental != 1)	{
			fiX = (int)(fiX * m_fEveryPad_supplemental);	fiY = (int)(fiY * m_fEveryPad_supplemental);
		}
    	final String strPicFilePath = arg_strPicFilePath;
    	final int iX = fiX;
    	final int iY = fiY;

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	File file = new File(strPicFilePath);
			        if(file.exists())
			        {
			        	Bitmap src = BitmapFactory.decodeFile(strPicFilePath);
			        	file.delete();
			        	if (src != null)
			            {
			            	int[] tmpBuffer = new int[src.getWidth()*4*src.getHeight()];
			            	src.getPixels(tmpBuffer, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
			            	trancatePic(tmpBuffer, tmpBuffer.length, src.getWidth(), src.getHeight(), false, 0);
			            	Bitmap dest = Bitmap.createBitmap(tmpBuffer, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			            	svwbDrawLayer.drawPicBitmap(dest, iX, iY, false, false);

			            	src.recycle();
			            	dest.recycle();
		            		m_bAutoResume = (m_activity.m_iMyNo==0);
			            }
                	}

                }
            }
        });
    }

    public void recvArrowOther(int arg_iUserNo, int arg_iShow, int arg_iPosX, int arg_iPosY, int arg_iPageIndex){
    	final int iUserNo = arg_iUserNo;
    	final int iShow = arg_iShow;
    	int fiPosX;
		if(arg_iPosX<0){
			fiPosX = 0;
		}else{
			fiPosX = arg_iPosX;
		}
		int fiPosY;
		if(arg_iPosY<0){
			fiPosY = 0;
		}else{
			fiPosY = arg_iPosY;
		}
		if(m_fEveryPad_supplemental != 1)	{
			fiPosX = (int)(fiPosX * m_fEveryPad_supplemental);	fiPosY = (int)(fiPosY * m_fEveryPad_supplemental);
		}
    	final int iPosX = fiPosX;
    	final int iPosY = fiPosY;

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	svwbDrawLayer.drawIconRecv(iUserNo-1, iPosX, iPosY, (iShow==1));
                }
            }
        });
    }

    public void recvMaterial(String arg_szFilePath, String arg_szLayerFilePath, int arg_iDelFlg, int arg_iChairFlg){
    	XszFilePath = arg_szFilePath;
    	XszLayerFilePath = arg_szLayerFilePath;
    	XiDelFlg = arg_iDelFlg;
    	// the material is loaded by recvmate() through m_handleWB
    	m_handleWB.sendEmptyMessage(1001);
    }

    public void recvmate() {
    	String szFilePath, szLayerFilePath;
    	int iDelFlg;
        if (svwbDrawLayer != null){
        	szFilePath = XszFilePath;
        	szLayerFilePath = XszLayerFilePath;
        	iDelFlg = XiDelFlg;
        	svwbDrawLayer.resetLayer(true, false);
        	String filepath = "", tmpfile = "";
        	if (szLayerFilePath.lastIndexOf(".") > -1) {
        		filepath = szLayerFilePath.substring(0,
        				szLayerFilePath.lastIndexOf("."));
        		tmpfile = filepath + "." + "png";
        		File file = new File(tmpfile);
        		if (!file.exists()) {
        			tmpfile = filepath + "." + "jpg";
        			File file1 = new File(tmpfile);
        			if (!file1.exists()) {
        				tmpfile = "";
        			}
        		}
        	}

        	File file = new File(szFilePath);
        	if ( file.exists()) {
        		String stmp = String.format("Data/PreOpen/%s", m_activity.m_strRID);
        		boolean bMaterial = false;
        		if(szFilePath.indexOf(stmp)>0){
        			m_strMaterialFile = szFilePath;
        			setPreOpenFilePath_Now(m_strMaterialFile);
        			bMaterial = true;
        		}
        		svwbDrawLayer.recvMaterial(szFilePath, true, bMaterial, 0, iDelFlg);
        		if(m_activity.m_materialList != null && m_activity.m_materialList.size() > 0){
        			for(int i = 0; i<m_activity.m_materialList.size(); i++){
        				HashMap<String, Object> map = m_activity.m_materialList.get(i);
        				String FullPath = map.get("FullPath").toString();
        				if(FullPath.indexOf(szFilePath) >= 0){
        					int iBook = (Integer)map.get("BookIndex");
        					int iPage = (Integer)map.get("PageIndex");
        					int iIndex = getMaterialDataIndex(iBook, iPage);
        					materialPageChange(iIndex);
    						if(iIndex == (m_activity.m_materialList.size() -1)){
    							m_btnPageNext.setEnabled(false);
    						}
    						if(iIndex == 0){
    							m_btnPagePrevious.setEnabled(false);
    						}
    						m_bFirstNext = false;
    						break;
        				}
        			}
        		}
        	}
			else {
				svwbDrawLayer.clearLayer();
			}

        	File file1 = new File(tmpfile);
        	if (file1.exists()) {
        		this.savePNG(tmpfile);
        		this.drawLayer2(tmpfile, true);
        		if (iDelFlg == 1) {
        			file1.delete();
        		}
        	}
			else {
				tmpfile = filepath + "." + "png";
				this.drawLayer(tmpfile, false);
			}
        }
    }

    String drawMaterialData(String arg_strPath, boolean arg_bBG, boolean arg_bMaterial, int arg_iSend){
    	if (svwbDrawLayer == null){
    		return "";
    	}

		svwbDrawLayer.resetLayer(true, true);
		m_bWhitePage = false;
		File f = new File(arg_strPath);
		if(!f.exists()){
			return "";
		}
		if(!f.isFile()){
			return "";
		}
		if(m_iPreOpenFile_BookIndex_Now>0){
			m_strMaterialFile = arg_strPath;
		}else{
			m_strMaterialFile = "";
		}
		boolean bMaterial = (arg_bBG?arg_bMaterial:false);
		svwbDrawLayer.recvMaterial(arg_strPath, arg_bBG, bMaterial, arg_iSend, 0);

		String ext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
		String name = arg_strPath.substring(0, arg_strPath.lastIndexOf("."));
		if (bMaterial){
			name = autoSaveImage();
		}
		String extbg="";

		if (arg_bBG){
				extbg = this.makeLayerPathName(name, "png");
		}
		else{
			extbg = arg_strPath;
		}
		File f2 = new File(extbg);
		if(f2.exists() == false){
			return "";
		}

		String extlay="";

				if (arg_bBG) {
						extlay = this.makeLayerPathName(name, "png");
				} else {
						extlay = name + "." + "png";
				}

		File f3 = new File(extlay);
		if(f3.exists() == false){
			return "";
		}
		return extlay;
    }

    String drawLayerAndSend(String arg_strPath, boolean arg_bBG, boolean arg_bMaterial, int arg_iSend){
    	if (svwbDrawLayer == null){
    		return "";
    	}
    	File f = new File(arg_strPath);
		if(!f.exists()){
			return "";
		}
		if(!f.isFile()){
			return "";
		}
		String strMaterialFileName = f.getName();
		if(m_iPreOpenFile_BookIndex_Now>0){
			m_strMaterialFile = arg_strPath;
			setPreOpenFilePath_Now(m_strMaterialFile);
		}else{
			m_strMaterialFile = "";
			setPreOpenFilePath_Now(m_strMaterialFile);
		}
		String ext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
		String name = arg_strPath.substring(0, arg_strPath.lastIndexOf("."));
		String extbg="";

		if (m_activity.m_iMyNo == 0) {
			if (arg_bBG) {
				if (arg_bMaterial) {
					name = this.autoSaveImage();
				}

				extbg = this.makeLayerPathName(name, "png");
			} else {
				extbg = arg_strPath;
			}
		} else {

			if (arg_bBG) {
					extbg = this.makeLayerPathName(name, "png");
			} else {
					extbg = name + "." + "png";
			}
		}

		String extlay;
		int iLayerExist = 0;
		File f2 = new File(extbg);
		if (f2.exists()) {
			extlay = "";
			if (arg_bBG) {
					extlay = this.makeLayerPathName(name, "png");
			} else {
					extlay = name + "." + "png";
			}
			File f3 = new File(extlay);
			if (f3.exists()) {
				String layerext = extbg.substring(extbg.lastIndexOf(".") + 1);
				if (layerext.toLowerCase().indexOf("jpg") == -1) {
					svwbDrawLayer.drawLayer(extbg, true, true);
				} else {
					jpgTrancate(extbg, true);
				}
				iLayerExist = 1;
				m_bWriteLayer = true;
			}
			else {
				extlay = "";
			}
		}
		else {
			extlay = "";
		}

		if(!vqsmCollaboActivity.m_blocalstart){
			if(arg_iSend==1){
				sendPreOpen("", m_iCurrentPageIndex, m_iPreOpenFile_BookIndex_Now, extlay, strMaterialFileName, iLayerExist);
			}else if(arg_iSend==2){
				sendMaterial((arg_bBG?arg_strPath:""), extlay);
			}
		}

		if (m_activity.m_iMyNo == 0) {
			chkPreviousAndNextButton();
		}
		return extlay;
    }


	/** jpgPicture trancate */
	private final static int 		DRAW_GRID_SIZE = 100;
	
	private void jpgTrancate( String arg_file, boolean arg_bRatio )
	{
		if(null == svwbDrawLayer)
			return;
		 	 
		 File file = new File(arg_file);
		 
		 if(!file.exists())
			 return;
		 
		 Bitmap pic
	 		 = BitmapFactory.decodeFile(
			 		arg_file);
		 
		 if(pic==null)
			 return;
		 
		 int[] data = null;
		 int hsize = DRAW_GRID_SIZE;
		 
		 boolean bRedraw = true;
		 
		 // draw the picture in strips of DRAW_GRID_SIZE lines
		 for(int nLine = 0; nLine < pic.getHeight(); )
		 {		 
			if(nLine+hsize>=pic.getHeight())
			{
				hsize = pic.getHeight() - nLine;
			}

			if( null != data 
				&& hsize == DRAW_GRID_SIZE)
			{
				Arrays.fill(data, 0);
			}
			else
			{
				data = new int[pic.getWidth()*hsize*4];
			}
			
			 pic.getPixels( data, 
					 		0, 
					 		pic.getWidth(), 
					 		0, 
					 		nLine, 
					 		pic.getWidth(), 
					 		hsize );
			 
			 trancatePic( data, 
				 		  data.length, 
				 		  pic.getWidth(), 
				 		  hsize,
				 		  false,
				 		  0);

			 Bitmap dst = Bitmap.createBitmap(data, pic.getWidth(), hsize, Bitmap.Config.ARGB_8888);
			 
			 if(dst!=null)
			 {
				 svwbDrawLayer.drawPicBitmap( dst, 
						 				   0.0f, 
						 				   nLine, 
						 				   bRedraw,
						 				   arg_bRatio );
				 
				 dst.recycle();
				 
				 bRedraw = false;
			 }
				 
			 nLine += DRAW_GRID_SIZE;
		 }
		 
		 pic.recycle();
	}
	
	private void jpgTrancate2( String arg_file, boolean arg_bRatio )
	{
		if(null == svwbDrawLayer)
			return;
		 	 
		 File file = new File(arg_file);
		 
		 if(!file.exists())
			 return;
		 
		 Bitmap pic
	 		 = BitmapFactory.decodeFile(
			 		arg_file);
		 
		 if(pic==null)
			 return;
		 
		 int[] data = null;
		 int hsize = DRAW_GRID_SIZE;
		 
		 boolean bRedraw = true;
		 
		 // draw the picture in strips of DRAW_GRID_SIZE lines
		 for(int nLine = 0; nLine < pic.getHeight(); )
		 {		 
			if(nLine+hsize>=pic.getHeight())
			{
				hsize = pic.getHeight() - nLine;
			}

			if( null != data 
				&& hsize == DRAW_GRID_SIZE)
			{
				Arrays.fill(data, 0);
			}
			else
			{
				data = new int[pic.getWidth()*hsize*4];
			}
			
			 pic.getPixels( data, 
					 		0, 
					 		pic.getWidth(), 
					 		0, 
					 		nLine, 
					 		pic.getWidth(), 
					 		hsize );
			 
			 trancatePic( data, 
				 		  data.length, 
				 		  pic.getWidth(), 
				 		  hsize,
				 		  false,
				 		  0);

			 Bitmap dst = Bitmap.createBitmap(data, pic.getWidth(), hsize, Bitmap.Config.ARGB_8888);
			 
			 if(dst!=null)
			 {
				 svwbDrawLayer.drawPicBitmap2( dst, 
						 				   0.0f, 
						 				   nLine, 
						 				   bRedraw,
						 				   arg_bRatio );
				 
				 dst.recycle();
				 
				 bRedraw = false;
			 }
				 
			 nLine += DRAW_GRID_SIZE;
		 }
		 
		 pic.recycle();
	}
	/** end jpgTrancate */
	
	public boolean drawLayer(String arg_strPath, boolean arg_bRatio)
	{
		if( null != svwbDrawLayer ) 
		{
			File file = new File(arg_strPath);
			
			if( file.exists() )
			{
				 String layerext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
				 if(layerext.toLowerCase().indexOf("jpg")==-1) {
					 svwbDrawLayer.drawLayer( arg_strPath, true, false );
					 Bitmap src = BitmapFactory.decodeFile(arg_strPath);
					 if(src!=null) {
						 savePNG(arg_strPath);
						 m_bAutoResume = (m_activity.m_iMyNo==0)?true:false;
						 svwbDrawLayer.drawPicBitmap(src, 0.0f, 0.0f, true, arg_bRatio);
					 }
				 } else {
					 jpgTrancate( arg_strPath, arg_bRatio );
				 }
			}
		}
		return false;
	}
	
	public boolean drawLayer2(String arg_strPath, boolean arg_bRatio)
	{
		if( null != svwbDrawLayer ) 
		{
			File file = new File(arg_strPath);
			
			if( file.exists() )
			{
				 String layerext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
				 if(layerext.toLowerCase().indexOf("jpg")==-1) {
					 svwbDrawLayer.drawLayer( arg_strPath, true, false );
					 Bitmap src = BitmapFactory.decodeFile(arg_strPath);
					 if(src!=null) {
						 m_bAutoResume = (m_activity.m_iMyNo==0)?true:false;
						 svwbDrawLayer.drawPicBitmap2(src, 0.0f, 0.0f, true, arg_bRatio);
					 }
				 } else {
					 jpgTrancate2( arg_strPath, arg_bRatio );
				 }
			}
		}
		return false;
	}
	
	public void recvClearLayer()
	{
		m_handler.post( new Runnable() 
		{
			@Override
			public void run() 
			{ 
				if( null != svwbDrawLayer ) 
				{
					svwbDrawLayer.clearLayer();
				
					// Only a non-blank name has its layer data removed.
					if(m_strMaterialFile.trim().length() > 0)
						removeLayerData( m_strMaterialFile );
				}
			}
		});
	}
	
	public void recvClearBoard( final int arg_iPageIndex, final int arg_iBoardMode )
	{
		m_handler.post( new Runnable() 
		{
			@Override
			public void run() 
			{ 
				if( null != m_handleWB )
				{ 
					Message msg1 = Message.obtain(); 
					msg1.what = 401;
					msg1.obj = 0;
					msg1.arg1 = 0;
					msg1.arg2 = 0;
				
					m_handleWB.sendMessage(msg1); 
					setHorizontalScrollHeight(0);
				}
			}
		});
	}
	
	public void SetMBSelUserNo(int arg_iWBSelUserNo) 
	{
		m_iMBSelUserNo = arg_iWBSelUserNo;
	}
	
	public void setupButtonsStudentWrite(int arg_iEnableButton) {
		boolean bEnable = (arg_iEnableButton==1)?true:false;
		
		m_btnPenMemorySet.setEnabled(bEnable);
		m_btnPenMemory1.setEnabled(bEnable);
		m_btnPenMemory2.setEnabled(bEnable);
		m_btnPenMemory3.setEnabled(bEnable);

		m_btnPenStyle.setEnabled(bEnable);
		m_btnPenSize.setEnabled(bEnable);
		m_btnPenColor.setEnabled(bEnable);
		m_tglbtnMyArrow.setEnabled(bEnable);
		m_tglbtnText.setEnabled(bEnable);
		m_btnFile.setEnabled(bEnable);
	}
	
	public void setupButtonsOperation(int arg_iEnableButton) {
		
	}
	
	void recvWriteLayerData() {
		String strSavePath = autoSaveImage();
		saveWhiteBoardData(strSavePath, true, true );
		saveWhiteBoardData(strSavePath, true, false );
	}

	void recvAutoSaveImage() {
		autoSaveImage();
	}
	
	public void saveWhiteBoardData(String arg_strPath, boolean arg_bCheckMaterial, boolean arg_bLocal ) {
		if(false == arg_bCheckMaterial || (m_strMaterialFile != null && m_strMaterialFile.trim().length() != 0) ) {
			String strExt = arg_bLocal ? "png" : "jpg";
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			m_bAutoResume = (m_activity.m_iMyNo==0)?true:false;
			String layerPath = makeLayerPathName(arg_strPath, strExt);
			if( m_bWriteLayer ) {			 
					svwbDrawLayer.saveLayer2(layerPath, arg_bLocal);
			} else {
				File f = new File(layerPath);
				if(f.exists()) {
						f.delete();
				}
			}
		}
	}

	/**
	 * For "a/b" and "png" this returns "a/b_lyr01.png".
	 */
	String makeLayerPathName(String arg_path, String arg_ext) {
		return String.format("%s_lyr01.%s", arg_path, arg_ext);
	}
	
	String makeBackgroundPathName(String arg_path, String arg_ext) {
		return String.format("%s_bg01.%s", arg_path, arg_ext);
	}
	String autoSaveImage() {
		String strret;
		String strfile;
			strfile = NOMATERIAL;
			if(m_strMaterialFile.length() > 0) {
				String[] str = m_strMaterialFile.split("/");
				String[] str2 = str[str.length-1].split("\\.");
				strfile = str2[0];
			}

		String folder = String.format("%sSave/%s/%s/%d", m_activity.m_strSavePath, m_activity.m_strID, m_activity.m_strRID, m_iPreOpenFile_BookIndex_Now);
		File f = new File(folder);
		if(!f.exists()) f.mkdirs();
		
		strret = folder+"/"+strfile;
		return strret;
	}
	
	void recvWBImageAutoReLoad(final int arg_iTrueProc) {
			if( false == m_bAdmin )
				return;
			
			if(Func_PreOpenData_NameReLoad()==false) {
			boolean bBackground = loadResume();
			String path;
			boolean bMaterial = true;
			if(bBackground) {
				path = m_strMaterialFile;
			} else {
			String pathBase = m_strResumeDataPath;
				path = pathBase + "." + "png";
				m_strMaterialFile = "";
				m_iOldPageIndex = m_iCurrentPageIndex = 0;
				m_iPageCount = 0;
				m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now = 0;

			File f = new File(path);
				bBackground = f.exists();
				bMaterial = false;
				if(!bBackground) {
					path = makeLayerPathName(pathBase, "png");
				}
			}
			final String sPath = path;
			final int iBG = bBackground?1:0; 
			final int iMate = bMaterial?1:0;
			m_handler.post( new Runnable() {
				public void run() {
						if( null != m_handleWB )
						{ 
							Message msg1 = Message.obtain(); 
							msg1.what = 202;
							msg1.obj = sPath;
							msg1.arg1 = iBG;
							msg1.arg2 = iMate;
							
							m_handleWB.sendMessage(msg1);
						}
					}
				});
			}
			if(m_activity.m_iMyNo==0)
				m_activity.filelist();

			chkPreviousAndNextButton();
	}
	void WBImageAutoResume() {
		if(m_bAutoResume) {
			if(m_iPreOpenFile_BookIndex_Now != 0) {
				String strSavePath = autoSaveImage();
				saveWhiteBoardData(strSavePath, true, true );
				saveWhiteBoardData(strSavePath, true, false );
			}
			m_activity.deleteAll( m_activity.m_strSavePath+"Save/Resume" );
			File f = new File( m_activity.m_strSavePath+"Save/Resume" );
			f.mkdirs();

			if(m_strMaterialFile.trim().length() == 0) {
				if(svwbDrawLayer != null) {
					String strSavePath = m_strResumeDataPath;
					if( m_bWriteBackground ) {
						String format = "png";
						Bitmap.CompressFormat ef = format.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
						svwbDrawLayer.saveBackground(strSavePath+"."+"png", ef);						
					} else {
					File f1 = new File( strSavePath+"."+"png");
						if(f1.exists()) {
							f1.delete();
						}
					}
					saveWhiteBoardData(strSavePath, false, true );
					saveWhiteBoardData(strSavePath, false, false );
					
					String path = String.format( "%s/pv_%s.%s", m_strResumePath, m_activity.m_strRID, "png" );					
					svwbDrawLayer.savePreview(path);
				}
			} else {
				String strResumeFile = String.format( "%s/PreOpenData_%s.rsm", m_strResumePath, m_activity.m_strRID );
				String textResume=String.format("%s\n%d\n%d", m_strMaterialFile, m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
				saveFile( strResumeFile, textResume, true);
			}
		}
	}
	
	private void saveFile( String arg_path, String arg_data, boolean arg_brecreate ) {
		File f = new File(arg_path);
		if(arg_brecreate && f.exists())
			f.delete();

		if(!f.exists()) {
			try {
				FileOutputStream output = new FileOutputStream(f,false);
				output.write(arg_data.getBytes());
				output.close();
				f.setReadable(true, false);
				f.setWritable(true, false);
				f.setExecutable(true, false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void releaseSV() {
		if( null != svwbDrawLayer )
			svwbDrawLayer.releaseBoard();
	}
	
	public void restoreSV() {
		readPenMemory(0);
		m_cdtTimerRestore.start();
	}
	
	public void redrawSV() {
		if( null != svwbDrawLayer )
			svwbDrawLayer.restoreBoard();
	}
	
	
	private String loadPreOpenFileInfo(String arg_PreOpenPath) {
		String strret = null;
		File f = new File( arg_PreOpenPath );
		if(f.exists()) {
			FileInputStream input=null;
			try {
				input = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return strret;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			try {
				int i=0;
				while( true ) {
					String strtmp = reader.readLine();
					if(strtmp==null || i >= m_iCurrentPageIndex+1) break;
					strret = strtmp;
					i++;
				}
			} catch( IOException e ) {
				e.printStackTrace();
			}
			
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strret;
	}

	public boolean loadLayer(String arg_strMaterialName) {
		boolean bret = false;
		if(null != svwbDrawLayer) {
			svwbDrawLayer.clearDrawLayer();
			String strLayerPathBase = arg_strMaterialName.substring(0, arg_strMaterialName.lastIndexOf("."));
			String strLayerPath = makeLayerPathName(strLayerPathBase, "png");
			bret = drawLayer(strLayerPath, false);
			svwbDrawLayer.redrawLayer();
		}
		return bret;
	}
	
	boolean Func_PreOpenData_NameReLoad()
	{
		boolean fRet = false;
		if(loadResume()==true) 
		{
			m_handler.post( new Runnable() {
				public void run() {
						if( null != m_handleWB )
						{ 
							Message msg1 = Message.obtain(); 
							msg1.what = 201;
							msg1.arg1 = 0;
							msg1.arg2 = 0;
							
							m_handleWB.sendMessage(msg1);
						}
					}
				});

			fRet = true;
		}
		return ( fRet );
	}		
	boolean loadResume() {
		boolean bresume = false;
		String strResumeFile = String.format( "%s/PreOpenData_%s.rsm", m_strResumePath, m_activity.m_strRID );
		File f = new File(strResumeFile);
		if(f.exists()) {
			FileInputStream input=null;
			try {
				input=new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return bresume;
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			try {
				String strTmp;
				strTmp = reader.readLine();
				if(strTmp!=null) m_strMaterialFile = strTmp.trim();
				strTmp = reader.readLine(); if(strTmp!=null) {
					m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;
					m_iPreOpenFile_BookIndex_Now = Integer.valueOf(strTmp);
				}
				strTmp = reader.readLine(); if(strTmp!=null) {
					m_iOldPageIndex = m_iCurrentPageIndex;
					m_iCurrentPageIndex = Integer.valueOf(strTmp);
				}
				bresume = true;
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
			if(reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bresume;
	}
	
	public enum enumWhiteBoardType
	{
		eMultiBoard,														// マルチホワイトボード

		eLocalBoard,														// ローカルホワイトボード（旧）

		eWhiteBoard01,														// 新独自ホワイトボード１（個別ホワイトボードは別）

		eWhiteBoard02														// 新独自ホワイトボード２（全文＋個別ホワイトボードはこれ）
	};
	
	
	/**
	 * 自分の状態を送信する
	 * @param arg_strUserLicense
	 * @param arg_strUserID
	 * @param arg_iForce  0以外の時は無条件送信
	 */
	void recvsendAutoSendCurrent(final String arg_strUserLicense, final String arg_strUserID, final int arg_iForce){
		m_handler.post(new Runnable() {
			public void run() {
				
		        if (svwbDrawLayer != null)
		        {
		        	if(m_strMaterialFile.trim().length() == 0){									// ホワイトボードに資料が載っていない場合
		        		if(arg_iForce != 0
		        		|| m_bWriteBackground || m_bWriteLayer)
		        		{																		// 自動送信で来ているにもかかわらず背景もレイヤーも一度も書いていないような時は上書き防止	
		        			String strUserLicense = "";
		        			if (arg_strUserLicense != null && arg_strUserLicense != "")
		        			{
		        				strUserLicense = arg_strUserLicense;
		        			}
		        		
		        			// 送信ファイル作成
		        			svwbDrawLayer.createWhiteBackground(m_strResumePath);
		        			
		          			String path = m_strResumePath + "/" + "tmp_" + m_activity.m_strRID;
		      				String path2 = makeLayerPathName(path, ("png"));

		      				if(m_bWriteLayer){														// レイヤーを書き込むモードでなければ一時ファイル名は残さない
		      					svwbDrawLayer.saveLayer2(path2, false);
		      				}else{
		      					path2 = "";
		      				}
	        				if(m_bWriteBackground) {
	        					path = path + ".png";
	        					Bitmap.CompressFormat iCompressFormat;
	        					if ("png".equalsIgnoreCase("png")) {
	        						iCompressFormat = Bitmap.CompressFormat.PNG;
	        					}
	        					else {
	        						iCompressFormat = Bitmap.CompressFormat.JPEG;
	        					}
	        					
		        				svwbDrawLayer.saveBackground(path, iCompressFormat);
	        				}else{
								path = "";															// 背景を書き込むモードでなければ一時ファイル名は残さない
							}

		        				if(m_bWriteBackground) {
		        					Func_SendFile_Edu2(strUserLicense,path,path2);
		        				}else{
		        					Func_SendFile_Edu2(strUserLicense, "", path2);
		        				}
		        			
		        		}
		        	}else{

		        		// 資料を使っている場合

		        				String pathLayer = m_strResumeDataPath;									// レイヤーデータ 
		        				saveWhiteBoardData(pathLayer,  true,false);							// ワークホワイトボードの描画情報を一時ファイルに保存する
		        			
		        				String strPath = "";												// レイヤーPNGファイル名
		        				boolean bLayerExist = false;
		        				if(m_bWriteLayer){
		        					strPath = autoSaveImage();
		        					svwbDrawLayer.m_bWritten = true;									// 書き込まれた扱い
		        					saveWhiteBoardData(strPath,  true,true);
		        					saveWhiteBoardData(strPath,  true,false);
		        					
		        					strPath = makeLayerPathName(strPath, ("png")); 
		        					bLayerExist = IsExistPreOpenData_DrawLayer(strPath);
		        				}
							
		        				File file = new File(strPath);
		        				if(file.exists()){//ホワイトボードを透過画像で自動保存した時だけ
		        					bLayerExist = true;
								}else{
									strPath = "";
								}
							
							
		        				// 配信保留ファイルの差し替え
		        				File pre_file = new File(m_strMaterialFile);
		        				sendPreOpen(arg_strUserLicense, m_iCurrentPageIndex, m_iPreOpenFile_BookIndex_Now, strPath, pre_file.getName(), (bLayerExist ? 1 : 0));
		        				chkPreviousAndNextButton();
						}
		        }
			}
		});
	}
	
	
	// レイヤーPNG、なければ元の拡張子のレイヤーファイルがあるかを調べる
	boolean IsExistPreOpenData_DrawLayer(String strPath)
	{
		if (strPath == "")
		{
			return    false;
		}
		String fextname = strPath.substring(strPath.lastIndexOf(".")+1);
		if (  strPath.lastIndexOf(".") - 1 < 0 )
		{
			return    false;
		}
		String fpath = strPath.substring(0,strPath.lastIndexOf("."));

		String fext = fextname;
		String strLayer;
		{
			String fextmem = "png";
			strLayer = makeLayerPathName(fpath,fextmem);

			File f = new File(strLayer);

			if (f.exists())
			{
				return true;
			}

			strLayer = makeLayerPathName(fpath,fext);
			File f1 = new File(strLayer);
			if (f1.exists())
			{
				return true;
			}
		}

		return    false;
	}


	public native int jniinit(int iMyNo);
	public native int jniend();
	public native void sendFreeLine(int iPageIndex, int iAction, int iDrawMode, int iPenSize,int iColor,int iX,int iY);
	public native void sendFigure(int iPageIndex, int iPenStyle, int iDrawMode, int iPenSize,int iColor,int iLeft,int iTop,int iRight,int iBottom);
	public native void sendClearLayer(int iBookIndex, int iPageIndex, int iClearLayerBits);
	public native void sendClearPage(int iBookIndex, int iPageIndex, int iClearLayerBits);
	public native void sendMaterial(String src,String dest);

	public native void Func_SendFile_Edu2(String arg_strResumeUserLicense, String strLocalPath, String cpyPath);
	public native void sendMyArrowPos(int iVisible, int iX,int iY, int iNo);
	public native int		getWhiteBoardType();
	public native boolean	getbMBoardDisableStudentWrite2();
	public native void sendPreOpen(final String arg_strPath, int arg_iPageIndex, int arg_iBookIndex,String arg_strLayerPath,String arg_strFileName, int arg_iLayerExist);
	public native void setPreOpenFilePath_Now(String strPath);
	public native void	sendLittlePic(int left, int top, byte[] src,int srclen,int w,int h);
	public native boolean isConnected();
	public native boolean isAdmin();
	public native void trancatePic(int[] bu1,int length,int width,int height,
			boolean twotwo,int blend);
	public native void whitebackgroundPic(int[] bu1,int length,int width,int height);

	/**
	 * ファイル操作メニューの種類
	 */
	public enum enumFileActionMenuType{				// ホワイトボード 右クリックメニュー 種類
		eNormal,										// 通常
		eGGN,											// 魔方陣（必要なオプションにチェックをつけて表示可）
		eGEL,											// 幾何学習（必要なオプションにチェックをつけて表示可）
		eSem											// 意味地図（必要なオプションにチェックをつけて表示可）
	};

	
	public void photoDrawing(int arg_iPageIndex, String arg_strPicFilePath, int arg_iX, int arg_iY)
	{

		final String strPicFilePath = arg_strPicFilePath;
		final int fiX;
		final int fiY;
		int iX, iY;
		if(arg_iX < 0){
			fiX = 0;
		}else{
			fiX = arg_iX;
		}
		if(arg_iY < 0){
			fiY = 0;
		}else{
			fiY = arg_iY;
		}
		
		if( m_fEveryPad_supplemental == 1.0f)
		{
			iX = fiX;
			iY = fiY;
		}
		else
		{
			iX = (int)((float)fiX * m_fEveryPad_supplemental);
			iY = (int)((float)fiY * m_fEveryPad_supplemental);
		}
		
		
		m_handler.post(new Runnable(){
			public void run(){
		        if (svwbDrawLayer != null)
		        {
		        	File file = new File(strPicFilePath);

		            if (file.exists())
		            {
	                	
	                	String strSendMaterialPath = createSendMaterial(strPicFilePath);	// 送信資料を作成する
	                	
	                	svwbDrawLayer.resetLayer(true, true);								// レイヤーをクリアする
	                	if(m_strMaterialFile.trim().length() > 0){							// 資料を使っている場合
	                		removeLayerData(m_strMaterialFile);								// 前の資料のレイヤーファイルを削除
	                	}
	         			m_bWhitePage = true;
	        			m_strMaterialFile = "";
	        			setPreOpenFilePath_Now(m_strMaterialFile);
	        			m_iCurrentPageIndex = 0;
	        			drawMaterialData(strSendMaterialPath, true, true, 2);		// 資料を描画
	        			
	        		}
		        }
			}
		});
		
	}
	
	
	public void createPhotoMaterial(int[] arrBmp, String arg_strPath, int iX, int iY, int iWidth, int iHeight)
	{
		/* 拡大縮小のない方式で作りたい時に使う */			
		File file = new File(arg_strPath);

        if (file.exists())
        {
        	file.delete();
        }
        
		Bitmap	bmpBase;
		Bitmap	bmpBase2;

		bmpBase = Bitmap.createBitmap(iX, iY, Bitmap.Config.ARGB_8888);
		bmpBase2 = bmpBase.copy(Bitmap.Config.ARGB_8888, true);
		bmpBase.recycle();

		bmpBase2.eraseColor(android.graphics.Color.WHITE);				// 背景をとりあえず白にする

		bmpBase2.setPixels(arrBmp, 0, iWidth, 0, 0, iWidth, iHeight);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmpBase2.setHasAlpha(true);									//透過
			bmpBase2.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		bmpBase2.recycle();
		bmpBase2 = null;
		return;
		
	}
	
	public void sendBitmap(Bitmap arg_bmp)
	{
		Paint paint = new Paint();

		m_tglbtnText.setChecked(false);
		
		Bitmap bmpBase = Bitmap.createBitmap(
				arg_bmp.getWidth(), arg_bmp.getHeight(),Bitmap.Config.ARGB_8888);
		bmpBase.setHasAlpha(true);
		Canvas canvas = new Canvas(bmpBase);

		canvas.drawColor(Color.WHITE);									// 透明⇒白色

		canvas.drawBitmap(arg_bmp,0,0,paint);
		int[] bu = new int[(bmpBase.getWidth() * 4) * bmpBase.getHeight()];	
		bmpBase.getPixels(bu, 0, bmpBase.getWidth(), 0, 0, bmpBase.getWidth(), bmpBase.getHeight());

		whitebackgroundPic(bu, bu.length, bmpBase.getWidth(), bmpBase.getHeight());
		Bitmap bmp = Bitmap.createBitmap(bu, bmpBase.getWidth(), bmpBase.getHeight(), Bitmap.Config.ARGB_8888);
		bmpBase.recycle();
		bmpBase = null;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bPic = bos.toByteArray();

		
		float v = (float)1.0;					//横方向拡大率

		int left = (int)(arg_bmp.getWidth() * v);
		int top = (int)(arg_bmp.getHeight() * v );
		
		// 即時の描画
		sendLittlePic(0,0,bPic, bPic.length, left,top);
		m_bAutoResume = (m_activity.m_iMyNo == 0);
		return;
	}
	

	// メンバ関数
	void scroll( boolean arg_bEnabled,int arg_iScrollMode)
	{
		m_lsvBoard.setScrollingEnabled(arg_bEnabled,arg_iScrollMode);
		
	}

	void hscroll( boolean arg_bEnabled,int arg_iScrollMode){
		m_lhsvBoard.setScrollingEnabled(arg_bEnabled,arg_iScrollMode);
	}
	
	public int horizontalScrollPos(){
		return m_lhsvBoard.getScrollX();
	}
	public int verticalScrollPos(){
		return m_lsvBoard.getScrollY();
	}
	
	public long recvGetScroll(int arg_iXYFlg){
		if(arg_iXYFlg == 0){
			return horizontalScrollPos();				// X軸のスクロール値
		}else{
			return verticalScrollPos();					// Y軸のスクロール値
		}
	}

	public void recvWBScroll(final long arg_lX, final long arg_lY){
		boolean bredraw = false;
		m_lScrollXMemory = arg_lX;											// 最終スクロール値のメモ
		m_lScrollYMemory = arg_lY;
		if(m_bOperateEnable){												// 自分が操作中は受け取らない
			return;
		}
		if(m_lsvBoard != null){
			int iY = (int)(((float)arg_lY) * m_fEveryPad_supplemental);
			m_lsvBoard.setScrollY(iY);		// Y軸のスクロール値
			bredraw = true;
		}
		if(m_lhsvBoard != null){
			int iX = (int)(((float)arg_lX) * m_fEveryPad_supplemental);
			m_lhsvBoard.setScrollX(iX);		// X軸のスクロール値
			bredraw = true;
		}
		if(bredraw){											// View の 再描画を促す
			Message msg = Message.obtain();
			msg.what  = 105;
			msg.arg1 = 0;
			msg.arg2 = 0;
			m_handleWB.sendMessage(msg);
		}
	}

	public void recvWBScroll2(final long arg_lX, final long arg_lY, boolean arg_bCompScroll){
		boolean bredraw = false;
		m_lScrollXMemory = arg_lX;											// 最終スクロール値のメモ
		m_lScrollYMemory = arg_lY;
		if(m_bOperateEnable && (arg_bCompScroll == false)){			// 自分が操作中は受け取らない
			return;
		}
		if(m_lsvBoard != null){
			int iY = (int)(((float)arg_lY) * m_fEveryPad_supplemental);
			m_lsvBoard.setScrollY(iY);		// Y軸のスクロール値
			bredraw = true;
		}
		if(m_lhsvBoard != null){
			int iX = (int)(((float)arg_lX) * m_fEveryPad_supplemental);
			m_lhsvBoard.setScrollX(iX);		// X軸のスクロール値
			bredraw = true;
		}
		if(bredraw){											// View の 再描画を促す
			Message msg = Message.obtain();
			msg.what  = 105;
			msg.arg1 = 0;
			msg.arg2 = 0;
			m_handleWB.sendMessage(msg);
		}
	}
	
	public void wbScroll2(){
		recvWBScroll2(m_lScrollXMemory, m_lScrollYMemory, true);
	}
	
	
	/**
	 * 送信資料を作成
	 * @param arg_strPath
	 * @return
	 */
	public String createSendMaterial(final String arg_strPath){
		
		// 送信資料の作成
		Paint paint = new Paint();
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = false;
		option.inPurgeable = true;
		Bitmap bmp = BitmapFactory.decodeFile(arg_strPath, option);				// 資料bitmap
		if(bmp==null){
			return "";
		}
		int isendbasew = 0;																	// 縮小基準辺
		int isendbaseh = 0;																	// 縮小基準辺

		if(bmp.getWidth() > bmp.getHeight()){												// 横長なら920x644、縦長なら644x920
			isendbasew = 920;
		}
		else{
			isendbasew = 644;
		}
		
		if(bmp.getWidth() > bmp.getHeight()){
			isendbaseh = 644;
		}else{
			isendbaseh = 920;
		}
		float fscalew;
		float fscaleh;
		
		if(isendbasew > isendbaseh){
			fscalew = 920.0f / bmp.getWidth();												// 縮小率
		}
		else{
			fscalew = 644.0f / bmp.getWidth();
		}
		
		if(isendbasew > isendbaseh){
			fscaleh = 644.0f / bmp.getHeight();
		}else{
			fscaleh = 920.0f / bmp.getHeight();
		}
		int isendw, isendh;
		if(isendbasew > isendbaseh){
			isendw = (int)(bmp.getWidth() * fscalew);
			isendh = (int)(bmp.getHeight() * fscalew);
			if(isendh > 644){
				isendw = (int)(bmp.getWidth() * fscaleh);
				isendh = (int)(bmp.getHeight() * fscaleh);
			}
		}else{
			isendw = (int)(bmp.getWidth() * fscaleh);
			isendh = (int)(bmp.getHeight() * fscaleh);
			if(isendw > 644){
				isendw = (int)(bmp.getWidth() * fscalew);
				isendh = (int)(bmp.getHeight() * fscalew);
			}
		}
		Bitmap	bmpPhoto;
		bmpPhoto = Bitmap.createScaledBitmap(bmp, isendw, isendh, true);

		Bitmap	bmpsend;
		bmpsend = Bitmap.createBitmap(isendbasew,isendbaseh,Bitmap.Config.ARGB_8888);
		Canvas canvassend = new Canvas(bmpsend);
		canvassend.drawColor(Color.WHITE);
		
		canvassend.drawBitmap( bmpPhoto,0,0,paint);
		
		// 送信資料の保存
		String strSendFilePath = saveSendMaterial(arg_strPath, bmpsend, Bitmap.CompressFormat.JPEG);
		bmpPhoto.recycle();
		bmpPhoto = null;
		
		// Bitmap を開放
		canvassend.setBitmap(null);
		
		bmpsend.recycle();
		bmpsend = null;
		
		return strSendFilePath;
	}
	
	/**
	 * 送信資料を保存
	 * @param arg_strPath
	 * @return
	 */
	public String saveSendMaterial(final String arg_strPath, Bitmap arg_bmp, Bitmap.CompressFormat arg_iCompressFormat){
		String strSendMaterialPath;
		
		File f = new File(arg_strPath);
		strSendMaterialPath = String.format("%s/send%s", f.getParent(), f.getName());
        f = new File(strSendMaterialPath);
        if (f.exists())
        {
        	f.delete();
        }
        
        try {
			FileOutputStream out = new FileOutputStream(f);
			arg_bmp.compress(arg_iCompressFormat, 100, out);
			out.flush();
			out.close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strSendMaterialPath;
	}
	
	void savePNG(String arg_strPath){
		File file = new File(arg_strPath);
		if (file.exists() && file.length() > 0)
		{
			Bitmap bmpSrc = BitmapFactory.decodeFile(arg_strPath);

			int iSrcWidth = bmpSrc.getWidth();
			int iSrcHeight = bmpSrc.getHeight();
			int[] iSrcPixels = new int[iSrcWidth * iSrcHeight];
			int[] iDstPixels = new int[iSrcWidth * iSrcHeight];
			
			bmpSrc.getPixels(iSrcPixels, 0, iSrcWidth, 0, 0, iSrcWidth, iSrcHeight);
			bmpSrc.recycle();
			
			for(int i = 0;i < iSrcPixels.length;i++){
				if(iSrcPixels[i] == Color.WHITE){
					iDstPixels[i] = Color.TRANSPARENT;
				}else{
					iDstPixels[i] = iSrcPixels[i];
				}
			}
			
			Bitmap bmpDst = Bitmap.createBitmap(iDstPixels, iSrcWidth, iSrcHeight, Bitmap.Config.ARGB_8888);
			savePNG(bmpDst, arg_strPath);
			bmpDst.recycle();
			bmpDst = null;
		}
		
	}
	
	void savePNG(Bitmap arg_bmpDst,  String arg_strPath){
		
		try {
			FileOutputStream out = new FileOutputStream(arg_strPath);
			arg_bmpDst.setHasAlpha(true);
			arg_bmpDst.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public void setStatusBarHeight(int iBarHeight){
		m_iStatusBarHeight = iBarHeight;
	}
	
	
}
