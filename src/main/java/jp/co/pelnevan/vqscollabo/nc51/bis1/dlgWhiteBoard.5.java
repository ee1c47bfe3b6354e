package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;
import java.util.Calendar;

/**
 * Floating whiteboard dialog. Touch strokes are drawn on svwbDrawLayer and queued as points in a
 * 200-slot ring buffer, which m_thdLocalDraw is notified to consume.
 */
public class dlgWhiteBoard extends Dialog implements
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    long m_lDiffTime;
    float m_downX;
    float m_downY;
    boolean m_bChangePenMemory;
    int m_iStatusBarHeight;
    /**
     * Ring buffer of 200 entries. Every write index wraps with "%= 200", and all index updates
     * shared with the reader are done while holding m_objwbPoint.
     */
    wbPoint[] m_wbPointArray;
    long ldiff;
    boolean m_bAdmin;
    boolean m_bOperateEnable;
    float m_ftmpX;
    float m_ftmpY;
    int m_iwbpIndexEndWrite;
    int m_iwbpIndexRead;
    int m_iwbpIndexStartWrite;
    int m_iwbpIndexWrite;
    Object m_objButtons;
    Object m_objwbPoint;
    Point m_pDlgPos;
    ToggleButton m_tglbtnMyArrow;
    ToggleButton m_tglbtnPenMute;
    svwhiteboard svwbDrawLayer;
    /**
     * Stroke phase for free-line pen style 1. It is 0 after ACTION_DOWN, 1 once ACTION_MOVE has
     * run, and 2 after ACTION_UP.
     */
    int m_dmu;
    Thread m_thdLocalDraw;
    vqsmCollaboActivity m_activity;
    Context m_context;
    
    /**
     * Handles drawing touches. It does nothing while operation is disabled, the draw layer is
     * released, or pen memory is being changed.
     */
    void touchwb ( MotionEvent event ) {
        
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

        event.getAction();

        float fX, fY;

        // Negative coordinates are clamped to 0 so stored points never fall left of or above the
        // board.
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

        if ( event.getAction() == MotionEvent.ACTION_POINTER_UP ) {
            //軌跡不正のため、描画は無 
        }
        else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {

            ldiff = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            m_lDiffTime = cal.getTimeInMillis();
            if ( isPenMute() ) {
                return;
            }

            // A pen memory of 0 is moved to 1 when a stroke starts. ACTION_UP for figure styles
            // sets it back to 0.
            if ( svwbDrawLayer.m_iPenMeomry == 0 ) {
                svwbDrawLayer.m_iPenMeomry = 1;
            }

            if ( null == svwbDrawLayer.m_paintMyDraw ) {
                return;
            }

            svwbDrawLayer.m_paintMyDraw.setStyle ( Paint.Style.STROKE  );
            svwbDrawLayer.m_paintMyDraw.setPathEffect ( null );
            svwbDrawLayer.m_paintMyDraw.setXfermode(
                new PorterDuffXfermode ( PorterDuff.Mode.SRC ) );

            switch ( svwbDrawLayer.m_iPenStyle ) {
            case 1 :
                // If the previous stroke was still in the move phase, it is closed at its last
                // stored point before the new one starts.
                if ( m_dmu == 1 ) {
                    svwbDrawLayer.upFreeLinePoint ( m_ftmpX, m_ftmpY );
                }

                svwbDrawLayer.downFreeLinePoint ( fX, fY );
                
                // The DOWN point is written straight into the shared buffer under the lock, and
                // m_dmu is reset to 0.
                synchronized ( m_objwbPoint ) {
                    m_iwbpIndexStartWrite = m_iwbpIndexWrite;
                    m_wbPointArray[m_iwbpIndexWrite].setPoint ( event.getAction(), fX, fY, true );
                    
                    m_iwbpIndexEndWrite = m_iwbpIndexWrite;
                    m_iwbpIndexWrite++;
                    m_iwbpIndexWrite %= 200;
                    
                    m_dmu = 0;
                }

                m_ftmpX = fX;
                m_ftmpY = fY;
                break;

            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :

                svwbDrawLayer.downFigure ( event.getAction(), fX, fY );
                break;
            }
        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
            Calendar cal = Calendar.getInstance();

            // Moves that arrive less than 1 ms after the previous handled event are dropped to
            // limit the point rate.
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
                
                // The first move after an up restarts the free line at the oldest historical
                // sample, or at the current point if there is no history.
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
                        // After an up, the first segment is shifted 1 px in x so it has nonzero
                        // length.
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
                
                // The write indices are copied to locals. Points are filled in outside the lock,
                // and the new indices are published together afterwards, so the reader never sees
                // a partly written range.
                synchronized ( m_objwbPoint ) {
                    m_dmu = 1;
                    iwbpIndexStartWriteTmp = -1;
                    m_iwbpIndexStartWrite = m_iwbpIndexWrite;
                    iwbpIndexWriteTmp = m_iwbpIndexWrite;
                    iwbpIndexEndWriteTmp = m_iwbpIndexWrite;
 
                }
                
                
                // Starts at 1 because historical sample 0 was already drawn above.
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

                    // A sample is stored only if its integer-truncated position differs from the
                    // last stored one. For example, 10.2 and 10.8 both truncate to 10, so the
                    // second is skipped as a duplicate.
                    if ( iAction  != event.getAction() || (int)fPastX != (int)fHistX  || (int)fPastY != (int)fHistY ) {
                        //引数に入っている一つ前の値が新しく、引数のデータを描画する。
                        
                        m_wbPointArray[iwbpIndexWriteTmp].setPoint ( event.getAction(), fHistX, fHistY, bDrawOn );
                        iwbpIndexEndWriteTmp = iwbpIndexWriteTmp;
                        iwbpIndexWriteTmp++;
                        iwbpIndexWriteTmp %= 200;
                        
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
                
                // Appends the current event position after the historical samples.
                if ( iwbpIndexStartWriteTmp != iwbpIndexWriteTmp ) {
                    m_wbPointArray[iwbpIndexWriteTmp].setPoint ( event.getAction(), fX, fY, true );
                    iwbpIndexEndWriteTmp = iwbpIndexWriteTmp;
                    iwbpIndexWriteTmp++;
                    iwbpIndexWriteTmp %= 200;
                    
                    m_ftmpX = fX;
                    m_ftmpY = fY;
                    
                    svwbDrawLayer.moveFreeLinePoint ( fX, fY, bStart, false );
                    
                }

                // Publishes the new end and write indices in a single locked step.
                synchronized ( m_objwbPoint ) {
                    m_iwbpIndexEndWrite = iwbpIndexEndWriteTmp;
                    m_iwbpIndexWrite = iwbpIndexWriteTmp;
                }

                // Wakes the local draw thread so it reads the newly written points. notify()
                // requires holding the thread object's monitor.
                synchronized ( m_thdLocalDraw ) {
                    m_thdLocalDraw.notify();
                }
                break;

            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :

                // A pen memory of 11 suppresses the figure preview on move and the send on up.
                if ( svwbDrawLayer.m_iPenMeomry != 11 ) {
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
                if ( m_dmu == 0 ) {
                    //微小ではあるが移動しなければ描画されない為、ダミーの線を引く。
                    svwbDrawLayer.moveFreeLinePoint ( m_ftmpX + 1, m_ftmpY, true, false );
                }
                
                synchronized ( m_objwbPoint ) {
                    m_dmu = 2;
                    m_iwbpIndexStartWrite = m_iwbpIndexWrite;
                    // On up, the slot receives a new wbPoint object rather than having its
                    // existing one updated through setPoint.
                    m_wbPointArray[m_iwbpIndexWrite] = 
                        new wbPoint ( event.getAction(), fX, fY, true );
                    m_iwbpIndexEndWrite = m_iwbpIndexWrite;
                    
                    m_iwbpIndexWrite++;
                    m_iwbpIndexWrite %= 200;
                }
                svwbDrawLayer.upFreeLinePoint ( fX, fY );
                break;

            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :

                svwbDrawLayer.upFigure ( event.getAction(), fX, fY );

                if ( svwbDrawLayer.m_iPenMeomry != 11 ) {
                    sendDrawFigure ( svwbDrawLayer.m_iPageIndex, 
                    svwbDrawLayer.m_iPenStyle, svwbDrawLayer.m_iEraser, 
                    svwbDrawLayer.m_iPenSize, svwbDrawLayer.m_iPenColor,
                    svwbDrawLayer.spStart.fX, svwbDrawLayer.spStart.fY,
                    svwbDrawLayer.spEnd.fX, svwbDrawLayer.spEnd.fY ); 
                }
                // Pen memory is cleared after every figure stroke, whether or not it was sent.
                svwbDrawLayer.m_iPenMeomry = 0;
                break;
            }
        }
    }
    
    
    /**
     * Drags the dialog. The window origin is set to the raw pointer position minus the offset
     * where the finger first touched inside the dialog.
     */
    @Override
    public boolean onTouchEvent ( MotionEvent event ) {

        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            m_downX = event.getX();
            m_downY = event.getY();

        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.gravity = Gravity.LEFT | Gravity.TOP;

            // While operation is disabled, a drag only moves the dialog when the touch is within
            // the menu height.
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
            int statusBar_heigh = 0;
            
            // -1 means the status bar height is unknown, in which case no top limit is applied.
            if ( -1 != m_iStatusBarHeight ) {
                //表示領域の上端を差し引いて変換する。
                statusBar_heigh = m_iStatusBarHeight - rect.top;
            }
            
            // Keeps the dialog below the status bar. For example, with m_iStatusBarHeight 50 and
            // rect.top 0 the limit is 50, so a y of -10 becomes 50.
            if ( y - statusBar_heigh < 0 ) {
                y = statusBar_heigh;
            }
            
            lp.x = (int)x;
            lp.y = (int)y;

            Log.d( "WhiteBoard", "onTouchEvent y: " + y + ", layoutParams.y: " + lp.y );
            this.getWindow().setAttributes(lp);
            // Remembers the dialog position so other code can reuse it.
            m_pDlgPos.set ( (int)x, (int)y );

        }


        return true;
    }

    public void moveDlg ( int arg_iScreenWidth, int arg_iScreenHeight ) {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        size.x = m_activity.getScreenWidth();
        size.y = m_activity.getScreenHeight();

        // ">> 1" halves the free space to center the dialog. For example, (960 - 400) >> 1 gives
        // 280.
        lp.x = ( ( size.x - getDialogWidth() ) >> 1 );
        lp.y = ( ( size.y - getDialogHeight() ) >> 1);

        m_pDlgPos.set ( lp.x, lp.y );
        this.getWindow().setAttributes(lp);

    }


    /**
     * Centers the dialog horizontally and places its top at the status bar height, or at 0 when
     * that height is unknown.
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
     * Stores the centered position first, then reads it back through getDialogPosLeft and
     * getDialogPosTop for the window.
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

        // The layout only scrolls on the 960x492 mdpi display size. The second argument is 1 only
        // when both the arrow is on and the pen is muted.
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
     * The pen counts as muted when its toggle is checked or when the toggle is disabled.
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
     * Dropping svwbDrawLayer makes touchwb return early from then on.
     */
    public void releaseDialog() {
        svwbDrawLayer = null;
        m_activity = null;
        m_context = null;
    }

    /**
     * Only the value 1 grants admin. After the change, the previous and next page buttons are
     * rechecked.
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

}
