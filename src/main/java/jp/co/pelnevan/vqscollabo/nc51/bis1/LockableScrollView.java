/*
 * A vertical scroll view with the same on/off switch and two-finger rule as its horizontal
 * counterpart: only when two tracked pointers are down does it let the stock ScrollView take over
 * a gesture. Moves redraw the dlgWhiteBoard given through setact at once. A finger lift, and an up
 * from a non-mouse generic motion, instead start m_cdtTimerReDraw, which redraws once 200 ms
 * later. m_iPoint is the pointer table shared by all calls to onInterceptTouchEvent.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    private boolean m_bScrollable = false;
    private int m_iScrollMode = 0;
    public final static int SCROLL_DEPENDENCE = 0;
    public final static int SCROLL_2FINGER = 1;
	/**
	 * Two pointer-id slots, -1 meaning empty; a third concurrent finger is ignored.
	 */
	int[] m_iPoint = new int[2];
    dlgWhiteBoard mdlg;

    /**
     * Works as a one-shot delay, because the tick interval equals the 200 ms total, so onTick has
     * nothing to do and onFinish redraws once at the end.
     */
    CountDownTimer m_cdtTimerReDraw = new CountDownTimer(200, 200) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            mdlg.redrawSV();
        }
    };

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
		// Every slot starts at -1, because pointer id 0 is real and a zero-filled slot would count
		// as a finger.
		for(int ic=0;ic<m_iPoint.length;ic++){
			m_iPoint[ic] = -1;
		}
    }

    /**
     * A zero arg_iScrollMode keeps plain scroll-view behaviour; any other value needs two fingers
     * to scroll.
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
        Log.d("LockableScrollView","LockableScrollView onInterceptTouchEvent");
        boolean bret = false;
        // Mode 0 leaves interception entirely to ScrollView while scrolling is enabled.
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
    	// The mask strips pointer-index bits so that secondary-finger events compare equal to the
    	// POINTER_DOWN and POINTER_UP constants.
    	int iTmpAct = (event.getAction() & MotionEvent.ACTION_MASK);
    	int iPointerIndex = (event.getActionIndex());
		int iPointerId = event.getPointerId(iPointerIndex);
    	switch (iTmpAct) {
		case MotionEvent.ACTION_DOWN:
			// A down event begins a new gesture: the finger takes slot 0 and any stale slots are
			// cleared.
			m_iPoint[0] = iPointerId;
			for(int ic=1;ic<m_iPoint.length;ic++){
				m_iPoint[ic] = -1;
			}
			bret = super.onInterceptTouchEvent(event);
	        break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The id fills the first empty slot, or is dropped when both slots are taken.
			for(int ic=0;ic<m_iPoint.length;ic++){
				if(m_iPoint[ic] == -1){
					m_iPoint[ic] = iPointerId;
					break;
				}
			}
			bret = super.onInterceptTouchEvent(event);
	        break;
		case MotionEvent.ACTION_UP:
			// All slots are cleared here; the event reaches ScrollView only if two were still
			// filled. With A down, B down, B up, only A remains, so the count is 1 and the result
			// is false.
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
			// The slot matching the lifted id is emptied; an untracked id matches nothing.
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
			// Two filled slots let ScrollView decide on a vertical drag and trigger a redraw; one
			// filled slot returns false, so the child keeps the move.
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
        Log.d("LockableScrollView","LockableScrollView onTouchEvent");
        boolean bret;

        // The stock scroll runs before any redraw, so the redraw sees the new offset.
        bret =  super.onTouchEvent(event);
        int action = MotionEvent.ACTION_MASK & event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            // On a lift the redraw waits 200 ms for the timer; a move redraws straight away.
            if(action == MotionEvent.ACTION_UP){
                m_cdtTimerReDraw.start();
                Log.d("LockableScrollView","LockableScrollView ACTION_UP");
            }
            else{
                Log.d("LockableScrollView","LockableScrollView ACTION_MOVE");
                mdlg.redrawSV();
            }
        }
        return bret;
    }

    void	setact(dlgWhiteBoard dlg)
    {
        mdlg = dlg;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only non-mouse sources are handled, and the action is compared unmasked, so only plain
        // MOVE and UP values match; the event always goes on to the stock handler.
        if(event.getSource() != InputDevice.SOURCE_MOUSE){
            int action = event.getAction();
            if((action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_UP)){
                if(action == MotionEvent.ACTION_UP){
                    m_cdtTimerReDraw.start();
                    Log.d("LockableScrollView","onGenericMotionEvent ACTION_UP");
                }
                else{
                    Log.d("LockableScrollView","onGenericMotionEvent ACTION_MOVE");
                    mdlg.redrawSV();
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }
}
