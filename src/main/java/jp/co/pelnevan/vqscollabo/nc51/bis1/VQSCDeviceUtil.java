/*
 * Screen-size helpers: getRealSize reads the full display in pixels, getSwDp turns its shorter
 * side into dp, and screenMoreThanWidth compares that value with a threshold.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

/*
 * 端末の画面サイズに関するユーティリティ
 */
public class VQSCDeviceUtil {

	/* 画面の実サイズ(px)を取得 */
	public static Point getRealSize(Activity activity) {
		Point point = new Point(0, 0);
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getRealSize(point);
		return point;
	}

	/* 最小幅(dp)を取得 */
	public static float getSwDp(Activity activity) {
		Point point = getRealSize(activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Example: 1080x1920 px at density 3.0 gives 1080 / 3.0 = 360 dp.
		return Math.min(point.x, point.y) / dm.density;
	}

	/* 最小幅が指定の幅(dp)以上か */
	public static boolean screenMoreThanWidth(Activity activity, int iWidthDp) {
		return getSwDp(activity) >= iWidthDp;
	}
}
