/*
 * Pairs a response header with a data byte array; clear() resets both to the state the constructor
 * leaves them in.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RTSPResRec {
	RTSPResHeaderRec Header;
	byte[] bData;

	public RTSPResRec(){
		Header = new RTSPResHeaderRec();
		bData = new byte[1];
	}

	public void clear(){
		Header.dwSessionID = 0;
		Header.wOpCode = 0;
		Header.wStatus = 0;
		Header.dwLen = 0;
		bData = new byte[1];
	}
}
