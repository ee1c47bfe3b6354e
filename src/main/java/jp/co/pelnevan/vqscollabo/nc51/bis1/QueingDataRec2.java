/*
 * A queued record made of a size header and a byte buffer; cpy copies a record deeply and clear
 * empties it.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class QueingDataRec2 {

	public QueingDataRec2() {
		Header = new QueingHeaderRec2();
	}

	QueingHeaderRec2 Header;
	byte[] pbData;

	public void cpy( QueingDataRec2 arg_src ){
		Header.cpy(arg_src.Header);
		// The size decides whether data exists, but the copy length comes from the source array,
		// so a positive size needs a non-null source buffer.
		if(Header.wSize > 0){
			pbData = new byte[arg_src.pbData.length];
			System.arraycopy(arg_src.pbData, 0, pbData, 0, arg_src.pbData.length);
		}
		else {
	        pbData = null;
		}

	}

	public void clear(){
		Header.wSize = 0;
        pbData = null;
	}

};
