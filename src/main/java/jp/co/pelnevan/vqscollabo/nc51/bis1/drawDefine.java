/*
 * Shared constants for the whiteboard: mode numbers, page and layer limits, page-index sentinels,
 * command types, pen widths and ARGB drawing colours.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.graphics.Color;

/**
 * ビットマップ関係定義クラス
 */
public class drawDefine {
	/** 共通：ホワイトボード無し */
    public static final int WHITEBOARD_LOCAL = 0;
	/** モード１ */
    public static final int WHITEBOARD_MODE1 = 1;
    /** モード２ */
    public static final int WHITEBOARD_MODE2 = 2;
    /** マルチ会議 */
    public static final int WHITEBOARD_MULTI = -1;
   /** タブレット同士（チュートリアル用） */
    public static final int WHITEBOARD_TUTORIAL_MODE = 3;

    /** ﾎﾜｲﾄﾎﾞｰﾄﾞ最大ページ数 */
    public static final int DRAW_BOARD_MAX_PAGE = 16;           // 最大ページ数
    public static final int DRAW_BOARD_MAX_LAYER = 4;           // レイヤー数
    /**
     * Both sentinels are negative, so they cannot collide with a non-negative page index.
     */
    public static final int DRAW_BOARD_PAGE_INDEX_CURRENT = -2; // インデックス指定で現在のページ
    public static final int DRAW_BOARD_PAGE_INDEX_INVALID = -1; // インデックス指定は無効

    /** ホワイトボードコマンドタイプ */
    public static final int DRAW_BOARD_CMD_TYPE_1 = 1;
    public static final int DRAW_BOARD_CMD_TYPE_2 = 2;
    public static final int DRAW_BOARD_CMD_TYPE_3 = 3;

    /** ﾎﾜｲﾄﾎﾞｰﾄﾞペンサイズ */
    public static final int DRAW_BOARD_DRAW_SIZE_1 = 1;
    /**
     * Each width is built from a smaller one: the values are 1, 2, 4, 6, 8 and 10.
     */
    public static final int DRAW_BOARD_DRAW_SIZE_2 = DRAW_BOARD_DRAW_SIZE_1*2;
    public static final int DRAW_BOARD_DRAW_SIZE_4 = DRAW_BOARD_DRAW_SIZE_2*2;
    public static final int DRAW_BOARD_DRAW_SIZE_6 = DRAW_BOARD_DRAW_SIZE_2*3;
    public static final int DRAW_BOARD_DRAW_SIZE_8 = DRAW_BOARD_DRAW_SIZE_4*2;
    public static final int DRAW_BOARD_DRAW_SIZE_10 = DRAW_BOARD_DRAW_SIZE_2*5;
    /**
     * 10 * 2 gives an eraser width of 20 for free lines.
     */
    public static final int DRAW_BOARD_DRAW_SIZE_ERASE_FREE_LINE = DRAW_BOARD_DRAW_SIZE_10 * DRAW_BOARD_DRAW_SIZE_2;   // フリーライン消しサイズ

    public static final int BLACK_BORDER = 10;

    // 描画色
    public static final int BLACK = Color.argb(255, 0, 0, 0);
    // アルファーレベル
    public static final int A_LEVEL = 255;
    // 色A_LEVEL
    public static final int COLOR_A_LEVEL = 208;
    // 黒A_LEVEL
    public static final int BLACK_A_LEVEL = 255;
    // その他色
    public static final int GRAY = Color.argb(COLOR_A_LEVEL, 112, 112, 112);
    /**
     * Coloured pens use alpha 208, so they are slightly translucent, while BLACK is fully opaque
     * at 255.
     */
    public static final int RED = Color.argb(COLOR_A_LEVEL, 254, 56, 56);
    public static final int PINK = Color.argb(COLOR_A_LEVEL, 242, 137, 174);
    public static final int ORANGE = Color.argb(COLOR_A_LEVEL, 255, 144, 0);
    public static final int YELLOW = Color.argb(COLOR_A_LEVEL, 254, 228, 56);
    public static final int BLUE = Color.argb(COLOR_A_LEVEL, 56, 84, 254);
    public static final int LIGHTBLUE = Color.argb(COLOR_A_LEVEL, 73, 189, 239);
    public static final int GREEN = Color.argb(COLOR_A_LEVEL, 0, 153, 0);
    public static final int LIGHTGREEN = Color.argb(COLOR_A_LEVEL, 56, 254, 75);
    public static final int BROWN = Color.argb(COLOR_A_LEVEL, 116, 74, 0);
    public static final int PURPLE = Color.argb(COLOR_A_LEVEL, 219, 136, 254);
}
