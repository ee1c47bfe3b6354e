package jp.co.pelnevan.vqscollabo.nc51.bis1;

/**
 * One command-table row: a method id, its token text, and a flag value.
 */
class RTSPCommandTableRec {
	int	iCommandNo;
	String	szName;
	int	iNeedPlayRecord;

	public RTSPCommandTableRec(){
		iCommandNo = 0;
		szName = null;
		iNeedPlayRecord = 0;
	}
	public RTSPCommandTableRec(int arg_icom , String arg_strName , int arg_irec){
		iCommandNo = arg_icom;
		szName = arg_strName;
		iNeedPlayRecord = arg_irec;
	}
};
