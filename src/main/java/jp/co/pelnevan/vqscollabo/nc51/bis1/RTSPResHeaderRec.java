/*
 * Holds the four fields of a response header whose fixed packed size is 12 bytes (4 + 2 + 2 + 4).
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RTSPResHeaderRec {
	long dwSessionID;
	int wOpCode;
	int wStatus;
	long dwLen;

	public RTSPResHeaderRec(){
		dwSessionID = 0;
		wOpCode = 0;
		wStatus = 0;
		dwLen = 0;
	}

	public static int GetSize(){
		return 4 + 2 + 2 + 4;
	}
}
