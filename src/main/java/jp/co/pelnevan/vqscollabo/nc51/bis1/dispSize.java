/*
 * Classifies the current screen into a DISPLAY_ENUM constant, each carrying a numeric id string.
 * getDisplaySize reads the real pixel size of the default display. getDisplayEnum matches that
 * size against the DISPLAY_SIZE table, or else picks a constant from the reported density.
 * getDisplayEnum2 first checks exact long-side, short-side and density combinations, then derives
 * a density class from the scale relative to 1280x800, and finally falls back to getDisplayEnum.
 * The lookup methods are static, so callers pass their own WindowManager and DisplayMetrics.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * お使いのVirtualQuestに合わせて数値は設定、または追加してご利用ください。
 */
public class dispSize {

    /** Virtual Quest 用画像サイズを定義する項目 */
    public enum DISPLAY_ENUM {
        /**
         * クエストのサイズ :1024,600
         */
        SIZE_1024_600("0"),
        /**
         * クエストのサイズ :1280,800
         */
        SIZE_1280_800("1"),
        /**
         * クエストのサイズ :1920x1080 FHD
         */
        SIZE_1920_1080("3"),
        /**
         * クエストサイズ 1920x1200 WUXGA
         */
        SIZE_1920_1200("2"),
        /**
         * ベースアプリ推奨サイズ MDPIは160dpi TvDPIは213dpi
         */
        SIZE_MDPI_L("10"),
        /**
         * ベースアプリ推奨サイズ MDPIは160dpi TvDPIは213dpi
         */
        SIZE_MDPI("11"),
        /**
         * ベースアプリ推奨サイズ MDPIは160dpi TvDPIは213dpi
         */
        SIZE_TVDPI("12"),
        /**
         * ベースアプリ推奨サイズ MDPIは160dpi TvDPIは213dpi
         */
        SIZE_HDPI("13"),
        /**
         * ベースアプリ推奨サイズ MDPIは160dpi TvDPIは213dpi
         */
        SIZE_XHDPI("14"),
        /**
         * ベースアプリ推奨サイズ MDPIは160dpi TvDPIは213dpi
         */
        SIZE_XXHDPI("15"),
        /**
         * HDPI暫定設定 BIS-1-VQ
         */
        SIZE_1920_1200_HDPI("16"),
        /**
         * ラージタブレット暫定設定 BIS-1-PC
         */
        SIZE_1600_1200_MDPI("17"),
        /**
         * 1024 768 xhdpi
         */
        SIZE_1024_768_XHDPI("18"),
        /**
         * size 960 492 MDPI
         */
        SIZE_960_492_MDPI("19"),
        /**
         * xxxhdpi
         */
        SIZE_XXXHDPI("20"),
        /**
         * 2560x1440 560dpi
         */
        SIZE_2560_1440_560DPI("21"),
        /**
         * XHDPI 720x1280
         */
        SIZE_XHDPI_720("22"),
        /**
         * HDPI 720x1280
         */
        SIZE_HDPI_720("23");

        /**
         * Numeric id as a decimal string; getName and toString both return it, whereas the
         * inherited name() returns the constant identifier such as SIZE_HDPI.
         */
        private String name;

        public String getName(){
            return this.name;
        }

        private DISPLAY_ENUM(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        /**
         * idからenumを取得
         *
         * @param num id
         * @return 該当するenum、なければnull
         */
        public static DISPLAY_ENUM getEnum(int num) {
            // Linear scan comparing the argument with each id parsed as an integer; e.g. 16
            // returns SIZE_1920_1200_HDPI, and an id with no constant, such as 4, returns null.
            DISPLAY_ENUM ret = null;
            for (DISPLAY_ENUM val : DISPLAY_ENUM.values()) {
                if (num == new Integer(val.name.toString())) {
                    ret = val;
                    break;
                }
            }
            return ret;
        }

        /**
         * idからenumを取得
         *
         * @param num id
         * @return 該当するenum、なければnull
         */
        public static DISPLAY_ENUM getNumber(int num) {
            // Same lookup as getEnum(int), using Integer.parseInt on each id; returns the first
            // constant whose id equals num, or null.
            DISPLAY_ENUM ret = null;
            for (DISPLAY_ENUM val : DISPLAY_ENUM.values()) {
                Integer.parseInt(val.name.toString());
                if (num == Integer.parseInt(val.name.toString())) {
                    ret = val;
                    break;
                }
            }
            return ret;
        }


        /**
         * 定数名からenumを取得
         *
         * @param str 定数名
         * @return 該当するenum、なければnull
         */
        public static DISPLAY_ENUM getEnum(String str) {
            // Matches the constant identifier from name(), not the id string, so "SIZE_HDPI" finds
            // SIZE_HDPI while "13" returns null; a null argument throws NullPointerException.
            DISPLAY_ENUM ret = null;
            for (DISPLAY_ENUM val : DISPLAY_ENUM.values()) {
                if (str.equals(val.name().toString())) {
                    ret = val;
                    break;
                }
            }
            return ret;
        }
    }


    /**
     * Width/height thresholds in ascending order of both sides, each named like an enum constant;
     * the trailing numbers are the ids of those constants. getDisplayEnum relies on this order
     * because its loop stops at the first entry that does not fit.
     */
    static final Point[] DISPLAY_SIZE = {
            new Point(1024 ,600), // 0
            new Point(1280, 800),  // 1
            new Point(1920, 1080),     // 3
            new Point(1920, 1200),      // 2
    } ;
    Point m_pntDisplaySize;

    /**
     * 実物理サイズの取得
     *
     * @param wm
     * @return
     */
    public static Point getDisplaySize(WindowManager wm){
        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        try {
            // getRealSize is called through reflection and any exception is swallowed, so on
            // failure the returned point keeps its initial 0,0.
            Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
            getRealSize.invoke(display, p);
        } catch (Exception ignore) {

        }
        return p;
    }

    /**
     * dispSizeの取得
     *
     * @param arg_wm Windowマネージャー
     * @return ディスプレイサイズ
     */
    public static DISPLAY_ENUM getDisplayEnum(WindowManager arg_wm, DisplayMetrics arg_dm) {
        DISPLAY_ENUM iRet;
        Point p = getDisplaySize(arg_wm);
        // TV density forces the size to 1920x1200, which matches the constant SIZE_1920_1200
        // below, so the table loop runs through all four entries and ends on that constant.
        if (arg_dm.densityDpi == DisplayMetrics.DENSITY_TV) {
            p.x = 1920;
            p.y = 1200;
        }

        // Sorting the sides makes the threshold comparison independent of orientation, while the
        // name lookup below uses x then y as reported.
        int iSmall = p.x > p.y ? p.y : p.x; // 短い辺
        int iLarge = p.x > p.y ? p.x : p.y; // 長い辺

        // Builds a name like SIZE_1280_800; the lookup is non-null only when x_y equals an
        // existing constant name, e.g. 1280x800 in landscape but not 800x1280.
        iRet = DISPLAY_ENUM.getEnum(String.format("SIZE_%d_%d", p.x, p.y));
        if (iRet != null) {
            // When a name matched, the result is replaced by the last DISPLAY_SIZE entry whose
            // sides both fit, starting from the first entry; e.g. 1920x1080 passes 1024x600,
            // 1280x800 and 1920x1080, then breaks at 1920x1200, giving SIZE_1920_1080.
            iRet = DISPLAY_ENUM.getEnum(
                    "SIZE_" + String.valueOf(DISPLAY_SIZE[0].x) + "_" +
                            String.valueOf(DISPLAY_SIZE[0].y));

            for (int i = 0; i < DISPLAY_SIZE.length; i++) {
                if (iLarge >= DISPLAY_SIZE[i].x &&
                        iSmall >= DISPLAY_SIZE[i].y) {
                    iRet = DISPLAY_ENUM.getEnum(
                            "SIZE_" + String.valueOf(DISPLAY_SIZE[i].x) + "_" +
                                    String.valueOf(DISPLAY_SIZE[i].y));
                } else {
                    break;
                }
            }
            Log.d("vqsmCollaboActivity", String.format(
                    "quest size %d %d", iLarge, iSmall));
        }
        else {
            // With no name match the choice comes from densityDpi alone; a density not listed
            // here, such as 640, leaves the null from the name lookup as the result.
            if (arg_dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                iRet = DISPLAY_ENUM.SIZE_MDPI;
            } else if (arg_dm.densityDpi == DisplayMetrics.DENSITY_TV) {
                iRet = DISPLAY_ENUM.SIZE_TVDPI;
            } else if (arg_dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                iRet = DISPLAY_ENUM.SIZE_HDPI;
            } else if (arg_dm.densityDpi == DisplayMetrics.DENSITY_XHIGH &&
                    ((float) iLarge / arg_dm.density) == 1024 &&
                    ((float) iSmall / arg_dm.density) == 768) {
                iRet = DISPLAY_ENUM.SIZE_1024_768_XHDPI;
            } else if (arg_dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                iRet = DISPLAY_ENUM.SIZE_XHDPI;
            } else if (arg_dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                iRet = DISPLAY_ENUM.SIZE_XXHDPI;
            }
        }
        return iRet;
    }
    /**
     * dispSizeの取得2
     * @param arg_wm Windowマネージャー
     * @return ディスプレイサイズ
     */
    public static DISPLAY_ENUM getDisplayEnum2(WindowManager arg_wm, DisplayMetrics arg_dm) {
        DISPLAY_ENUM iRet;
        Point p = getDisplaySize(arg_wm);

        int iSmall = p.x > p.y ? p.y : p.x; // 短い辺
        int iLarge = p.x > p.y ? p.x : p.y; // 長い辺
        // Exact matches on the sorted sides plus densityDpi are tried first, in this order; the
        // constant returned is the one written for each pair, not derived from the density, e.g.
        // 1920x1200 at 320dpi yields SIZE_TVDPI.
        if (iLarge == 960 && iSmall == 540 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            iRet = DISPLAY_ENUM.SIZE_960_492_MDPI;
        } else if (iLarge == 1024 && iSmall == 600 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            iRet = DISPLAY_ENUM.SIZE_MDPI_L;
        } else if (iLarge == 1280 && iSmall == 720 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_TV) {
            iRet = DISPLAY_ENUM.SIZE_TVDPI;
        } else if (iLarge == 1280 && iSmall == 720 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            iRet = DISPLAY_ENUM.SIZE_XXHDPI;
        } else if (iLarge == 1280 && iSmall == 800 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            iRet = DISPLAY_ENUM.SIZE_MDPI;
        } else if (iLarge == 1280 && iSmall == 800 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_TV) {
            iRet = DISPLAY_ENUM.SIZE_TVDPI;
        } else if (iLarge == 1920 && iSmall == 1080 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            iRet = DISPLAY_ENUM.SIZE_HDPI;
        } else if (iLarge == 1920 && iSmall == 1200 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            iRet = DISPLAY_ENUM.SIZE_1920_1200_HDPI;
        } else if (iLarge == 1920 && iSmall == 1080 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            iRet = DISPLAY_ENUM.SIZE_XXHDPI;
        } else if (iLarge == 1920 && iSmall == 1200 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            iRet = DISPLAY_ENUM.SIZE_TVDPI;
        } else if (iLarge == 1600 && iSmall == 1200 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            iRet = DISPLAY_ENUM.SIZE_1600_1200_MDPI;
        } else if (iLarge == 2560 && iSmall == 1440 &&
                arg_dm.densityDpi == DisplayMetrics.DENSITY_560) {
            iRet = DISPLAY_ENUM.SIZE_2560_1440_560DPI;
        } else {
            // Scale of each side against 1280x800; the two are equal only for screens with the
            // same shape as 1280x800 under float arithmetic, e.g. 2560x1600 gives 2.0 for both.
            float dPic = ((float)iLarge/ 1280.0f);
            float dPic2 = ((float)iSmall/ 800.0f);
            if (dPic == dPic2) {
                // サイズの決め打ちでなく、1280x800からの倍率で密度を求める
                float fTmpDen = ((float)arg_dm.densityDpi / dPic);
                iRet = DISPLAY_ENUM.SIZE_MDPI;
                if (fTmpDen == DisplayMetrics.DENSITY_MEDIUM) {
                    iRet = DISPLAY_ENUM.SIZE_MDPI;
                } else if (fTmpDen == DisplayMetrics.DENSITY_TV) {
                    iRet = DISPLAY_ENUM.SIZE_TVDPI;
                } else if (fTmpDen == DisplayMetrics.DENSITY_HIGH) {
                    iRet = DISPLAY_ENUM.SIZE_HDPI;
                } else if (fTmpDen == DisplayMetrics.DENSITY_XHIGH) {
                    iRet = DISPLAY_ENUM.SIZE_XHDPI;
                } else if (fTmpDen == DisplayMetrics.DENSITY_XXHIGH) {
                    iRet = DISPLAY_ENUM.SIZE_XXHDPI;
                } else if (fTmpDen > DisplayMetrics.DENSITY_XXHIGH && fTmpDen <= DisplayMetrics.DENSITY_XXXHIGH) {
                    iRet = DISPLAY_ENUM.SIZE_XXXHDPI;
                }
            }
            else if(iLarge%1280 == 0) {
                int idpi = arg_dm.densityDpi;
                // mdpiなら
                if (DisplayMetrics.DENSITY_MEDIUM >= idpi) {
                    idpi = DisplayMetrics.DENSITY_MEDIUM;
                    // tvdpiなら
                } else if (DisplayMetrics.DENSITY_TV >= idpi) {
                    idpi = DisplayMetrics.DENSITY_TV;
                    // 240なら
                } else if (DisplayMetrics.DENSITY_HIGH >= idpi) {
                    idpi = DisplayMetrics.DENSITY_HIGH;
                    // 320
                } else if (DisplayMetrics.DENSITY_XHIGH >= idpi) {
                    idpi = DisplayMetrics.DENSITY_XHIGH;
                    //480
                } else if (DisplayMetrics.DENSITY_XXHIGH >= idpi) {
                    idpi = DisplayMetrics.DENSITY_XXHIGH;
                }
                // 640
                else if (DisplayMetrics.DENSITY_XXXHIGH >= idpi) {
                    idpi = DisplayMetrics.DENSITY_XXXHIGH;
                }
                iRet = DISPLAY_ENUM.SIZE_MDPI;
                boolean bcheck = true;
                // The scale is a whole number here because the long side is a multiple of 1280;
                // e.g. 2560x1440 at 400dpi rounds to 480, and 480/2 = 240 gives SIZE_HDPI, while a
                // quotient matching no bucket keeps SIZE_MDPI.
                int ides = idpi / (int) dPic;
                if (DisplayMetrics.DENSITY_MEDIUM == ides) {
                    iRet = DISPLAY_ENUM.SIZE_MDPI;
                } else if (DisplayMetrics.DENSITY_TV== ides) {
                    iRet = DISPLAY_ENUM.SIZE_TVDPI;
                } else if (DisplayMetrics.DENSITY_HIGH== ides) {
                    iRet = DISPLAY_ENUM.SIZE_HDPI;
                } else if (DisplayMetrics.DENSITY_XHIGH == ides) {
                    iRet = DISPLAY_ENUM.SIZE_XHDPI;
                } else if (DisplayMetrics.DENSITY_XXHIGH== ides) {
                    iRet = DISPLAY_ENUM.SIZE_XXHDPI;
                } else if (DisplayMetrics.DENSITY_XXXHIGH == ides) {
                    iRet = DISPLAY_ENUM.SIZE_XXXHDPI;
                }
                else
                {
                    bcheck = false;
                }
            }
            else {
                // Any other size is delegated to getDisplayEnum, so the result can be null when
                // that method finds neither a name match nor a listed density.
                iRet = getDisplayEnum(arg_wm, arg_dm);
            }
        }
        return iRet;
    }
}
