package jp.co.pelnevan.vqscollabo.nc51.bis1;

/**
 * The fields add up to GetSizeForBit: 1+1+2+4+4 = 12 bytes.
 */
class RTP_HDR {
	byte byte1;
	byte byte2;

	int	 wSeqNo;
	long dwTimeStamp;
	long dwSSRC;


	public RTP_HDR(){
		byte1	= 0;
		byte2	= 0;
		wSeqNo		= 0;
		dwTimeStamp = 0;
		dwSSRC		= 0;
	}
	public static int GetSizeForBit()
	{
		return 12;
	}
}
