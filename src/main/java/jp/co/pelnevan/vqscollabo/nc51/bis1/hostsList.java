/*
 * Holds one phonebook entry as four strings, each starting empty.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

/**
 *	電話帳情報保持クラス。
 */
class hostsList {
	
	String m_strItemName = "";	// 項目名
	String m_strOrgID = "";
	String m_strID = "";
	String m_strIP = "";
	
	public hostsList(){
		super();
	}
}
