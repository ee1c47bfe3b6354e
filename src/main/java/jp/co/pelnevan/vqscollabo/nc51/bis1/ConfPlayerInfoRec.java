/*
 * Packs an extension header followed by four raw byte arrays (two of 256 bytes, then two of 2
 * bytes) into one array in that order.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class ConfPlayerInfoRec {

    RTSPGWExtHeaderRec Header = new RTSPGWExtHeaderRec();
    byte[]      szConfID = new byte[256];
    byte[]      szPearsonID = new byte[256];
    byte[]   wPlayerNum = new byte[2];
    byte[]     wPlayerNo = new byte[2];

    public ConfPlayerInfoRec()
    {

    }

    public int GetSize()
    {
        // Uses the arrays' current lengths, header + 256 + 256 + 2 + 2; callers fill the arrays in
        // their final byte form, and replacing one with an array of another length shifts every
        // later field.
        return( Header.GetSize() + szConfID.length + szPearsonID.length + wPlayerNum.length + wPlayerNo.length );
    }

    public byte[] createBytes()
    {
        byte[] bret = new byte[this.GetSize()];
        int ipos = 0;
        System.arraycopy( Header.createBytes(), 0, bret, ipos, Header.GetSize() );
        ipos = Header.GetSize();

        System.arraycopy(szConfID, 0, bret, ipos, szConfID.length );
        ipos += szConfID.length;

        System.arraycopy( szPearsonID, 0, bret, ipos, szPearsonID.length );
        ipos += szPearsonID.length;

        System.arraycopy( wPlayerNum, 0, bret, ipos, wPlayerNum.length );
        ipos += wPlayerNum.length;

        System.arraycopy( wPlayerNo, 0, bret, ipos, wPlayerNo.length );
        ipos += wPlayerNo.length;

        return( bret );
    }

}
