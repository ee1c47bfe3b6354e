package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class dlgWhiteBoard extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    svwhiteboard svwbDrawLayer;
    imageViewIcon m_iconTextPointer;
    //ホワイトボード
    Spinner m_spnPenColor;
    Spinner m_spnPenStyle;
    Spinner m_spnPenSize;
    int m_iSpinnerSelPenStyleResID;
    int m_iSpinnerSelPenStyleDisableResID;
    int m_iSpinnerSelPenColorResID;
    int m_iSpinnerSelPenColorDisableResID;
    int m_iSpinnerSelPenSizeResID;
    int m_iSpinnerSelPenSizeDisableResID;
    Button m_btnPenSize;
    Button m_btnPenColor;
    ToggleButton m_tglbtnMyArrow;
    ToggleButton m_tglbtnText;
    ToggleButton m_tglbtnPenMute;
    dlgText m_dlgText;
    boolean m_bAutoResume;
    dlgPenMemory m_dlgPenMemory;
    vqsmCollaboActivity m_activity;
    boolean m_bOperateEnable;
    float m_fEveryPad_supplemental;

    // 選択されたペンスタイルのスピナーのリソースIDを取得する
    private void getPenStyleSpinner(boolean arg_bSet){
        if(svwbDrawLayer==null) return;
        m_btnPenSize.setEnabled(true);
        m_btnPenColor.setEnabled(true);
        // Each spinner row's "data" array holds, in order: the icon, the selected-state resource,
        // the value, and the disabled-state resource; for pen style, index 3 is the eraser flag
        // and index 4 is the disabled resource.
        if(m_spnPenStyle.getCount() > 0 ){
            Map<String,Object> mapData;
            mapData = (HashMap<String, Object>) m_spnPenStyle.getItemAtPosition(m_spnPenStyle.getSelectedItemPosition());
            Object[] objArray = (Object[]) mapData.get("data");
            // The array entries are parsed through toString so that both Integer and numeric
            // String entries are accepted.
            m_iSpinnerSelPenStyleResID = Integer.valueOf(objArray[1].toString());
            svwbDrawLayer.m_iPenStyle = Integer.valueOf(objArray[2].toString());
            svwbDrawLayer.m_iEraser = Integer.valueOf(objArray[3].toString());
            m_iSpinnerSelPenStyleDisableResID = Integer.valueOf(objArray[4].toString());
            // An eraser value of -1 re-enables the same buttons that were already enabled above.
            if(svwbDrawLayer.m_iEraser == -1) {
                m_btnPenSize.setEnabled(true);
                m_btnPenColor.setEnabled(true);
            }
            if(arg_bSet) setPenMemory();
        }
    }

    // ペンサイズのスピナーの初期化をする
    private void initPenSizeSpinner(){
        // Rows must line up one-to-one with strSize; index 2 holds the pixel size, which
        // getPenSizeSpinner copies to m_iPenSize.
        Object[][] idata = {
                {R.drawable.btn_4_2_1,R.drawable.wb_btn_s_6_1_u,1,R.drawable.wb_btn_s_6_1_x},
                {R.drawable.btn_4_2_2,R.drawable.wb_btn_s_6_2_u,2,R.drawable.wb_btn_s_6_2_x},
                {R.drawable.btn_4_2_3,R.drawable.wb_btn_s_6_3_u,4,R.drawable.wb_btn_s_6_3_x},
                {R.drawable.btn_4_2_4,R.drawable.wb_btn_s_6_4_u,6,R.drawable.wb_btn_s_6_4_x},
                {R.drawable.btn_4_2_5,R.drawable.wb_btn_s_6_5_u,8,R.drawable.wb_btn_s_6_5_x},
                {R.drawable.btn_4_2_6,R.drawable.wb_btn_s_6_6_u,10,R.drawable.wb_btn_s_6_6_x}
        };
        String[] strSize = {
                String.valueOf(1),
                String.valueOf(2),
                String.valueOf(4),
                String.valueOf(6),
                String.valueOf(8),
                String.valueOf(10)
        };
        List<HashMap<String,Object>> myData = new ArrayList<>();
        for(int ii=0;ii<strSize.length; ii++) {
            Map<String,Object> map = new HashMap<>();
            map.put("spintitle", strSize[ii]);
            map.put("data", idata[ii]);
            myData.add((HashMap)map);
        }
        // アダプター(Map->View)を作成
        int iResID = getSpinnerLayout();
        mySimpleAdapter sadapter = new mySimpleAdapter(this.getContext(),myData,
               iResID,
               new String[]{"spintitle"},
               new int[]{R.id.spintitle});
        m_spnPenSize.setAdapter(sadapter);
        sadapter.notifyDataSetChanged();
    }

    // 選択されたペンサイズのスピナーのリソースIDを取得する
    private void getPenSizeSpinner(boolean arg_bSet){
        if(svwbDrawLayer==null) return;
        Map<String,Object> mapData;
        if(m_spnPenSize.getCount() <=0 )return;
        mapData = (HashMap<String, Object>) m_spnPenSize.getItemAtPosition(m_spnPenSize.getSelectedItemPosition());
        Object[] data = (Object[]) mapData.get("data");
        m_iSpinnerSelPenSizeResID = Integer.valueOf(data[1].toString());
        svwbDrawLayer.m_iPenSize = Integer.valueOf(data[2].toString());
        m_iSpinnerSelPenSizeDisableResID = Integer.valueOf(data[3].toString());
        if(arg_bSet) setPenMemory();
    }

    // フリーライン用のペンサイズを取得する（消しゴム時は20）
    int getPenSizeFreeLine(){
        // svwbDrawLayer is not null-checked here, unlike the other getters, so it must be set
        // before this is called.
        if(svwbDrawLayer.m_iEraser == 0){
            return  svwbDrawLayer.m_iPenSize;
        }else{
            // The eraser draws at a fixed width of 20 whatever the selected pen size; any eraser
            // value other than 0 counts as erasing.
            return 20;
        }
    }

    // ペンカラーのスピナーの初期化をする
    private void initPenColorSpinner(){
        // Rows must line up one-to-one with strColor; index 2 is the drawDefine colour, which
        // getPenColorSpinner copies to m_iPenColor.
        Object[][] icolor = {
                {R.drawable.btn_4_3_1,R.drawable.wb_btn_s_7_1_u,drawDefine.BLACK,R.drawable.wb_btn_s_7_1_x},
                {R.drawable.btn_4_3_2,R.drawable.wb_btn_s_7_2_u,drawDefine.GRAY,R.drawable.wb_btn_s_7_2_x},
                {R.drawable.btn_4_3_3,R.drawable.wb_btn_s_7_3_u,drawDefine.RED,R.drawable.wb_btn_s_7_3_x},
                {R.drawable.btn_4_3_4,R.drawable.wb_btn_s_7_4_u,drawDefine.PINK,R.drawable.wb_btn_s_7_4_x},
                {R.drawable.btn_4_3_5,R.drawable.wb_btn_s_7_5_u,drawDefine.ORANGE,R.drawable.wb_btn_s_7_5_x},
                {R.drawable.btn_4_3_6,R.drawable.wb_btn_s_7_6_u,drawDefine.YELLOW,R.drawable.wb_btn_s_7_6_x},
                {R.drawable.btn_4_3_7,R.drawable.wb_btn_s_7_7_u,drawDefine.BLUE,R.drawable.wb_btn_s_7_7_x},
                {R.drawable.btn_4_3_8,R.drawable.wb_btn_s_7_8_u,drawDefine.LIGHTBLUE,R.drawable.wb_btn_s_7_8_x},
                {R.drawable.btn_4_3_9,R.drawable.wb_btn_s_7_9_u,drawDefine.GREEN,R.drawable.wb_btn_s_7_9_x},
                {R.drawable.btn_4_3_10,R.drawable.wb_btn_s_7_10_u,drawDefine.LIGHTGREEN,R.drawable.wb_btn_s_7_10_x},
                {R.drawable.btn_4_3_11,R.drawable.wb_btn_s_7_11_u,drawDefine.BROWN,R.drawable.wb_btn_s_7_11_x},
                {R.drawable.btn_4_3_12,R.drawable.wb_btn_s_7_12_u,drawDefine.PURPLE,R.drawable.wb_btn_s_7_12_x}
        };
        String[] strColor = {
                m_activity.getString(R.string.PENBLACK),
                m_activity.getString(R.string.PENGLAY),
                m_activity.getString(R.string.PENRED),
                m_activity.getString(R.string.PENPINK),
                m_activity.getString(R.string.PENORANGE),
                m_activity.getString(R.string.PENYELLOW),
                m_activity.getString(R.string.PENBLUE),
                m_activity.getString(R.string.PENLIGHTBLUE),
                m_activity.getString(R.string.PENGREEN),
                m_activity.getString(R.string.PENLIGHTGREEN),
                m_activity.getString(R.string.PENBROWN),
                m_activity.getString(R.string.PENPURPLE)
        };

        List<HashMap<String,Object>> myData = new ArrayList<>();
        for(int ii=0;ii<strColor.length; ii++) {
            Map<String,Object> map = new HashMap<>();
            map.put("spintitle", strColor[ii]);
            map.put("data", icolor[ii]);
            myData.add((HashMap)map);
        }
        // アダプター(Map->View)を作成
        int iResID = getSpinnerLayout();
        mySimpleAdapter sadapter = new mySimpleAdapter(this.getContext(),myData,
                iResID,
                new String[]{"spintitle"},
                new int[]{R.id.spintitle});
        m_spnPenColor.setAdapter(sadapter);
        sadapter.notifyDataSetChanged();
    }

    // 選択したペンカラーのスピナーのリソースIDを取得する
    private void getPenColorSpinner(boolean arg_bSet){
        if(svwbDrawLayer==null) return;
        Map<String,Object> mapData;
        if(m_spnPenColor.getCount() <=0 )return;
        mapData = (HashMap<String, Object>) m_spnPenColor.getItemAtPosition(m_spnPenColor.getSelectedItemPosition());
        Object[] data = (Object[]) mapData.get("data");
        m_iSpinnerSelPenColorResID = Integer.valueOf(data[1].toString());
        svwbDrawLayer.m_iPenColor = Integer.valueOf(data[2].toString());
        m_iSpinnerSelPenColorDisableResID = Integer.valueOf(data[3].toString());
        if(arg_bSet)
            this.setPenMemory();
    }

    // テキスト入力ダイアログを表示する
    public void openTextDialog(float arg_fLeft, float arg_fTop){
        if(svwbDrawLayer==null) return;
        m_dlgText = new dlgText(this.getContext(),this,svwbDrawLayer.getWidth(),svwbDrawLayer.getHeight(),arg_fLeft,arg_fTop,svwbDrawLayer.m_iPenColor,m_activity.displaySize(),m_activity.getDensityDpi(),m_activity.getRealDisplaySize());
        // Passing 0 as the value with FLAG_DIM_BEHIND as the mask clears dimming, so the
        // whiteboard stays undimmed behind the text dialog.
        m_dlgText.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dlgText.show();
    }

    // テキスト入力ダイアログを表示する
    public void openTextDialog(){
        if(svwbDrawLayer==null) return;
        // -1,-1 stands in for a position when no tap location is supplied.
        m_dlgText = new dlgText(this.getContext(),this,svwbDrawLayer.getWidth(),svwbDrawLayer.getHeight(),-1,-1,svwbDrawLayer.m_iPenColor,m_activity.displaySize(),m_activity.getDensityDpi(),m_activity.getRealDisplaySize());
        m_dlgText.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dlgText.show();
    }

    // テキスト入力ダイアログを閉じる
    public void closeTextDialog(){
        // The reference is cleared after closing, so a second call does nothing.
        if(m_dlgText!=null){
            m_dlgText.closeDlg();
            m_dlgText = null;
        }
    }

    // 入力されたテキストを画像に変換して送信する
    public void sendText(String arg_str,float arg_fLeft,float arg_fTop,int arg_iFontSize){
        if(svwbDrawLayer==null) return;
        m_tglbtnText.setChecked(false);
        Bitmap bmp = getStrBitmap(arg_str,arg_iFontSize);

        // The text pointer icon's half width and half height are added to the given corner, so the
        // bitmap is placed at the icon's centre; with a 40x30 icon the offset is (20,15).
        int ixx = m_iconTextPointer.getPixelWidth() >> 1;
        int iyy = m_iconTextPointer.getPixelHeight() >> 1;
        float fPointLeft = arg_fLeft + ixx;
        float fPointTop = arg_fTop + iyy;
        svwbDrawLayer.drawTextBitmap(bmp,fPointLeft,fPointTop);

        // The buffer is four times the pixel count, but getPixels fills only width*height entries
        // from offset 0, and whitebackgroundPic is given the full length.
        int[] pix = new int[bmp.getWidth()*4*bmp.getHeight()];
        bmp.getPixels(pix, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        whitebackgroundPic(pix,pix.length,bmp.getWidth(),bmp.getHeight());
        // The source bitmap is recycled before createBitmap, but getWidth and getHeight are still
        // read from it afterwards to size the new bitmap.
        bmp.recycle();
        bmp = Bitmap.createBitmap(pix, bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888 );
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bPic = bos.toByteArray();
        Toast.makeText(this.getContext(), m_activity.getString(R.string.MES_SEND), Toast.LENGTH_SHORT).show();
        float fLeft = fPointLeft;
        float fTop = fPointTop;
        // Positions are divided by the pad scale factor before sending, so a factor of 2.0 turns a
        // drawn point at (300,200) into (150,100); at exactly 1.0 the division is skipped and the
        // values pass through unchanged.
        if(m_fEveryPad_supplemental!=1.0){
            fLeft = fLeft/m_fEveryPad_supplemental;
            fTop = fTop/m_fEveryPad_supplemental;
        }
        sendLittlePic(0, 0, bPic, bPic.length,(int)fLeft,(int) fTop);
        // Auto resume is set only when this device's number is 0.
        m_bAutoResume = m_activity.m_iMyNo==0;
        bmp.recycle();
    }

    // テキストビットマップを送信する
    public void sendTextBitmap(float arg_fLeft,float arg_fTop,Bitmap arg_bmp){
        if(svwbDrawLayer==null) return;
        m_tglbtnText.setChecked(false);
        int ixx = m_iconTextPointer.getPixelWidth() >> 1;
        int iyy = m_iconTextPointer.getPixelHeight() >> 1;
        float fPointLeft = arg_fLeft + ixx;
        float fPointTop = arg_fTop + iyy;
        svwbDrawLayer.drawTextBitmap(arg_bmp, fPointLeft, fPointTop);

        Paint paint = new Paint();
        Bitmap bmpBase = Bitmap.createBitmap(arg_bmp.getWidth(),arg_bmp.getHeight(), Bitmap.Config.ARGB_8888);
        bmpBase.setHasAlpha(true);
        Canvas canvas = new Canvas(bmpBase);
        canvas.drawColor(Color.WHITE);
        // The text bitmap's pixels are run through trancatePic and then drawn over a white
        // ARGB_8888 base of the same size, so the JPEG that follows never sees a transparent
        // background.
        int[] ipix = new int[arg_bmp.getWidth()*4*arg_bmp.getHeight()];
        arg_bmp.getPixels(ipix, 0, arg_bmp.getWidth(), 0, 0, arg_bmp.getWidth(), arg_bmp.getHeight());
        trancatePic(ipix, ipix.length, arg_bmp.getWidth(), arg_bmp.getHeight(),true,0xFF);
        Bitmap bitmap = Bitmap.createBitmap(ipix, arg_bmp.getWidth(), arg_bmp.getHeight(), Bitmap.Config.ARGB_8888 );
        canvas.drawBitmap(bitmap,0,0,paint);
        bitmap.recycle();
        // The caller's bitmap is recycled here after being drawn and copied, so the caller must
        // not use it after this call.
        arg_bmp.recycle();

        int[] pix = new int[bmpBase.getWidth()*4*bmpBase.getHeight()];
        bmpBase.getPixels(pix, 0, bmpBase.getWidth(), 0, 0, bmpBase.getWidth(), bmpBase.getHeight());
        whitebackgroundPic(pix,pix.length,bmpBase.getWidth(),bmpBase.getHeight());
        Bitmap bmp = Bitmap.createBitmap(pix, bmpBase.getWidth(), bmpBase.getHeight(), Bitmap.Config.ARGB_8888 );
        bmpBase.recycle();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bPic = bos.toByteArray();
        Toast.makeText(this.getContext(), m_activity.getString(R.string.MES_SEND), Toast.LENGTH_SHORT).show();
        float fLeft = fPointLeft;
        float fTop = fPointTop;
        if(m_fEveryPad_supplemental!=1.0){
            fLeft = fLeft / m_fEveryPad_supplemental;
            fTop = fTop / m_fEveryPad_supplemental;
        }
        sendLittlePic(0, 0, bPic, bPic.length, (int) fLeft, (int) fTop);
        m_bAutoResume = m_activity.m_iMyNo == 0;
    }

    // テキスト送信をキャンセルした場合
    public void cancelText(){
        m_tglbtnText.setChecked(false);
    }

    // 文字列をビットマップに変換する
    private Bitmap getStrBitmap(String arg_str,int arg_iFontSize){
        if(svwbDrawLayer==null) return null;
        Paint paint = new Paint();
        // split drops trailing empty strings, so a string ending in a newline does not add a blank
        // line; if nothing is left, the count stays at 1.
        String[] stmp = arg_str.split("\n");
        int iLen = 1;
        if(stmp.length>0){
            iLen = stmp.length;
        }
        paint.setColor(svwbDrawLayer.m_iPenColor);
        paint.setTextSize(arg_iFontSize);
        paint.setStrokeWidth(svwbDrawLayer.m_iPenSize);
        Paint.FontMetrics fm = paint.getFontMetrics();	// フォントメトリクスを取得する
        float fheight = getTextHeight(fm)*iLen;
        float fwidth = getTextWidth(paint,arg_str);
        // The width gets 20 extra pixels beyond the measured text, and the height is one line
        // height (|top|+|bottom|) times the line count; for example, 3 lines at 30 px give 90 px.
        Bitmap bmp = Bitmap.createBitmap((int)fwidth+20, (int)fheight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        canvas.save();
        // The canvas is cleared to full transparency so that only the glyphs carry colour in the
        // ARGB_4444 bitmap.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        paint.setColor(svwbDrawLayer.m_iPenColor);
        if(iLen==1) {
            // The baseline is set at |fm.top| so that the tallest glyphs start at y=0 instead of
            // being clipped above the bitmap.
            canvas.drawText(arg_str, 0, Math.abs(fm.top), paint);
        }else{
            float h = fheight/iLen;
            for(int i = 0; i < iLen; i++)
                canvas.drawText(stmp[i], 0, i*h + Math.abs(fm.top), paint);
        }
        canvas.restore();
        return bmp;
    }

    // テキスト文字列の幅を取得する
    private float getTextWidth(Paint arg_paint,String arg_str){
    /* １文字ずつ順番に幅を計算する */
        float fWidth = 0;
        int length = arg_str.length();
        float[] fl = new float[length];
        arg_paint.getTextWidths(arg_str, fl);

        String[] stmp = arg_str.split("\n");
        int iLen = 1;
        if(stmp.length>0){
            iLen = stmp.length;
        }
        if(iLen==1) {
            // On a single line, every width except the last character's is summed, and measureText
            // is then used whenever it is larger; so the result is never smaller than measureText.
            for(int i=0;i<length-1;i++){
                fWidth += fl[i];
            }

            if (arg_paint.measureText(arg_str) > fWidth) {
                fWidth = arg_paint.measureText(arg_str);
            }
            return fWidth;
        }else{
            // For several lines, the widest line's measureText is the width; the per-character
            // widths read above are not used on this path.
            for(int i = 0; i < iLen; i++){
                if(arg_paint.measureText(stmp[i]) > fWidth){
                    fWidth = arg_paint.measureText(stmp[i]);
                }
            }
            return fWidth;
        }
    }

    // テキストの高さを取得する
    private float getTextHeight(Paint.FontMetrics arg_fm){
        return Math.abs(arg_fm.top) + Math.abs(arg_fm.bottom);
    }

    // ソフトキーボードを表示/非表示させる
    public void showSoftKeyBoard(EditText arg_et,boolean arg_bShow){
        m_activity.showSoftKeyBoard(arg_et,arg_bShow);
    }

    // ペンミュートボタンのモードを復帰させる
    public void restorePenMute(){
        // The arrow toggle is tested twice; the text toggle is not consulted.
        if(m_tglbtnPenMute.isChecked() && !m_tglbtnMyArrow.isChecked() && !m_tglbtnMyArrow.isChecked()){
            m_tglbtnPenMute.setChecked(false);
            scroll(false,0);
            hscroll(false,0);
        }
    }

    // ペンスタイルからペンミュートされた場合の処理
    public void PenStylePenMute(){
        if(!m_bOperateEnable)
            return;
        if(!m_tglbtnPenMute.isChecked()) {
            m_tglbtnPenMute.setChecked(true);
            // When muting, scroll is first switched on and then always switched off again below,
            // so the final state is scroll off whether or not mute was already set.
            scroll(true,0);
            hscroll(false,0);
        }
        scroll(false,0);
        hscroll(false,0);
    }

    // ペンスタイルからペンミュートを復帰させる場合の処理
    public void restorePenStylePenMute(){
        if(!m_bOperateEnable)
            return;
        if( m_tglbtnPenMute.isChecked() ){
            m_tglbtnPenMute.setChecked(false);
            scroll(false,0);
            hscroll(false,0);
        }
    }

    // ペンスタイルダイアログを開く
    private void OpenPenStyleDialog(){
        m_dlgPenMemory = new dlgPenMemory(this.getContext(),this);
        m_dlgPenMemory.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_dlgPenMemory.show();
    }

    // ペンスタイルダイアログを閉じる
    void closePenMemoryDialog(){
        // The pen memory dialog is closed only if it exists and is showing; the reference is kept
        // afterwards.
        if(m_dlgPenMemory !=null && m_dlgPenMemory.isShowing())
            m_dlgPenMemory.closeDlg();
    }

    // ペンの状態をファイルに保存する
    private void setPenMemory(){
        if(svwbDrawLayer==null) return;
        String strPath = m_activity.m_strSavePath;
        strPath = strPath + m_activity.getString(R.string.CURRENT_PEN_STYLE);
        File f = new File(strPath);
        // The old file is deleted before opening in append mode, so each save holds exactly four
        // lines: style, eraser, size, colour.
        if(f.exists()){
            f.delete();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f,true));
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iPenStyle)).append("\n").toString().getBytes());
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iEraser)).append("\n").toString().getBytes());
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iPenSize)).append("\n").toString().getBytes());
            bos.write(new StringBuilder(String.valueOf(svwbDrawLayer.m_iPenColor)).append("\n").toString().getBytes());
            // If a write fails, the exception is printed and close is skipped, which can leave a
            // partial file and an open stream.
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
