/*
 * Constants and lookup tables for an RTSP-style client: method ids and their wire tokens, header
 * names, status lines, lengths, ports, codec and payload numbers, session states and gateway
 * command codes. gMethods and gCommandTable pair the method ids with the token strings, and each
 * ends in an INVALID_SESSION row with a null name that marks the end of a scan. RTP_OP and
 * RTSPGWExtHeaderRec size their fields from RTP_OP_CODE_DATA_LENGTH and MAGIC_STRING_LENGTH here.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class RTSPDef {
    public final static String RTSP_VER		= "RTSP/1.0";
    /**
     * The core method ids run from 10 to 22; the gateway-specific ones sit apart at 60 to 64.
     */
    public static final int RTSP_SETUP_METHOD		= 10;
    public static final int	RTSP_GET_METHOD			= 11;
    public static final int	RTSP_REDIRECT_METHOD	= 12;
    public static final int	RTSP_PLAY_METHOD		= 13;
    public static final int	RTSP_PAUSE_METHOD		= 14;
    public static final int	RTSP_SESSION_METHOD		= 15;
    public static final int	RTSP_HELLO_METHOD		= 16;
    public static final int	RTSP_RECORD_METHOD		= 17;
    public static final int	RTSP_CLOSE_METHOD		= 18;
    public static final int	RTSP_GET_PARAM_METHOD	= 19;
    public static final int	RTSP_SET_PARAM_METHOD	= 20;
    public static final int	RTSP_EXTENSION_METHOD	= 21;
    public static final int	RTSP_ANNOUNCE_METHOD	= 22;
    public static final int	RTSP_WATCH_DOG_METHOD	= 60;
    public static final int	RTSP_REDIRECT_GW_METHOD		= 61;
    public static final int	RTSP_CONFPLAYERINFO_GW_METHOD	= 62;
    public static final int	RTSP_CODECINFO_GW_METHOD		= 63;
    public static final int	RTSP_CONFRECORDERINFO_GW_METHOD	= 64;
    /**
     * The lowest core method id, SETUP at 10.
     */
    public static final int	RTSP_METHOD_BASE		= RTSP_SETUP_METHOD;
    public static final int	RTSP_RECORDER			= 4;

    /**
     * Header names as they appear in RTSP messages; CSeq, Session, Content-Type and Content-Length
     * are standard RTSP headers.
     */
    public final static String H_DATE				= "Date";
    public final static String H_CSEQ				= "CSeq";
    public final static String H_CONTENT_TYPE		= "Content-Type";
    public final static String H_CONTENT_LENGTH		= "Content-Length";
    public final static String H_PUBLIC				= "Public";
    public final static String H_REQUIRE			= "Require";
    public final static String H_SESSION			= "Session";
    public final static String H_SEQ				= "Seq";
    public final static String H_ACCEPT				= "Accept";
    public final static String H_ALLOW				= "Allow";
    public final static String H_BLOCK_SIZE			= "Blocksize";
    public final static String H_ERROR				= "Error";
    public final static String H_SEQUENCE_NO		= "SequenceNo";
    public final static String H_STREAM				= "Stream";
    public final static String H_TRANSPORT_REQUIRE	= "Transport-Require";


    /**
     * Wire method tokens; the constant names differ from the words sent, so HELLO sends OPTIONS,
     * GET sends DESCRIBE and CLOSE sends TEARDOWN.
     */
    public final static String HELLO_TKN		= "OPTIONS";
    public final static String GET_TKN			= "DESCRIBE";
    public final static String SETUP_TKN		= "SETUP";
    public final static String PLAY_TKN			= "PLAY";
    public final static String PAUSE_TKN		= "PAUSE";
    public final static String REDIRECT_TKN		= "REDIRECT";
    public final static String SESSION_TKN		= "SESSION";
    public final static String RECORD_TKN		= "RECORD";
    public final static String CLOSE_TKN		= "TEARDOWN";
    public final static String GET_PARAM_TKN	= "GET_PARAMETER";
    public final static String SET_PARAM_TKN	= "SET_PARAMETER";
    public final static String ANNOUNCE_TKN		= "ANNOUNCE";
    public final static String WATCH_DOG_TKN	= "WATCH_DOG";
    public final static String EXT_METHOD_TKN	= "EXT-";


    /**
     * Full status text, code plus reason phrase, unlike the bare numbers in RESULT_OK and
     * RESULT_ERR_CERTIFICATION.
     */
    public final static String RTSP_RESPONCE_OK			= "200 OK";
    public final static String RTSP_RESPONCE_BADREQ		= "400 Bad Request";
    public final static String RTSP_RESPONCE_BADGATEWAY	= "502 Bad Gateway";
    public final static String ERR_OPTIONS_INVALID_METHOD	= "ERR:some method is not OPTIONS.";

    public final static String STR_RTSP_MODULE_VIRSION	= "Ver4.000[2012.02.01]";

    /**
     * This is the count of seconds between the NTP and Unix time bases; subtracting it converts
     * NTP seconds to Unix seconds.
     */
    public final static long TIME1970_1_1	= 2208988800L;

    public final static byte[] gbCamelliaKey1 = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
    };

    public static final int	RESULT_OK						= 200;
    public static final int	RESULT_ERR_CERTIFICATION		= 403;

    /**
     * Outcome codes: -1 invalid, 0 pending, 1 success, 2 failure.
     */
    public static final int	RES_INVALID				= -1;
    public static final int	RES_PENDING				= 0;
    public static final int	RES_SUCCESS				= 1;
    public static final int	RES_FAIL				= 2;

    public static final int	ORG_ID_LENGTH			= 32;
    public static final int	CONF_ID_LEN				= 256;
    /**
     * The gateway port is one below the room software port.
     */
    public static final int	ROOMSOFT_PORT			= 12000;
    public static final int	ROOMGW_PORT				= 11999;
    /**
     * The default client ports are held as strings, audio and video on consecutive numbers.
     */
    public static final String	STR_DEFALT_RTSP_CLIENT_PORT_AUDIO	= "6790";
    public static final String	STR_DEFALT_RTSP_CLIENT_PORT_VIDEO	= "6791";
    public final static int	PEASON_ID_LEN			= 256;
    public final static int	IP_ADDRESS_LENGTH		= 128;

    public final static int	TYPE_DATA_LEN			= 256;
    public final static int	PAYLOAD_DES_LEN			= 256;
    public final static int	MAX_PAYLOAD_SESSIONS	= 2;
    public final static int	MAX_MEDIA_NUM			= 2;
    public final static int	MAX_PLAY_CMD_LEN		= 2048;
    public final static int	MAX_SEND_SIZE			= 1024;


    public final static int	ROOMSOFT_ID_LENGTH		= 32;

    public final static int	VER_ROOM_SOFT_GW		= 4096;



    public final static int	STATUS_MSG_LEN			= 256;



    public final static int RTSP_TRANSTYPE_TCP		= 0x0002;

    public final static float AUDIO_BUFFER_TIME		= 300.0f;


    /**
     * Each media kind is a different single bit (2, 4, 128), so the values can be combined into
     * one mask without overlap.
     */
    public final static int MIME_VIDEO				= 4;
    public final static int MIME_AUDIO				= 2;
    public final static int MIME_OTHER				= 128;

    public final static int RTSP_WIRE_PLAY			= 1;





    public final static int AUDIO_CODEC_TVQ				= 1;
    public final static int AUDIO_CODEC_G711				= 2;

    public final static int VIDEO_CODEC_H263				= 11;

    public final static int VIDEO_QCIF	= 1;
    public final static int VIDEO_CIF		= 2;
    public final static int VIDEO_CUSTOM	= 3;

    /**
     * These payload numbers lie in RTP's dynamic range 96–127, while RTP_PAYLOAD_G711_NLOW further
     * down is a static number.
     */
    public final static int PAY_G711	= 104;
    public final static int PAY_H263	= 103;
    public final static int PAY_TVQ	= 101;



    public final static String RMS_RTQ_BLOCK_2	= "rtsp://";
    public final static String RMS_RTQ_BLOCK_3	= ":";
    public final static String RMS_RTQ_BLOCK_4	= "/dummyLive/";
    public final static String RMS_RTQ_BLOCK_5	= "Live/";
    public final static String RMS_RTQ_BLOCK_6	= "/";
    public final static String RMS_RTQ_BLOCK_7	= "Live.tvq/";
    public final static String RMS_RTQ_BLOCK_8	= "Live.263/";



    public final static String SDP_SESSION_DESCRIPTION		= "RTSP[TVQSystem] data description";
    public final static String SDP_SESSION_NAME				= "RTSP Session";
    public final static String SDP_TYPE_SPECIFIC_DATA		= "CCW_2";


    public static final int MAXSESSIONS			= 3;

    public final static int RTSP_COMMAND_SESSION = 0;

    /**
     * Play-side states are 0 to 2 and the recording-side states repeat them 10 higher; both
     * invalid markers are -1.
     */
    public final static int PLAY_STATE				= 2;
    public final static int INIT_STATE				= 0;
    public final static int READY_STATE				= 1;
    public final static int RECORD_INIT_STATE		= 10;
    public final static int RECORD_READY_STATE		= 11;
    public final static int RECORD_STATE			= 12;
    public final static int INVALID_STATE			= -1;
    public static final int INVALID_SESSION       = -1;


    public final static int RTSP_ERROR_CERTIFICATION		= 3;
    public final static int RTSP_ERROR_TIMEOUT			= 4;
    public final static int RTSP_ERROR_TOO_LARGE_RATE		= 5;
    public final static int RTSP_ERROR_TOO_LARGE_RATE_LIVE	= 7;
    public final static int RTSP_ERROR_SETBUFFERING		= 6;

    /**
     * The magic string is 36 characters, well under this 64-byte limit; RTSPGWExtHeaderRec
     * allocates one byte more than the limit for it.
     */
    public final static int MAGIC_STRING_LENGTH			= 64;
    public final static String MAGIC_STRING	= "C8AA283C-B2D4-4878-AB67-B6660577B2EB";

    public final static String CONF_SVR_CONNECT_STRING_BASE	= "VQSClbConfSvrConnectString";

    /**
     * Sets how many 4-byte data words RTP_OP holds and how many cpy fills.
     */
    public final static int	RTP_OP_CODE_DATA_LENGTH		= 1;

    public final static int	RTP_PAYLOAD_G711_NLOW		= 8;

    /**
     * Gateway command codes, numbered 1 to 4.
     */
    public final static int	RTSPGW_CMD_REDIRECT													= 1;
    public final static int RTSPGW_CMD_CONFPLAYERINFO											= 2;
    public final static int	RTSPGW_CMD_MIXINFO													= 3;
    public final static int	RTSPGW_CMD_CONFRECORDERINFO											= 4;


        /**
         * The rows are not in id order (PLAY comes first), so lookups must scan to the null-token
         * end row rather than index by id minus RTSP_METHOD_BASE.
         */
        public final static TKNRec []gMethods	= {
            new TKNRec(RTSP_PLAY_METHOD,		PLAY_TKN),
            new TKNRec(RTSP_PAUSE_METHOD,		PAUSE_TKN),
            new TKNRec(RTSP_GET_METHOD,		GET_TKN),
            new TKNRec(RTSP_SETUP_METHOD,		SETUP_TKN),
            new TKNRec(RTSP_REDIRECT_METHOD,	REDIRECT_TKN),
            new TKNRec(RTSP_SESSION_METHOD,	SESSION_TKN),
            new TKNRec(RTSP_HELLO_METHOD,		HELLO_TKN),
            new TKNRec(RTSP_CLOSE_METHOD,		CLOSE_TKN),
            new TKNRec(RTSP_RECORD_METHOD,	RECORD_TKN),
            new TKNRec(RTSP_GET_PARAM_METHOD,	GET_PARAM_TKN),
            new TKNRec(RTSP_SET_PARAM_METHOD,	SET_PARAM_TKN),
            new TKNRec(RTSP_EXTENSION_METHOD,	EXT_METHOD_TKN),
            new TKNRec(RTSP_WATCH_DOG_METHOD,	WATCH_DOG_TKN),
            new TKNRec(RTSP_ANNOUNCE_METHOD,	ANNOUNCE_TKN),
            new TKNRec(INVALID_SESSION,		null)
        };

    /**
     * The third column is the flag value for each command; id 15 and the watch-dog, extension and
     * gateway methods have no row here, so a scan for them reaches the end row.
     */
    public final static RTSPCommandTableRec []gCommandTable	= {
            new RTSPCommandTableRec(RTSP_SETUP_METHOD,		SETUP_TKN,		RTSP_WIRE_PLAY),
            new RTSPCommandTableRec(RTSP_GET_METHOD,		GET_TKN,		RTSP_WIRE_PLAY),
            new RTSPCommandTableRec(RTSP_REDIRECT_METHOD,	REDIRECT_TKN,	0),
            new RTSPCommandTableRec(RTSP_PLAY_METHOD,		PLAY_TKN,		RTSP_WIRE_PLAY),
            new RTSPCommandTableRec(RTSP_PAUSE_METHOD,		PAUSE_TKN,		0),
            new RTSPCommandTableRec(RTSP_HELLO_METHOD,		HELLO_TKN,		3),
            new RTSPCommandTableRec(RTSP_RECORD_METHOD,		RECORD_TKN,		2),
            new RTSPCommandTableRec(RTSP_CLOSE_METHOD,		CLOSE_TKN,		3),
            new RTSPCommandTableRec(RTSP_GET_PARAM_METHOD,	GET_PARAM_TKN,	0),
            new RTSPCommandTableRec(RTSP_SET_PARAM_METHOD,	SET_PARAM_TKN,	0),
            new RTSPCommandTableRec(RTSP_ANNOUNCE_METHOD,	ANNOUNCE_TKN,	2),
            new RTSPCommandTableRec(INVALID_SESSION,		null,			0)
        };

}
