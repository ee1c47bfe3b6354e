/*
 * Holds a point with an action value, x/y coordinates, a draw flag and the millisecond time it was
 * set; setPoint lets one object be reused.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class wbPoint {
	int iAction;
	float fX;
	float fY;
	boolean bDraw;
	long ltime;

	public wbPoint(int arg_iAction, float arg_fX, float arg_fY,
			boolean arg_bDraw) {
		iAction = arg_iAction;
		fX = arg_fX;
		fY = arg_fY;
		bDraw = arg_bDraw;
		ltime = System.currentTimeMillis();
	}

	/**
	 * Overwrites every field and restamps ltime with the current time, so a reused object carries
	 * the time of its latest update.
	 */
	public void setPoint(int arg_iAction, float arg_fX, float arg_fY,
			boolean arg_bDraw) {
		iAction = arg_iAction;
		fX = arg_fX;
		fY = arg_fY;
		bDraw = arg_bDraw;
		ltime = System.currentTimeMillis();
	}
}
