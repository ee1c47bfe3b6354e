/*
 * Immutable record of one tar entry's name and byte size; its constructor is package-private, so
 * only code in this package creates one.
 */
package jp.vqscollabo.myTar;

/*
 * tarアーカイブの1エントリ(512バイトのヘッダから読んだ名前とサイズ)
 */
public class myTarEntry {

	private final String m_strName;
	private final long m_lSize;

	myTarEntry(String arg_strName, long arg_lSize) {
		m_strName = arg_strName;
		m_lSize = arg_lSize;
	}

	public String getName() {
		return m_strName;
	}

	public long getSize() {
		return m_lSize;
	}
}
