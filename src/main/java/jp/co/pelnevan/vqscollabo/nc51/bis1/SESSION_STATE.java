/*
 * Groups a session ID and a current state number with one SSET value.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class SESSION_STATE {
	long dwSessionID = 0;
	int iCurState = 0;
	SSET sset = new SSET();
}
