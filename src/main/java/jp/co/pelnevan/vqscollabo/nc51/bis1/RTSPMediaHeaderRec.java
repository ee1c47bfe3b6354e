/*
 * Joins an RTP header with a session id and a length; GetSizeForBit gives 12+4+4 = 20 bytes.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RTSPMediaHeaderRec {

	public RTSPMediaHeaderRec() {
		RtpHdr			= new RTP_HDR();
		dwSessionID	= 0;
        dwLen			= 0;
	}
	public static int GetSizeForBit(){
		return RTP_HDR.GetSizeForBit()+4+4;
	}
	RTP_HDR RtpHdr;
	long dwSessionID;
    long dwLen;
};
