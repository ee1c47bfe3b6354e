/*
 * Builds a fixed-size byte record from an extension header followed by four fixed-length byte
 * fields. GetSize() is the header size plus 33 + 33 + 129 + 2 = 197 bytes. createBytes() lays the
 * parts out in that same order, so GetSize() and createBytes() must be changed together.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RedirectInfoRec {
	RTSPGWExtHeaderRec Header;
	byte[] szOrgID = new byte[33];
	byte[] szRoomSoftID = new byte[33];
	byte[] szRedirectIP = new byte[129];
	byte[] wRedirectPort = new byte[2];

	public RedirectInfoRec(){
		Header = new RTSPGWExtHeaderRec();
	}

	/**
	 * データサイズ取得
	 *
	 * @return データサイズ
	 */
	public int GetSize(){
		return Header.GetSize() + szOrgID.length + szRoomSoftID.length + szRedirectIP.length + wRedirectPort.length;
	}


	/**
	 * Byte配列
	 *
	 * @return Byte配列
	 */
	public byte[] createBytes() {
		byte[] bret = new byte[GetSize()];
		int ipos = 0;
		// The header is written first at offset 0. Each later field starts where the one before it
		// ended, so reordering these copies changes the byte layout.
		System.arraycopy(Header.createBytes() , 0, bret, ipos, Header.GetSize());
		ipos = Header.GetSize();
		System.arraycopy(szOrgID, 0, bret, ipos, szOrgID.length);
		ipos = ipos + szOrgID.length;
		System.arraycopy(szRoomSoftID, 0, bret, ipos, szRoomSoftID.length);
		ipos = ipos + szRoomSoftID.length;
		System.arraycopy(szRedirectIP, 0, bret, ipos, szRedirectIP.length);
		ipos = ipos + szRedirectIP.length;
		System.arraycopy(wRedirectPort, 0, bret, ipos, wRedirectPort.length);
		return bret;
	}
}
