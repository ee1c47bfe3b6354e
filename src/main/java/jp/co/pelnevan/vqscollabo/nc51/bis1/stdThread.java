/*
 * Shared constants and byte-order helpers for the surrounding protocol code: command and reason
 * codes, buffer lengths, queue sizes and timeouts, plus methods that pack shorts, ints, longs and
 * doubles into byte arrays and read them back in little- or big-endian order. Writers fill the
 * first bytes of an array the caller supplies, or return a new one, and readers take the first
 * bytes of the given array. Callers pair each writer with the reader of the same width and order,
 * for example long_To_DWORD_LITTLE_ENDIAN with DWORD_To_long_BIG_ENDIAN. GetdwInterval measures
 * elapsed time on a 32-bit wrapping counter, and getIfModSinceGMT renders a Calendar as a GMT
 * timestamp string.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

public class stdThread {
	public static final int _MAX_PATH = 256;
	//	RTSP
	public static final int RTSP_MEDIA_POLONG_TIME = 10;
	public static final int RTSP_RESULT_POLONG_TIME = 10;

	/**
	 * Unlike the static constants above, this field and the other non-static finals are
	 * per-instance, so code must hold a stdThread object to read them.
	 */
	public final int BASIC_POLONG_TIME = 3;

	public final int ABS_USER_AUTHORITY_AUDIENCE_ONLY = 2;
	public final int ABS_USER_AUTHORITY_CHAIR_PERSON = 3;
	public final int ABS_USER_AUTHORITY_HIDING = 4;
	public final int ABS_USER_AUTHORITY_USE_NSP = 10;
	public final int ABS_USER_AUTHORITY_ROOM_CHAIR_PERSON = 8;
	public final int ABS_USER_AUTHORITY_ROOM_LISTEN = 9;


	public final int ERROR_INVALID_PARAMETER = 87;
	public final int ERROR_INVALID_DATA = 13;
	public final int ERROR_SUCCESS = 0;

    // Elapsed ticks from dwPast to dwNow
    public static long GetdwInterval( long dwNow, long dwPast ){ long dwInterval =0;
        // When dwNow is below dwPast, the counter is taken to have wrapped past 32 bits, and the
        // result adds 0xffffffff to the negative difference; for example, dwNow 5 and dwPast
        // 0xFFFFFFFE give 6.
        if( dwNow >= dwPast )
            dwInterval = dwNow - dwPast;
        else
            dwInterval = 0xffffffffL + (dwNow - dwPast);
        return dwInterval;
    }

    /**
     * The class holds no mutable state, since every instance field is a final constant, so any
     * instance gives access to the same values.
     */
    public stdThread(){
    }

	public static final int ERR_LEN                                 = 1024;

	public static final String RECVOLFILE = "recvol.txt";

	public static final int ABSDBIO_RCVDATA_TIMEOUT 	= 650;

	public final int	MAGIC_STRING_LENGTH 		= 64;
	public final int	ORG_ID_STRING_LENGTH 		= 32;
	public final int	ID_STRING_LENGTH 			= 32;
	public final int	FILE_NAME_LEN 				= 500;
	public final int	APP_VER_STRING_LENGTH 		= 64;
	public final int KYOKA_STRING_LENGTH 		= 8;
	public final int KAMOKU_STRING_LENGTH 		= 8;
	public final int YOYAKU_STRING_LENGTH 		= 20;

	/**
	 * The int literal 0xFFFFFFFF is -1 in Java, so comparisons against this field match -1.
	 */
	public final int UNKNOWN_HOST			= 0xFFFFFFFF;
	public final int MATERIAL_SERVER			= 0x0B;
	public final int UPLOAD_CLIENT			= 0x0C;
	public final int DOWNLOAD_CLIENT			= 0x0D;
	public final int MATERIAL_MAINTE_CLIENT	= 0x0E;

	/**
	 * getBytes() uses the platform default charset; each string is 36 ASCII characters, so it
	 * yields 36 bytes under any ASCII-compatible charset.
	 */
	public final byte[] MATERIAL_MAGIC_STRING_S2C      = "CD4B5658-64E9-4c4c-83E1-E56F95010D3E".getBytes();
	public final byte[] MATERIAL_MAGIC_STRING_C2S      = "455FCCFC-982C-4388-BE89-E682B970AE63".getBytes();

	public final int AFX_INET_SERVICE_HTTP            = 3;
	public final long AFX_INET_SERVICE_UNK             = 0x00001000;
	public final long AFX_INET_SERVICE_HTTPS           = 0x0000100B;
	public final long INTERNET_FLAG_EXISTING_CONNECT  = 0x20000000;
	public final long INTERNET_FLAG_SECURE            = 0x00800000; // use PCT/SSL if applicable (HTTP)
	public final long HTTP_DEFAULT_BUFFER            = 0x00080000;
	public final int HTTP_QUERY_CONTENT_LENGTH = 5;
	public final int HTTP_QUERY_SET_COOKIE = 43;
	public final int ERROR_UNEXP_NET_ERR = 59;

    public final int MATERIAL_SERVER_VERSION = 256;
	public final int UPLOAD_CLIENT_VERSION = 256;
	public final int DOWNLOAD_CLIENT_VERSION = 256;

	public final int STAT_INIT = 1;
	public final int STAT_READY = 2;
	public final int STAT_START_GET_FILE = 7;
	public final int STAT_IN_GET_FILE = 8;
	public final int STAT_END_WAIT_GET_FILE = 9;
	public final int STAT_END_GET_FILE = 10;

	/**
	 * The request codes shown use 0x01xx and the response codes 0x02xx, and a response shares the
	 * low byte of its request, as with 0x0106 and 0x0206; CMD_DISCONNECT sits apart at 0x1001.
	 */
	public final int CMD_DISCONNECT                               = 0x1001;

	//C2S
	public final int CMD_HELLO_REQ                                    = 0x0101;

	//S2C
	public final int CMD_HELLO_RES                                    = 0x0201;

	//Request
	public final int CMD_START_GET_FILE_REQ                     = 0x0106;
	//Response
	public final int CMD_START_GET_FILE_RES                          = 0x0206;
	//Update
	public final int CMD_IN_GET_FILE_RES                                  = 0x0207;

	//Force_Shutdown
	public final int CMD_ABORT_GET_FILE_REQ                          = 0x0108;

	//Request
	public final int CMD_END_GET_FILE_REQ                              = 0x0109;
	//Response
	public final int CMD_END_GET_FILE_RES                                        = 0x0209;

	//Request
	public final int CMD_START_GET_FILE_WITH_ORG_REQ                  = 0x010D;


	/**
	 * ".999001" is seven characters, which matches TO_SELFEE_LEN, so the two must change together.
	 */
	public final String DATA_TO_SELFEE = ".999001";
	public final int TO_SELFEE_LEN = 7;

	/**
	 * Reason codes 0x01 to 0x17 run without gaps, counting the READON_ entries, while
	 * REASON_UNKNOWN and REASON_NOT_SET sit far above that range.
	 */
	public final int REASON_SEAQUENCE_ERR   = 0x01;
	public final int REASON_PARAM_ERR       = 0x02;
	public final int REASON_SERVER_BUSY     = 0x03;
	public final int REASON_NO_LOCAL_FILE   = 0x04;
	public final int REASON_CANT_READ_LOCAL_FILE = 0x05;
	public final int REASON_FILE_NAME_ERR   = 0x06;
	public final int REASON_MKDIR_ERR       = 0x07;
	public final int REASON_REMOTE_FILE_OPEN_ERR = 0x08;
	public final int REASON_ALREADY_PUTTING_FILE = 0x09;
	public final int REASON_CANT_WRITE_REMOTE_FILE = 0x0A;
	public final int REASON_CHMOD_ERR       = 0x0B;
	public final int REASON_ABORTED         = 0x0C;
	public final int REASON_NO_LOCAL_PATH   = 0x0D;
	public final int REASON_CANT_WRITE_LOCAL_FILE = 0x0E;
	public final int REASON_CANT_READ_REMOTE_FILE = 0x0F;
	public final int REASON_CMD_QUE_FULL          = 0x10;

	public final int READON_START_PARAM_ERR = 0x11;
	public final int READON_INIT_TCP_ERR        = 0x12;
	public final int REASON_CMD_TIME_OUT = 0x13;

	public final int REASON_CANT_OPEN_DELTRIGGER             = 0x14;
	public final int REASON_CANT_READ_DELTRIGGER             = 0x15;
	public final int REASON_DELTRIGGER_FORMAT_ERR            = 0x16;
	public final int REASON_DELTRIGGER_LACK                  = 0x17;

	public final int REASON_UNKNOWN                  = 0xFFF;
	public final int REASON_NOT_SET                   = 0xFFFF;

	public static final int CONNECT_TIMEOUT			= 10000;
	public static final int COMMNAD_TIMEOUT			= 30000;

	public static final int OPENSL		= 1;

	public static final int QUE_SIZE_IN_AUDIO                                        = 4;
	public static final int QUE_SIZE_IN_VIDEO                                           = 200;
	public static final int QUE_SIZE_IN_COMMAND                                    = 10;

	public static final int QUE_SIZE_OUT_AUDIO                                      = 4;
	public static final int QUE_SIZE_OUT_VIDEO                                          = 200;
	public static final int QUE_SIZE_OUT_COMMAND                                   = 10;


	public static final int OBJECT_LEN		= 1024;
	public static final int MES_WB_SEND_IMAGE_AUTO	 = 312;
	public static final int MES_WB_SEND_IMAGE_AUTO_USER	 = 313;
	public static final int ARROW_NUM				 = 6;


	public static final int WB_PREOPENDATA_UPTIME_STATUS_NORMAL		= 0;
	public static final int WB_PREOPENDATA_UPTIME_STATUS_NODATA		= 1;
	public static final int WB_PREOPENDATA_UPTIME_STATUS_OLD		= 2;


    public final int VQSCLB_CL_MAX_PLAYERS = 6;
    public final int APP_VERSION_VALUE = 2001;
    public final String APP_VERSION_TEXT = "Version 2.0.0.1 - C3 for Android";

    //ChatDlg
    public final int CHATDLG_CTRLSTAT_START_OK = 1;
    public final int CHATDLG_CTRLSTAT_START_NG_ALREADY = 2;
    public final int CHATDLG_USER_MODE_OWN = 0;
    public final int CHATDLG_USER_MODE_OTHER = 1;

	// Interprets the bytes as one hexadecimal number, first byte most significant
	public int byteParseInt(byte[] b) {
		// Each byte becomes two hex digits, so {0x01, 0x2C} gives "012c" and then 300. An empty
		// array yields an empty string, and more than four bytes, or four bytes with the first at
		// 0x80 or above, overflow int; Integer.parseInt throws NumberFormatException in both
		// cases.
		String ss = "";
		for (int i = 0; i < b.length; i++) {
			ss = ss + String.format("%02x", b[i] & 0xff);
		}
		return Integer.parseInt(ss, 16);
	}

	// Writes the low 16 bits of i into b[0..1], low byte first
	public static void int_To_WORD_LITTLE_ENDIAN(int i, byte[] b) {
		byte[] btmp = new byte[4];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Masking to 16 bits before putInt leaves the low word in btmp[0..1], so 0x1234 yields
		// b[0]=0x34 and b[1]=0x12; b needs at least two elements.
		bb.putInt(i & 0xffff);
		b[0] = (byte) (btmp[0] & 0xff);
		b[1] = (byte) (btmp[1] & 0xff);
	}

	/**
	 * Gives the same output as int_To_WORD_LITTLE_ENDIAN without the mask, because only btmp[0..1]
	 * are copied and bits above 16 are dropped.
	 */
	public void int_To_intByte_LITTLE_ENDIAN(int i, byte[] b) {
		byte[] btmp = new byte[4];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(i);
		b[0] = (byte) (btmp[0] & 0xff);
		b[1] = (byte) (btmp[1] & 0xff);
	}

	/**
	 * Writes the high byte first, so 0x0102 gives b[0]=0x01 and b[1]=0x02;
	 * shortByte_BIG_ENDIAN_to_short_BIG_ENDIAN reads it back.
	 */
	public void short_To_shortByte_BIG_ENDIAN(short i, byte[] b) {
		byte[] btmp = new byte[2];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putShort(i);
		b[0] = (byte) (btmp[0] & 0xff);
		b[1] = (byte) (btmp[1] & 0xff);
	}

	// Reads a little-endian short
	public short shortByte_to_short_BIG_ENDIAN(byte[] b) {
		// Only b[0..1] are read, from position 0, so {0xFE, 0xFF} gives -2; fewer than two bytes
		// throws BufferUnderflowException.
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getShort();
	}

	/**
	 * Reads b[0..1] high byte first as a signed short, so {0xFF, 0xFE} gives -2.
	 */
	public short shortByte_BIG_ENDIAN_to_short_BIG_ENDIAN(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.BIG_ENDIAN);
		return bb.getShort();
	}

	// Reads an unsigned little-endian 16-bit value
	public static int WORD_To_int_BIG_ENDIAN(byte[] b) {
		// Masking each byte with 0xff stops sign extension, so the result stays within 0..65535;
		// {0x34, 0x12} gives 0x1234, which is 4660.
		return ((b[1] & 0xff) << 8) + (b[0] & 0xff);
	}

	// Reads a signed little-endian 16-bit value
	public int intByte_To_int_BIG_ENDIAN(byte[] b) {
		int i;
		// When the top bit of the high byte b[1] is set, subtracting 0x10000 maps the unsigned
		// value into -32768..-1, so {0xFE, 0xFF} gives 0xFFFE - 0x10000 = -2.
		if ((b[1] & 0x80) == 0x80) {
			i = -0x10000 + ((b[1] & 0xff) << 8) + (b[0] & 0xff);
		} else {
			i = ((b[1] & 0xff) << 8) + (b[0] & 0xff);
		}
		return i;
	}

	// Writes the low 32 bits of lSrc into bDst[0..3], low byte first
	public void long_To_DWORD_LITTLE_ENDIAN(long lSrc, byte[] bDst) {
		byte[] btmp = new byte[8];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Masking with ~0L keeps every bit, and only btmp[0..3] are copied, so 0x100000001L writes
		// 01 00 00 00.
		bb.putLong(lSrc & ~0L);
		bDst[0] = (byte) (btmp[0] & 0xff);
		bDst[1] = (byte) (btmp[1] & 0xff);
		bDst[2] = (byte) (btmp[2] & 0xff);
		bDst[3] = (byte) (btmp[3] & 0xff);
	}

	// Reads an unsigned little-endian 32-bit value
	public static long DWORD_To_long_BIG_ENDIAN(byte[] bSrc) {
		// Each byte is widened to long before shifting, so a top byte of 0x80 or more gives a
		// positive value up to 0xFFFFFFFF rather than a negative int; {0, 0, 0, 0x80} gives
		// 2147483648.
		long l = ((long) (bSrc[3] & 0xff) << 24)
				+ ((long) (bSrc[2] & 0xff) << 16)
				+ ((long) (bSrc[1] & 0xff) << 8)
				+ (bSrc[0] & 0xff);
		return l;
	}

	// Reads a little-endian 64-bit float
	public double Float64_To_double_BIG_ENDIAN(byte[] arg_bSrc) {
		// Reads the first eight bytes, lowest first, which reverses
		// double_To_Float64_LITTLE_ENDIAN; fewer than eight bytes throws BufferUnderflowException.
		ByteBuffer bb = ByteBuffer.wrap(arg_bSrc);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getDouble();
	}

	/**
	 * Returns a new eight-byte array; 1.0, whose bits are 0x3FF0000000000000, comes out as 00 00
	 * 00 00 00 00 F0 3F.
	 */
	public byte[] double_To_Float64_LITTLE_ENDIAN(double arg_d) {
		byte[] b = new byte[8];
		byte[] btmp = new byte[8];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putDouble(arg_d);
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (btmp[i] & 0xff);
		}
		return b;
	}

	/**
	 * Copies all eight bytes of lSrc, lowest first, so bDst needs at least eight elements.
	 */
	public void long_To_8BYTE_LITTLE_ENDIAN(long lSrc, byte[] bDst) {
		byte[] btmp = new byte[8];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putLong(lSrc);
		bDst[0] = (byte) (btmp[0] & 0xff);
		bDst[1] = (byte) (btmp[1] & 0xff);
		bDst[2] = (byte) (btmp[2] & 0xff);
		bDst[3] = (byte) (btmp[3] & 0xff);
		bDst[4] = (byte) (btmp[4] & 0xff);
		bDst[5] = (byte) (btmp[5] & 0xff);
		bDst[6] = (byte) (btmp[6] & 0xff);
		bDst[7] = (byte) (btmp[7] & 0xff);
	}

	// Writes the low 32 bits of lSrc into bDst[0..3], high byte first
	public void long_To_DWORD_BIG_ENDIAN(long lSrc, byte[] bDst) {
		byte[] btmp = new byte[8];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putLong(lSrc);
		// In big-endian order the low 32 bits sit in btmp[4..7], so 0x12345678 writes 12 34 56 78
		// and any higher bits are dropped.
		bDst[0] = (byte) (btmp[4] & 0xff);
		bDst[1] = (byte) (btmp[5] & 0xff);
		bDst[2] = (byte) (btmp[6] & 0xff);
		bDst[3] = (byte) (btmp[7] & 0xff);
	}

	// Writes the low 16 bits of i into b[0..1], high byte first
	public void int_To_intByte_BIG_ENDIAN(int i, byte[] b) {
		byte[] btmp = new byte[4];
		ByteBuffer bb = ByteBuffer.wrap(btmp);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt(i);
		// btmp[2..3] hold the low 16 bits in big-endian order, so 0x12345 writes 0x23 and then
		// 0x45.
		b[0] = (byte) (btmp[2] & 0xff);
		b[1] = (byte) (btmp[3] & 0xff);
	}

	// Reads a signed big-endian 16-bit value
	public int BIG_ENDIAN_intByte_To_int(byte[] b) {
		int i;
		// The sign comes from the top bit of b[0], so {0xFF, 0xFE} gives 0xFFFE - 0x10000 = -2.
		if ((b[0] & 0x80) == 0x80) {
			i = -0x10000 + ((b[0] & 0xff) << 8) + (b[1] & 0xff);
		} else {
			i = ((b[0] & 0xff) << 8) + (b[1] & 0xff);
		}
		return i;
	}

	public int BIG_ENDIAN_intByte_To_unsignedint(byte[] b) {
		// Reads the same bytes without sign handling, so {0xFF, 0xFE} gives 65534.
		return ((b[0] & 0xff) << 8) + (b[1] & 0xff);
	}

	public String getIfModSinceGMT() {
		// The calendar is set to the current time in the GMT zone, so the fields formatted by the
		// overload match its GMT label.
		TimeZone tz = TimeZone.getTimeZone("GMT");
		Calendar cal = Calendar.getInstance(tz);
		return getIfModSinceGMT(cal);
	}

	// Formats cal as "Www, d Mmm yyyy h:m:s GMT"
	public String getIfModSinceGMT(Calendar cal) {
		// Fields are read in cal's own time zone and " GMT" is appended regardless, so cal should
		// already be set to GMT, as the no-argument overload arranges.
		StringBuffer dow = new StringBuffer();
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dow.append("Sun");
			break;
		case Calendar.MONDAY:
			dow.append("Mon");
			break;
		case Calendar.TUESDAY:
			dow.append("Tue");
			break;
		case Calendar.WEDNESDAY:
			dow.append("Wed");
			break;
		case Calendar.THURSDAY:
			dow.append("Thu");
			break;
		case Calendar.FRIDAY:
			dow.append("Fri");
			break;
		case Calendar.SATURDAY:
			dow.append("Sat");
			break;
		default:
			break;
		}
		dow.append(", ");
		// Day, hour, minute and second are appended as plain ints with no zero padding, so day 7
		// at 9:05:03 renders as "7" and "9:5:3".
		dow.append(cal.get(Calendar.DAY_OF_MONTH));
		dow.append(" ");
		switch (cal.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			dow.append("Jan");
			break;
		case Calendar.FEBRUARY:
			dow.append("Feb");
			break;
		case Calendar.MARCH:
			dow.append("Mar");
			break;
		case Calendar.APRIL:
			dow.append("Apr");
			break;
		case Calendar.MAY:
			dow.append("May");
			break;
		case Calendar.JUNE:
			dow.append("Jun");
			break;
		case Calendar.JULY:
			dow.append("Jul");
			break;
		case Calendar.AUGUST:
			dow.append("Aug");
			break;
		case Calendar.SEPTEMBER:
			dow.append("Sep");
			break;
		case Calendar.OCTOBER:
			dow.append("Oct");
			break;
		case Calendar.NOVEMBER:
			dow.append("Nov");
			break;
		case Calendar.DECEMBER:
			dow.append("Dec");
			break;
		default:
			break;
		}
		dow.append(" ");
		dow.append(cal.get(Calendar.YEAR));
		dow.append(" ");
		dow.append(cal.get(Calendar.HOUR_OF_DAY));
		dow.append(":");
		dow.append(cal.get(Calendar.MINUTE));
		dow.append(":");
		dow.append(cal.get(Calendar.SECOND));
		dow.append(" GMT");
		return dow.toString();
	}

}
