package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

/**
 * The dialog itself is the click and checked-change listener, so it must implement onClick and
 * onCheckedChanged, and one handler serves every button that registers this instance.
 */
public class dlgWhiteBoard extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * ファイル操作メニューの種類
	 */
	public static enum enumFileActionMenuType{eNormal,eGGN,eGEL,eSem};
	
	/**
	 * A compile-time constant false, so Java drops any if-block guarded only by it. Set it to true
	 * to compile that code back in.
	 */
	static final boolean	FITWB = false;
	
	/**
	 * Like every final field here without an initializer, this must be assigned exactly once in
	 * each constructor, or the class will not compile.
	 */
	final int MATERIAL_LINES;
	
	int				m_isbHrizontalPos; 					//表示モード
	
	int				m_dmu;

	long 			m_lScrollXMemory;
	long 			m_lScrollYMemory;

	String			m_strPenMemoryCurrentFile;

	boolean			m_b1stTextPointer;
	boolean			m_b1stMyArrow;
	
	boolean			m_bFirstNext;
	
	Dialog			dlgalertmesdlg;
	
	String			m_strSelUserName;
	int				m_iMBSelUserNo;

	Handler			m_handleWB;
	
	wbPoint[]				m_wbPointArray; 						// m_wbPointArray 座標一時保存用
	/**
	 * Final, so the element count is fixed once the constructor sets it, even if m_wbPointArray is
	 * later replaced.
	 */
	final int				WBPOINTARRAYSIZE;						// WBPOINTを貯める配列要素数
	
	/**
	 * 現在のボードページインデックス
	 */		
	int				m_iCurrentPageIndex;
	/**
	 * 1つ前のボードページインデックス
	 */		
	int				m_iOldPageIndex;
	
	Handler							m_handler;

	/**
	 * ホワイトボードの描画用スレッド
	 */	
	Thread								m_thdLocalDraw;
	Object								m_objwbPoint;
	Object								m_objwbrPoint;
	Object								m_objButtons;
	
	CountDownTimer 				m_cdtTimerRestore;	

	CountDownTimer					m_cdtTimerMaterial;
	
	Context				m_context;

	LinearLayout			m_llBoardArea;
	FrameLayout		m_flBoard;
	LockableHorizontalScrollView	m_lhsvBoard;
	LockableScrollView				m_lsvBoard;
	
	/**
	 * ボタン類
	 */
	
	Button					m_btnPenMemory1;
	Button					m_btnPenMemory2;
	Button					m_btnPenMemory3;
	Button					m_btnPenMemorySet;

	
	// ボード全体のビューが一枚のページよりもどれだけスクロール出来るか pixcel
	int						m_illScrollHeight;	
	
	boolean					m_initFile;
	String					m_strResumePath;
	String					m_strResumeDataPath;
	
	String					m_strMaterialFile;
	
	
	boolean					m_bPenMuteText;
	
	float					m_fPosX;
	
	/**
	 * These final display-mode values are set once per instance in the constructor and cannot
	 * change while the dialog lives.
	 */
	final int				FMBOARD_SHOW_MODE_MAXF;
	final int				MBOARD_SHOW_MODE_TATE;
	final int				MBOARD_SHOW_MODE_YOKO;
	
	float 					m_fDensity;
	
	final int 		MATERIAL_DOWNLOAD;

	final int 		COPY_WHITEBOARD01;
	final int 		COPY_WHITEBOARD02;

	final String 			NOMATERIAL;
	
	enumFileActionMenuType m_eFileActionMenu;

	
	boolean			m_bPenMuteOperate;
	int				m_iPreOpenFile_BookIndex_Now;
	int				m_iPreOpenFile_BookIndex_Old;

	
	boolean		m_bMaterMode;		// 教材クリックモード
	
	View			m_viewBackground;
	
	DrawBD_PageInfoRec[]		m_PageInfo;								//ホワイトボードのページ情報	
	boolean			m_bPhotoFullSize;
	
	long 			ldiff;
	float			m_fEveryPad_supplemental;
	
	int 			m_iStartWaitTime;
	int 			m_iWaitTime;
	int 			m_iStartWaitTimeCount;
	final String	PICTURE_EXT_JPG;
	final String	PICTURE_EXT_PNG;
	final String	PICTURE_EXT;
	
	CountDownTimer m_cdtSend;

	Dialog m_dialogBook;
	Dialog m_dialogBookFile;
	String XszFilePath;
	String XszLayerFilePath;
	Dialog m_dialogFile;
	boolean brb;
	int boff;
	int XiDelFlg;

	int m_iSpinnerPosPenColor;
	int m_iSpinnerPosPenStyle;
	int m_iSpinnerPosPenSize;
	int m_iSpinnerSelPenStyleResID, m_iSpinnerSelPenStyleDisableResID;
	Spinner		m_spnPenStyle;
	int			m_iSpinnerSelPenColorResID, m_iSpinnerSelPenColorDisableResID;
	Spinner		m_spnPenColor;
	int			m_iSpinnerSelPenSizeResID, m_iSpinnerSelPenSizeDisableResID;
	Spinner		m_spnPenSize;
	String		m_strSpinnerSelPenStyleTitle;
	String		m_strSpinnerSelPenColorTitle;
	String		m_strSpinnerSelPenSizeTitle;
	Dialog m_dlgSave;
	Dialog m_dlgClear;


	int m_iChangePenMemoryFlgOff;
	boolean		m_bChangePenMemory;
	int m_iWhiteBoardMode;
	Button m_btnDLMaterial;
	
	Button m_btnPaging;
	Button m_btnPagePrevious;
	Button m_btnPageNext;
    

	final int		CLEAR_SEND;

	vqsmCollaboActivity m_activity;
	
	final float		PC_VERTICAL_MODE_HEIGHT;			// 縦モードの時の教材表示サイズ（静止画を交える）
	final float		PC_HORIZONTAL_MODE_HEIGHT;			// 横モードの時の教材表示サイズ（静止画を交える）

	
	final int		PEN_MUTE_DISABLE_TIME;

	Button				m_btnFile;
	Button				m_btnEnd;
	Button				m_btnPenSize;
	Button				m_btnPenStyle;
	Button				m_btnPenColor;
	
	ToggleButton		m_tglbtnMyArrow;

	ImageView[]					m_imageviewArrow;
	imageViewIcon[]				m_iconArrow;

	int							m_iOtherArraowResID;
	int							m_iMyArraowResID;

    Point 				m_pDlgPos;
    Point 				m_pDlgSize;

	long 			m_lDiffTime;	
	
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

	boolean			m_bAdmin;
	boolean			m_bAutoResume;
	boolean			m_bDrawTimer;
	boolean			m_bHide;
	boolean			m_bHiding;
	boolean			m_bOperateEnable;
	boolean			m_bOperateEnableMemory;
	boolean			m_bRecvForceEnd;
	boolean			m_bStartSpinnerPenColor;
	boolean			m_bStartSpinnerPenSize;
	boolean			m_bStartSpinnerPenStyle;
	boolean			m_bWhitePage;
	boolean			m_bWriteBackground;
	boolean			m_bWriteLayer;
	boolean			bUp;

	dlgPenMemory	m_dlgPenMemory;
	dlgText			m_dlgText;
	dlgText2		m_dlgText2;

	float			m_downX;
	float			m_downY;
	float			m_ftmpX;
	float			m_ftmpY;

	imageViewIcon	m_iconTextPointer;
	ImageView		m_imageviewTextPointer;

	// 座標リストの読み書き位置
	int				m_iwbpIndexEndWrite;
	int				m_iwbpIndexRead;
	int				m_iwbpIndexStartWrite;
	int				m_iwbpIndexWrite;
	int				m_iwbpListIndex;

	ToggleButton	m_tglbtnPenMute;
	ToggleButton	m_tglbtnText;

	svwhiteboard	svwbDrawLayer;

	/**
	 * These request codes are final per instance. Keep them distinct from one another so a
	 * returned result can be matched to the action that started it.
	 */
	final int		OPEN_FILE;
	final int		CLEAR_LAYER;
	final int		SAVE_FILE;
	final int		OPEN_JPG;
	final int		OPEN_PDF;
	final int		SELECT_PHOTO;
	final int		CAMAPP;

	/**
	 * A final boolean is fixed per instance, so any mode it selects cannot be switched while the
	 * dialog is open.
	 */
	final boolean	MOVE_FIXED;
	final boolean	TEXT_POSSET_ICON;

	/**
	 * The INIT_ values are final and keep their starting lengths. The non-final fields below them
	 * can be changed at runtime, and the INIT_ values stay available to reset them.
	 */
	final int		INIT_DIALOG_LENGTH_SHORT_ADJUST;
	final int		INIT_BOARD_LENGTH_SHORT;
	final int		INIT_BOARD_LENGTH_LONG;
	int				DIALOG_LENGTH_SHORT_ADJUST;
	int				BOARD_LENGTH_SHORT;
	int				BOARD_LENGTH_LONG;

	final int		PC_YSCROLL_MAX_POINT;
	final float		PC_YSCROLL_POINT;

	final int		STARTWAITCOUNT;

	int				m_iPageCount;
}
