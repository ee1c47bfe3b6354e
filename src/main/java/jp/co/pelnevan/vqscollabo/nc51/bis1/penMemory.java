/*
 * Holds one pen selection in three groups (style, size and color), each with an image value, an
 * int value and a display string; the style group also has a draw flag.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class penMemory {
    int m_iPenImg;
    int m_iPenStyle;
    int m_iPenStylerDrawFlag;
    String m_strPenStyle;
    int m_iSizeImg;
    int m_iSize;
    String m_strSize;
    int m_iColorImg;
    int m_iColor;
    String m_strColor;
    /**
     * All values start at 0 or an empty string until an init method is called.
     */
    penMemory(){
        m_iPenImg = 0;
        m_iPenStyle = 0;
        m_iPenStylerDrawFlag = 0;
        m_strPenStyle = "";

        m_iSizeImg = 0;
        m_iSize = 0;
        m_strSize = "";

        m_iColorImg = 0;
        m_iColor = 0;
        m_strColor = "";
    }

    /**
     * Each init method replaces only its own group, so style, size and color can be set separately
     * and in any order.
     */
    public void initPenStyle(int arg_iSelPenImg, int arg_iSelPenStyle, int arg_iSelPenStylerDrawFlag, String arg_strSelPenStyle ) {
        m_iPenImg = arg_iSelPenImg;
        m_iPenStyle = arg_iSelPenStyle;
        m_iPenStylerDrawFlag = arg_iSelPenStylerDrawFlag;
        m_strPenStyle = arg_strSelPenStyle;
    }

    public void initPenSize(int arg_iSelSizeImg, int arg_iSelSize, String arg_strSelSize) {
        m_iSizeImg = arg_iSelSizeImg;
        m_iSize = arg_iSelSize;
        m_strSize = arg_strSelSize;
    }

    public void initPenColor(int arg_iSelColorImg, int arg_iSelColor, String arg_strSelColor) {
        m_iColorImg = arg_iSelColorImg;
        m_iColor = arg_iSelColor;
        m_strColor = arg_strSelColor;

    }
}
