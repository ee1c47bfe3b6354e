/*
 * Packs an extension header, a one-byte session ID and two codec records into one array. The
 * header bytes come first, then the session byte, then each CodecInfoRec's 38 bytes in index
 * order.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class CodecMixInfoRec {
    RTSPGWExtHeaderRec Header = new RTSPGWExtHeaderRec();
    byte bSessionID = 0;
    CodecInfoRec[] CodecInfo = new CodecInfoRec[2];

    public CodecMixInfoRec()
    {
        CodecInfo[0] = new CodecInfoRec();
        CodecInfo[1] = new CodecInfoRec();

    }
    public int GetSize()
    {
        // Multiplies element 0's size by the array length, which holds because every element is a
        // CodecInfoRec of fixed size: header + 1 + 38*2.
        return( Header.GetSize() + 1+
                CodecInfo[0].GetSize() * CodecInfo.length );
    }

    public byte[] createBytes(){
        byte[] bret = new byte[this.GetSize()];
        int ipos = 0;
        System.arraycopy( Header.createBytes(), 0, bret, ipos, Header.GetSize() );
        ipos = ipos + Header.GetSize();

        bret[ipos] = bSessionID;
        ipos = ipos + 1;

        for( int i=0; i<CodecInfo.length; i++ ) {
            System.arraycopy( CodecInfo[i].createBytes(), 0, bret, ipos, CodecInfo[i].GetSize() );
            ipos = ipos + CodecInfo[i].GetSize();
        }

        return(bret);
    }
}
