/*
 * Holds only compile-time constants for the rest of the program. They fall into five groups:
 * setting names, j-talk intent extra names, an enum of message and dialog types, sound and page
 * names, and error codes plus default values.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

/**
 *  VQSC定数
 */
final public class VQSCConstants {
	/**
	 * The private constructor means the class cannot be instantiated, and declaring it final means
	 * it cannot be subclassed.
	 */
	private VQSCConstants(){}

	/**
	 * Each USER_DEF_ constant is a fixed string name. Renaming the Java constant does not affect
	 * its users, but changing the string value changes the name it matches.
	 */
	public static final String USER_DEF_VQSCProxy_Mode = "VQSCProxy_Mode";
	public static final String USER_DEF_FullScreenMode = "FullScreen_Mode";
	public static final String USER_DEF_RoomSoftVQSCHosts_Mode = "RoomSoftVQSCHosts_Mode";
	public static final String USER_DEF_NavigateLoginPage_Mode = "NavigateLoginPage_Mode";
	public static final String USER_DEF_NavigateLoginPage_OrgID = "NavigateLoginPage_OrgID";
	public static final String USER_DEF_NavigateLoginPage_UID = "NavigateLoginPage_UID";
	public static final String USER_DEF_NavigateLoginPage_PWD = "NavigateLoginPage_PWD";
	public static final String USER_DEF_NavigateLoginPage_URL = "NavigateLoginPage_URL";
	public static final String USER_DEF_LoadedVersion = "LoadedVersion";
	public static final String USER_DEF_LowSpec_Mode = "LowSpec_Mode";
	public static final String USER_DEF_HTTPProxy_Mode = "HTTPProxy_Mode";
	public static final String USER_DEF_HTTPProxy_Addr = "HTTPProxy_Addr";
	public static final String USER_DEF_HTTPProxy_Port = "HTTPProxy_Port";
	public static final String USER_DEF_HTTPProxy_Auth = "HTTPProxy_Auth";
	public static final String USER_DEF_HTTPProxy_AuthID = "HTTPProxy_AuthID";
	public static final String USER_DEF_HTTPProxy_AuthPWD = "HTTPProxy_AuthPWD";
	public static final String USER_DEF_HOSTID = "HostID";

	/**
	 * As a static final boolean, this is inlined by javac, and code guarded by if (JTALK) is
	 * resolved when compiling.
	 */
	public static final boolean JTALK = true;
	// j-talk関連
	public static final String USER_DEF_JTALK_API_DOMAIN = "JTalkApiDomain";
	/**
	 * Together with the two lines below, this uses a common JTalkHTTPCookie prefix for its related
	 * cookie names.
	 */
	public static final String USER_DEF_HTTP_COOKIE = "JTalkHTTPCookie";
	public static final String USER_DEF_HTTP_COOKIE_DEV = "JTalkHTTPCookieDev"; 		// Download時の差分
	public static final String USER_DEF_HTTP_COOKIE_ST = "JTalkHTTPCookieSt";			// 上り下りの差分
	public static final String USER_DEF_RECV_MESSAGE_DATE = "RecvMessageDate";
	public static final String USER_DEF_ENTERING_TIME = "EnteringTime";
	/** 入室句 = 制限時間 = 120000ミリ秒 */
	public static final int JTALK_ENTERING_STATUS_LOCK_TIME = 120000;
	/**
	 * Pairs with USER_DEF_ENTERING_TIME above and JTALK_ENTERING_STATUS_LOCK_TIME for the entering
	 * state.
	 */
	public static final String USER_DEF_ENTERING_FLAG = "EnteringFlag";
	public static final String USER_DEF_INTERPRETER_MODE = "InterPreterMode";
	/**
	 * This is an int constant, unlike the string names around it.
	 */
	public static final int JTALK_TIMEOVER = 600;
	public static final String JTALK_DEFAULT_API_DOMAIN = "api.j-talk.tokyo";
	/** 自動延長間隔 */
	public static final String JTALK_INTENT_INTERVAL = "Interval";
	/** タイムアウト(Sec） */
	public static final String JTALK_INTENT_TIMEOUT = "Timeout";
	/** 総会話時間（Sec） */
	public static final String JTALK_INTENT_TALK_TIME = "TalkTime";
	/** TABLET */
	public static final String JTALK_INTENT_TID = "Tid";
	/** SSID */
	public static final String JTALK_INTENT_SSID = "Ssid";
	/** API URL */
	public static final String JTALK_INTENT_API_DOMAIN = "ApiDomain";
	/** システム言語 */
	public static final String JTALK_INTENT_LANG_CODE = "LangCode";
	/** ユーザー名 */
	public static final String JTALK_INTENT_USER_NAME = "UserName";
	/** ユーザー言語 */
	public static final String JTALK_INTENT_LANGUAGE = "Language";
	/** デフメディア */
	public static final String JTALK_INTENT_DEFMEDIA = "Defmedia";
	/** インターフェイス */
	public static final String JTALK_INTENT_IF = "If";
	/** ビデオ有効 */
	public static final String JTALK_INTENT_ENABLE_VIDEO = "EnableVideo";
	/** ユーザーOSM */
	public static final String JTALK_INTENT_OSM_URL_C = "UserOsmUrl";
	/** Interpreter OSM */
	public static final String JTALK_INTENT_OSM_URL_I = "IntpOsmUrl";
	/** Interpreter Mode */
	public static final String JTALK_INTENT_INTERPRETER_MODE = "InterpreterMode";
	/**
	 * BeMAP 用 AuthToken
	 */
	public static final String JTALK_INTENT_BEMAPUID = "BeMapUid";

	/**
	 * Connect状態遷移 / NetworkIssueType
	 */
	public static enum enumMessageType {
		// 0.未定義
		eNoneType,
		// 1.Mc,Itメッセージ終了ダイアログ
		eNormalExitI,
		// 2.Mcメッセージ終了ダイアログ
		eNormalExitC,
		// 3.Itメッセージ確認ダイアログ
		eForceExitI,
		// 3.Itメッセージ確認ダイアログ(Compatibility)
		eForceExitComp,
		// 4.Mcメッセージ終了ダイアログ(Recv-It)
		eRecvNormalExitI,
		// 5.Mcメッセージ終了ダイアログ(Recv-Mc)
		eRecvNormalExitC,
		// 6.Itメッセージ確認ダイアログ(ToMc)
		eRecvForceExitC,

		// 以下、メッセージ表示用Type
		// I通信再開
		eRetryConnectI,
		/**
		 * The numbered retry variants follow eRetryConnectI in declaration order. ordinal()
		 * depends on that order, so inserting a constant anywhere above shifts the ordinal of
		 * every later one.
		 */
		eRetryConnect2I,
		eRetryConnect3I,
		eRetryConnect4I,
		// C通信再開
		eRetryConnectC,
		eRetryConnect2C,
		eRetryConnect3C,
		eRetryConnect4C,
		// C接続ガイドキャンセル
		eCancelCallC,
		// C離席
		eLeftCallC,
		// I時間延長
		eTimeOverI,
		// C時間延長申込み
		eTimeOverC,
		// I時間延長オプション待機
		eWaitRetryI,
		// C時間延長オプション待機
		eWaitRetryC,
		// I時間延長オプション待機タイムアウト
		eWaitRetryTimeoutI,
		// C時間延長オプション待機タイムアウト
		eWaitRetryTimeoutC,
		// マッチングエラー
		eMatchingErr,
		// マッチング選択待機タイムアウト
		eMatchingTimeout,
		// 有人応対不在
		eMatchingNoStay,
		// マッチング失敗
		eMatchingFailed,
		// CheckCallエラー
		eCheckCallFailed,
		// IT入室前エラー
		eBeforeEnterErr,
		// WI-FI推奨
		ePleaseUseWifi,
		// 無効なTID落ち
		eInvalidTid,
		// アップデート
		eUpdate,
		// 強制アップデート
		eForceUpdate,
		// マッチング待機中
		eMatchingStatus,
		// 入室中
		eEnteringStatus,
		// Beacon認証処理が無効の場合
		eMapAuthDisabled,
		// 最終応対エラー(I)
		eLastEntryErrorI,
		// 最終応対エラー(Mc)
		eLastEntryErrorC,
	}

	/**
	 * エコーキャンセルモード
	 */
	public static final String USER_DEF_EchoCancel_Mode = "EchoChancel_Mode";

	/**
	 * 教材更新日時
	 */
	public static final String USER_DEF_Material_Period = "Material_Period";

	/**
	 * 接続先ホスト
	 */
	public static final String USER_DEF_VQSCHosts_Count = "VQSCHosts_Count";
	/**
	 * This is a String.format pattern, not a name in itself. For example, String.format(pattern,
	 * 3) gives VQSCHosts_03_RoomSoftAddr and index 12 gives VQSCHosts_12_RoomSoftAddr. %02d is
	 * only a minimum width, so 100 gives three digits.
	 */
	public static final String USER_DEF_VQSCHosts_XX_RoomSoftAddr = "VQSCHosts_%02d_RoomSoftAddr";
	/**
	 * This uses the same %02d slot as the line above, so one index selects the address, ID and org
	 * ID of the same host entry.
	 */
	public static final String USER_DEF_VQSCHosts_XX_RoomSoftID = "VQSCHosts_%02d_RoomSoftID";
	/**
	 * This completes the per-host triple, alongside USER_DEF_VQSCHosts_Count above.
	 */
	public static final String USER_DEF_VQSCHosts_XX_OrgID = "VQSCHosts_%02d_OrgID";

	/**
	 * 教材用接続先ホスト
	 */
	public static final String USER_DEF_VQSCHostsMaterial_Count = "VQSCHostsMaterial_Count";
	/**
	 * This is a separate indexed set with the VQSCHostsMaterial prefix. For example, index 5
	 * formats to VQSCHostsMaterial_05_RoomSoftAddr.
	 */
	public static final String USER_DEF_VQSCHostsMaterial_XX_RoomSoftAddr = "VQSCHostsMaterial_%02d_RoomSoftAddr";
	/**
	 * This uses the same index as the address pattern above for one material host entry.
	 */
	public static final String USER_DEF_VQSCHostsMaterial_XX_RoomSoftID = "VQSCHostsMaterial_%02d_RoomSoftID";
	/**
	 * This completes the material host triple counted by USER_DEF_VQSCHostsMaterial_Count.
	 */
	public static final String USER_DEF_VQSCHostsMaterial_XX_OrgID = "VQSCHostsMaterial_%02d_OrgID";

	/** j-Talk接続機能関連 **/

	/** Bemapの起動用Requestcode */
	public static final int BEMAP_PORTAL_REQUEST_CODE = 1001;

	/** 教授の入室音 */
	public static final String SOUND_TEACHER_ENTERD = "chime03_04m";
	/** IT着呼音 */
	public static final String SOUND_FILE_JTALK_INCOMING = "call05_01";
	/** IT発呼音 */
	public static final String SOUND_FILE_JTALK_CALLING = "calling_sound_mono_20160123";


	public static final String HTML_OFFLINE_URL = "file:///android_asset/message_offline.html";
	/**
	 * The standard empty page, usable to clear a WebView.
	 */
	public static final String HTML_BLANK = "about:blank";

	/** ERR //////////////////////////////////////////////////////////////////////////*/

	/** 1000番台 */
	public static final int JTALK_ERR_API_GET_HOSTID = 1001;
	/**
	 * The error codes run consecutively from 1001 to 1015. 1001 is also the value of
	 * BEMAP_PORTAL_REQUEST_CODE, so the two can only be told apart by where they are used.
	 */
	public static final int JTALK_ERR_API_GET_SESSIONID = 1002;
	public static final int JTALK_ERR_API_GET_MATCHING = 1003;
	public static final int JTALK_ERR_API_GET_MATCHING_LEFT = 1004;
	public static final int JTALK_ERR_API_GET_MATCHING_FAIL = 1005;
	public static final int JTALK_ERR_API_GET_MATCHING_TIMEOUT = 1006;
	public static final int JTALK_ERR_API_CHECK_CALL = 1007;
	public static final int JTALK_ERR_API_CHECK_CALL_LEFT = 1008;
	public static final int JTALK_ERR_API_CHECK_CALL_TIMEOUT = 1009;
	public static final int JTALK_ERR_API_INCOMING = 1010;
	public static final int JTALK_ERR_API_INCOMING_LEFT = 1011;
	public static final int JTALK_ERR_API_SEND_PING = 1012;
	public static final int JTALK_ERR_API_SEND_PING_TIMEOUT = 1013;
	public static final int JTALK_ERR_WEB = 1014;
	/**
	 * This is the last code in the 1000 range.
	 */
	public static final int JTALK_ERR_WEB_OFFLINE = 1015;

	/** Default Value //////////////////////////////////////////////////////////////////////////*/
	/** Default timeout 5秒 */
	public static final int JTALK_DEFAULT_TIMEOUT = 5000;
	/** Default 受信GPS最大数 */
	public static final int JTALK_DEFAULT_RECEIVE_GPS_MAX_COUNT = 30;

}
