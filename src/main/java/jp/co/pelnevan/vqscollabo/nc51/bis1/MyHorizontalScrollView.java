/*
 * A horizontal scroll view that hands every intercepted touch to the hosting Activity's
 * onTouchEvent first, then intercepts as usual. The cast needs the view's context to be an
 * Activity.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ((Activity) getContext()).onTouchEvent(ev);

        return super.onInterceptTouchEvent(ev);
    }

}
