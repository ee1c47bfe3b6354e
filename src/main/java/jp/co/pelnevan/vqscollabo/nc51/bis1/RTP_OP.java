/*
 * An opcode record laid out as a two-byte opcode, a two-byte length, then 4-byte data words. cpy
 * parses it from a byte array that must hold at least the four leading bytes.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RTP_OP {
	public RTP_OP() {
		wOpCode				= new byte[2];
		dwOpCodeData		= new byte[RTSPDef.RTP_OP_CODE_DATA_LENGTH][4];
		// With RTP_OP_CODE_DATA_LENGTH at 1 this works out to 2+2+4 = 8 bytes.
		ilen	=2+2;
		for(int ic=0;ic<RTSPDef.RTP_OP_CODE_DATA_LENGTH;ic++){
			ilen += 4;
		}
	}

	int wOpCodeDataLength;
	byte[] wOpCode;
	byte[][] dwOpCodeData;
	int	ilen;

	public int	GetSize()
	{
		return ilen;
	}

	public void	cpy(byte[] arg_src)
	{
		System.arraycopy(arg_src , 0 , wOpCode , 0 , wOpCode.length);
		// High byte first, unsigned: bytes 0x01,0x02 give 258.
		wOpCodeDataLength = ((arg_src[2] & 0xff) << 8) + (arg_src[3] & 0xff);
		int l_iPos = 2+2;
		for(int ic=0;ic<RTSPDef.RTP_OP_CODE_DATA_LENGTH&&l_iPos<arg_src.length;ic++){
			System.arraycopy(arg_src , l_iPos , dwOpCodeData[ic] , 0 , dwOpCodeData[ic].length);
			l_iPos += 4;
		}
	}


};
