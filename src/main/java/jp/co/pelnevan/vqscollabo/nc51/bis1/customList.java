package jp.co.pelnevan.vqscollabo.nc51.bis1;

/**
 * カスタムリスト用クラス
 */
public class customList {
    // 次のレイアウトを設定できるようにするためのクラス
    // -背景色、余白、文字サイズ、文字色
    // -タイトル名
    private int m_iTextSize;
    /** 背景色 */
    private int m_iColorBackground=0;
    /** 文字色 */
    private int m_iColorText=0x0;
    /** 左余白 */
    private int m_iLeftPadding = 0;
    /** 右余白 */
    private int m_iRightPadding = 0;
    /** 上余白 */
    private int m_iTopPadding = 0;
    /** 下余白 */
    private int m_iBottomPadding = 0;
    /** タイトル */
    private String m_strTitle="";

    /**
     * Package-private constructor, so instances can only be created from within this package;
     * every field keeps its initializer until a setter runs (colors 0, paddings 0, title empty,
     * text size 0).
     */
    customList(){
    }

    /**
     * 四方の余白を設定
     * @param arg_iPadding 余白
     */
    public void setPaddingAll(int arg_iPadding){
        // Sets all four sides to the same value, in left, right, top, bottom order; each side can
        // still be changed afterwards with its own setter.
        setLeftPadding(arg_iPadding);
        setRightPadding(arg_iPadding);
        setTopPadding(arg_iPadding);
        setBottomPadding(arg_iPadding);
    }
    /**
     * 左の余白を設定
     * @param arg_iPadding 余白
     */
    public void setLeftPadding(int arg_iPadding){
        this.m_iLeftPadding = arg_iPadding;
    }
    /**
     * 左の余白を取得
     * @return 余白
     */
    public int getLeftPadding(){
        return this.m_iLeftPadding;
    }
    /**
     * 右の余白を設定
     * @param arg_iPadding 余白
     */
    public void setRightPadding(int arg_iPadding){
        this.m_iRightPadding = arg_iPadding;
    }
    /**
     * 右の余白を取得
     * @return 余白
     */
    public int getRightPadding(){
        return this.m_iRightPadding;
    }
    /**
     * 上の余白を設定
     * @param arg_iPadding 余白
     */
    public void setTopPadding(int arg_iPadding){
        this.m_iTopPadding = arg_iPadding;
    }
    /**
     * 上の余白を取得
     * @return 余白
     */
    public int getTopPadding(){
        return this.m_iTopPadding;
    }
    /**
     * 下の余白を設定
     * @param arg_iPadding 余白
     */
    public void setBottomPadding(int arg_iPadding){
        this.m_iBottomPadding = arg_iPadding;
    }
    /**
     * 下の余白を取得
     * @return 余白
     */
    public int getBottomPadding(){
        return this.m_iBottomPadding;
    }
    /**
     * 背景色を設定
     * @param arg_iColorBackground 背景色
     */
    public void setBackgroundColor(int arg_iColorBackground){
        this.m_iColorBackground = arg_iColorBackground;
    }
    /**
     * 背景色を取得
     * @return 背景色
     */
    public int getBackgroundColor(){
        return this.m_iColorBackground;
    }
    /**
     * 文字色を設定
     * @param arg_iColorText 文字色
     */
    public void setTextColor(int arg_iColorText){
        this.m_iColorText = arg_iColorText;
    }
    /**
     * 文字色を取得
     * @return 文字色
     */
    public int getTextColor(){
        return this.m_iColorText;
    }
    /**
     * 文字サイズを設定
     * @param arg_TextSize 文字サイズ
     */
    public void setTextSize(int arg_TextSize){
        // No range check is made, so zero or negative sizes are stored as given.
        this.m_iTextSize = arg_TextSize;
    }
    /**
     * 文字サイズを取得
     * @return 文字サイズ
     */
    public int getTextSize(){ return this.m_iTextSize; }
    /**
     * タイトル名を設定
     * @param arg_strTitle タイトル名
     */
    public void setTitle(String arg_strTitle){
        // The value is stored as passed, so null replaces the empty-string default.
        this.m_strTitle=arg_strTitle;
    }
    /**
     * タイトル名を取得
     * @return タイトル名
     */
    public String getTite(){
        // Returns the value stored by setTitle; the method is spelled getTite, so callers must use
        // that name.
        return this.m_strTitle;
    }
}
