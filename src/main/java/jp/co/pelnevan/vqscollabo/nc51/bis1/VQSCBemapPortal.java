/*
 * Hosts a portal web page in one WebView and lays a second WebView over it to show an offline page
 * whenever a load fails; a retry timer then reloads the page. Startup runs a chain of JSON calls.
 * The first fetches a host id and stores it in preferences. The second fetches a session id plus
 * an update flag and a call URL, and the call URL is finally loaded. The portal drives native
 * behaviour by navigating to a custom-scheme URL whose query holds a command, which starts polling
 * on timer threads. These are matching polls for a customer and check-call polls for an
 * interpreter. A successful match starts the call activity for a result, and that result picks the
 * next page. Poll state integers, the shared request timeout and the retry counter tie the timers,
 * the JSON callbacks and the lifecycle methods together.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the button listener of every message dialog it shows, so all dialog outcomes
 * come back through onDialogButtonClick.
 */
public class VQSCBemapPortal extends FragmentActivity implements JTalkMessageDialogFragment.onDialogButtonClickListener {

	private static final String TAG = "VQSCBemapPortal";

    /**
     * Main portal view; every loadUrl, postUrl and reload is aimed at this view.
     */
    private WebView m_webViewBemap;
    /**
     * Overlay that holds the offline page; it is only toggled visible or invisible and never
     * navigated after setup.
     */
    private WebView m_webViewOffline;

    /**
     * Set from outside through SetFromVQSCollabo; onCreate consumes it once to skip the initial
     * login page.
     */
    boolean m_fFromVQSCollabo;

    private String m_strApiDomain;
    /**
     * Snapshot of the domain used for the current session; dispLoginPage asks for a new session
     * when m_strApiDomain no longer matches it.
     */
    private String m_strApiDomainOld;
    /**
     * Host of the call URL, derived after getSession; it builds the cookie keys and cookie lookup
     * address in saveCookie.
     */
    private String m_strFrontDomain;
    private boolean m_fInterpreterMode;
    /**
     * Snapshot of the mode used for the current session, compared the same way as
     * m_strApiDomainOld.
     */
    private boolean m_fInterpreterModeOld;

    /**
     * True while the retry timer should be running, including while it is paused in the
     * background, so onResume can restart it.
     */
    private boolean m_fOffline;
    private boolean m_fGoUpdate;
    /**
     * Set by onReceivedError so that onPageFinished for the failing page does not hide the
     * overlay; cleared by each retry tick.
     */
    private boolean m_fLoadError;
    /**
     * URL that the retry timer reloads; null means the login flow is restarted instead.
     */
    private String m_strFailingUrl;

    private String m_strHostId;
    /**
     * Session id from getSession; setting it to null forces dispLoginPage to request a new
     * session.
     */
    private String m_strSsid;
    private String m_strBeMapUid;
    private String m_strUserId;
    private String m_strInterpreterId;
    private String m_strReserveID;
    private String m_strType;
    private String m_strPassword;
    private String m_strVqs;
    private String m_strDefmedia;
    private String m_strEnableVideo;
    private String m_strTId;
    private String m_strSendPingUrl;
    private String m_strAbbrev;
    private String m_strUserOsmUrl;
    private String m_strIntpOsmUrl;

    private String m_strUpdate;
    private String m_strUpdateUrl ;
    private String m_strMessage;
    private String m_strCallUrl;

    /**
     * When set, these interface URLs replace the default API URLs built by getApiURL for the
     * matching and check-call requests.
     */
    private String m_strMatchingIf;
    private String m_strCheckCallIf;
    private String m_strSendPingIf;

    /**
     * Non-null after check-call reports a call; while set, the WebView client lets only this exact
     * URL load, and its finished load starts the incoming timeout and sound.
     */
    private String m_strIncomingUrl;

    /**
     * Filled from the scheme query each time a command arrives; both stay null when the parameter
     * is absent, which makes loadNextUrl and loadRetMethod do nothing.
     */
    private String m_strNextUrl;
    private String m_strRetMethod;

    private String m_strLastUrl;
    private String m_strLastHttpMethod;

    private String m_strLanguage;
    private String m_strUserName;
    private String m_strUseType;
    /**
     * m_iRca counts consecutive failed poll responses and is reset whenever a response object
     * arrives; an error is raised when it reaches m_iMaxRca, which defaults to 3.
     */
    int m_iMaxRca;
    int m_iRca;

    /**
     * Poll intervals and timeouts, all in seconds, copied from the scheme query.
     */
    double m_dbMatchingPollToc;
    double m_dbMatchingPollTor;
    double m_dbMatchingPollIntp;

    double m_dbCheckCallPollIntp;
    double m_dbCheckCallPollToc;
    double m_dbCheckCallPollTor;

    double m_dbSendPingPollTor;
    double m_dbSendPingPollIntp;
    double m_dbSendPingPollInts;
    double m_dbSendPingPollToc;

    double m_dbIncomingToc;

    /**
     * Per-request timeout in seconds, at least 1; both pollers write it, so the most recently
     * started poller decides it.
     */
    double m_dbToa;

    private String m_strHost;
    private String m_strPath;
    private String m_strP1;
    private String m_strH2;
    private String m_strReturnMethod;

    int m_iTalkTime;

    /**
     * Poll states: 3 means running, 0 means stopped after a live timer was cancelled, and 1 means
     * stop was called with no timer. Start is allowed only below 2, and responses are handled only
     * at 2 or above, so late responses after a stop are dropped.
     */
    int m_iMatchingPollStat;
    int m_iCheckCallPollStat;
    private Timer m_getMatchingPollingTimer;
    private Timer m_checkCallPollingTimer;
    private MediaPlayer m_mediaPlayer;
    private Timer m_offlineRetryTimer;
    /**
     * One-shot timeout timer shared by the waiting flows; callers cancel the old one before
     * storing a new one.
     */
    private Timer m_pollingLeftTimer;

    private JTalkMessageDialogFragment m_jTalkMessageDialog;
    private VQSCConstants.enumMessageType m_eMessageType;
    /**
     * A message requested while the activity is in the background is parked here and shown by
     * onResume.
     */
    private VQSCConstants.enumMessageType m_eMessageTypeInBack;
    private String m_strErrorCodeInBack;
    private boolean m_fInBackGround;
    private Handler m_messageBoxHandler;	//AlertDialogを表示させるHandler

    private Handler m_uiUpdateHandler;
    /**
     * -1 until measured once in onWindowFocusChanged; it is passed to the call activity.
     */
    private int m_iStatusBarHeight;

 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch intent only brings an existing task to the front, this instance closes
        // without setting anything up.
        if ( (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
        else {
        	setContentView(R.layout.activity_vqscbemap_portal);

            initialize();

            setupCookieManeger();

            setupWebViewBemap();

            setupWebViewOffline();

            // Extras are written to preferences before loadSharedPreferences reads them, so a
            // domain or mode passed in the intent takes effect on the first request.
            setExtraParams(getIntent());

            loadSharedPreferences();

            // Snapshots are taken after loading, so the first dispLoginPage requests a session
            // only because m_strSsid is still null.
            m_fInterpreterModeOld = m_fInterpreterMode;
            m_strApiDomainOld = m_strApiDomain;

            // Cookie keys depend on the domain and mode just loaded, so this must follow
            // loadSharedPreferences.
            loadCookie();

            if (m_fFromVQSCollabo) {
            	m_fFromVQSCollabo = false;
            }
            else {
                dispLoginPage();
            }
        }
    }

 	@Override
	protected void onRestart() {
 		super.onRestart();

 		// setExtraParams returns true only when the intent carried a new mode or domain.
 		// dispLoginPage then sees a difference from the snapshots and requests a fresh session.
 		if (setExtraParams(getIntent())) {
	 		//JTalk呼び出しで通訳者モードまたはAPIドメインが変わった場合の処理
	 		loadCookie();
	 		loadSharedPreferences();
	 		dispLoginPage();
 		}
 		else if(m_fGoUpdate)  {
 	 		//JTalk 更新から戻ってきた場合の処理
 	 		m_fGoUpdate = false;
 	 		// The update button cleared m_strSsid, so this call requests a new session and checks
 	 		// the version again.
 	 		dispLoginPage();
 		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
    protected void onResume() {

        super.onResume();

        // The background flag is cleared before the parked message is replayed, because
        // performAfterMessage only shows dialogs in the foreground.
        boolean fFromBackGround = m_fInBackGround;
        m_fInBackGround = false;
        if (fFromBackGround) {
	        performAfterMessage(m_eMessageTypeInBack, m_strErrorCodeInBack);
        }

        // Restarts the retry timer with an immediate first run, but only if a load error left the
        // activity offline.
        restartRetryLoadPage(5);

        // Before API 21, cookie persistence goes through CookieSyncManager, which is started here
        // and stopped in onPause.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

		// A customer who leaves the screen during matching abandons the wait. The portal goes to
		// the return URL, polling and the timeout stop, and the eNoneType message dismisses the
		// matching dialog.
		if (!m_fInterpreterMode /*通訳者番待ち*/) {
			if (m_iMatchingPollStat >= 2 /*マッチングポーリング中*/) {
				loadRetMethod();
				stopGetMatchingPolling();
				performAfterMessage(VQSCConstants.enumMessageType.eNoneType, null);
			    stopPollingTimeoutTimer(m_pollingLeftTimer);
			}
		}

        // Pausing keeps m_fOffline set, so restartRetryLoadPage resumes the retries in onResume.
        pauseRetryLoadPage();

        saveCookie();

        // Remembers the current dialog type so onResume can show it again, then marks the
        // background so later messages are parked instead of shown.
        m_eMessageTypeInBack = m_eMessageType;
        m_fInBackGround = true;

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

    	freeWebViewBemap();
    	freeWebViewOffline();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	switch (requestCode) {
    	case VQSCConstants.BEMAP_PORTAL_REQUEST_CODE: // VQSCollaboから戻った場合
    		// RESULT_OK sends the portal to the next URL from the last command; any other result,
    		// such as the user backing out of the call, sends it to the return URL.
    		if (resultCode == Activity.RESULT_OK) {
    			// VQSCollabo終了の場合
        		loadNextUrl();
    		}
    		else {
    			// VQSCollabo強制終了の場合
    	        loadRetMethod();
    		}
			break;
    	}
    }

    /**
     * The body is empty and super is not called, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);

        // Measured only once; the top of the visible display frame equals the status bar height,
        // which later travels to the call activity as "stretcheight".
        if (m_iStatusBarHeight == -1) {
        	// ステータスバーの高さを取得する
        	Rect rectangle= new Rect();
        	Window window= getWindow();
        	window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        	m_iStatusBarHeight = rectangle.top;
        }
    }

    @Override
    public void onDialogButtonClick(String tag, Dialog dialog,
    		int which) {
    	VQSCConstants.enumMessageType eMessageType = VQSCConstants.enumMessageType.eNoneType;
    	String strErrCode = null;

    	if (tag.equals("JTalkMessageBox")) {
    		// Index 2 is what performAfterMessage uses to dismiss a dialog from code, so only
    		// indexes 0 and 1 count as user choices.
    		if (which < 2) {
    			// ダイアログを閉じる以外
    	    	switch (m_eMessageType) {
    	    	case eUpdate:
            		// On the optional update dialog, index 1 opens the store and clears the
            		// session so returning triggers a new session check; the other button
            		// continues to the call URL.
            		if (which == 1) {
                		m_fGoUpdate = true;
                		m_strSsid = null;
                		loadUpdateUrl(m_strUpdateUrl);
            		}
            		else {
            			//ログイン画面へ
            			loadUrl(m_strCallUrl);
            		}
        			break;
    	    	case eForceUpdate:
            		m_fGoUpdate =true;
                	m_strSsid = null;
                	loadUpdateUrl(m_strUpdateUrl);
        			break;
    	    	// The stop-call button of the matching dialog abandons the wait through
    	    	// gotoSelectLang.
    	    	case eMatchingStatus:
    	    		gotoSelectLang();
    	    		break;
     	    	}
    		}
    	}

        // The listener is detached before the reference is dropped so a dismissed fragment cannot
        // call back into this activity.
        if (m_jTalkMessageDialog != null) {
            m_jTalkMessageDialog.removeDialogButtonClickListener();
            m_jTalkMessageDialog = null;
        }

        // eMessageType is never reassigned above, so the else branch runs and resets the current
        // message type.
        if (eMessageType != VQSCConstants.enumMessageType.eNoneType) {
        	performAfterMessage(eMessageType, strErrCode);
        }
        else {
            m_eMessageType = eMessageType;
        }
    }

	private void initialize() {
		m_fInterpreterMode = false;
		m_fInterpreterModeOld = false;
		m_fOffline = false;
		m_fGoUpdate = false;

		m_strApiDomain = null;
		m_strApiDomainOld = null;
		m_strFrontDomain = null;

		m_strLastUrl = "";
		m_strLastHttpMethod = null;

		m_strBeMapUid = null;
		m_strRetMethod = null;
		m_strNextUrl = null;

		m_strMatchingIf = null;
		m_strCheckCallIf = null;
		m_strSendPingIf = null;

		m_strLanguage = null;
		m_strUserName = null;
		m_strUseType = null;

		m_strHostId = null;
		m_strSsid = null;

		m_strUpdate = null;
		m_strUpdateUrl = null;
		m_strMessage = null;
		m_strCallUrl = null;

		m_strUserId = null;
		m_strInterpreterId = null;
		m_strType = null;
		m_strPassword = null;
		m_strVqs = null;
		m_strDefmedia = null;
		m_strEnableVideo = null;
		m_strTId = null;
		m_strSendPingUrl = null;
		m_strAbbrev = null;

		m_fFromVQSCollabo = false;

        m_uiUpdateHandler = new Handler();
        m_messageBoxHandler = new Handler();

		m_getMatchingPollingTimer = null;
		m_checkCallPollingTimer = null;
		m_pollingLeftTimer = null;
		m_jTalkMessageDialog = null;

        m_eMessageType = VQSCConstants.enumMessageType.eNoneType;
        m_eMessageTypeInBack = VQSCConstants.enumMessageType.eNoneType;
        m_strErrorCodeInBack = "";
		// -1 marks the status bar height as not yet measured.
		m_iStatusBarHeight = -1;

		m_strIncomingUrl = null;
	}

	private void loadSharedPreferences()
	{
		Log.d(TAG, "loadSharedPreferences");

		// Preferenceより、API Domainを取得する。
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

    	m_fInterpreterMode = preferences.getBoolean(VQSCConstants.USER_DEF_INTERPRETER_MODE, false);
		m_strApiDomain = preferences.getString(VQSCConstants.USER_DEF_JTALK_API_DOMAIN, "api.service.example");

		// A stored empty string counts as unset and falls back to the built-in default domain.
		if (m_strApiDomain == null || m_strApiDomain.length() == 0) {
			m_strApiDomain = "api.service.example";
		}
	}

    /**
     * Login runs in three stages, and each successful API reply calls back into this method. With
     * no stored host id, it requests one. With no session, or with a mode or domain that differs
     * from the snapshots, it requests a session. Otherwise it loads the call URL.
     */
    public void dispLoginPage() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String strHostId = preferences.getString(VQSCConstants.USER_DEF_HOSTID, null);

		if (strHostId == null) {
    		Log.d(TAG, "dispLoginPage getHostId");
			sendGetHostId();
    	}
    	else if ((m_strSsid == null) || (m_fInterpreterMode != m_fInterpreterModeOld) || !(m_strApiDomain.equals(m_strApiDomainOld))) {
    		Log.d(TAG, "dispLoginPage getSession");

        	// Snapshots are updated before the request is sent, so the re-entry from a successful
        	// getSession reaches the final branch.
        	m_fInterpreterModeOld = m_fInterpreterMode;
        	m_strApiDomainOld = m_strApiDomain;

        	// Cleared so that saveCookie cannot store cookies under the previous front domain
        	// until recvGetSesson derives the new one.
        	m_strFrontDomain = null;
        	m_strHostId = strHostId;

        	String strVersion = getVersionName(getString(R.string.package_name_jtalk));
            String strUpdateDate = preferences.getString(VQSCConstants.USER_DEF_RECV_MESSAGE_DATE, "");
    		String strOsType = "2";

    		sendGetSession(m_strHostId, strVersion, strUpdateDate, strOsType);
    	}
    	else {
    		// With no call URL from the session reply, nothing is loaded.
    		if (m_strCallUrl != null) {
    			Log.d(TAG, "dispLoginPage load CallUrl");

            	loadUrl(m_strCallUrl);
    		}
    	}
    }

	// WebView for Bemap
	private boolean setupWebViewBemap() {
		// Returns false and leaves the view unconfigured when the layout lacks it; every later use
		// is null-checked.
		boolean ret = false;

        m_webViewBemap = (WebView)findViewById(R.id.webViewBemap);
        if (m_webViewBemap == null) {
        	return ret;
        }

        // Clientの設定
        m_webViewBemap.setWebViewClient(new WebViewClient() {

            // リンク先に飛ぶことを指示されたときに呼ばれる
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning true cancels the WebView's own navigation; only the final branch lets
                // the page load normally.
                boolean fOverideLoading = true;

    			Log.d(TAG, "WebViewClient shouldOverrideUrlLoading url: " + url);

    			// Mail and phone links open in an external app, and the current page is reloaded.
    			if (checkCommonIntents(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                    view.reload();
                }
                else if (url.indexOf("jp.co.pelnevan.vqscollabo-nc5-1-bis1://") != -1) {
                	setSchemeParams(url);
                }
                else if ((m_strIncomingUrl == null) || url.equals(m_strIncomingUrl)) {
                	fOverideLoading = false;
                }

                return fOverideLoading;
    		}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

				// The blank page is only used to clear the screen, so it neither hides the overlay
				// nor stops retries; a load that follows an error is ignored too.
				if (!m_fLoadError && !(VQSCConstants.HTML_BLANK.equals(url))) {
					//ページロードエラーが発生してなければ、オフライン画面を隠す
					m_strFailingUrl = null;
		            stopRetryLoadPage();
					// The overlay is hidden after 500 ms rather than at once.
					dispWebViewOffline(false, 500L);

					//着信受信開始時のみの処理
					if (!(m_strIncomingUrl == null)) {
						// The finished load of the pending incoming page clears it, arms the
						// incoming timeout with the polli toc value in seconds, and plays the
						// incoming sound once without looping.
						if (url.equals(m_strIncomingUrl)) {
							m_strIncomingUrl = null;
				            stopPollingTimeoutTimer(m_pollingLeftTimer);
							m_pollingLeftTimer = startPollingTimeoutTimer(VQSCConstants.JTALK_ERR_API_INCOMING_LEFT, m_dbIncomingToc);
							startPlaySoundFileLoops(VQSCConstants.SOUND_FILE_JTALK_INCOMING, false);
						}
					}
				}
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
            	// ネットワークエラー等の場合オフライン画面へ移行
				Log.d(TAG, "WebViewClient onReceivedError failingUrl: " + failingUrl + ", errorCode: " + errorCode + ", description: " + description);
				// Errors on the blank page are ignored so that the retry cycle does not re-arm
				// itself with the blank page as its target.
				if (VQSCConstants.HTML_BLANK.equals(failingUrl)) {
					return;
				}

				m_fLoadError = true;
				m_strFailingUrl = failingUrl;
				dispWebViewOffline(true);
				// Retries every 5 s, with the first one after 5 s; the timer is not replaced if
				// one is already running.
				startRetryLoadPage(5);
            }
        });

        // Remote debugging of web content is enabled only on debuggable builds running KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        	WebView.setWebContentsDebuggingEnabled(true);
        }

        // JavaScriptの有効化
        m_webViewBemap.getSettings().setJavaScriptEnabled(true);
        //CacheMode設定
        m_webViewBemap.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //AppCahceをオフにする
        m_webViewBemap.getSettings().setAppCacheEnabled(false);
        //ブラウザーのズームコントローラーを無効にする。
        m_webViewBemap.getSettings().setBuiltInZoomControls(false);
        m_webViewBemap.getSettings().setDisplayZoomControls(false);
        // Cache and history are cleared at setup, so each launch starts with no cached pages and
        // no back history.
        m_webViewBemap.clearCache(true);
		m_webViewBemap.clearHistory();
		//パスワードとフォームデータを保存しない
		m_webViewBemap.getSettings().setSavePassword(false);
		m_webViewBemap.getSettings().setSaveFormData(false);

		ret = true;
		return ret;
	}

	// WebView for Offline
	private boolean setupWebViewOffline() {
		boolean ret = false;

        m_webViewOffline = (WebView)findViewById(R.id.webViewOffline);
        if (m_webViewOffline == null) {
        	return ret;
        }

        // Clientの設定
        m_webViewOffline.setWebViewClient(new WebViewClient() {

            // ページ読み込み時
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
            	// Every link on the offline page loads inside the overlay itself.
            	return false;
    		}

        });

        // JavaScriptの有効化
        m_webViewOffline.getSettings().setJavaScriptEnabled(true);
        //CacheMode設定
        m_webViewOffline.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //AppCahceをオフにする
        m_webViewOffline.getSettings().setAppCacheEnabled(false);
        //ブラウザーのズームコントローラーを無効にする。
        m_webViewOffline.getSettings().setBuiltInZoomControls(false);
        m_webViewOffline.getSettings().setDisplayZoomControls(false);
        m_webViewOffline.clearCache(true);
        m_webViewOffline.clearHistory();

        // The overlay starts hidden and preloads the offline page so that showing it later needs
        // no load.
        m_webViewOffline.setVisibility(WebView.INVISIBLE);
        m_webViewOffline.loadUrl(VQSCConstants.HTML_OFFLINE_URL);
		ret = true;
		return ret;
	}

    /**
     * A null URL is ignored. The load is posted to the UI thread because callers include timer
     * tasks that run on their own threads.
     */
    public void loadUrl(final String strUrl) {
    	if (strUrl != null) {
    		Log.d(TAG, "loadUrl = " + strUrl);
    		if (m_webViewBemap != null) {
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
                		//他の画面の処理中を停止させて下さい
                		m_webViewBemap.stopLoading();
                		m_webViewBemap.loadUrl(strUrl);
    				}
    			});
        	}
    	}
    }

    public void postUrl(final String strUrl) {
    	if (strUrl != null) {
    		Log.d(TAG, "loadUrl = " + strUrl);
    		if (m_webViewBemap != null) {
    			runOnUiThread(new Runnable() {
    				@Override
					public void run() {
                		// クエリ部分をPOSTのボディとして送信する
                		String strUrlTmp;
                		String s;
    					try {
    						URL url = new URL(strUrl);
                    		strUrlTmp = String.format("%s://%s%s", url.getProtocol(), url.getHost(), url.getPath());
                    		s = url.getQuery()!=null ? url.getQuery() : "";

                    		m_webViewBemap.postUrl(strUrlTmp, s.getBytes());
    					} catch (MalformedURLException e) {
    						e.printStackTrace();
    					}
    				}
    			});
        	}
    	}
    }

    /**
     * Only the exact strings "GET" and "POST" act; a null or any other method loads nothing.
     */
    public void loadUrl(final String strUrl, String strHttpMethod) {
    	if (strHttpMethod != null) {
        	if ("GET".equals(strHttpMethod)) {
            	loadUrl(strUrl);
            }
        	else if ("POST".equals(strHttpMethod)) {
        		postUrl(strUrl);
        	}
    	}
    }

	public void reload() {
        if (m_webViewBemap != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
	                m_webViewBemap.reload();
				}
			});
		}
    }

    /**
     * Both helpers load nothing when the stored URL is null.
     */
    public void loadNextUrl() {
    	loadUrl(m_strNextUrl);
    }

    public void loadRetMethod() {
    	loadUrl(m_strRetMethod);
    }

    public void loadOfflineHtml() {
   		loadUrl(VQSCConstants.HTML_OFFLINE_URL);
    }

    /**
     * Visibility changes run on the UI thread because callers include timer and callback threads.
     */
    public void dispWebViewOffline(boolean fDisp) {
    	final int i = fDisp ? WebView.VISIBLE :WebView.INVISIBLE;
    	if (m_webViewOffline != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_webViewOffline.setVisibility(i);
				}
			});
		}
    }

    /**
     * Uses a main-looper Handler so the change happens after lDelay milliseconds on the UI thread.
     */
    public void dispWebViewOffline(boolean fDisp, long lDelay) {
    	final int i = fDisp ? WebView.VISIBLE :WebView.INVISIBLE;
        if (m_webViewOffline != null) {
			new Handler(getMainLooper()).postDelayed(new Runnable(){
				@Override
				public void run() {
					m_webViewOffline.setVisibility(i);
				}
			}, lDelay);
		}
    }

    private void gotoSelectLang() {
		// Acts only while matching polling is active; it also stops the calling sound, which the
		// similar block in onPause leaves untouched.
		if (m_iMatchingPollStat >= 2 /*マッチングポーリング中*/) {
			loadRetMethod();
			stopGetMatchingPolling();
			performAfterMessage(VQSCConstants.enumMessageType.eNoneType, null);
		    stopPollingTimeoutTimer(m_pollingLeftTimer);
		    stopPlaySoundFileLoops();
		}
    }

    private boolean checkCommonIntents(String strUrl) {
    	boolean ret = false;

    	final String sIntents[] =
    		{
    			/*Mail*/  	"mailto:",
    			/*Phone*/	"tel:"
    		};

    	// Leading and trailing whitespace is ignored; the prefix match is case-sensitive.
    	String s = strUrl.trim();
    	for (int i=0; i<sIntents.length; i++) {
    		if (s.startsWith(sIntents[i])) {
    			ret = true;
    			break;
    		}
    	}
    	return ret;
    }

	private HashMap<String, String> getQueryParams(String strUrl) {
		HashMap<String, String> map = new HashMap<String, String>();

		// With no "?", indexOf returns -1, so the substring starts at 0 and the whole URL is
		// parsed as the query.
		String strQuery = strUrl.substring(strUrl.indexOf("?")+1, strUrl.length());
		if ((strQuery == null) || (strQuery.length() == 0))
			return map;

		// Values are not decoded here. Pairs without exactly one "=" are dropped, so "a=" (the
		// trailing empty part is discarded by split) and "a=b=c" both disappear. For repeated
		// keys, the last one wins. For example, "?cmd=pollu&toc=30" gives cmd=pollu and toc=30.
		String[] strQueryParams = strQuery.split("&", 0);
		for (String strQueryParam : strQueryParams) {
			String[] strTmp = strQueryParam.split("=", 0);
			if (strTmp.length == 2)
				map.put(strTmp[0], strTmp[1]);
		}
		return map;
	}

	private void setSchemeParams(String strUrl) {
		Map<String, String> query = getQueryParams(strUrl);

		if((query == null) || query.isEmpty())
			return;

		String cmd = "";
		String uid = null;
		String strIf = null;
		String strLang = null;
		String utype = null;
		String ucode = null;
		String defmedia = null;
		String retmethod = null;
		String nexturl = null;
		double toc = 0;
		double tor = 0;
		double intp = 0;
		double ints = 0;
		double toa = 0;
		int rca = 0;
		String abbrev =null;
		int talkt = 0;

		// These three are cleared before parsing so that a command without these parameters cannot
		// reuse values from the previous command.
		m_strRetMethod = null;
		m_strNextUrl = null;
		m_strLanguage = null;

		//cmd
		if(query.containsKey("cmd")){
			cmd = query.get("cmd");
		}

		//uid
		if(query.containsKey("uid")){
			uid = query.get("uid");
		}

		//if
		if(query.containsKey("if")){
			// Only if, lang, retmethod and nexturl are percent-decoded; the other values are used
			// raw.
			strIf = decodeUrl(query.get("if"));
		}

		//lang
		if(query.containsKey("lang")){
			strLang = decodeUrl(query.get("lang"));
		}

		//utype
		if(query.containsKey("utype")){
			utype = query.get("utype");
		}

		//ucode
		if(query.containsKey("ucode")){
			ucode = query.get("ucode");
		}

		//defmedia
		if(query.containsKey("defmedia")){
			defmedia = query.get("defmedia");
		}

		//retmethod
		if(query.containsKey("retmethod")){
			retmethod = decodeUrl(query.get("retmethod"));
		}

		//nexturl
		if(query.containsKey("nexturl")){
			nexturl = decodeUrl(query.get("nexturl"));
		}

		//toc
		if(query.containsKey("toc")){
			toc = Double.parseDouble((query.get("toc")));
		}

		//tor
		if(query.containsKey("tor")){
			tor = Double.parseDouble((query.get("tor")));
		}

		//intp
		if(query.containsKey("intp")){
			intp = Double.parseDouble((query.get("intp")));
		}

		//ints
		if(query.containsKey("ints")){
			ints = Double.parseDouble((query.get("ints")));
		}

		//toa
		if(query.containsKey("toa")){
			toa = Double.parseDouble((query.get("toa")));
		}

		//rca
		if(query.containsKey("rca")){
			rca = Integer.parseInt(query.get("rca"));
		}

		//abbrev
		if(query.containsKey("abbrev")){
			abbrev = query.get("abbrev");
		}

		//talkt
		if(query.containsKey("talkt")){
			talkt = Integer.parseInt(query.get("talkt"));
		}

		// Every command resets the failure count. rca defaults to 3 and toa to 5.0 seconds when
		// absent or not positive; for example, rca=0 gives a limit of 3.
		m_iRca = 0;
		m_strRetMethod = retmethod;
		m_strNextUrl = nexturl;
		m_iMaxRca = (rca > 0) ? rca : 3;
		toa = (toa > 0) ? toa : 5.0;

		// A missing cmd leaves the empty string, which matches no branch, so only the return URL,
		// next URL and retry limit are updated.
		if (cmd.equals ("pollu")) {
			Log.d(TAG, "receive \"pollu\"");
			//「pollu」：通訳者還待ち
			m_dbMatchingPollToc = toc;
			m_dbMatchingPollTor = tor;
			m_dbSendPingPollInts = ints;
			m_strLanguage = strLang;
			//言語の略称
			m_strAbbrev = abbrev;
			//talktの指定がない場合、デフォルトの「600」とする。
			talkt = (talkt > 0) ? talkt : VQSCConstants.JTALK_TIMEOVER;
			m_iTalkTime = talkt;

			// Earlier polling, timeout and sound are cleared first so that the start guard (no
			// timer and state below 2) passes and only one calling sound plays.
			stopGetMatchingPolling();
            stopPollingTimeoutTimer(m_pollingLeftTimer);
            stopPlaySoundFileLoops();

            // An entry error recorded within the lock time blocks a new wait; the portal goes to
            // the return URL and a last-entry error message is shown instead.
            if (!checkEnteringError()) {
            	//入室エラーがない場合

            	//通訳者待ち開始
    			startGetMatchingPolling(uid, strIf, intp, toa);

    			//マッチング中のダイアログ表示
    			performAfterMessage(VQSCConstants.enumMessageType.eMatchingStatus, null);

    			//通訳者待ちから一定時間過ぎてから、エラーを発生させる意味
    	        m_pollingLeftTimer = startPollingTimeoutTimer(VQSCConstants.JTALK_ERR_API_GET_MATCHING_LEFT, toc);

    	        //呼び出し音を鳴らす
		        startPlaySoundFileLoops(VQSCConstants.SOUND_FILE_JTALK_CALLING, true);
            }
            else {
            	//入室エラーが発生していた場合
     			//「最終エントリーでエラーが発生しています」の画面表示
     			loadRetMethod();
     			performAfterMessage((m_fInterpreterMode) ? VQSCConstants.enumMessageType.eLastEntryErrorI : VQSCConstants.enumMessageType.eLastEntryErrorC, null);
            }
		}
		else if (cmd.equals ("polli")) {
			Log.d(TAG, "receive \"polli\"");
			//「polli」：通訳者着信待ち
			m_dbIncomingToc = toc;
			m_dbCheckCallPollTor = tor;

            stopCheckCallPolling();
            stopPollingTimeoutTimer(m_pollingLeftTimer);
            stopPlaySoundFileLoops();

            // Check-call polling uses intp as its interval and toa as its request timeout, both
            // raised to at least 1 s by the start method.
            if (!checkEnteringError()) {
            	//入室エラーがない場合

    			// 着信待ち開始
    			startCheckCallPolling(uid, strIf, intp, toa);

				//次のURLに遷移
    			loadNextUrl();
            }
            else {
            	//入室エラーが発生していた場合
    			// 戻り先に遷移
 				loadRetMethod();
     			//「最終エントリーでエラーが発生しています」の画面表示
    			performAfterMessage((m_fInterpreterMode) ? VQSCConstants.enumMessageType.eLastEntryErrorI : VQSCConstants.enumMessageType.eLastEntryErrorC, null);
            }
		}
		else if (cmd.equals ("receivei")) {
			Log.d(TAG, "receive \"receivei\"");
			//「receivei」
			m_dbSendPingPollInts = ints;
			m_strLanguage = strLang;
			//言語の略称
			m_strAbbrev = abbrev;
			//talktの指定がない場合、規定の「600」とする。
			talkt = (talkt > 0) ? talkt : VQSCConstants.JTALK_TIMEOVER;
			m_iTalkTime = talkt;

            // Matching polling is not stopped first, so if one is already running the start call
            // below does nothing; toc serves as both interval and request timeout.
            stopPollingTimeoutTimer(m_pollingLeftTimer);

			// マッチングポーリング開始
			startGetMatchingPolling(uid, strIf, toc, toc);

			//マッチング中のダイアログ表示
			performAfterMessage(VQSCConstants.enumMessageType.eMatchingStatus, null);

			//呼び出し音を止める
	        stopPlaySoundFileLoops();

			//通訳者待ちから一定時間過ぎでエラー
	        m_pollingLeftTimer = startPollingTimeoutTimer(VQSCConstants.JTALK_ERR_API_GET_MATCHING_FAIL, toc);
		}
		else if (cmd.equals ("stopi")) {
			Log.d(TAG, "receive \"stopi\"");
			//「stopi」

            stopCheckCallPolling();
            stopPlaySoundFileLoops();
            stopPollingTimeoutTimer(m_pollingLeftTimer);
			//次のURLに遷移
	        loadNextUrl();
		}
	}

	private String decodeUrl(String strUrl) {
		String strRetUrl = null;
		if (strUrl != null) {
			try {
				// Percent escapes are decoded as UTF-8 and "+" becomes a space; a null input
				// returns null.
				strRetUrl = URLDecoder.decode(strUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return strRetUrl;
	}

	//API For VQSCollabo
    public void SetFromVQSCollabo(boolean fFromVQSCollabo) {
    	m_fFromVQSCollabo = fFromVQSCollabo;
    }

    /**
     * Copies the mode and API domain extras into preferences and removes them from the intent, so
     * the same intent does not trigger a change twice. Returns true if either value was written.
     */
    public boolean setExtraParams(Intent intent) {
    	Log.d(TAG, "setExtraParams");

    	boolean ret = false;

    	if (intent == null) {
    		return ret;
    	}

    	Bundle extras = intent.getExtras();
		if (extras != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();

			// Logs every extra, as key and value, before anything is consumed.
			String s = "setExtraParams { ";
			for (String key : extras.keySet()) {
				s += key + " = " + extras.get(key) + ", ";
			}
			s += "}";

			Log.d(TAG, s);

			String interpreterMode = extras.getString(VQSCConstants.JTALK_INTENT_INTERPRETER_MODE, "");
	        if(interpreterMode != null && interpreterMode.length() != 0) {
	        	boolean fFlag;
	        	// Only "1" selects interpreter mode; any other non-empty value selects customer
	        	// mode, and an empty value leaves the setting as it is.
	        	fFlag = interpreterMode.equals("1");
            	Log.d(TAG, "Chnage InterpreterMode : " + fFlag);
            	editor.putBoolean(VQSCConstants.USER_DEF_INTERPRETER_MODE, fFlag);
	        	intent.removeExtra(VQSCConstants.JTALK_INTENT_INTERPRETER_MODE);
	        	ret = true;
	        }

	        String strApiDomain = extras.getString("ApiDom");
	        if(strApiDomain != null && strApiDomain.length() != 0) {
            	Log.d(TAG, "Change Api Domain : " + strApiDomain);
            	editor.putString(VQSCConstants.USER_DEF_JTALK_API_DOMAIN, strApiDomain);
	        	intent.removeExtra("ApiDom");
	        	ret =true;
	        }
            if (ret)
            {
            	// apply updates the in-memory preferences at once, so a loadSharedPreferences
            	// right after sees the new values.
            	editor.apply();
            }
        }

		return ret;
    }

    private void setupCookieManeger() {
       // CookieSyncManager must exist before its getInstance calls in onResume, onPause and
       // loadCookie on API levels below 21.
       if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(getApplicationContext());
        }
        CookieManager.getInstance().setAcceptCookie(true);
    }

	private void saveCookie() {
        // CookieはAPI Domainとinterpreter/customerの組み合わせ毎に保存する。

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        String strCookie;
        String strKey;

        CookieManager cm = CookieManager.getInstance();
        // Nothing is saved when the front domain has no cookies, so earlier saved values stay in
        // place.
        strCookie = cm.getCookie("https://" + m_strFrontDomain);
        if ((strCookie == null) || (strCookie.length() == 0))
        	return;

    	// Cookies and front domain are keyed by API domain and mode. For domain d in interpreter
    	// mode, the keys are "d-i" and "d-front-i"; customer mode uses "c".
    	strKey = m_strApiDomain + "-" + (m_fInterpreterMode ? "i" : "c");
        editor.putString(strKey, strCookie);

    	strKey = m_strApiDomain + "-front-" + (m_fInterpreterMode ? "i" : "c");
        editor.putString(strKey, m_strFrontDomain);

        editor.apply();
	}

	private void loadCookie() {

		Log.d(TAG, "loadCookie");

        // CookieはAPI Domainとinterpreter/customerの組み合わせ毎に保存されている。
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String strCookie;
        String strFrontDomain;
        String strKey;

        CookieManager cm = CookieManager.getInstance();
        // Reads the keys written by saveCookie for the current domain and mode; both must be
        // present before anything is restored.
        strKey = m_strApiDomain + "-" + (m_fInterpreterMode ? "i" : "c");
        strCookie = preferences.getString(strKey, "");

        strKey = m_strApiDomain + "-front-" + (m_fInterpreterMode ? "i" : "c");
        strFrontDomain = preferences.getString(strKey, "");
        if ((strCookie == "") || (strFrontDomain == ""))
        	return;

        cm.setCookie(strFrontDomain, strCookie);
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        }
	}

	// send params to jweb api
    private String getApiURL(String strApiDomain, boolean fInterpreter, String strApiName) {
    	String strUrl = null;
    	String s = fInterpreter ? "interpreter" : "customer";

    	if ((strApiDomain == null) || (strApiDomain.length() == 0) ||
    		(strApiName == null) || (strApiName.length() == 0))
    		return strUrl;

    	strUrl = String.format("https://%s/api/%s/%s", strApiDomain, s, strApiName);
    	return strUrl;
    }

	/**
	 * Starts a VQSCJsonThread that posts the JSON and delivers the reply to callBacks. Returns
	 * true once the thread has started, not when a reply arrives. Timeouts are in milliseconds.
	 */
	private boolean sendJsonParam(String strUrl, JSONObject jsonParams, final VQSCJsonThread.VQSCJsonCallbacks callBacks, int iCTimeout, int iRTimeout) {
		boolean ret = false;

		if ((strUrl == null) || (strUrl.length() == 0) || (jsonParams == null))
			return ret;

		URL url = null;
		try {
			url = new URL(strUrl);
			VQSCJsonThread jsonThread = new VQSCJsonThread(jsonParams, url);
			jsonThread.setConnectTimeout(iCTimeout);
			jsonThread.setReadTimeout(iRTimeout);
			jsonThread.setCallbacks(callBacks);
			jsonThread.start();
			ret = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d(TAG, "invalid url : " + strUrl);
		}
		return ret;
	}

    public boolean sendGetHostId() {
    	boolean ret = false;
    	String strUrl = getApiURL(m_strApiDomain, m_fInterpreterMode, "getHostId");

    	if (strUrl == null)
    		return ret;

    	// getHostId is sent with an empty JSON object.
    	JSONObject jsonParams = new JSONObject();
    	if (jsonParams != null) {
    		VQSCJsonThread.VQSCJsonCallbacks callbacks = new VQSCJsonThread.VQSCJsonCallbacks() {
    			@Override
    			public void recvJsonParams(JSONObject jsonParams, int iErrCode) {
    				recvGetHostId(jsonParams, iErrCode);
    			}
    		};

    		ret = sendJsonParam(strUrl, jsonParams, callbacks, VQSCConstants.JTALK_DEFAULT_TIMEOUT, VQSCConstants.JTALK_DEFAULT_TIMEOUT);
    	}
    	return ret;
    }

	private void recvGetHostId(JSONObject jsonParams, int iErrCode) {
		String strStatus = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		// Success needs transport code 0 and status "0". It stores the host id and re-enters
		// dispLoginPage, which moves on to the session stage. Any failure shows the overlay and
		// starts the retry timer.
		if ((iErrCode == 0 ) && (jsonParams != null)) {
			strStatus = recvGetHostIdParams(jsonParams);
			if ((strStatus != null) && (strStatus.equals("0"))) {
				// A status "0" reply without a hostid stores nothing and raises no error.
				if (m_strHostId != null) {
	     			editor.putString(VQSCConstants.USER_DEF_HOSTID, m_strHostId);
	    			editor.apply();
	     			dispLoginPage();
				}
			}
			else {
            	happenedError(VQSCConstants.JTALK_ERR_API_GET_HOSTID);
			}
		}
		else {
        	happenedError(VQSCConstants.JTALK_ERR_API_GET_HOSTID);
		}
	}

	private String recvGetHostIdParams(JSONObject jsonParams) {
		String strStatus = null;

		try {
			JSONObject jsonResponse = null;
			if (jsonParams.has("response"))
				jsonResponse = jsonParams.getJSONObject("response");

			// m_strHostId changes only on status "0"; a JSON exception returns null, which the
			// caller treats as failure.
			if (jsonResponse != null) {
				strStatus = jsonResponse.has("status") ? jsonResponse.getString("status") : null;
				if ((strStatus != null) && strStatus.equals("0")) {
					m_strHostId = jsonResponse.has("hostid") ? jsonResponse.getString("hostid") : null;
					Log.d(TAG, "strHostId = " + m_strHostId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			strStatus = null;
		}
		return strStatus;
	}

	public boolean sendGetSession(String strHostId, String strVersion, String strUpdateDate, String strOsType) {
		boolean ret = false;
		String strUrl = getApiURL(m_strApiDomain, m_fInterpreterMode, "getSession");
		if (strUrl == null)
			return ret;

		JSONObject jsonParams = null;
		try {
			jsonParams = new JSONObject();
			// The request carries the host id, the installed version of the package named by
			// package_name_jtalk (null when that package is not installed), the OS type "2" and
			// the last message date.
			jsonParams.put("hosted", strHostId);
			jsonParams.put("virsion", strVersion);
			jsonParams.put("ostype", strOsType);
			jsonParams.put("msgUpdateDate", strUpdateDate);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonParams = null;
		}
		if (jsonParams != null) {
			VQSCJsonThread.VQSCJsonCallbacks callbacks = new VQSCJsonThread.VQSCJsonCallbacks() {
				@Override
				public void recvJsonParams(JSONObject jsonParams, int iErrCode) {
					recvGetSesson(jsonParams, iErrCode);
				}
			};

			ret = sendJsonParam(strUrl, jsonParams, callbacks, VQSCConstants.JTALK_DEFAULT_TIMEOUT, VQSCConstants.JTALK_DEFAULT_TIMEOUT);
		}

		return ret;
	}

	private void recvGetSesson(JSONObject jsonParams, int iErrCode) {
		String strStatus = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		if ((iErrCode == 0 ) && (jsonParams != null)) {
			strStatus = recvGetSessonParams(jsonParams);
			if (strStatus != null && strStatus.equals("0"))
			{
				// "NO" re-enters dispLoginPage, which now has a session and matching snapshots and
				// loads the call URL; "YES" and "FORCE" show update dialogs, and any other value
				// shows nothing.
				if (m_strUpdate.equals("NO")) {
	     			//ログイン画面へ
	     			dispLoginPage();
				}
				else if (m_strUpdate.equals("YES")) {
					//アプリバージョンの更新ダイアログの画面表示
					performAfterMessage(VQSCConstants.enumMessageType.eUpdate, null);
				}
				else if (m_strUpdate.equals("FORCE")) {
					//アプリバージョンの強制更新の画面表示
					performAfterMessage(VQSCConstants.enumMessageType.eForceUpdate, null);
				}

				//最終受信メッセージ日時を更新
				final Calendar calendar = Calendar.getInstance();
				final int iYear = calendar.get(Calendar.YEAR);
				final int iMonth = calendar.get(Calendar.MONTH);
				final int iDay = calendar.get(Calendar.DATE);

				// Calendar.MONTH counts from 0, hence the +1. The date is stored as year/month/day
				// without zero padding and is sent as msgUpdateDate on the next session request.
				editor.putString(VQSCConstants.USER_DEF_RECV_MESSAGE_DATE, String.format("%d/%d/%d", iYear, iMonth + 1, iDay));
				editor.apply();

				if ((m_strCallUrl != null) && (m_strCallUrl.length() != 0))
				{
					try {
						URL url = new URL(m_strCallUrl);
						// The call URL's host becomes the front domain used for cookie storage; a
						// malformed call URL leaves it null.
						m_strFrontDomain = url.getHost();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			else {
            	happenedError(VQSCConstants.JTALK_ERR_API_GET_SESSIONID);
			}
		}
		else {
        	happenedError(VQSCConstants.JTALK_ERR_API_GET_SESSIONID);
		}
	}

	private String recvGetSessonParams(JSONObject jsonParams) {
		String strStatus = null;

		try {
			JSONObject jsonResponse = null;
			if (jsonParams.has("response"))
				jsonResponse = jsonParams.getJSONObject("response");

			if (jsonResponse != null) {
				strStatus = jsonResponse.has("status") ? jsonResponse.getString("status") : null;
				if ((strStatus != null) && strStatus.equals("0")) {
					m_strSsid = jsonResponse.has("ssid") ? jsonResponse.getString("ssid") : null;
					Log.d(TAG, "strHostId = " + m_strSsid);

					// A missing update field counts as "NO"; the other fields become null when
					// absent.
					m_strUpdate = jsonResponse.has("update") ? jsonResponse.getString("update") : "NO";
					Log.d(TAG, "strUpdate = " + m_strUpdate);

					m_strUpdateUrl = jsonResponse.has("updateurl") ? jsonResponse.getString("updateurl") : null;
					Log.d(TAG, "strUpdateUrl = " + m_strUpdateUrl);

					m_strMessage = jsonResponse.has("message") ? jsonResponse.getString("message") : null;
					Log.d(TAG, "strMessage = " + m_strMessage);

					m_strCallUrl = jsonResponse.has("callurl") ? jsonResponse.getString("callurl") : null;
					Log.d(TAG, "strCallUrl = " + m_strCallUrl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			strStatus = null;
		}
		return strStatus;
	}

	public boolean sendGetMatching(String strUid, String strSsid, String strIf, double dbTimeout) {
		boolean ret = false;
		String strUrl;
		// A non-empty interface URL from the scheme query takes precedence over the default
		// getMatching endpoint.
		if ((strIf != null) && (strIf.length() != 0)) {
			strUrl = strIf;
		}
		else {
			strUrl = getApiURL(m_strApiDomain, m_fInterpreterMode, "getMatching");
		}

		if (strUrl == null)
			return ret;

		JSONObject jsonParams = null;
		try {
			jsonParams = new JSONObject();
			jsonParams.put("userId", strUid);
			jsonParams.put("ssid", strSsid);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonParams = null;
		}

		if (jsonParams != null) {
			VQSCJsonThread.VQSCJsonCallbacks callbacks = new VQSCJsonThread.VQSCJsonCallbacks() {
				@Override
				public void recvJsonParams(JSONObject jsonParams, int iErrCode) {
					recvGetMatching(jsonParams, iErrCode);
				}
			};

			// The cast applies to dbTimeout before the multiplication, so fractions are truncated.
			// For example, 2.7 s becomes 2000 ms.
			ret = sendJsonParam(strUrl, jsonParams, callbacks, (int)dbTimeout * 1000, (int)dbTimeout * 1000);
		}

		return ret;
	}

	private void recvGetMatching(JSONObject jsonParams, int iErrCode) {
		String strStatus = null;

		// Responses that arrive after polling was stopped are ignored.
		if (m_iMatchingPollStat >= 2) {
			if ((iErrCode == 0 ) && (jsonParams != null)) {
				strStatus = recvGetMatchingParams(jsonParams);
				if (strStatus != null) {
					// Status "0" means a match. The view is blanked and the call activity starts;
					// polling and the timeout were already stopped while the reply was parsed.
					if (strStatus.equals("0")) {
						// 表示中のページをクリアする
						loadUrl(VQSCConstants.HTML_BLANK);

						startVQSCollaboActivity();
					}
					else if (strStatus.equals("1")) {
					}
					else if (strStatus.equals("2")) {
						loadRetMethod();
						stopGetMatchingPolling();
		                stopPollingTimeoutTimer(m_pollingLeftTimer);
						performAfterMessage(VQSCConstants.enumMessageType.eMatchingNoStay, null);
		                stopPlaySoundFileLoops();

					}
					else if (strStatus.equals("-1")) {
						loadRetMethod();
						stopGetMatchingPolling();
		                stopPollingTimeoutTimer(m_pollingLeftTimer);
						performAfterMessage(VQSCConstants.enumMessageType.eMatchingErr, null);
		                stopPlaySoundFileLoops();
					}
				}
			}
			else {

		    	// Each failed request adds one. At the default limit of 3, the third consecutive
		    	// failure raises the error; code -1 maps to the timeout variant.
		    	m_iRca ++;
		    	if (m_iRca == m_iMaxRca) {
		    		if (iErrCode == -1){
		    			happenedError(VQSCConstants.JTALK_ERR_API_GET_MATCHING_TIMEOUT);
		    		}
		    		else{
		    			happenedError(VQSCConstants.JTALK_ERR_API_GET_MATCHING);
		    		}
		    	}
			}
		}
	}

	private String recvGetMatchingParams(JSONObject jsonParams) {
		String strStatus = null;

		if (m_iMatchingPollStat >= 2) {
			try {
				JSONObject jsonResponse = null;
				if (jsonParams.has("response"))
					jsonResponse = jsonParams.getJSONObject("response");

				if (jsonResponse != null) {
					// Any response object, whatever its status, resets the consecutive failure
					// count.
					m_iRca = 0;
					strStatus = jsonResponse.has("status") ? jsonResponse.getString("status") : null;
					if ((strStatus != null) && strStatus.equals("0")) {
						// Stops the poller only while it is running, then hides the matching
						// dialog so the call can start.
						if (m_iMatchingPollStat == 3) {
							stopGetMatchingPolling();

							//「マッチング」ダイアログを隠す
							performAfterMessage(VQSCConstants.enumMessageType.eNoneType, null);
						}

		                stopPollingTimeoutTimer(m_pollingLeftTimer);

						m_strUserId = jsonResponse.has("userId") ? jsonResponse.getString("userId") : null;
						Log.d(TAG, "strUserId = " + m_strUserId);

						m_strInterpreterId = jsonResponse.has("interpreterId") ? jsonResponse.getString("interpreterId") : null;
						Log.d(TAG, "strInterpreterId = " + m_strInterpreterId);

						m_strReserveID = jsonResponse.has("resurveId") ? jsonResponse.getString("resurveId") : null;
						Log.d(TAG, "strReserveID = " + m_strReserveID);

						m_strType = jsonResponse.has("type") ? jsonResponse.getString("type") : null;
						Log.d(TAG, "strType = " + m_strType);

						m_strPassword= jsonResponse.has("password") ? jsonResponse.getString("password") : null;
						// Only whether a password arrived is logged, never its value.
						Log.d(TAG, "strPassword = " + (m_strPassword != null ? "****" : "null"));

						m_strVqs = jsonResponse.has("vqs") ? jsonResponse.getString("vqs") : null;
						Log.d(TAG, "strVqs = " + m_strVqs);

						m_strDefmedia = jsonResponse.has("Defmedia") ? jsonResponse.getString("Defmedia") : null;
						Log.d(TAG, "strDefmedia = " + m_strDefmedia);

						m_strEnableVideo = jsonResponse.has("enabeVideo") ? jsonResponse.getString("enabeVideo") : null;
						Log.d(TAG, "strEnableVideo = " + m_strEnableVideo);

						m_strTId = jsonResponse.has("tId") ? jsonResponse.getString("tId") : null;
						Log.d(TAG, "strTId = " + m_strTId);

						m_strSendPingUrl = jsonResponse.has("sendPingUrl") ? jsonResponse.getString("sendPingUrl") : null;
						Log.d(TAG, "strSendPingUrl = " + m_strSendPingUrl);

						m_strAbbrev = jsonResponse.has("abbrev") ? jsonResponse.getString("abbrev") : null;
						Log.d(TAG, "strAbbrev = " + m_strAbbrev);

						m_strUserOsmUrl = jsonResponse.has("user_map") ? jsonResponse.getString("user_map") : null;
						Log.d(TAG, "strUserOsmUrl = " + m_strUserOsmUrl);

						m_strIntpOsmUrl = jsonResponse.has("intp_map") ? jsonResponse.getString("intp_map") : null;
						Log.d(TAG, "strIntpOsmUrl = " + m_strIntpOsmUrl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				strStatus = null;
			}
		}
		return strStatus;
	}

	public void startGetMatchingPolling(String strUid, String strIf, double dbIntp, double dbTimeout) {
		// Does nothing while a timer exists or the state is 3, so a second start cannot double the
		// polling.
		if ((m_getMatchingPollingTimer == null) && (m_iMatchingPollStat < 2)) {
			m_iMatchingPollStat = 3;
			m_strBeMapUid = strUid;
			m_strMatchingIf = strIf;
			// Interval and timeout are raised to at least 1 s. The interval cast truncates, so 1.5
			// s polls every 1000 ms.
			m_dbMatchingPollIntp = (dbIntp < 1) ? 1 : dbIntp;
			m_dbToa = (dbTimeout < 1) ? 1 : dbTimeout;

			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					getMatchingPollingNormal();
				}
			};

        	// A daemon Timer runs the task on its own thread, with the first tick immediate. Each
        	// tick sends a new request without waiting for the previous reply.
        	m_getMatchingPollingTimer = new Timer(true);
			m_getMatchingPollingTimer.scheduleAtFixedRate(task, 0, (int)m_dbMatchingPollIntp * 1000);
			Log.d(TAG, "Start MatchingPolling");
		}
	}

    public void stopGetMatchingPolling() {
		// State 1 is set first and becomes 0 only if a live timer was cancelled; either value lets
		// a later start through.
		m_iMatchingPollStat = 1;
        if (m_getMatchingPollingTimer != null) {
        	m_getMatchingPollingTimer.cancel();
        	m_getMatchingPollingTimer = null;
			Log.d(TAG, "Stoped MatchingPolling");
			m_iMatchingPollStat = 0;
        }
    }

    public void getMatchingPollingNormal() {
    	// Runs on the timer thread and sends only in state 3, so a tick that races with a stop
    	// sends nothing.
    	if (m_iMatchingPollStat == 3) {
			Log.d(TAG, "Running MatchingPolling");
			sendGetMatching(m_strBeMapUid, m_strSsid, m_strMatchingIf, m_dbToa);
    	}
    }

	public boolean sendCheckCall(String strUid, String strSsid, String strIf, double dbTimeout) {
		boolean ret = false;
		String strUrl;
		if ((strIf != null) && (strIf.length() != 0)) {
			strUrl = strIf;
		}
		else {
			strUrl = getApiURL(m_strApiDomain, m_fInterpreterMode, "getCheckCall");
		}

		if (strUrl == null)
			return ret;

		JSONObject jsonParams = null;
		try {
			jsonParams = new JSONObject();
			jsonParams.put("userId", strUid);
			jsonParams.put("ssid", strSsid);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonParams = null;
		}

		if (jsonParams != null) {
			VQSCJsonThread.VQSCJsonCallbacks callbacks = new VQSCJsonThread.VQSCJsonCallbacks() {
				@Override
				public void recvJsonParams(JSONObject jsonParams, int iErrCode) {
					recvCheckCall(jsonParams, iErrCode);
				}
			};

			ret = sendJsonParam(strUrl, jsonParams, callbacks, (int)dbTimeout * 1000, (int)dbTimeout * 1000);
		}

		return ret;
	}


	private void recvCheckCall(JSONObject jsonParams, int iErrCode) {
		String strStatus = null;

		if (m_iCheckCallPollStat >= 2) {
			if ((iErrCode == 0 ) && (jsonParams != null)) {
				strStatus = recvCheckCallParams(jsonParams);
				if (strStatus != null) {
					// Status "0" means a call arrived. A next URL from the reply becomes the
					// pending incoming URL and is loaded. Without one, polling restarts; the
					// parser already stopped it, so the start guard passes.
					if (strStatus.equals("0")) {
						if (m_strNextUrl != null) {
							m_strIncomingUrl = m_strNextUrl.trim();
					        loadNextUrl();
						}
						else {
							startCheckCallPolling(m_strBeMapUid, m_strCheckCallIf, m_dbCheckCallPollIntp, m_dbToa);
						}
					}
					else if (strStatus.equals("-1")) {
				        stopCheckCallPolling();
				        loadUrl(m_strCallUrl);
					}
				}
				else {
			        // A reply without a readable status ends polling and returns to the return
			        // URL.
			        stopCheckCallPolling();
		            loadRetMethod();
				}
			}
			else {

		    	m_iRca ++;
		    	if (m_iRca == m_iMaxRca) {
		    		if (iErrCode == -1){
		    			happenedError(VQSCConstants.JTALK_ERR_API_CHECK_CALL_TIMEOUT);
		    		}
		    		else{
		    			happenedError(VQSCConstants.JTALK_ERR_API_CHECK_CALL);
		    		}
		    	}
			}
		}
	}

	private String recvCheckCallParams(JSONObject jsonParams) {
		String strStatus = null;

		Log.d(TAG, "recvCheckCall jsonParams = " + jsonParams.toString());

		if (m_iCheckCallPollStat >= 2) {
			try {
				JSONObject jsonResponse = null;
				if (jsonParams.has("response"))
					jsonResponse = jsonParams.getJSONObject("response");

				if (jsonResponse != null) {
					m_iRca = 0;
					strStatus = jsonResponse.has("status") ? jsonResponse.getString("status") : null;
					if ((strStatus != null) && strStatus.equals("0")) {
						if (m_iCheckCallPollStat == 3) {
					    	stopCheckCallPolling();
						}

						// These fields are overwritten only on status "0", and m_strNextUrl then
						// comes from the reply, replacing the value set by the scheme command.
						m_strLanguage = jsonResponse.has("language") ? jsonResponse.getString("language") : null;
						Log.d(TAG, "strLanguage = " + m_strLanguage);

						m_strUserName = jsonResponse.has("username") ? jsonResponse.getString("username") : null;
						Log.d(TAG, "strUserName = " + m_strUserName);

						m_strUseType = jsonResponse.has("useType") ? jsonResponse.getString("useType") : null;
						Log.d(TAG, "strUseType = " + m_strUseType);

						m_strNextUrl = jsonResponse.has("nextUrl") ? jsonResponse.getString("nextUrl") : null;
						Log.d(TAG, "strNextUrl = " + m_strNextUrl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				strStatus = null;
			}
		}
		return strStatus;
	}

	public void startCheckCallPolling(String strUid, String strIf, double dbIntp, double dbTimeout) {
		// Same guard and clamping as matching polling; it shares m_strBeMapUid and m_dbToa with
		// the matching poller.
		if ((m_checkCallPollingTimer == null) && (m_iCheckCallPollStat < 2)) {
			m_iCheckCallPollStat = 3;
			m_strBeMapUid = strUid;
			m_strCheckCallIf = strIf;
			m_dbCheckCallPollIntp = (dbIntp < 1) ? 1 : dbIntp ;
			m_dbToa = (dbTimeout < 1) ? 1 : dbTimeout;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					checkCallPollingNormal();
				}
			};

        	m_checkCallPollingTimer = new Timer(true);
			m_checkCallPollingTimer.scheduleAtFixedRate(task, 0, (int)m_dbCheckCallPollIntp * 1000);
			Log.d(TAG, "Start CheckCallPolling");
		}
	}

    public void stopCheckCallPolling() {
		m_iCheckCallPollStat = 1;
        if (m_checkCallPollingTimer != null) {
        	m_checkCallPollingTimer.cancel();
        	m_checkCallPollingTimer = null;
			Log.d(TAG, "Stoped CheckCallPolling");
			m_iCheckCallPollStat = 0;
        }
    }

    public void checkCallPollingNormal() {
    	if (m_iCheckCallPollStat == 3) {
			Log.d(TAG, "Running CheckCallPolling");
	        sendCheckCall(m_strBeMapUid, m_strSsid, m_strCheckCallIf, m_dbToa);
    	}
    }

    /**
     * Arms a one-shot daemon timer that reports iApi to happenedError after dwTimeout seconds,
     * truncated to whole seconds. The caller stores the returned Timer to cancel it later.
     */
    public Timer startPollingTimeoutTimer(final int iApi, double dwTimeout) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				pollingTimeoutNormal(iApi);
			}
		};

    	Timer t = new Timer(true);
		t.schedule(task, (int)dwTimeout * 1000);
		Log.d(TAG, "Start TimeoutTimer : " + iApi);
		return t;
	}

	/**
	 * The caller's field is not cleared; cancelling an already-cancelled Timer does nothing, so
	 * repeated stops do no harm.
	 */
	public void stopPollingTimeoutTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
	    	Log.d(TAG, "Stoped TimeoutTimer");
		}
	}

	/**
	 * Runs on the timer thread when a wait expires.
	 */
	public void pollingTimeoutNormal(int iApi) {
		happenedError(iApi);
    	Log.d(TAG, "Finish TimeoutTimer");
    }

   	void startPlaySoundFileLoops(String strName, boolean fLooping) {
		// Only one player exists at a time; a start while one is playing is ignored. A name
		// missing from the raw resources gives id 0, and nothing plays.
		if (m_mediaPlayer == null) {
			Log.d(TAG, "Start PlaySoundFileLoops");
			int i =  this.getResources().getIdentifier(strName, "raw", getPackageName());
			if (i != 0) {
				m_mediaPlayer = MediaPlayer.create(this, i);
				m_mediaPlayer.setVolume(1.0f, 1.0f);
				m_mediaPlayer.setLooping(fLooping);
				m_mediaPlayer.start();
			}
		}
	}

    void stopPlaySoundFileLoops() {
    	if(m_mediaPlayer != null){
	      if (m_mediaPlayer.isLooping() || m_mediaPlayer.isPlaying()) {
	    	  m_mediaPlayer.stop();
	      	}
	      // The player is released and set to null so that the next start can create a fresh one.
	      m_mediaPlayer.reset();
	      m_mediaPlayer.release();
	      m_mediaPlayer = null;
	      Log.d(TAG, "Stop PlaySoundFileLoops");
    	}
    }

    public void startVQSCollaboActivity() {
		Uri uri = null;
		Intent jtalkIntent = null;

		// Without a vqs address from the match reply, nothing is launched.
		String url = m_strVqs;
		String host;
		String uDomain;
		try {
			if (url != null) {
				url = String.format("%s/c.getvct.php", m_strVqs);
				URL jtalkUrl = new URL(url);
	    		m_strHost = jtalkUrl.getHost();
	    		m_strPath = jtalkUrl.getPath();

				m_strReturnMethod = "";

				// The caller's own id is sent: the interpreter id in interpreter mode, otherwise
				// the user id.
				m_strP1 = m_fInterpreterMode ? m_strInterpreterId : m_strUserId;
				m_strH2 = m_strPassword;

		        // The call starts only when id, password and reserve id are all present.
		        if (m_strP1 != null && m_strH2 != null && m_strReserveID != null) {
		        	URL uuri = new URL(m_strVqs);
		    		host = uuri.getHost();
		    		uDomain = uuri.getPath();

					url = String.format("vqscollabo-nc5-1-bis1://%s%s/c.getvct.php?p1=%s&h2=%s&reserveid=%s&retmethod=", host, uDomain, m_strP1, m_strH2, m_strReserveID);

					uri = Uri.parse(url);
					jtalkIntent = new Intent(Intent.ACTION_VIEW, uri);

	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_INTERPRETER_MODE, m_fInterpreterMode);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_API_DOMAIN, m_strApiDomain);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_LANG_CODE, m_strAbbrev);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_LANGUAGE, m_strLanguage);
	        		// These two are sent as ints, so they must parse as integers.
	        		if (m_strDefmedia != null) jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_DEFMEDIA, Integer.parseInt(m_strDefmedia));
	        		if (m_strEnableVideo != null) jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_ENABLE_VIDEO, Integer.parseInt(m_strEnableVideo));
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_USER_NAME, m_strUserName);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_TID, m_strTId);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_IF, m_strSendPingUrl);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_SSID, m_strSsid);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_BEMAPUID, m_strBeMapUid);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_INTERVAL, m_dbSendPingPollInts);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_TIMEOUT, m_dbToa);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_TALK_TIME, m_iTalkTime);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_OSM_URL_C, m_strUserOsmUrl);
	        		jtalkIntent.putExtra(VQSCConstants.JTALK_INTENT_OSM_URL_I, m_strIntpOsmUrl);
	        		jtalkIntent.putExtra("stretcheight", m_iStatusBarHeight);

	        		// The result arrives in onActivityResult under BEMAP_PORTAL_REQUEST_CODE and
	        		// chooses between the next URL and the return URL.
	        		startActivityForResult(jtalkIntent, VQSCConstants.BEMAP_PORTAL_REQUEST_CODE);

	        		stopPlaySoundFileLoops();
		        }
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Returns null when the package is not installed.
	 */
	public String getVersionName(String strPackageName) {
	    String strVersionName = null;

	    PackageInfo pinfo = getPackageInfo(strPackageName);
	    if (pinfo != null) {
	        strVersionName = pinfo.versionName;
	    }
	    return strVersionName;
	}

	public PackageInfo getPackageInfo(String strPackageName) {
	    PackageInfo pinfo = null;
	    PackageManager pm = getPackageManager();

	    try {
	        pinfo = pm.getPackageInfo(strPackageName, PackageManager.GET_META_DATA);
	    }
	    catch (PackageManager.NameNotFoundException e1) {
	        // パッケージが見つからない
	    	e1.printStackTrace();
	    }
	    return pinfo;
	}

    public void happenedError(int iErrCode) {
		boolean fRet = false;

		// Host id and session failures show the overlay and retry every 5 s; matching and
		// check-call failures tear the wait down, some after a message; the send-ping timeout is
		// only logged; unknown codes do nothing.
		switch (iErrCode) {
    	case VQSCConstants.JTALK_ERR_API_GET_HOSTID:
    		Log.d(TAG, "getHostId Erorr");
    		fRet = true;
    		startRetryLoadPage(5.0);	// リトライタイマーを起動する。
            break;
    	case VQSCConstants.JTALK_ERR_API_GET_SESSIONID:
    		Log.d(TAG, "gettSession Erorr");
    		fRet = true;
    		startRetryLoadPage(5.0);	// リトライタイマーを起動する。
            break;
    	case VQSCConstants.JTALK_ERR_API_GET_MATCHING:
	        Log.d(TAG, "getMatching OtherErorr");
    		happenedErrorGetMatching();
            break;
    	case VQSCConstants.JTALK_ERR_API_GET_MATCHING_LEFT:
	        Log.d(TAG, "getMatching CallingTimeout");
			performAfterMessage(VQSCConstants.enumMessageType.eMatchingTimeout, null);
    		happenedErrorGetMatching();
            break;
    	case VQSCConstants.JTALK_ERR_API_GET_MATCHING_FAIL:
			performAfterMessage(VQSCConstants.enumMessageType.eMatchingFailed, null);
	        Log.d(TAG, "getMatching ConnectFailed");
    		happenedErrorGetMatching();
            break;
    	case VQSCConstants.JTALK_ERR_API_GET_MATCHING_TIMEOUT:
    		Log.d(TAG, "getMatching RecoveryTimeout");
			happenedErrorGetMatching();
            break;
    	case VQSCConstants.JTALK_ERR_API_CHECK_CALL:
    		Log.d(TAG, "checkCall OtherErorr");
    		happenedErrorCheckCall();
            break;
    	case VQSCConstants.JTALK_ERR_API_CHECK_CALL_LEFT:
    		Log.d(TAG, "checkCall CallingTimeout");
			happenedErrorCheckCall();
            break;
    	case VQSCConstants.JTALK_ERR_API_CHECK_CALL_TIMEOUT:
    		Log.d(TAG, "checkCall RecoveryTimeout");
			happenedErrorCheckCall();
            break;
    	case VQSCConstants.JTALK_ERR_API_SEND_PING_TIMEOUT:
    		Log.d(TAG, "sendPing RecoveryTimeout");
            break;
    	case VQSCConstants.JTALK_ERR_API_INCOMING_LEFT:
    		happenedErrorIncoming();
    		break;
    	}

		if (fRet) {
			dispWebViewOffline(true);	// オフライン画面を表示する
		}
	}

    private void happenedErrorGetMatching() {
    	loadRetMethod();
        stopGetMatchingPolling();
        stopPollingTimeoutTimer(m_pollingLeftTimer);
        stopPlaySoundFileLoops();
    }

    private void happenedErrorCheckCall() {
        // The message is shown before the cleanup, which leaves the check-call wait and goes to
        // the return URL.
        performAfterMessage(VQSCConstants.enumMessageType.eCheckCallFailed, null);

        loadRetMethod();
        stopCheckCallPolling();
        stopPollingTimeoutTimer(m_pollingLeftTimer);
    }

    /**
     * Called when the incoming page was not handled before its timeout; it returns to the return
     * URL and silences the incoming sound.
     */
    private void happenedErrorIncoming() {
        loadRetMethod();
        stopPollingTimeoutTimer(m_pollingLeftTimer);
        stopPlaySoundFileLoops();
    }

    public void performAfterMessage(VQSCConstants.enumMessageType iType, String strErrorCode) {

		// In the background, the type is only parked for onResume and no dialog is touched.
		if (m_fInBackGround) {
	        m_eMessageTypeInBack = iType;
        }
		else {
			if (m_jTalkMessageDialog != null) {
	            // Any open dialog is dismissed with index 2, which onDialogButtonClick treats as
	            // not coming from the user.
	            m_jTalkMessageDialog.dismissJTMessageWithButtonIndex(2);
	        }

	        m_eMessageType = iType;
	        m_eMessageTypeInBack = VQSCConstants.enumMessageType.eNoneType;

	        // eNoneType matches no case, so it only closes the current dialog.
	        switch (iType) {
	        case eMatchingErr:
	        	JTalkMessageBox(m_strAbbrev, null, getString(R.string.mes_jtalk_matching_err), JTalkMessageDialogFragment.JTMB_BTN_COMP, JTalkMessageDialogFragment.JTMB_BTN_NONE);
	        	break;
	        case eMatchingTimeout:
	        	JTalkMessageBox(m_strAbbrev, null, getString(R.string.mes_jtalk_matching_timeout), JTalkMessageDialogFragment.JTMB_BTN_COMP, JTalkMessageDialogFragment.JTMB_BTN_NONE);
	        	break;
	        case eMatchingNoStay:
	        	JTalkMessageBox(m_strAbbrev, null, getString(R.string.mes_jtalk_matching_nostay), JTalkMessageDialogFragment.JTMB_BTN_COMP, JTalkMessageDialogFragment.JTMB_BTN_NONE);
	        	break;
	        case eMatchingFailed:
	        	JTalkMessageBox(m_strAbbrev, null, getString(R.string.mes_jtalk_matching_failed), JTalkMessageDialogFragment.JTMB_BTN_COMP, JTalkMessageDialogFragment.JTMB_BTN_NONE);
	        	break;
	        case eCheckCallFailed:
	        	JTalkMessageBox(null, null, getString(R.string.mes_jtalk_check_call_failed), JTalkMessageDialogFragment.JTMB_BTN_COMP, JTalkMessageDialogFragment.JTMB_BTN_NONE);
	        	break;
	        case eUpdate:
	        	JTalkMessageBox(null, getString(R.string.mes_jtalk_title_update), getString(R.string.mes_jtalk_update), JTalkMessageDialogFragment.JTMB_BTN_OK, JTalkMessageDialogFragment.JTMB_BTN_CANCEL);
	        	break;
	        case eForceUpdate:
	        	JTalkMessageBox(null, getString(R.string.mes_jtalk_title_force_update), getString(R.string.mes_jtalk_force_update), JTalkMessageDialogFragment.JTMB_BTN_OK2, JTalkMessageDialogFragment.JTMB_BTN_NONE);
	        	break;
	        case eMatchingStatus:
		        // Interpreters see the caller's name and use type and no stop button; customers
		        // get a stop-call button that leads to gotoSelectLang.
		        if (m_fInterpreterMode) {
		        	JTalkMatchingStatus(m_strAbbrev, m_strUserName, m_strUseType, getString(R.string.mes_jtalk_calling_i), JTalkMessageDialogFragment.JTMB_BTN_NONE);
		        }
		        else{
		        	JTalkMatchingStatus(m_strAbbrev, null, null, getString(R.string.mes_jtalk_calling_c), JTalkMessageDialogFragment.JTMB_BTN_STOP_CALL);
		        }

	        	break;
	        case eLastEntryErrorI:
	        case eLastEntryErrorC:
	        	JTalkMessageBox(m_strAbbrev, null, getString(R.string.mes_jtalk_last_entry_occuerd_error), JTalkMessageDialogFragment.JTMB_BTN_COMP, JTalkMessageDialogFragment.JTMB_BTN_NONE);
	        	break;
	        }
		}
    }

    /**
     * Builds a dialog that cannot be cancelled by touch or back key; showing is posted to
     * m_messageBoxHandler, which was created on the thread that ran initialize.
     */
    public AlertDialog dispMessageBox(String strTitle, String strMessage, String strOK, DialogInterface.OnClickListener PositiveButton) {

    	final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(strTitle).setMessage(strMessage).setPositiveButton(strOK, PositiveButton).create();
        dialog.setCanceledOnTouchOutside(false);	//ダイアログ範囲外をタッチしても何もしない
        dialog.setCancelable(false);
        m_messageBoxHandler.post(new Runnable() {
			@Override
			public void run() {
				//ダイアログ表示
				dialog.show();
			}
		});
        return dialog;
    }

    public AlertDialog dispMessageBox(String strTitle, String strMessage, String strOK, DialogInterface.OnClickListener PositiveButton, String strCancel, DialogInterface.OnClickListener NegativeButton) {

    	final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(strTitle)
    			.setMessage(strMessage)
    			.setPositiveButton(strOK, PositiveButton)
    			.setNegativeButton(strCancel, NegativeButton).create();
        dialog.setCanceledOnTouchOutside(false);	//ダイアログ範囲外をタッチしても何もしない
        dialog.setCancelable(false);
        m_messageBoxHandler.post(new Runnable() {
			@Override
			public void run() {
				//ダイアログ表示
				dialog.show();
			}
		});
        return dialog;
    }

    public AlertDialog dispMessageBox(String strTitle, String strMessage, long lDelay) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(strTitle).setMessage(strMessage).create();
        dialog.setCanceledOnTouchOutside(false);	//ダイアログ範囲外をタッチしても何もしない
        dialog.setCancelable(false);
    	m_messageBoxHandler.post(new Runnable() {
			@Override
			public void run() {
				//ダイアログ表示
				dialog.show();
			}
		});
    	// A positive lDelay also dismisses the dialog automatically after that many milliseconds.
    	if (lDelay > 0) {
    		m_messageBoxHandler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				//ダイアログを隠す
    				dialog.dismiss();
    			}
    		}, lDelay);
    	}
    	return dialog;
    }

    public void dismissAlertDialog(AlertDialog dialog) {
		dialog.dismiss();
    }

    /**
     * The tag "JTalkMessageBox" is what onDialogButtonClick checks, and the new dialog replaces
     * the tracked one.
     */
    public void JTalkMessageBox(String strLang, String strTitle, String strMsg, int iOK, int iCancel) {
        m_jTalkMessageDialog = JTalkMessageDialogFragment.newInstance(
                this,
                strTitle,
                strMsg,
                iOK,
                iCancel,
                strLang);
        m_jTalkMessageDialog.setDialogButtonClickListener(this);
        m_jTalkMessageDialog.show(getSupportFragmentManager(), "JTalkMessageBox");
    }

    public void JTalkMatchingStatus(String strLang, String strUserName, String strUseType, String strMsg, int iOK) {
    	String strTmp = null;
        // The title is formatted only when a user name or use type is present; otherwise it stays
        // null.
        if (strUserName != null || strUseType != null) {
        	strTmp = String.format(getString(R.string.mes_jtalk_calling_info_i), strUserName, strUseType);
        }

        m_jTalkMessageDialog = JTalkMessageDialogFragment.newInstance(
                this,
                strTmp,
                strMsg,
                iOK,
                0,
                strLang);
        m_jTalkMessageDialog.setProgressVisibility(true);
        m_jTalkMessageDialog.setDialogButtonClickListener(this);
        m_jTalkMessageDialog.show(getSupportFragmentManager(), "JTalkMessageBox");
    }

    public void JTalkEnteringStatus(final String strLang, final String strTitle, final String strMsg, final int iOK, final boolean fProgress, final int iStatus) {
    	//メッセージ表示準備
    	if (m_jTalkMessageDialog == null) {
    		float flTitleSize = 0;
    		float flMessageSize = 0;
	        if (VQSCDeviceUtil.screenMoreThanWidth(this, 600)) {
	        	flTitleSize = 18;
	        	flMessageSize = 18;
	        }
	        else {
	        	flTitleSize = 12;
	        	flMessageSize = 12;
	        }

    		final float f = flTitleSize;
    		final float f2 = flMessageSize;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            		m_jTalkMessageDialog = JTalkMessageDialogFragment.newInstance(
                            VQSCBemapPortal.this,
                            strTitle,
                            strMsg,
                            iOK,
                            0,
                            strLang);
            		m_jTalkMessageDialog.setDialogButtonClickListener(VQSCBemapPortal.this);
            		m_jTalkMessageDialog.setProgressHorizontalVisibility(fProgress);
            		m_jTalkMessageDialog.setTitleFontSize(f);
            		m_jTalkMessageDialog.setMessageFontSize(f2);
            		m_jTalkMessageDialog.setProgress(iStatus);
                    m_jTalkMessageDialog.show(getSupportFragmentManager(), "JTalkMessageBox");
                }
            });
    	}
    	else {
        	//メッセージ更新準備
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_jTalkMessageDialog.setProgressHorizontalVisibility(fProgress);
            		m_jTalkMessageDialog.setMessage(strMsg);
            		m_jTalkMessageDialog.setProgress(iStatus);
                }
            });
    	}
    }

    public int getStatusBarHeight() {
    	return m_iStatusBarHeight;
    }

	public void startRetryLoadPage(double dbTimeout) {
		// Sets the offline flag and retries every dbTimeout seconds, truncated, with the first try
		// after one interval; an existing timer is left as it is.
		if (m_offlineRetryTimer == null) {
			m_fOffline = true;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					RetryLoadPageNormal();
				}
			};

        	m_offlineRetryTimer = new Timer(true);
			m_offlineRetryTimer.scheduleAtFixedRate(task, (int)dbTimeout * 1000, (int)dbTimeout * 1000);
			Log.d(TAG, "Start RetryLoadPage");
		}
	}

    public void restartRetryLoadPage(double dbTimeout) {
		// Differs from startRetryLoadPage by running the first retry immediately; it acts only
		// when offline with no timer.
		if (m_fOffline && (m_offlineRetryTimer == null)) {
			m_fOffline = true;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					RetryLoadPageNormal();
				}
			};

        	m_offlineRetryTimer = new Timer(true);
			m_offlineRetryTimer.scheduleAtFixedRate(task, 0, (int)dbTimeout * 1000);
			Log.d(TAG, "Restart RetryLoadPage");
		}
	}

  public void pauseRetryLoadPage() {
		if (m_fOffline && (m_offlineRetryTimer != null)) {
			m_offlineRetryTimer.cancel();
			m_offlineRetryTimer = null;
			Log.d(TAG, "Pause RetryLoadPage");
		}
	}

    /**
     * The offline and error flags are cleared only when a timer was running.
     */
    public void stopRetryLoadPage() {
        if (m_offlineRetryTimer != null) {
        	m_fOffline = false;
        	m_fLoadError = false;
        	m_offlineRetryTimer.cancel();
        	m_offlineRetryTimer = null;
			Log.d(TAG, "Stop RetryLoadPage");
        }
    }

    public void RetryLoadPageNormal() {
		Log.d(TAG, "Running RetryLoadPage m_strFailingUrl: " + m_strFailingUrl);

		// Loading the blank page first clears the screen; its finish and errors are ignored by the
		// WebView client.
		loadUrl(VQSCConstants.HTML_BLANK);

		// A page load failure retries its URL; API failures leave no failing URL, so the login
		// chain restarts from dispLoginPage.
		if (m_strFailingUrl != null && m_strFailingUrl.length() != 0)
		{
			loadUrl(m_strFailingUrl);
		}
		else
		{
			dispLoginPage();
		}

		// Clearing the error lets the next successful page finish stop the timer and hide the
		// overlay.
		m_fLoadError = false;
    }

    public boolean checkEnteringError() {
    	//入室エラーの発生から一定時間内かどうかを判定する

    	boolean ret = false;

    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// A flag plus a millisecond timestamp mark an entry error. It blocks only while the
		// elapsed time is positive and below the lock time; otherwise the flag is cleared. A
		// missing timestamp returns false and leaves the flag set.
		if (preferences.getBoolean(VQSCConstants.USER_DEF_ENTERING_FLAG, false)) {
			//入室エラーフラグが立っている場合
			long lErrortime = preferences.getLong(VQSCConstants.USER_DEF_ENTERING_TIME, -1);
			if (lErrortime >= 0) {
				long lCurrentTime = getCurrentTime();
				long lDiffTime = lCurrentTime - lErrortime;
				if (lDiffTime > 0 && lDiffTime < VQSCConstants.JTALK_ENTERING_STATUS_LOCK_TIME) {
					ret = true;
				}
				else {
					editor.putBoolean(VQSCConstants.USER_DEF_ENTERING_FLAG, false);
					editor.apply();
				}
			}
		}

    	return ret;
    }

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	private void freeWebViewBemap() {
		if (m_webViewBemap != null) {
			Log.d(TAG, "free m_webViewBemap");
			// Clients are detached before destroy so no callbacks reach the activity during
			// teardown.
			m_webViewBemap.stopLoading();
	        m_webViewBemap.setWebChromeClient(null);
	        m_webViewBemap.setWebViewClient(null);
	        m_webViewBemap.destroy();
	        m_webViewBemap = null;
		}
	}

	private void freeWebViewOffline() {
		if (m_webViewOffline != null) {
			Log.d(TAG, "free m_webViewOffline");
			m_webViewOffline.stopLoading();
	        m_webViewOffline.setWebChromeClient(null);
	        m_webViewOffline.setWebViewClient(null);
	        m_webViewOffline.destroy();
	        m_webViewOffline = null;
		}
	}

	private void loadUpdateUrl(String strUrl)
	{
		//URLを開くFor画面遷移 google play
		String strScheme = "market://";
		Intent googlePlayIntent= new Intent(Intent.ACTION_VIEW);
		String strGooglePlayUrl;

		if(strUrl != null && strUrl.trim().indexOf(strScheme) != -1)
		{
			strGooglePlayUrl = strUrl;
		}
		else
		{
			strGooglePlayUrl = "https://play.google.com/store";
		}

		googlePlayIntent.setData( Uri.parse( strGooglePlayUrl ) );
		startActivity(googlePlayIntent);
	}
}
