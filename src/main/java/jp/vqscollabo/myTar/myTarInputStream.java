/*
 * Reads a tar archive from a stream one block at a time and hands out only regular-file entries.
 * getNextEntry parses each 512-byte header. The fields m_lRemain and m_lPad track how much of the
 * current entry's data and padding is still unread. copyEntryContents consumes that data, and the
 * next getNextEntry call skips whatever is left. An entry's contents can therefore be read only
 * until the next getNextEntry call. Entries of any other type are passed over together with their
 * data.
 */
package jp.vqscollabo.myTar;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/*
 * tarアーカイブの読み込み (ustar/POSIX: 512バイトのヘッダ、8進数のサイズ、512バイト境界までのパディング)
 * 通常ファイルのエントリだけを返す
 */
public class myTarInputStream {

	private static final int BLOCK = 512;

	private final InputStream m_in;
	private final Charset m_charset;
	private long m_lRemain = 0;	// 現エントリの未読バイト数
	private long m_lPad = 0;	// 現エントリ後のパディング

	public myTarInputStream(InputStream arg_in, String arg_strCharset) {
		m_in = arg_in;
		m_charset = (arg_strCharset == null) ? Charset.defaultCharset() : Charset.forName(arg_strCharset);
	}

	/* 次のファイルエントリ。アーカイブの終わりでnull */
	public myTarEntry getNextEntry() throws IOException {
		byte[] header = new byte[BLOCK];
		while (true) {
			// Discards the previous entry's unread data and padding, so copyEntryContents may be
			// skipped or stopped partway.
			skipFully(m_lRemain + m_lPad);
			m_lRemain = 0;
			m_lPad = 0;
			// A clean end of stream before any header byte, or an all-zero block, ends the
			// archive.
			if (!readBlock(header) || isZero(header)) {
				return null;
			}
			String name = text(header, 0, 100);
			String prefix = text(header, 345, 155);
			if (prefix.length() > 0) {
				name = prefix + "/" + name;
			}
			long size = octal(header, 124, 12);
			char type = (char) header[156];
			m_lRemain = size;
			// Pads the entry to the next block boundary. For size 1300, 1300 % 512 = 276, so 236
			// padding bytes follow. An exact multiple of 512, or size 0, gives 0 through the outer
			// modulo.
			m_lPad = (BLOCK - size % BLOCK) % BLOCK;
			// Types '0', NUL and '7' count as regular files. Any other type loops round, and its
			// data is skipped at the top of the next pass.
			if (type == '0' || type == 0 || type == '7') {
				return new myTarEntry(name, size);
			}
		}
	}

	/* 現エントリの内容を書き出す */
	public void copyEntryContents(OutputStream arg_out) throws IOException {
		byte[] buf = new byte[8192];
		while (m_lRemain > 0) {
			int n = m_in.read(buf, 0, (int) Math.min(buf.length, m_lRemain));
			if (n < 0) {
				throw new EOFException("tar entry truncated");
			}
			arg_out.write(buf, 0, n);
			m_lRemain -= n;
		}
	}

	public void close() throws IOException {
		m_in.close();
	}

	private boolean readBlock(byte[] arg_buf) throws IOException {
		int off = 0;
		while (off < arg_buf.length) {
			int n = m_in.read(arg_buf, off, arg_buf.length - off);
			if (n < 0) {
				if (off == 0) {
					return false;
				}
				throw new EOFException("tar header truncated");
			}
			off += n;
		}
		return true;
	}

	private void skipFully(long arg_lCount) throws IOException {
		byte[] buf = new byte[BLOCK];
		while (arg_lCount > 0) {
			int n = m_in.read(buf, 0, (int) Math.min(buf.length, arg_lCount));
			if (n < 0) {
				throw new EOFException("tar entry truncated");
			}
			arg_lCount -= n;
		}
	}

	private static boolean isZero(byte[] arg_buf) {
		for (byte b : arg_buf) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

	private String text(byte[] arg_buf, int arg_iOff, int arg_iLen) {
		int end = arg_iOff;
		while (end < arg_iOff + arg_iLen && arg_buf[end] != 0) {
			end++;
		}
		return new String(arg_buf, arg_iOff, end - arg_iOff, m_charset);
	}

	private static long octal(byte[] arg_buf, int arg_iOff, int arg_iLen) throws IOException {
		long value = 0;
		for (int i = arg_iOff; i < arg_iOff + arg_iLen; i++) {
			byte b = arg_buf[i];
			// NULs and spaces before the first nonzero digit are skipped, and one after it ends
			// the field, so "00000002424 " reads as 1300.
			if (b == 0 || b == ' ') {
				if (value != 0) {
					break;
				}
				continue;
			}
			if (b < '0' || b > '7') {
				throw new IOException("bad octal number in tar header");
			}
			value = (value << 3) + (b - '0');
		}
		return value;
	}
}
