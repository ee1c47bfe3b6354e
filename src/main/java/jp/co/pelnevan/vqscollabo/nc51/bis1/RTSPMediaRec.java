/*
 * A media record pairing its header with payload bytes, starting as one byte.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RTSPMediaRec {

	public RTSPMediaRec() {
		Header	= new RTSPMediaHeaderRec();
		bData	= new byte[1];
	}
	RTSPMediaHeaderRec Header;
    byte[] bData;
};
