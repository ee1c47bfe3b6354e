package jp.co.pelnevan.vqscollabo.nc51.bis1;

class SSET {
	/**
	 * 		BYTE	szObject[OBJSIZE];
	 * 		BYTE	szPearsonID[PRSIZE];
	 * 		BYTE	szConfID[CONFIDSIZE];
	 * 		WORD	wTransportMethod;
	 * 		WORD	wMimeType;
	 * 		int		iBps;
	 * 		BYTE	bChannelNumber;
	 * 		BYTE	bPayloadType;
	 * 		DWORD	dwStartOffset;
	 * 		DWORD	dwDuration;
	 * 		DWORD	dwAllocSize;
	 * 		BYTE	szTitle[TITLESIZE];
	 * 		DWORD	dwConfID;
	 * 		BYTE	szPayloadName[PAYLOSIZE];
	 * 		double	dbXmitRate;
	 * 		BYTE	szPayloadDescription[PAYLODESCSIZE];
	 * 		double	dbRate;
	 * 		double	dbPktSize;
	 * 		double	dbXmitBps;
	 */
	byte[] szObject;
	/**
	 * The byte arrays are not allocated here, so they stay null until a caller assigns them.
	 */
	byte[] szPearsonID;
	byte[] szConfID;
	/**
	 * The WORD and DWORD fields are held in wider Java types (int, long) so unsigned values fit
	 * without going negative.
	 */
	int wTransportMethod;
	int wMimeType;
	int iBps;
	byte bChannelNumber;
	byte bPayloadType;
	long dwStartOffset;
	long dwDuration;
	long dwAllocSize;
	byte[] szTitle;
	long dwConfID;
	byte[] szPayloadName;
	double dbXmitRate;
	byte[] szPayloadDescription;
	double dbRate;
	double dbPktSize;
	double dbXmitBps;
}
