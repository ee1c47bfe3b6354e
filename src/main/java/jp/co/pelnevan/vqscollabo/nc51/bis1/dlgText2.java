/*
 * Shows a movable text-entry dialog over the board of a dlgWhiteBoard, where the user types text
 * in the current pen colour and a chosen size and then sends it back as a bitmap. onCreate picks a
 * layout for the display class and wires the buttons, key and seekbar listeners, then defers
 * initMove through a one-shot timer. initMove places the window at the board's screen origin,
 * picks a font that fits and opens the soft keyboard. onTouchEvent drags the window and keeps the
 * board-relative offset and the scroll-adjusted position that onClick passes to sendTextBitmap
 * with the frame's drawing cache. closeDlg, hideDlg and fullscreenHide each close the soft
 * keyboard and free that cache.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.pelnevan.vqscollabo.nc51.bis1.dispSize.DISPLAY_ENUM;

public class dlgText2 extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener{
    /**
     * Used both as the starting seekbar progress and as an offset in the size formula, so progress
     * p gives 2*(p+4)/m_fEveryPad_supplemental sp; with a factor of 1, progress 4 gives 16 sp, the
     * same as the constructor's starting size.
     */
    final int FONTSIZE_INIT = 4;

    EditText m_etText;
    Button m_btnEnter, m_btnCancel;
    int m_SelPenColor;                      // 選択している色
    int m_iFontSize;					    // フォントサイズ
	int m_iFontProgress;					// 表示フォント倍率
	int m_iBoardLeft;						// ﾎﾜｲﾄ領域左位置
	int m_iBoardTop;						// ﾎﾜｲﾄ領域上位置
    int m_iBoardWidth;					    // ﾎﾜｲﾄ領域（mDrawBoardLayout）の横長さ（画素数）
    int m_iBoardHeight;					    // ﾎﾜｲﾄ領域（mDrawBoardLayout）の高さ（画素数）
    /**
     * Set in initMove to the visible width of the board area; it caps the dialog width, and minus
     * the drag offset it sets the edit field width.
     */
    int m_iWBDlgWidth;                      // 移動領域の横長さ（画素数）
    int m_iDensitydpi;					    // 端末の解像度？

    dlgWhiteBoard m_dlg = null;			    // ﾎﾜｲﾄボードダイアログ
    SeekBar m_sbFontSize;                   // フォントサイズ設定
    dispSize.DISPLAY_ENUM m_de;			    // 表示エリアの列挙型

    Point m_pntRealSize;				    // 端末の幅と高さ

    /**
     * Drag offset plus the board's current scroll positions, i.e. where the text lands in board
     * content; stays 0 until the first drag and is passed to sendTextBitmap.
     */
    float m_fLeft,m_fTop;					// 左上の位置
    /**
     * Clamped offset of the window from the board's screen origin; each move adds only the step
     * since the previous event, so this holds the running total.
     */
    float m_fexLeft,m_fexTop;	            // 前回の左上の位置
	float m_downRawX;						// ﾀｯﾁﾀﾞｳﾝ位置X
	float m_downRawY;						// ﾀｯﾁﾀﾞｳﾝ位置Y

	float m_fdiff;

    final int TOP_SPACE = 5;                // 高さの見切れを補正
    final int RIGHT_SPACE = 10;				// 幅の見切れを補正

    /**
     * True after hideDlg or fullscreenHide; onCreate resets it and setHide lets the owner change
     * it.
     */
    boolean m_bHide;

    Point m_pDlgSize;

    LinearLayout mll;

    public dlgText2(Context context, dlgWhiteBoard arg_dlgWB, int arg_iViewWidth, int arg_iViewHeight, float arg_fLeft, float arg_fTop, int arg_SelPenColor,
    		dispSize.DISPLAY_ENUM arg_ds, int arg_iDensitydpi, Point arg_pntRealSize) {

        super(context, R.style.myTheme);
        m_dlg = arg_dlgWB;
        m_iBoardWidth = arg_iViewWidth;
        m_iBoardHeight = arg_iViewHeight;

        // The starting size 16 is divided by the whiteboard's scale factor, e.g. a factor of 2
        // gives 8 sp.
        m_iFontSize = (int)(16 / m_dlg.m_fEveryPad_supplemental);
        m_iFontProgress = FONTSIZE_INIT;
        m_SelPenColor = arg_SelPenColor;
        m_fLeft = 0;
        m_fTop = 0;
        m_fexLeft = 0;
        m_fexTop = 0;

        m_de = arg_ds;
        m_iDensitydpi = arg_iDensitydpi;
        m_pntRealSize = arg_pntRealSize;
        m_bHide = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        m_bHide = false;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout chosen by display class; XXHDPI is further split on whether the longer real
        // screen side exceeds 1280 px, and 1920x1080/HDPI on a density of at least 480.
        if (m_de == DISPLAY_ENUM.SIZE_1024_600 || m_de == DISPLAY_ENUM.SIZE_MDPI_L) {
            setContentView (R.layout.textdialog_1024_600);
        } else if (m_de == DISPLAY_ENUM.SIZE_XXHDPI) {
            int	iLarge = (m_pntRealSize.x > m_pntRealSize.y) ? m_pntRealSize.x:m_pntRealSize.y;
            if (iLarge > 1280) {
                setContentView (R.layout.textdialog_xxhdpi2);
            } else {
                setContentView (R.layout.textdialog);
            }
        } else if (m_de == DISPLAY_ENUM.SIZE_1920_1080 || m_de == DISPLAY_ENUM.SIZE_HDPI) {
            if (m_iDensitydpi >= 480) {
                setContentView (R.layout.textdialog_xxhdpi);
            } else {
                setContentView (R.layout.textdialog_hdpi);
            }
        } else if ( m_de == DISPLAY_ENUM.SIZE_1920_1200 || m_de == DISPLAY_ENUM.SIZE_TVDPI ) {
            setContentView (R.layout.textdialog_tvdpi);
        } else if ( m_de == DISPLAY_ENUM.SIZE_XHDPI || m_de == DISPLAY_ENUM.SIZE_XHDPI_720 ) {
            setContentView (R.layout.textdialog_xhdpi);
        } else {
            setContentView (R.layout.textdialog);
        }

        m_sbFontSize = (SeekBar)findViewById(R.id.seekbarFontSize);

        m_btnEnter = (Button)findViewById(R.id.buttonEnter);
        m_btnEnter.setOnClickListener(this);

        m_btnCancel = (Button)findViewById(R.id.buttonTextCancel);
        m_btnCancel.setOnClickListener(this);

        m_etText = (EditText)findViewById(R.id.edittextText);
        // Text is drawn in the selected pen colour, so the captured bitmap carries that colour.
        m_etText.setTextColor(m_SelPenColor);
        m_etText.setCursorVisible(true);
        m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_iFontSize);

        m_etText.setOnKeyListener(new View.OnKeyListener() {
            int iLenDown;       // text length before the field handled the last key down
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch(event.getAction())
                {
                    case KeyEvent.ACTION_DOWN:
                        // Length before the field handles the key down, so the key-up DEL branch
                        // can tell whether the field already removed a character.
                        iLenDown = ((EditText)v).getText().length();
                        switch(keyCode)
                        {
                        	case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_CAMERA:
                            case KeyEvent.KEYCODE_HOME:
                            case KeyEvent.KEYCODE_MENU:
                            	// These keys call restorePenMute and dismiss without calling
                            	// sendTextBitmap or cancelText.
                            	m_dlg.restorePenMute();
                    		    dismiss();
                    		    break;
                    	}
                        break;

                    case KeyEvent.ACTION_UP:
                        switch(keyCode)
                        {
                            case KeyEvent.KEYCODE_DEL:
                                if(((EditText)v).getText().length() > 0){

                                    // On key-up, DEL removes the character before the selection
                                    // end unless the field already deleted on key down; nothing is
                                    // removed when the text is empty or the cursor is at position 0.
                                    if(((EditText)v).getSelectionEnd() > 0 && ((EditText)v).getText().length() == iLenDown){
                                        ((EditText)v).getText().replace(((EditText)v).getSelectionEnd()-1, ((EditText)v).getSelectionEnd(), "");
                                    }
                                }
                                break;
                        }
                        break;
                }
                // Returning false leaves the event to the field's own key handling after these
                // checks.
                return false;
            }
        });

        m_etText.addTextChangedListener(new TextWatcher() {

            int currentLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                currentLength = s.toString().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("","after:"+s.toString());

                if(s.toString().length() < currentLength){
                }
            }
        });

        FrameLayout fl = (FrameLayout)findViewById(R.id.framelayouttest);
        // With the cache enabled, onClick can read the frame as the bitmap sent to the whiteboard;
        // the close and hide methods destroy it.
        fl.setDrawingCacheEnabled(true);

        m_sbFontSize.setProgress(FONTSIZE_INIT);
        m_sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
                ViewGroup.LayoutParams param = m_etText.getLayoutParams();

                // E.g. progress 2 with a factor of 1 gives 2*6 = 12 sp; with a factor of 1.5 it
                // gives 8 sp.
                int iFontSize = (int)(2 * (progress + FONTSIZE_INIT) / m_dlg.m_fEveryPad_supplemental);
                m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                int iSize = (int)m_etText.getTextSize();
                // The trial size in pixels is checked against the edit field's laid-out width; if
                // it doesn't fit, the seekbar is snapped back to the last accepted progress, which
                // runs this listener again with that value.
                if (param.width >= iSize) {
                    m_iFontProgress = progress;
                    m_iFontSize = iFontSize;
                } else {
                    seekBar.setProgress(m_iFontProgress);
                }
                // Applies the accepted size in both branches, undoing the trial size when it was
                // rejected.
                m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_iFontSize);
            }
        });

        // A 1 ms one-shot timer posts onFinish to the thread that created it, so initMove runs
        // after onCreate has returned rather than inside it.
        new CountDownTimer(1, 1) {
    		  public void onTick(long millisUntilFinished) {
    			  // not use
    		  }

    		  public void onFinish() {
    		      mll =  (LinearLayout)findViewById(R.id.linearlayoutwhiteboard);
    		      initMove();
    		  }
    		}.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

    	int[] location = new int[2];
    	LinearLayout ll = m_dlg.m_llBoardArea;
    	ll.getLocationOnScreen(location);

    	// DOWN only stores the raw screen point; MOVE subtracts it and then overwrites it, so fx
    	// and fy are steps since the previous event.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {

    		m_downRawX = event.getRawX();
    		m_downRawY = event.getRawY();


    	} else 	if (event.getAction() == MotionEvent.ACTION_MOVE) {

    		// ﾀｯﾁ移動量（画面）
    		float fx = event.getRawX() - m_downRawX;
    		float fy = event.getRawY() - m_downRawY;

    		m_downRawX = event.getRawX();
    		m_downRawY = event.getRawY();

    		int scn = m_dlg.m_activity.getScreenWidth();

    		// 画面上の位置計算、はみ出しチェック
        	float fScreenDlgLeft = m_iBoardLeft + fx + m_fexLeft;
    		// Example: with scn 1280, a left of 1275 is clamped to 1270; a left further left than
    		// the board is snapped to the board's left edge.
    		if ((fScreenDlgLeft + RIGHT_SPACE) >= scn)
    			fScreenDlgLeft = (scn - RIGHT_SPACE);
    		else if (m_iBoardLeft > fScreenDlgLeft)
    		    fScreenDlgLeft = m_iBoardLeft;

    		// 画面上の位置計算、はみ出しチェック
        	TextView tv = (TextView)findViewById(R.id.tvtxtdlgpos1);
            final Rect r = new Rect();
            tv.getGlobalVisibleRect(r);
            TextView tv2 = (TextView)findViewById(R.id.tvtxtdlgpos2);
            Rect r2 = new Rect();
            tv2.getGlobalVisibleRect(r2);
            // Height of the dialog content, measured on screen from the top of the first marker
            // view to the bottom of the second, used for the bottom clamp.
            int h = r2.bottom - r.top;

            float fScreenDlgTop = m_iBoardTop + fy + m_fexTop;
            Point p = m_dlg.getWBSize();
            // The top may go no lower than boardTop + whiteboard height − h − 5; e.g. boardTop
            // 100, p.y 700 and h 200 give a limit of 595.
            if (fScreenDlgTop > m_iBoardTop + p.y - h - TOP_SPACE) {
            	fScreenDlgTop = m_iBoardTop + p.y - h - TOP_SPACE;
            	} else if (m_iBoardTop > fScreenDlgTop)
        		    fScreenDlgTop = m_iBoardTop;

    		m_fexLeft = fScreenDlgLeft-m_iBoardLeft;
    		m_fexTop = fScreenDlgTop-m_iBoardTop;

    		// Adding the scroll positions turns the screen offset into a position in board
    		// content, which is what sendTextBitmap receives.
    		m_fLeft = m_fexLeft + m_dlg.horizontalScrollPos();
    		m_fTop = m_fexTop + m_dlg.verticalScrollPos();

    	    int iEditTextWidth = (int)((m_iWBDlgWidth - (fScreenDlgLeft-m_iBoardLeft)) / m_dlg.m_fEveryPad_supplemental);

    		// Example: scn 1280, board left 100, m_iWBDlgWidth 800, dialog left 600: width =
    		// min(680, 800) = 680, and the edit field gets (800 − 500) / factor.
    		int iDlgWidth = Math.min(scn - (int)fScreenDlgLeft, m_iWBDlgWidth);
    		changeDialogLayout(iDlgWidth, (int)m_fexLeft, (int)m_fexTop);
    		changeEditTextWidth(iEditTextWidth);

        }

    	// Every touch delivered to the dialog is consumed.
    	return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        closeSoftKeyBoard();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        closeSoftKeyBoard();
    }

    void closeSoftKeyBoard(){
        m_dlg.showSoftKeyBoard(m_etText, false);
    }

    /**
     * Ends the dialog after either button and after the keys caught in dispatchKeyEvent.
     */
    public void closeDlg() {
        FrameLayout fl = (FrameLayout)findViewById(R.id.framelayouttest);
        fl.destroyDrawingCache();
        m_dlg.restorePenMute();
        closeSoftKeyBoard();
        dismiss();
    }

    /**
     * Same steps as closeDlg, but hides the window instead of dismissing it, so it can be shown
     * again with its state; m_bHide records this.
     */
    public void hideDlg() {
        FrameLayout fl = (FrameLayout)findViewById(R.id.framelayouttest);
        fl.destroyDrawingCache();
        m_dlg.restorePenMute();
        closeSoftKeyBoard();
        m_bHide = true;
        hide();
    }

    public boolean isHide() {
    	return m_bHide;
    }

    public void setHide(boolean arg_bHide) {
    	m_bHide = arg_bHide;
    }

    @Override
    public void onClick(View arg0) {
        if (arg0 == m_btnEnter){
        	Log.d("dlgText", String.format("dlgText %f, %f, %f, %d", m_fLeft, m_fTop, m_fexTop, m_dlg.verticalScrollPos()));
            // Composing text is cleared and the cursor hidden before the drawing cache is read for
            // the bitmap.
            m_etText.clearComposingText();
            m_etText.setCursorVisible(false);
            m_dlg.sendTextBitmap(m_fLeft, m_fTop, ((FrameLayout)findViewById(R.id.framelayouttest)).getDrawingCache());
        } else if(arg0 == m_btnCancel){
        	m_dlg.cancelText();
        }
        // Runs after either button; for Enter it comes after sendTextBitmap has received the
        // cache, because closeDlg destroys it.
        closeDlg();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // On key down, these keys cancel the text, close the dialog and return false without
        // calling super; all other events, including key ups, go to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_MENU:
                    m_dlg.cancelText();
                    closeDlg();
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    void initMove() {
        int iEditTextWidth = (int)(m_iBoardWidth / m_dlg.m_fEveryPad_supplemental);

        final Rect r = new Rect();
        m_dlg.m_llBoardArea.getGlobalVisibleRect(r);
        // Board origin on screen is the whiteboard dialog's position plus the board's visible
        // rect; when board height plus menu height exceeds the screen height, only the rect's top
        // is used.
        m_iBoardLeft = m_dlg.getDialogPosLeft() + r.left;
        m_iBoardTop = m_dlg.getDialogPosTop() + r.top;
        int h = m_dlg.m_llBoardArea.getBottom() - m_dlg.m_llBoardArea.getTop();
        h = h + m_dlg.getMenuHeight();
        Point p2 = m_dlg.m_activity.getScreenSize();
        if (h > p2.y)
        	m_iBoardTop = r.top;

        m_iWBDlgWidth = r.right-r.left;
        changeDialogLayout(m_iWBDlgWidth, 0, 0);
        changeEditTextWidth(m_iWBDlgWidth);

        // Tries progress 4 down to 1 and keeps the first size whose pixel size fits the edit
        // width; with a factor of 1 the tries are 16, 14, 12 and 10 sp. If none fits, the earlier
        // size and progress are kept.
        for (int i=FONTSIZE_INIT; i>0; --i) {
            int iFontSize = (int)(2 * (i + FONTSIZE_INIT) / m_dlg.m_fEveryPad_supplemental);
            m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
            int iSize = (int)m_etText.getTextSize();
            if (iEditTextWidth >= iSize) {
                m_iFontSize = iFontSize;
                m_iFontProgress = i;
                break;
            }
        }
        m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_iFontSize);
        // Setting the progress can fire onProgressChanged, which checks the size again against the
        // field width.
        m_sbFontSize.setProgress(m_iFontProgress);

        // A second deferred step opens the soft keyboard after the window has been moved and
        // resized.
        new CountDownTimer(1, 1) {
    		  public void onTick(long millisUntilFinished) {
    			  // not use
    		  }

    		  public void onFinish() {
    	          m_dlg.showSoftKeyBoard(m_etText, true);
    		  }
    		}.start();
    }

    /**
     * With TOP|LEFT gravity, x and y are the board origin plus the given offset; the inner layout
     * is given the same width as the window.
     */
    void changeDialogLayout(int arg_iNewWidth, int arg_iLeft, int arg_iTop) {
	    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

	    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
	    layoutParams.width = arg_iNewWidth;
	    layoutParams.x = m_iBoardLeft + arg_iLeft;
	    layoutParams.y = m_iBoardTop + arg_iTop;
	    getWindow().setAttributes(layoutParams);

	    ViewGroup.LayoutParams param = ((LinearLayout)findViewById(R.id.txtdlg)).getLayoutParams();
    	param.width = arg_iNewWidth;
    	((LinearLayout)findViewById(R.id.txtdlg)).setLayoutParams(param);

    }

    void changeEditTextWidth(int arg_iNewWidth) {
    	ViewGroup.LayoutParams param = m_etText.getLayoutParams();
    	param.width = arg_iNewWidth;
    	m_etText.setLayoutParams(param);
    }

    /**
     * Like hideDlg but without calling restorePenMute.
     */
    void fullscreenHide() {
        FrameLayout fl = (FrameLayout)findViewById(R.id.framelayouttest);
        fl.destroyDrawingCache();
        closeSoftKeyBoard();
        m_bHide = true;
        hide();
    }
}
