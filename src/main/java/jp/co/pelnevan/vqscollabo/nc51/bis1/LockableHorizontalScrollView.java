/*
 * A horizontal scroll view whose scrolling can be switched off and which, in two-finger mode,
 * takes over a gesture only while two tracked pointers are down, so single-finger touches go on to
 * its child views. setScrollingEnabled picks the switch and mode, and m_iPoint carries the pointer
 * ids from one intercepted event to the next. setact must hand in the dlgWhiteBoard first, because
 * two-finger moves and every move or up seen by onTouchEvent call its redrawSV.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LockableHorizontalScrollView extends HorizontalScrollView {

    private boolean m_bScrollable = false;
    private int m_iScrollMode = 0;
    public final static int SCROLL_DEPENDENCE = 0;
    public final static int SCROLL_2FINGER = 1;
    /**
     * Holds up to two pointer ids, with -1 marking a free slot; a third finger has nowhere to go
     * and is not tracked.
     */
    int[] m_iPoint = new int[2];
    dlgWhiteBoard mdlg;

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slots are set to -1 because Java zero-fills arrays and 0 is a valid pointer id, so a
        // fresh 0 would look like a tracked finger.
        for(int ic=0;ic<m_iPoint.length;ic++){
            m_iPoint[ic] = -1;
        }
    }

    /**
     * A zero arg_iScrollMode keeps plain scroll-view behaviour; any other value turns on the
     * two-finger rule below.
     */
    public void setScrollingEnabled(boolean arg_bEnabled,int arg_iScrollMode) {
        m_bScrollable = arg_bEnabled;
        m_iScrollMode = arg_iScrollMode;
    }
    public boolean isScrollable() {
        return m_bScrollable;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean bret = false;
        // Mode 0 goes straight to the stock interception whenever scrolling is on; the pointer
        // table below is never touched in this mode.
        if(m_iScrollMode == SCROLL_DEPENDENCE){
            if (isScrollable()) {
                return super.onInterceptTouchEvent(event);
            } else {
                return false;
            }
        }
        if (isScrollable() == false){
            return false;
        }
        int iPointerCount = 0;
        // Masking drops the pointer-index bits, so a second finger's event matches
        // ACTION_POINTER_DOWN and not a combined value.
        int iTmpAct = (event.getAction() & MotionEvent.ACTION_MASK);
        int iPointerIndex = (event.getActionIndex());
        int iPointerId = event.getPointerId(iPointerIndex);
        switch (iTmpAct) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts with one finger, so any slots left over from an
                // unfinished earlier gesture are cleared here.
                m_iPoint[0] = iPointerId;
                for(int ic=1;ic<m_iPoint.length;ic++){
                    m_iPoint[ic] = -1;
                }
                bret = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The id goes into the first free slot; when both slots are taken the loop ends
                // without storing it.
                for(int ic=0;ic<m_iPoint.length;ic++){
                    if(m_iPoint[ic] == -1){
                        m_iPoint[ic] = iPointerId;
                        break;
                    }
                }
                bret = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // The last finger is lifting, so every slot is cleared and counted. Example: A
                // down, B down, B up leaves only A, so the count is 1 and the event is not
                // intercepted.
                for(int ic=0;ic<m_iPoint.length;ic++){
                    if(m_iPoint[ic] != -1){
                        m_iPoint[ic] = -1;
                        iPointerCount += 1;
                    }
                }
                if(iPointerCount > 1){
                    bret = super.onInterceptTouchEvent(event);
                }
                else{
                    bret = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only the slot holding the lifted id is freed; an id that was never stored leaves
                // the table unchanged.
                for(int ic=0;ic<m_iPoint.length;ic++){
                    if(m_iPoint[ic] == iPointerId){
                        m_iPoint[ic] = -1;
                    }
                }
                bret = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                for(int ic=0;ic<m_iPoint.length;ic++){
                    if(m_iPoint[ic] != -1) {
                        iPointerCount += 1;
                    }
                }
                // With two tracked fingers the stock logic may start a horizontal drag and the
                // view is redrawn; with one finger false is returned, so the move stays with the
                // child.
                if(iPointerCount > 1){
                    bret = super.onInterceptTouchEvent(event);
                    mdlg.redrawSV();
                }
                else{
                    bret = false;
                }
                break;
            default:
                break;
        }
        return bret;


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("LockableHorizontalScrollView","LockableHorizontalScrollView onTouchEvent");
        boolean bret;


        // The stock handler runs first, so the scroll position has already moved when redrawSV
        // runs.
        bret =  super.onTouchEvent(event);
        int action = MotionEvent.ACTION_MASK & event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mdlg.redrawSV();
                break;
        }
        return bret;
    }

    /**
     * Stores the dialog that redrawSV is called on; it must be set before the first redraw is
     * reached.
     */
    void	setact(dlgWhiteBoard dlg)
    {
        mdlg = dlg;
    }

}
