/*
 * Lets the user drag an icon image within a bounded area by rewriting its left and top margins,
 * and reports each new position to the dlgWhiteBoard it was given. onTouch turns the raw finger
 * travel since ACTION_DOWN into new margins, clamps them and passes them to sendIconPosition.
 * moveIcon and initPos place the icon from code, and a Handler applies positions that arrive as
 * messages. The last dragged position in m_fUpX/m_fUpY is shared by the getters and checks. Their
 * icon size is the given pixel size when positive, otherwise the view's measured size.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class imageViewIcon extends ImageView implements View.OnTouchListener{
    int m_iIconResID;
    private int m_moveTopMargin;
    private int m_moveLeftMargin;
    /**
     * -1 means initPos ran last, so the next ACTION_DOWN must start from the margins it stored;
     * otherwise this holds the last handled MotionEvent action.
     */
    int m_iEvent = -1;
    /**
     * One-shot 2 ms timer started after each message-driven move; when it runs out it clears
     * m_bope.
     */
    CountDownTimer m_cdtTimer = new CountDownTimer(2, 2){
        @Override
        public void onFinish() {
            m_bope = false;
            m_cdtTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };
    /**
     * Only messages whose what is 110 are handled: arg1 becomes the left margin and arg2 the top
     * margin, and then the timer is started again.
     */
    Handler m_handleIcon = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110){
                moveIcon(msg.arg1 , msg.arg2);
                m_cdtTimer.start();
            }
        }
    };
    int m_iIconNo;
    boolean m_bOperate;
    ImageView m_imageviewThis;
    /**
     * Size of the area the icon is dragged within; onTouch uses it as the clamp value.
     */
    int m_iBorderWidth;
    int m_iBorderHeight;
    dlgWhiteBoard m_dlg;
    
    // ACTION_MOVEされた座標(MARGINより)
    private float m_fUpX;
    private float m_fUpY;

    /**
     * Raw screen coordinates and margins captured at ACTION_DOWN; every ACTION_MOVE measures from
     * these, not from the previous move.
     */
    private float m_downX;
    private float m_downY;
    private int m_downLeftMargin;
    private int m_downTopMargin;
    
    /**
     * When positive, these replace the view's measured width and height in every size calculation
     * below.
     */
    int m_iPixelWidth;
    int m_iPixelHeight;
    /**
     * Set true while an ACTION_MOVE is being applied and cleared when a coordinate is clamped, at
     * the end of the move, or by the timer.
     */
    private boolean m_bope;
    public imageViewIcon(Context context, View arg_view, dlgWhiteBoard arg_dlg, int arg_iViewWidth, int arg_iViewHeight, ImageView arg_this, int arg_iIconNo, boolean arg_bOperate, int arg_iPixelWidth, int arg_iPixelHeight) {
        // The view's context is taken from arg_view rather than from the context argument.
        super(arg_view.getContext());
        m_iIconNo = arg_iIconNo;
        m_bOperate = arg_bOperate;
        // arg_this is the view that moveIcon, visibleIcon and the size getters act on; onTouch
        // moves whichever view the event is delivered for.
        m_imageviewThis = arg_this;
        m_iBorderWidth = arg_iViewWidth;
        m_iBorderHeight = arg_iViewHeight;
        m_dlg = arg_dlg;
        m_fUpX = 0;
        m_fUpY = 0;

        m_downX = 0;
        m_downY = 0;
        m_downLeftMargin = 0;
        m_downTopMargin = 0;
        m_iEvent = -1;
        m_iPixelWidth = arg_iPixelWidth;
        m_iPixelHeight = arg_iPixelHeight;
        m_bope = false;
    }

    /**
     * The touched view's layout params must be MarginLayoutParams, because they are cast without a
     * check below.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // When operation is disabled the event is still consumed, so the icon cannot be dragged.
        if (m_bOperate == false){
            return true;
        }
        // Layout Params…抜き出す
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        ViewGroup.LayoutParams lp2 = view.getLayoutParams();
        // ACTION_DOWN時の座標
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            m_downX = event.getRawX();
            m_downY = event.getRawY();
            // initPos直後はinitPosで設定したマージンを使う
            if (m_iEvent != -1){
                // Otherwise the drag starts from the margins currently set on the view.
                m_downLeftMargin = param.leftMargin;
                m_downTopMargin = param.topMargin;
            }
            m_moveLeftMargin = m_downLeftMargin;
            m_moveTopMargin = m_downTopMargin;
            Log.d("image", String.format("iconmove m_downX %f m_downY %f %d %d %d %d %d %d %d %d", m_downX, m_downY, m_downLeftMargin, m_downTopMargin, param.leftMargin, param.topMargin, m_iBorderWidth, m_iBorderHeight, view.getWidth(), view.getHeight()));
            // Recording the action here clears the -1 marker left by initPos.
            m_iEvent = event.getAction();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            
            m_bope = true;
            // ACTION_DOWN時からどのくらい動いたか
            float fPendx = event.getRawX();
            float fPendxTmp = event.getX();
            float fPendy = event.getRawY();
            float fPendyTmp = event.getY();
            int iWidth = view.getWidth();
            int iHeight = view.getHeight();

            
            Log.d("image", String.format("iconmove %d %d %f %f", param.leftMargin, param.topMargin, fPendx,  fPendy));
            // イベントViewの左上のmargin+ACTION_DOWNで取得した座標から現在座標までの差分
            m_fUpX = m_downLeftMargin + (int) (fPendx - m_downX);
            m_fUpY = m_downTopMargin + (int) (fPendy - m_downY);
            
            // 画像のピクセルサイズが指定されていればビューのサイズより優先する
            if (m_iPixelWidth > 0){
                iWidth = m_iPixelWidth;
            }
            if (m_iPixelHeight > 0){
                iHeight = m_iPixelHeight;
            }
            
            // X is clamped to 0 below and to m_iBorderWidth above, but the upper test fires only
            // past border width plus icon width. With border 800 and width 64, a result of 850 is
            // kept while 870 becomes 800.
            int isize = m_iBorderWidth + iWidth;
            if (m_downLeftMargin + (int) (fPendx - m_downX) < 0  ){
                m_fUpX = 0;
                m_bope = false;
            } else if(m_downLeftMargin + (int) (fPendx - m_downX) > isize){
                m_fUpX = m_iBorderWidth;
                m_bope = false;
            }
            
            // Y follows the same rule with m_iBorderHeight and the icon height.
            isize = m_iBorderHeight + iHeight;
            if (m_downTopMargin + (int) (fPendy - m_downY) < 0){
                m_fUpY = 0;
                m_bope = false;
            } else if (m_downTopMargin + (int) (fPendy - m_downY) > isize){
                m_fUpY = m_iBorderHeight;
                m_bope = false;
            }
            Log.d("image", String.format("iconmove %f %f", m_fUpX, m_fUpY));
            // 当該アイコンの番号と移動後の位置を通知する
            m_dlg.sendIconPosition(m_iIconNo, m_fUpX, m_fUpY , event.getAction());
            // The listener is told first; then the margins are applied and the view is laid out
            // again.
            param.leftMargin = (int) m_fUpX;
            param.topMargin = (int) m_fUpY;
            view.setLayoutParams(param);
            m_moveLeftMargin = (int) m_fUpX;
            m_moveTopMargin = (int) m_fUpY;

            m_iEvent = event.getAction();
            // Always false once the move is applied, whatever the clamps did.
            m_bope = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            Log.d("image", "iconmove up ");
            // Reports the position from the last ACTION_MOVE, which is the starting 0,0 or the
            // previous drag's value if the finger never moved.
            m_dlg.sendIconPosition(m_iIconNo, m_fUpX, m_fUpY , event.getAction());

            
            // Only the raw down coordinates are reset; the down margins keep their values until
            // the next ACTION_DOWN or initPos.
            m_downX = 0;
            m_downY = 0;
            m_iEvent = event.getAction();
        }
        // Returning true consumes every touch, so the view keeps receiving the MOVE and UP events
        // of the gesture.
        return true;
    }

    /**
     * Changes only the layout margins of m_imageviewThis; m_fUpX/m_fUpY and the down margins stay
     * as they were.
     */
    public void moveIcon(int arg_iLeft, int arg_iTop) {

        Log.d("image", String.format("iconmove moveIcon %d %d", arg_iLeft, arg_iTop));
        // Layout Params…抜き出す
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) m_imageviewThis.getLayoutParams();

        lp.leftMargin = arg_iLeft;
        lp.topMargin = arg_iTop;
        m_imageviewThis.setLayoutParams(lp);

    }

    /**
     * Places the icon and stores the margins as the drag origin; the -1 marker makes the next
     * ACTION_DOWN start from these values instead of reading the layout params.
     */
    public void initPos(int arg_iLeft, int arg_iTop) {

        Log.d("imageViewIcon", String.format("iconmove initPos %d %d", arg_iLeft, arg_iTop));
        moveIcon(arg_iLeft, arg_iTop);
        m_downLeftMargin = arg_iLeft;
        m_downTopMargin = arg_iTop;
        m_iEvent = -1;

    }

    /**
     * Bit 1 of arg_iFlg selects arg_iLeft minus the icon width, for example 1000 - 64 = 936;
     * without that bit the last dragged X is returned and arg_iLeft is ignored.
     */
    public int getIconRBX(int arg_iLeft, int arg_iFlg) {
        int ii = m_imageviewThis.getWidth();
        int iLeft = m_imageviewThis.getLeft();
        int iRight = m_imageviewThis.getRight();
        // 画像のピクセルサイズが指定されていればビューの幅より優先する
        if (m_iPixelWidth > 0){
            ii = m_iPixelWidth;
        }
        if (ii < 0 ){
            ii = 0;
        }
        // フラグが立っていれば指定位置からアイコンの幅を引いた位置、そうでなければ現在位置を返す
        if ((arg_iFlg & 1) == 1){
            return arg_iLeft - ii;
        } else{
            return (int) m_fUpX;
        }
    }
    /**
     * Vertical counterpart of getIconRBX, selected by bit 2 of arg_iFlg.
     */
    public int getIconRBY(int arg_iTop, int arg_iFlg) {
        int ii = m_imageviewThis.getHeight();
        if (m_iPixelHeight > 0){
            ii = m_iPixelHeight;
        }
        if (ii < 0 ){
            ii = 0;
        }
        if ((arg_iFlg & 2) == 2){
            return arg_iTop - ii;
        } else{
            return (int) m_fUpY;
        }
    }
    /**
     * True only when bit 1 is set and the icon's right edge lies beyond arg_iWidth. With width
     * 1000, icon 64 and X 950, the test 936 < 950 gives true.
     */
    public boolean checkIconRBX(int arg_iWidth, int arg_iFlg) {
        boolean bret = false;
        int ii = m_imageviewThis.getWidth();
        if (m_iPixelWidth > 0){
            ii = m_iPixelWidth;
        }
        if (ii < 0 ){
            ii = 0;
        }
        if ((arg_iFlg & 1) == 1){
            if (arg_iWidth - ii < m_fUpX){
                bret = true;
            }
        }
        return bret;
    }
    /**
     * Vertical counterpart of checkIconRBX, gated by bit 2 and using m_fUpY and the icon height.
     */
    public boolean checkIconRBY(int arg_iHeight, int arg_iFlg) {
        boolean bret = false;
        int ii = m_imageviewThis.getHeight();
        if (m_iPixelHeight > 0){
            ii = m_iPixelHeight;
        }
        if (ii < 0 ){
            ii = 0;
        }
        if ((arg_iFlg & 2) == 2){
            if (arg_iHeight - ii < m_fUpY){
                bret = true;
            }
        }
        return bret;
    }
    /**
     * True when the given point equals the last dragged position; m_fUpY only ever receives
     * whole-number values, so comparing it with an int matches exactly.
     */
    public boolean checkAdjustOperate(int arg_iLeft, int arg_iTop) {
        boolean bret = false;
        if (arg_iLeft == (int) m_fUpX && arg_iTop == m_fUpY){
            bret = true;
        }

        return bret;
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void visibleIcon(int arg_iVisible) {
        m_imageviewThis.setVisibility(arg_iVisible);
    }
    /**
     * Returns the same width the clamps and checks use: the given pixel width when positive,
     * otherwise the measured width, and never below 0.
     */
    public int getPixelWidth() {
        int ii = m_imageviewThis.getWidth();
        if (m_iPixelWidth > 0){
            ii = m_iPixelWidth;
        }
        if (ii < 0 ){
            ii = 0;
        }
        return ii;
    }
    /**
     * Height counterpart of getPixelWidth.
     */
    public int getPixelHeight() {
        int ii = m_imageviewThis.getHeight();
        if (m_iPixelHeight > 0){
            ii = m_iPixelHeight;
        }
        if (ii < 0 ){
            ii = 0;
        }
        return ii;
    }
}
