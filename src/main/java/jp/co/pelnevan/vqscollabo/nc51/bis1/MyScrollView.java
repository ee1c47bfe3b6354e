/*
 * A scroll view that passes each intercepted touch to its Activity's onTouchEvent before the
 * normal interception; its context must be an Activity.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ((Activity) getContext()).onTouchEvent(ev);

        return super.onInterceptTouchEvent(ev);
    }

}
