/*
 * Holds a touched x/y position and a flag saying whether multi-touch occurred.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class MultiTouch {
	float fMultiTouchedX = 0;
	float fMultiTouchedY = 0;
	boolean bMultiTouched = false;
}
