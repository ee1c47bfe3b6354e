package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class dlgWhiteBoard extends Dialog implements android.view.View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener {

	public enum enumFileActionMenuType {
		eNormal,
		eGGN,
		eGEL,
		eSem
	}

	//ホワイトボード描画関連
	svwhiteboard svwbDrawLayer;
	Object m_objwbPoint;//スレッド同期用オブジェクト
	Object m_objwbrPoint;
	wbPoint[] m_wbPointArray;//ペン情報リスト
	boolean m_b1stMyArrow;//自分の矢印が最初は未定であることを示す
	ImageView[] m_imageviewArrow;
	imageViewIcon[] m_iconArrow;
	ImageView m_imageviewTextPointer;
	imageViewIcon m_iconTextPointer;
	boolean m_b1stTextPointer;//文字ポインタ最初は未定であることを示す
	int m_iwbpListIndex;//m_wbPointArrayのインデックス
	int m_iwbpIndexRead;
	int m_iwbpIndexWrite;
	int m_iwbpIndexStartWrite;
	int m_iwbpIndexEndWrite;
	Point m_pDlgSize;//ダイアログサイズがスクリーンサイズ以上にならないようにするためのワーク変数
	Point m_pDlgPos;
	boolean m_bDrawTimer;
	String m_strResumePath;
	String m_strResumeDataPath;

	int m_iOtherArraowResID;
	int m_iMyArraowResID;

	boolean m_bHide;

	boolean m_bWriteBackground;
	boolean m_bWriteLayer;
	boolean m_bWhitePage;//白紙ページ描画
	boolean m_bFirstNext;

	boolean m_bRecvForceEnd;
	boolean m_bAdmin;
	boolean m_bHiding;
	boolean m_initFile;
	boolean m_bMaterMode;
	boolean m_bAutoResume;
	boolean m_bOperateEnable;
	boolean m_bOperateEnableMemory;
	boolean m_bPenMuteOperate;
	Object m_objButtons;
	enumFileActionMenuType m_eFileActionMenu;
	long m_lScrollXMemory;
	long m_lScrollYMemory;
	String m_strMaterialFile;

	//アクション
	float m_fDensity;//解像度比(縮小用)

	//サイズ
	int DIALOG_LENGTH_SHORT_ADJUST;
	int BOARD_LENGTH_SHORT;
	int BOARD_LENGTH_LONG;
	float m_fEveryPad_supplemental;

	//コントロール
	View m_viewBackground;//背景部分 m_b1stMyArrowで矢印を初期配置可能範囲の算出のために必要
	LockableScrollView m_lsvBoard;
	LockableHorizontalScrollView m_lhsvBoard;
	Button m_btnEnd;
	Button m_btnPenMemorySet;
	Button m_btnPenMemory1;
	Button m_btnPenMemory2;
	Button m_btnPenMemory3;
	ToggleButton m_tglbtnPenMute;//ペンミュート切り替え
	ToggleButton m_tglbtnMyArrow;//矢印切り替え
	ToggleButton m_tglbtnText;//文字ポインタ
	Button m_btnDLMaterial;//資料DL
	Button m_btnPagePrevious;
	Button m_btnPageNext;
	Button m_btnPaging;
	Button m_btnFile;

	vqsmCollaboActivity m_activity;
	Context m_context;

	/**
	 * A display class matched by no branch leaves all four size fields at their default of zero.
	 * initResource then passes zero board lengths to svwhiteboard and imageViewIcon.
	 */
	void initBoardSize(){
		if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1024_600
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_MDPI_L){
			m_fEveryPad_supplemental = (float)0.75;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XXHDPI){
			m_fEveryPad_supplemental = (float)1.2;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1080
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_HDPI
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_HDPI_720
				){
			// For densityDpi 480, 480/240 = 2.0, and 0.9*2.0*0.9 gives 1.62. Every class except
			// SIZE_HDPI_720 then divides by 0.9 again, which leaves a single 0.9 reduction (1.8 in
			// this example).
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/240;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental*((float)0.9);
			if(m_activity.displaySize()!=dispSize.DISPLAY_ENUM.SIZE_HDPI_720)
				m_fEveryPad_supplemental/=(float)0.9;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1200
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_TVDPI){
			//WUXGA
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/213;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental*((float)0.9);
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_MDPI){
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/160;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1024_768_XHDPI){
			m_fEveryPad_supplemental = (float)1.7;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI_720
				||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI){
			// SIZE_XHDPI and SIZE_2560_1440_560DPI keep a single 0.9 reduction, while
			// SIZE_XHDPI_720 keeps both. For densityDpi 560, 560/320 = 1.75, which gives 1.575 and
			// 1.4175 respectively.
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/320;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental*((float)0.9);
			if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_XHDPI
					||m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)
				m_fEveryPad_supplemental/=(float)0.9;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}else if(m_activity.displaySize()==dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI){
			m_fEveryPad_supplemental = (float)m_activity.m_densityDpi/160;
			m_fEveryPad_supplemental = ((float)0.9)*m_fEveryPad_supplemental;
			DIALOG_LENGTH_SHORT_ADJUST = (int)(m_fEveryPad_supplemental*8);//この数値はレイアウトのwhiteboardの四辺のmarginである
			BOARD_LENGTH_SHORT = (int)(m_fEveryPad_supplemental*644);
			BOARD_LENGTH_LONG = (int)(m_fEveryPad_supplemental*920);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// initLayout is deferred to the first timer callback instead of running inline. The dialog
		// is hidden first, so the layout is built while nothing is shown.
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

	void initLayout(){
		m_fDensity = 1.0f;

		int iShort = BOARD_LENGTH_SHORT;
		int iLong = BOARD_LENGTH_LONG;
		// Only the XXHDPI branch overwrites iShort and iLong. It takes the real screen size minus
		// fixed margins, for example a short side of 1080 gives 1080-226 = 854. Neither local is
		// read after this chain, and initResource reloads the board lengths from the fields.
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
			// Within this display group, a density of 480 dpi or more switches to the xxhdpi
			// layout, even though the size factor above still divides by 240.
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

		// initResource looks up its views by id, so it must follow setContentView. Every layout
		// chosen above has to contain all of those ids.
		initResource();
		initBoard();
	}

	/**
	 * This must run before initResource, because initResource and the draw path rely on these
	 * buffers and flags being in place.
	 */
	void initVars(){
		//ホワイトボード描画関連
		m_wbPointArray = new wbPoint[200];
		// All 200 slots are filled with a placeholder point whose id is -1, so readers never meet
		// a null entry.
		for(int i=0;i<200;i++){
			m_wbPointArray[i] = null;
			m_wbPointArray[i] = new wbPoint(-1, 0.0f, 0.0f, false);
		}
		m_objwbPoint = new Object();
		m_objwbrPoint = new Object();
		// The value -1 means no list entry has been used yet. The read and write cursors start at
		// slot 0.
		m_iwbpListIndex = -1;
		m_iwbpIndexRead = 0;
		m_iwbpIndexWrite = 0;
		m_iwbpIndexStartWrite = 0;
		m_iwbpIndexEndWrite = 0;
		m_pDlgSize = new Point();//ダイアログサイズがスクリーンサイズ以上にならないようにするためのワーク変数
		m_pDlgPos = new Point();
		// Both paths are built from activity fields, so m_strSavePath and m_strRID must already be
		// set when this runs.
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

	void initResource(){
		int iShort = BOARD_LENGTH_SHORT;
		int iLong = BOARD_LENGTH_LONG;

		//レイアウトの読み込み
		m_lsvBoard = (LockableScrollView) findViewById(R.id.lockablescrollviewboard);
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

		// Participant number 0 gets the page controls made visible here. Any other participant has
		// its buttons set up by initButtons instead.
		if(m_activity.m_iMyNo==0){
			m_btnPagePrevious.setVisibility(View.VISIBLE);
			m_btnPageNext.setVisibility(View.VISIBLE);
			m_btnPaging.setVisibility(View.VISIBLE);
		}else{
			initButtons();
		}

		// The dialog opens on the first page, so "previous" starts disabled whatever branch was
		// taken above.
		m_btnPagePrevious.setEnabled(false);
		m_bFirstNext = true;

		if(vqsmCollaboActivity.m_blocalstart==false)
			setPreOpenFilePath_Now("");

		m_strMaterialFile = "";

		m_iMyArraowResID=R.drawable.arrow_my;
		m_iOtherArraowResID=R.drawable.arrow_other;
		m_bHide = true;
		m_bWriteBackground = false;
		m_bWriteLayer = false;
		m_bWhitePage = false;

		Bitmap bmp;
		// The bitmap is decoded only to read its size, which fixes the pointer view at exactly
		// that size. It is recycled before imageViewIcon is created, so nothing later may read
		// bmp.
		bmp = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.str_point2);
		bmp = Bitmap.createBitmap(bmp);

		m_imageviewTextPointer = (ImageView)findViewById(R.id.imageviewTextPointer);
		m_imageviewTextPointer.setMaxWidth(bmp.getWidth());
		m_imageviewTextPointer.setMaxHeight(bmp.getHeight());
		m_imageviewTextPointer.setMinimumWidth(bmp.getWidth());
		m_imageviewTextPointer.setMinimumHeight(bmp.getHeight());
		bmp.recycle();
		m_iconTextPointer = new imageViewIcon(m_context, m_viewBackground, this, iShort, iLong, m_imageviewTextPointer, -1, true, 72, 72);
		m_imageviewTextPointer.setOnTouchListener(m_iconTextPointer);
		m_iconTextPointer.m_iIconResID = R.drawable.str_point2;//いったんリソースにあるものを使う

		svwbDrawLayer = (svwhiteboard)findViewById(R.id.surfaceviewDrawLayer);
		svwbDrawLayer.setZOrderOnTop(true);
		// The draw layer is given six arrows, which must match the length of m_imageviewArrow
		// below. It is also given the pointer resource, so m_iIconResID must be assigned first.
		svwbDrawLayer.init(this, 6, m_iconTextPointer.m_iIconResID, iShort, iLong);

		bmp = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.arrow_other);
		bmp = Bitmap.createBitmap(bmp);
		m_imageviewArrow = new ImageView[6];
		m_iconArrow = new imageViewIcon[m_imageviewArrow.length];
		for(int i=0;i<m_imageviewArrow.length;i++){
			// The view ids are looked up by the names imageviewArrow0 to imageviewArrow5, so the
			// layout must define each of them. A missing id returns null and fails on the next
			// line.
			m_imageviewArrow[i] = (ImageView)findViewById(this.m_activity.getResources().getIdentifier("imageviewArrow"+String.valueOf(i), "id", this.m_activity.getPackageName()));
			m_imageviewArrow[i].setMaxWidth(bmp.getWidth());
			m_imageviewArrow[i].setMaxHeight(bmp.getHeight());
			m_imageviewArrow[i].setMinimumWidth(bmp.getWidth());
			m_imageviewArrow[i].setMinimumHeight(bmp.getHeight());
			m_iconArrow[i] = new imageViewIcon(m_context, m_viewBackground, this, iShort, iLong, m_imageviewArrow[i], i, false, 0, 0);
			// The old listener is cleared before the new one is set, because this view may already
			// carry a listener from an earlier call.
			m_imageviewArrow[i].setOnTouchListener(null);//すでに登録されている可能性もある
			m_imageviewArrow[i].setOnTouchListener(m_iconArrow[i]);
			// Every arrow starts with the other-participant image. The block below swaps in the
			// own-arrow image once this user's number is known.
			m_iconArrow[i].m_iIconResID = m_iOtherArraowResID;
			svwbDrawLayer.initializeArrowIcon(i, m_iconArrow[i].m_iIconResID);
		}
		bmp.recycle();

		//自分の番号が判明していれば自分の矢印アイコンを設定する
		if(m_activity.m_iMyNo>-1){
			m_iconArrow[m_activity.m_iMyNo].m_iIconResID = m_iMyArraowResID;
			m_iconArrow[m_activity.m_iMyNo].m_bOperate = true;
			svwbDrawLayer.initializeArrowIcon(m_activity.m_iMyNo, m_iconArrow[m_activity.m_iMyNo].m_iIconResID);
		}
		initSpinner();
	}
}
