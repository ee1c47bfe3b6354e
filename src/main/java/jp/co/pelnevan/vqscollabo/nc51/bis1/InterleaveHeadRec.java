/*
 * Holds the fields of an interleaved audio/video header; GetSize returns the static ilen, 4, as
 * its size.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

/**
 * 映像・音声のInterleave化したデータのヘッダ
 *
 */
class InterleaveHeadRec {
	byte bDollar; 	// $固定(固定でなくても)
	byte bInterleave;	//映像・音声の判別	0:音声 1:映像
	int wLength;		//長さ
	static int ilen = 4;

	public InterleaveHeadRec() {
		bDollar = 0;
		bInterleave = 0;
		wLength = 0;
	}

	public static int GetSize() {
		return ilen;
	}

}
