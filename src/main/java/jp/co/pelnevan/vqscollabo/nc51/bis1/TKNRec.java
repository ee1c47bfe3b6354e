/*
 * Holds one integer code paired with a token string, both null or zero by default.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class  TKNRec {
	int  iCode;
	String pszToken;

	public TKNRec(){
		iCode = 0;
		pszToken = null;
	}

	public TKNRec(int arg_icode, String arg_str){
		iCode = arg_icode;
		pszToken = arg_str;
	}
}
