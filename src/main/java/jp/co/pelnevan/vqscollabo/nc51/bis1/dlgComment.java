/*
 * Shows a dialog with no title at a given screen position, with text scaled to the display class.
 * The constructor stores the display class, density, real size and coordinates, and applies the
 * position at once. onCreate sets the layout and font size and starts a short timer that applies
 * the stored position again after the dialog is shown. moveDlg replaces the stored coordinates, so
 * any later initMove call uses the new position.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class dlgComment extends Dialog {

    Point m_pntRealSize;
    dispSize.DISPLAY_ENUM m_de;
    int m_iDensitydpi;
    private float m_fLeft;
    private float m_fTop;

    public dlgComment(Context context, float arg_fLeft, float arg_fTop, dispSize.DISPLAY_ENUM arg_ds, int arg_iDensitydpi, Point arg_pntRealSize){
        super(context, R.style.myTheme);

        m_de = arg_ds;
        m_iDensitydpi = arg_iDensitydpi;
        m_pntRealSize = arg_pntRealSize;
        m_fLeft = arg_fLeft;
        m_fTop = arg_fTop;
        initMove();
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //タイトル非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commentdialog);

        // Base size 16 is divided per display class and truncated: 6 for SIZE_XXHDPI with a long
        // side above 1280; for SIZE_1920_1080 or SIZE_HDPI, 5 at 480dpi or more and 8 below; 12
        // for SIZE_1920_1200 or SIZE_TVDPI; otherwise it stays 16.
        int iFontSize=16; // ダイアログのテキストの大きさ
        if (m_de == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) {
            // 長い辺が1280より大きければ縮小する
            int iLarge = m_pntRealSize.x > m_pntRealSize.y ? m_pntRealSize.x : m_pntRealSize.y; // 長い辺
            if (iLarge > 1280) {
                iFontSize = (int) ((float) iFontSize / 2.5f);
            }
        } else if (m_de == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || m_de == dispSize.DISPLAY_ENUM.SIZE_HDPI) {
            if (m_iDensitydpi >= DisplayMetrics.DENSITY_XXHIGH) {
                iFontSize = (int) ((float) iFontSize / 3.0f);
            } else {
                iFontSize = (int) ((float) iFontSize / 2.0f);
            }
        } else if (m_de == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || m_de == dispSize.DISPLAY_ENUM.SIZE_TVDPI) {
            iFontSize = (int) ((float) iFontSize / 1.33125f);
        }

        TextView tv = (TextView) findViewById(R.id.textviewcomment);
        // The single-argument setTextSize treats the value as scaled pixels (sp).
        tv.setTextSize(iFontSize);

        // 表示後にもう一度位置を設定する
        CountDownTimer timer = new CountDownTimer(1, 1) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                initMove();
            }
        };
// タイマー開始
        timer.start();

   }

    void initMove(){
        // ダイアログの位置を指定する
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // TOP|LEFT gravity makes lp.x and lp.y offsets from the top-left corner; the float
        // coordinates are truncated toward zero by the casts.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // 基点を指定しそこからどれだけの座標にするか設定するメンバーにダイアログの座標を設定する
        lp.x = (int)m_fLeft;
        lp.y = (int)m_fTop;
        // ダイアログにそのレイアウトパラメーターを設定する
        getWindow().setAttributes(lp);
    }

    void moveDlg(float arg_fLeft, float arg_fTop){
        // Stores the new coordinates before applying them, so a later initMove, such as the one
        // run by the timer in onCreate, keeps this position rather than the constructor's.
        m_fLeft = arg_fLeft;
        m_fTop = arg_fTop;
        // ダイアログの位置を指定する
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // 基点を指定しそこからどれだけの座標にするか設定するメンバーにダイアログの座標を設定する
        lp.x = (int)m_fLeft;
        lp.y = (int)m_fTop;
        // ダイアログにそのレイアウトパラメーターを設定する
        getWindow().setAttributes(lp);
    }
}
