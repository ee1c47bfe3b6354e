/*
 * Holds one codec settings record and packs it into a fixed 38-byte array. createBytes moves a
 * write position through the fields in declaration order. It stores byte fields as they are and
 * turns int fields into 2 bytes and long fields into 4 bytes with stdThread helpers. cpy copies
 * every field from another record.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class CodecInfoRec {

    //****************************
    // 38byte
    //****************************
    byte	bType = 0;  //1
    long	dwSamplingRate = 0; //4
    byte	bChannel = 0; //1

    int	wFrameSize = 0; //2
    int	wN_FR = 0; //2
    byte	bTime = 0;				//1

    byte	bWaitPacketNum = 0;	//1
    byte	bTargetFrame = 0;	//1
    byte	bFormat = 0;	//1
    int	wWidth = 0;		//2
    int	wHeight = 0;	//2

    byte	bQuantValue = 0;	//1
    int	wTopX = 0; //2
    int	wTopY = 0; //2
    int	wBottomX = 0; //2
    int	wBottomY = 0; //2

    long	dwBitRate = 0; //4
    int	wPacketSize = 0; //2
    long	dwXmitRate = 0; //4
    byte	bToPlayerNo = 0; //1

    public CodecInfoRec()
    {

    }
    public int GetSize()
    {	//byte
        // Must equal the slot widths written by createBytes,
        // 1+4+1+2+2+1+1+1+1+2+2+1+2+2+2+2+4+2+4+1 = 38, so adding a field means changing both.
        return(38);
    }

    public byte[] createBytes(){
        stdThread st = new stdThread();
        byte[] bret = new byte[ this.GetSize() ];
        int ipos;

        ipos = 0;
        //1
        bret[ipos++] = this.bType;

        //4
        byte b[] = new byte[4];
        // Offsets follow declaration order: bType 0, dwSamplingRate 1–4, bChannel 5, wFrameSize
        // 6–7, wN_FR 8–9, bTime to bFormat 10–13, wWidth 14–15, wHeight 16–17, bQuantValue 18, the
        // four corner values 19–26, dwBitRate 27–30, wPacketSize 31–32, dwXmitRate 33–36,
        // bToPlayerNo 37.
        st.long_To_DWORD_BIG_ENDIAN( this.dwSamplingRate, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //1
        bret[ipos++] = this.bChannel;

        //2
        b = new byte[2];
        st.int_To_intByte_BIG_ENDIAN( this.wFrameSize, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;
        //2
        st.int_To_intByte_BIG_ENDIAN( wN_FR, b );
        // The 2-byte scratch array is reused for the following 2-byte fields, and each conversion
        // refills b before the copy.
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //1
        bret[ipos++] = bTime;

        //1
        bret[ipos++] = bWaitPacketNum;

        //1
        bret[ipos++] = bTargetFrame;

        //1
        bret[ipos++] = bFormat;

        //2
        st.int_To_intByte_BIG_ENDIAN( wWidth	, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //2
        st.int_To_intByte_BIG_ENDIAN( wHeight, b	 );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //1
        bret[ipos++] = bQuantValue;

        //2
        st.int_To_intByte_BIG_ENDIAN( wTopX		, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //2
        st.int_To_intByte_BIG_ENDIAN( wTopY		, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //2
        st.int_To_intByte_BIG_ENDIAN( wBottomX	, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //2
        st.int_To_intByte_BIG_ENDIAN( wBottomY	, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //4
        b = new byte[4];
        // b must be a fresh 4-byte array here because the copy length comes from b.length; the
        // 2-byte array would copy only 2 bytes and shift every later field.
        st.long_To_DWORD_BIG_ENDIAN( this.dwBitRate, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //2
        b = new byte[2];
        st.int_To_intByte_BIG_ENDIAN( wPacketSize, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //4
        b = new byte[4];
        st.long_To_DWORD_BIG_ENDIAN( this.dwXmitRate, b );
        System.arraycopy( b, 0, bret, ipos, b.length );
        ipos = ipos + b.length;

        //1
        bret[ipos] = bToPlayerNo;

        // The last byte is stored without advancing ipos, which stops at 37, the final index.
        return( bret );
    }

    public void cpy( CodecInfoRec arg_src )
    {
        this.bType			 = arg_src.bType	;
        this.dwSamplingRate	 = arg_src.dwSamplingRate	;
        this.bChannel		 =	arg_src.bChannel	;

        this.wFrameSize		 = arg_src.wFrameSize	;
        this.wN_FR			 = arg_src.wN_FR	;
        this.bTime			 = arg_src.bTime	;

        this.bWaitPacketNum	 = arg_src.bWaitPacketNum	;
        this.bTargetFrame	 = arg_src.bTargetFrame	;
        this.bFormat		 = arg_src.bFormat	;
        this.wWidth			 = arg_src.wWidth	;
        this.wHeight		 = arg_src.wHeight	;

        this.bQuantValue	 = arg_src.bQuantValue	;
        this.wTopX			 = arg_src.wTopX	;
        this.wTopY			 = arg_src.wTopY	;
        this.wBottomX		 = arg_src.wBottomX	;
        this.wBottomY		 = arg_src.wBottomY	;

        this.dwBitRate		 = arg_src.dwBitRate	;
        this.wPacketSize	 = arg_src.wPacketSize	;
        this.dwXmitRate		 = arg_src.dwXmitRate	;
        this.bToPlayerNo		= arg_src.bToPlayerNo	;
    }


}
