/*
 * A text-entry dialog that floats over the whiteboard dialog held in m_dlg. The user types into an
 * EditText and picks a font size with a SeekBar. On Enter, the FrameLayout that holds the text is
 * captured as a drawing-cache bitmap and handed to m_dlg.sendTextBitmap, together with the board
 * position given at construction. onCreate picks a layout by display class, wires the listeners,
 * and defers sizing to initMove through a 1 ms CountDownTimer. initMove places the window over the
 * board, fits the font to the entry width, and then opens the soft keyboard after another 1 ms
 * timer.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import jp.co.pelnevan.vqscollabo.nc51.bis1.dispSize.DISPLAY_ENUM;

public class dlgText extends Dialog
        implements View.OnClickListener, OnDismissListener, OnCancelListener {

    private float m_fX;// 移動量
    private float m_fY;

    private float m_fopenX;// 移動量
    private float m_fopenY;
    private float m_fLeft;
    private float m_fTop;

    /**
     * Board coordinates given at construction. They set how much width is left for the entry
     * field, and they are passed unchanged to sendTextBitmap.
     */
    private float m_fActionUpLeft;
    private float m_fActionUpTop;

    Point m_pDlgSize;

    Button m_btnEnter;
    Button m_btnCancel;
    EditText m_etText;
    SeekBar m_sbFontSize;

    float m_fdiff;

    /**
     * Width of the board view in pixels, used to size the dialog and to centre it over the board.
     */
    int m_iBorderWidth;
    int m_iBorderHeight;

    /**
     * Font size in sp, paired with m_iFontProgress, the slider position that produced it. Keeping
     * the two in step lets a rejected slider move snap back to the last accepted value.
     */
    int m_iFontSize;
    int m_iFontProgress;
    /**
     * Serves both as the starting slider progress and as the offset added to progress in the size
     * formula.
     */
    final int FONTSIZE_INIT = 4;

    float m_downX;
    float m_downY;

    int m_SelPenColor;

    // メンバ変数(親であるdlgWhiteBoardクラスのインスタンス)
    dlgWhiteBoard m_dlg;

    dispSize.DISPLAY_ENUM m_de;
    int m_iDensitydpi;
    Point m_pntRealSize;
    final boolean MOVE_FIXED = true;

    public dlgText(
            Context context
            , dlgWhiteBoard arg_dlgWB
            , int arg_iViewWidth
            , int arg_iViewHeight
            , float arg_fLeft
            , float arg_fTop
            , int arg_SelPenColor
            , dispSize.DISPLAY_ENUM arg_ds, int arg_iDensitydpi
            , Point arg_pntRealSize
    ) {
        super(context, R.style.myTheme);
        m_dlg = arg_dlgWB;
        m_iBorderWidth = arg_iViewWidth;
        m_iBorderHeight = arg_iViewHeight;

        // With m_fEveryPad_supplemental at 1.0 this gives 4 * 4 = 16 sp, the same value the slider
        // formula gives for progress 4: (4 + 4) * 2 = 16.
        m_iFontSize = (int) ((float) FONTSIZE_INIT * 4 / m_dlg.m_fEveryPad_supplemental);
        m_iFontProgress = FONTSIZE_INIT;
        m_fActionUpLeft = arg_fLeft;
        m_fActionUpTop = arg_fTop;
        m_SelPenColor = arg_SelPenColor;
        m_downX = 0;
        m_downY = 0;
        m_de = arg_ds;
        m_iDensitydpi = arg_iDensitydpi;
        m_pntRealSize = arg_pntRealSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if ((m_de == DISPLAY_ENUM.SIZE_1024_600 )|| (m_de == DISPLAY_ENUM.SIZE_MDPI_L)) {
            setContentView(R.layout.textdialog_1024_600);
        } else if (m_de == DISPLAY_ENUM.SIZE_XXHDPI) {
            int iW;
            if (m_pntRealSize.x > m_pntRealSize.y) {
                iW = m_pntRealSize.y;
            } else {
                iW = m_pntRealSize.x;
            }
            // The longer side of the real screen size, so the layout choice does not depend on
            // orientation. For example, 1080x1920 gives 1920, which is above 1280 and selects
            // textdialog_xxhdpi2.
            int iL;
            if (m_pntRealSize.x > m_pntRealSize.y) {
                iL = m_pntRealSize.x;
            } else {
                iL = m_pntRealSize.y;
            }
            if (iL > 1280) {
                setContentView(R.layout.textdialog_xxhdpi2);
            } else {
                setContentView(R.layout.textdialog);
            }
        } else if ((m_de == DISPLAY_ENUM.SIZE_1920_1080) || (m_de == DISPLAY_ENUM.SIZE_HDPI)) {
            // Displays of these classes at 480 dpi or more get the xxhdpi layout; lower densities
            // get the xhdpi one.
            if (m_iDensitydpi >= 480) {
                setContentView(R.layout.textdialog_xxhdpi);
            } else {
                setContentView(R.layout.textdialog_xhdpi);
            }
        } else if ((m_de == DISPLAY_ENUM.SIZE_1920_1200) || (m_de == DISPLAY_ENUM.SIZE_TVDPI)) {
            setContentView(R.layout.textdialog_tvdpi);
        } else if ( m_de == DISPLAY_ENUM.SIZE_1920_1200_HDPI) {
            setContentView(R.layout.textdialog_1920_1200_hdpi);
        }else if ( m_de == DISPLAY_ENUM.SIZE_960_492_MDPI) {
            setContentView(R.layout.textdialog_960_492_mdpi);
        } else {
            setContentView(R.layout.textdialog);
        }

        m_sbFontSize = (SeekBar) findViewById(R.id.seekbarFontSize);

        m_btnEnter = (Button) findViewById(R.id.buttonEnter);
        m_btnEnter.setOnClickListener(this);

        m_btnCancel = (Button) findViewById(R.id.buttonTextCancel);
        m_btnCancel.setOnClickListener(this);

        m_etText = (EditText) findViewById(R.id.edittextText);
        m_etText.setTextColor(m_SelPenColor);
        m_etText.setCursorVisible(true);

        m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_iFontSize);

        m_etText.setOnKeyListener(new View.OnKeyListener() {
            int iLenDown;       // text length before the field handled the last key down

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        // Records the text length before the field handles the key, so that
                        // ACTION_UP can tell whether a delete already took effect.
                        iLenDown = ((EditText) v).getText().length();
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_CAMERA:
                            case KeyEvent.KEYCODE_HOME:
                            case KeyEvent.KEYCODE_MENU:
                                // These keys restore the whiteboard pen state and dismiss without
                                // calling cancelText.
                                m_dlg.restorePenMute();
                                dismiss();
                                break;
                            default:
                                break;
                        }
                        break;
                    case KeyEvent.ACTION_UP:
                        EditText et = (EditText) v;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DEL:
                                // unless the field already deleted on key down
                                if (et.getText().length() > 0 && et.getSelectionEnd() > 0 && et.getText().length() == iLenDown) {
                                    // Example: with "abc", the caret at the end and the length
                                    // still 3 on key up, the range 2..3 is removed, leaving "ab".
                                    // If the field had already deleted, the length would be 2 and
                                    // nothing more is removed.
                                    et.getText().replace(et.getSelectionEnd() - 1, et.getSelectionEnd(), "");
                                }
                        }
                        break;
                }
                // Returning false lets the EditText go on processing every key normally.
                return false;
            }
        });
        m_etText.addTextChangedListener(new TextWatcher() {
            int currentLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currentLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() >= currentLength) {
                    Object[] spans = s.getSpans(0, s.length(), Object.class);
                    if (spans != null) {
                        for (Object span : spans) {
                            if (span instanceof UnderlineSpan) {
                            }
                        }
                    }
                }
            }
        });

        final FrameLayout fLayout = (FrameLayout) findViewById(R.id.framelayouttest);
        // Enabling the cache is what lets onClick fetch the frame's rendered bitmap with
        // getDrawingCache.
        fLayout.setDrawingCacheEnabled(true);

        // Set before the listener is attached, so this initial value does not run the resize
        // check.
        m_sbFontSize.setProgress(FONTSIZE_INIT);
        m_sbFontSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                ViewGroup.LayoutParams param = m_etText.getLayoutParams();
                // The slider maps progress to sp as (progress + 4) * 2 / supplemental. At
                // supplemental 1.0, progress 0 gives 8 sp and progress 4 gives 16 sp.
                int iFontSizeTemp = (int) ((float) (progress + FONTSIZE_INIT) * 2 / m_dlg.m_fEveryPad_supplemental);

                // The size is applied first so that getTextSize reports it in pixels. It is
                // accepted only when that pixel size does not exceed the field's layout width.
                m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSizeTemp);
                int iWidth = (int) m_etText.getTextSize();
                if (param.width >= iWidth ) {
                    m_iFontProgress = progress;
                    m_iFontSize = iFontSizeTemp;
                } else {
                    // 入力DLGの外側になるので、ProgressChangeをキャンセル
                    seekBar.setProgress(m_iFontProgress);
                }

                // Re-applies the accepted size, so a rejected trial size does not stay on the
                // field.
                m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_iFontSize);
            }
        });

        // Defers initMove to a later main-thread callback after onCreate has returned.
        new CountDownTimer(1, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // ダイアログの位置・サイズと文字サイズを決める
                initMove();
            }
        }.start();

    }

    /**
     * Returns true without calling super, so Dialog's default touch handling, including cancel on
     * touch outside, never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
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

    void closeSoftKeyBoard() {
        m_dlg.showSoftKeyBoard(m_etText, false);
    }

    public void closeDlg() {

        FrameLayout fLayout = (FrameLayout) findViewById(R.id.framelayouttest);
        // onClick calls sendTextBitmap before closeDlg, so the cache is still present when it is
        // handed over.
        fLayout.destroyDrawingCache();
        m_dlg.restorePenMute();
        closeSoftKeyBoard();
        dismiss();
    }

    @Override
    public void onClick(View arg0) {
        if (arg0 == m_btnEnter) {
            // Clearing the composing text and hiding the cursor keeps the IME composition styling
            // and the caret out of the captured bitmap.
            m_etText.clearComposingText();
            m_etText.setCursorVisible(false);
            m_dlg.sendTextBitmap(m_fActionUpLeft, m_fActionUpTop, ((FrameLayout) findViewById(R.id.framelayouttest)).getDrawingCache());
        } else if (arg0 == m_btnCancel) {
            // Whichever button was pressed, closeDlg then restores the pen state, hides the
            // keyboard and dismisses.
            m_dlg.cancelText();
        }
        closeDlg();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before the focused view sees the key. These keys cancel the text and close the
        // dialog, and super is not called for them.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_HOME:
                    m_dlg.cancelText();
                    closeDlg();
                    return false;// 以降キーの処理をやめること
            }
        }

        return super.dispatchKeyEvent(event);
    }

    void initMove() {


        Rect r = new Rect();
        // The board area's on-screen rectangle supplies the offset that places the window over the
        // board.
        m_dlg.m_llBoardArea.getGlobalVisibleRect(r);

        //右側にポインタアイコン幅の半分を除いた分
        int iEditTextWidth = (int) ((float) (m_iBorderWidth - (int) m_fActionUpLeft - (m_dlg.m_iconTextPointer.getPixelWidth() >> 1)) / m_dlg.m_fEveryPad_supplemental);
        int iWide = (int) ((float) m_iBorderWidth * 0.8f);
        // Example: border 1000, tap left 200, icon width 40, supplemental 1.0. Then the field is
        // (1000 - 200 - 20) = 780, the 80% width is 800, and the dialog is 800 wide. With x offset
        // by (1000 - 800) / 2 = 100, it is centred.
        int iDlgWidth = Math.max(iEditTextWidth, iWide);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = iDlgWidth;
        layoutParams.x = m_dlg.getDialogPosLeft() + r.left + ((m_iBorderWidth - layoutParams.width) >> 1);// ボード幅の中央に配置する
        // The window's top is aligned with the board's visible top plus the dialog offset that
        // m_dlg supplies.
        layoutParams.y = m_dlg.getDialogPosTop() + r.top;

        getWindow().setAttributes(layoutParams);

        // ダイアログのサイズ調整
        ViewGroup.LayoutParams resize_param = ((LinearLayout) findViewById(R.id.txtdlg)).getLayoutParams();
        // The outer layout takes the full window width, while the EditText gets only
        // iEditTextWidth, which may be narrower.
        resize_param.width = layoutParams.width;
        ((LinearLayout) findViewById(R.id.txtdlg)).setLayoutParams(resize_param);
        resize_param = m_etText.getLayoutParams();
        resize_param.width = iEditTextWidth;
        m_etText.setLayoutParams(resize_param);

        // 入力欄に収まる最大の文字サイズを探す
        for (int i = FONTSIZE_INIT; i > 0; --i) {
            int iFontSizeTemp = (int) ((i + FONTSIZE_INIT) * 2 / m_dlg.m_fEveryPad_supplemental);
            m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSizeTemp);

            int iW = (int) m_etText.getTextSize();

            if (iEditTextWidth >= iW) {
                m_iFontSize = iFontSizeTemp;
                m_iFontProgress = i;
                break;
            }
        }

        m_etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_iFontSize);
        // Moves the slider to the chosen step, so the slider and the field agree.
        m_sbFontSize.setProgress(m_iFontProgress);

        final long INTERVAL = 1;
        // A second 1 ms deferral opens the keyboard only after the new window attributes and
        // layout params have been set.
        new CountDownTimer(INTERVAL, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                m_dlg.showSoftKeyBoard(m_etText, true);
            }
        }.start();

    }


}
