/*
 * A gateway header built from a 2-byte version, a magic field one byte longer than
 * MAGIC_STRING_LENGTH, and a 2-byte command; createBytes lays them end to end, 2+65+2 = 69 bytes.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RTSPGWExtHeaderRec {

	public RTSPGWExtHeaderRec() {
		wVersion		= new byte[2];
		szMagicString	= new byte[RTSPDef.MAGIC_STRING_LENGTH+1];
		wCommand		= new byte[2];
	}

	public int GetSize(){
		return wVersion.length+szMagicString.length+wCommand.length;
	}
	public byte[] createBytes(){
		byte[] bret = new byte[GetSize()];
		int ipos=0;
		System.arraycopy(wVersion , 0 , bret , ipos , wVersion.length);
		// The offset is fixed at 2, which relies on wVersion always being two bytes.
		ipos=2;
		System.arraycopy(szMagicString , 0 , bret , ipos , szMagicString.length);
		ipos += szMagicString.length;
		System.arraycopy(wCommand , 0 , bret , ipos , wCommand.length);

		return bret;
	}
	byte[]wVersion;
	byte[]szMagicString;
    byte[]wCommand;
};
