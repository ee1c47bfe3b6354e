/*
 * Records a point: an action value, x/y coordinates, a draw flag, and the millisecond time of
 * construction.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class svPoint {
	int iFlg;
	float fX;
	float fY;
	boolean bDraw;
	long ltime;

	public svPoint(int arg_iAction, float arg_fX, float arg_fY,
			boolean arg_bDraw) {
		iFlg = arg_iAction;
		fX = arg_fX;
		fY = arg_fY;
		bDraw = arg_bDraw;
		ltime = System.currentTimeMillis();
	}

}
