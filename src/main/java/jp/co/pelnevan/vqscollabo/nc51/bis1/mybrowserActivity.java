/*
 * Shows a web page in a WebView and logs in by appending the stored user ID and password to the
 * URL passed in the launching intent. onCreate picks a layout for the screen, reads the login and
 * proxy files, installs the WebView client and then loads the page without cache. The client
 * carries the page cookie across resource loads and answers HTTP auth from stored credentials. It
 * also starts another activity for links that hold the scheme hint and a getvct path. The activity
 * closes on the back button, on button X, or when system dialogs are closed.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@SuppressLint("SetJavaScriptEnabled")
public class mybrowserActivity extends Activity implements View.OnClickListener, View.OnKeyListener {
    
    /**
     * Proxy settings filled by load_ProxyFile; they keep these defaults when the file is absent.
     */
    boolean m_bVQSCProxy;
    boolean m_bHTTPProxy;
    String m_strProxyAddr;
    int m_iProxyPort;
    boolean m_bHTTPProxyAuth;
    String m_strHTTPProxyAuthID;
    String m_strHTTPProxyAuthPwd;
    
    /**
     * Sent as the SCH query parameter of the start URL.
     */
    public final String SCHEME = "jp.co.pelnevan.vqscollabo-nc3-a";
    Button m_btnBack;
    HomeButtonReceive m_HomeButtonReceive;
    /**
     * Integer from the fifth line of the login file; 0 when that line is missing or not a number.
     */
    int m_iSelectLogin;

    /**
     * Taken from the launching intent and passed on unchanged to any activity started for a getvct
     * link.
     */
    int m_iStatusBarHeight;
    int m_iPortrait;
    
    final int LOGIN_OFF = 0;
    final int LOGIN_ON = 1;
    private WebView webView;

    /**
     * Filled from the login file; they stay null when the file does not exist.
     */
    String m_strOrgID;
    String m_strID;
    String m_strPass;
    String m_strPortalURL;
    boolean m_bExistsSettingFile;

    String m_strSavePath;
    String m_strLoginFile;

    Context m_act;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // プロキシー関連情報
        m_bVQSCProxy = false;
        m_bHTTPProxy = false;
        m_strProxyAddr = "";
        m_iProxyPort = 0;
        m_bHTTPProxyAuth = false;
        m_strHTTPProxyAuthID = "";
        m_strHTTPProxyAuthPwd = "";

        // dispSize classifies the screen. SIZE_1920_1080 and SIZE_HDPI are split further by
        // density: 480 dpi or more gets the xxhdpi layout, while 320 dpi, for example, gets the
        // default one. Any class not listed falls back to R.layout.mybrowser.
        dispSize.DISPLAY_ENUM de = dispSize.getDisplayEnum2((WindowManager)this.getSystemService(this.WINDOW_SERVICE), getResources().getDisplayMetrics() );
        DisplayMetrics sDisplayMetrics = this.getResources().getDisplayMetrics();
        int densityDpiValue = sDisplayMetrics.densityDpi;
        
        // 画面サイズと密度に応じてレイアウトを切り替える
        if ( de == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || de  == dispSize.DISPLAY_ENUM.SIZE_TVDPI){
            setContentView(R.layout.mybrowser);
        } else if ( de  == dispSize.DISPLAY_ENUM.SIZE_XXHDPI){
            setContentView(R.layout.mybrowser_xxhdpi);
        } else if ( de  == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || de  == dispSize.DISPLAY_ENUM.SIZE_HDPI){
            if ( densityDpiValue >= 480){
                setContentView( R.layout.mybrowser_xxhdpi);
            } else{
                setContentView( R.layout.mybrowser);
            }
        } else if ( de  == dispSize.DISPLAY_ENUM.SIZE_XHDPI){
            setContentView(R.layout.mybrowser_xxhdpi);
        } else if ( de == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI ){
            setContentView( R.layout.mybrowser_960_492_mdpi);
        } else{
            setContentView(R.layout.mybrowser);
        }
        // This must run after setContentView, and every layout chosen above has to contain webview
        // and buttonbrowerback.
        webView = (WebView) findViewById(R.id.webview);      
        // キャッシュを無視する設定にします
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        m_act = this;

        // The launching intent must carry extras: url is the page to open, and the two ints are
        // forwarded later.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras(); 
        String strURL = bundle.getString("url");
        m_iStatusBarHeight = bundle.getInt("stretcheight");
        m_iPortrait = bundle.getInt("portrait");
        
        m_HomeButtonReceive = new HomeButtonReceive();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when, for example, the home button is pressed,
        // so the receiver can close this screen.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(m_HomeButtonReceive, iFilter);
        
        m_btnBack = (Button)findViewById(R.id.buttonbrowerback);
        m_btnBack.setOnClickListener(this);

        @SuppressWarnings("unused")
        String action = intent.getAction();
        m_strSavePath = getFilesDir() + "/";  // the settings screen keeps the login and proxy files in the app's own folder
        // The login file name comes from a string resource and must be set before load_LoginFile,
        // which joins it to m_strSavePath.
        m_strLoginFile = this.getString(R.string.FILE_LOGIN);
        m_bExistsSettingFile = false;
        // A read failure is only logged; the fields keep whatever was read before it, and the page
        // is still loaded.
        try {
            load_LoginFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            load_ProxyFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // JavaScriptを有効にする
        this.webView.getSettings().setJavaScriptEnabled(true);
        //スクロールバーを内側に表示
        this.webView.setVerticalScrollbarOverlay(true);

        // The client is installed before loadUrl, so the first page load already goes through
        // these callbacks.
        this.webView.setWebViewClient(new WebViewClient() {
            //ログインのためクッキーを利用する必要あり
            private String loginCookie;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // 指定したURLのページ読み込み完了後に呼ばれる
            @Override
            public void onPageFinished(WebView view, String url) {
                //ログインのためクッキーを利用
                CookieManager cookieManager = CookieManager.getInstance();
                // Sets on the finished page's URL the cookie string last read in onLoadResource,
                // which may have come from a different resource URL.
                cookieManager.setCookie(url, loginCookie);
            }
            // 指定したURLのページ読み込み中にリソースを読み込むたびに呼び出される
            @Override
            public void onLoadResource (WebView view,
                            String url){
                //ログインのためクッキーを利用
                CookieManager cookieManager = CookieManager.getInstance();
                // Each loaded resource overwrites loginCookie, so only the cookie of the last
                // resource before the page finishes is kept; it is null when none is set.
                loginCookie = cookieManager.getCookie(url);
            }

            // 保存済みの認証情報があればHTTP認証に使う
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The handler proceeds only when the WebView holds a stored username and password
                // for this host and realm.
                String[] up = view.getHttpAuthUsernamePassword(host, realm);
                if (up != null && up.length == 2) {
                    handler.proceed(up[0], up[1]);
                }
            }

            // シェーマの取り扱い
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // When SCH appears after the first character, the hint is searched only in the
                // text before it; when SCH is absent or at index 0, the whole URL is searched.
                int iidx = url.indexOf("SCH");
                if (iidx > 0){
                    iidx = url.substring(0, iidx).indexOf(getString(R.string.URL_SCHEMA_HINT));
                } else{
                    iidx = url.indexOf(getString(R.string.URL_SCHEMA_HINT));
                }
                // A hint at index 0 does not count; it must appear after the first character.
                if (0 < iidx ) { // shceme & platform & protocol
                    // The current page is reloaded before the link itself is examined.
                    String tmpUrl = webView.getUrl();
                    webView.loadUrl( tmpUrl );

                    Uri uri = Uri.parse(url );
                    // A getvct path is checked only when getvml is absent, and it opens the URI
                    // with ACTION_VIEW carrying the two values received at start.
                    if (uri != null && uri.getPath() != null && uri.getPath().indexOf("getvml") >  -1){
                        // getvmlは何もしない
                    } else if (uri != null && uri.getPath() != null && uri.getPath().indexOf("getvct") >  -1){
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.putExtra("stretcheight", m_iStatusBarHeight);
                            intent.putExtra("portrait", m_iPortrait);
                            startActivity(intent);
                    }

                }
                // ここでtrueを返すとWebView自身が遷移しなくなってしまう
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                // Only key presses reach the inner switch; releases and other actions are ignored.
                switch(event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    switch(event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BUTTON_A:
                            // DPAD_CENTERの押下・解放として送り直す
                            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                            break;
                        // Button X acts like tapping the on-screen back button.
                        case KeyEvent.KEYCODE_BUTTON_X: // BACK
                            m_btnBack.callOnClick();
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                }
            }
            );

        // Example: for user ID "a b" this gives url?UID=a%20b&PWD=...&SCH=...&at=3, since
        // Uri.encode escapes the ID and password. The base URL must not already contain a query,
        // because ? is appended.
        strURL = String.format("%s?UID=%s&PWD=%s&SCH=%s&at=3", strURL, Uri.encode(m_strID), Uri.encode(m_strPass), SCHEME);
        // These headers ask servers and proxies not to serve a cached copy, matching the
        // LOAD_NO_CACHE mode set earlier.
        Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
        noCacheHeaders.put("Pragma", "no-cache");
        noCacheHeaders.put("Cache-Control", "no-cache");
        webView.loadUrl(strURL,noCacheHeaders);
        WebSettings ws = webView.getSettings();
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregistRecv clears the field, so the second call in onDestroy does nothing.
        unregistRecv();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregistRecv();
        
    }

    /**
     * Closes the activity when the system-dialog broadcast arrives. The first delivery also
     * unregisters the receiver and sets vqsmCollaboActivity.m_bOnce, while later ones only call
     * finish.
     */
    public class HomeButtonReceive extends BroadcastReceiver{
        public void onReceive(Context context, Intent intent){
            if (m_HomeButtonReceive != null){
                unregisterReceiver(m_HomeButtonReceive);
                m_HomeButtonReceive = null;
                vqsmCollaboActivity.m_bOnce = true;
            }

            finish();
        }
    }
    /**
     * The null check lets the several exit paths call this without unregistering twice, which
     * would throw IllegalArgumentException.
     */
    private void unregistRecv() {

        if (m_HomeButtonReceive != null){
            unregisterReceiver(m_HomeButtonReceive);
            m_HomeButtonReceive = null;
        }
    }

    @Override
    public void onClick(View v) {
        int iID = v.getId();
        if (iID == m_btnBack.getId()){
            // Returns RESULT_OK with an empty intent to the caller before closing.
            Intent i = new Intent();
            setResult(RESULT_OK, i);
            unregistRecv();
            finish();
        }
    }

    /**
     * For views that use this listener: F3 presses are swallowed and X acts as back. Any other key
     * or action returns false, so normal handling continues.
     */
    @Override
    public boolean onKey(View arg0, int iKeyCode, KeyEvent keyEvent) {
        boolean bRet = true;
        switch(keyEvent.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch(iKeyCode) {
            case KeyEvent.KEYCODE_F3:
                break;
            case KeyEvent.KEYCODE_BUTTON_X: // BACK GoBacklick
                m_btnBack.callOnClick();
                break;
            default:
                bRet = false;
            }
            break;
        default:
            bRet = false;
        }
        return bRet;
    }
    /**
     * Same mapping as onKey, but for keys the activity receives directly and without checking the
     * action; unmatched keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent) {
        boolean bRet = true;

        switch(iKeyCode) {

        case KeyEvent.KEYCODE_F3:
            break;
        case KeyEvent.KEYCODE_BUTTON_X: // BACK GoBacklick
            m_btnBack.callOnClick();
            break;
        default:
            bRet = false;
        }
        return bRet;
    }

    // プロキシの情報が記載されたファイルをロードする
        private void load_ProxyFile() throws IOException
        {
            // The file holds seven lines in order: a 1/0 flag for m_bVQSCProxy, an HTTP proxy 1/0
            // flag, the address, the port, an auth 1/0 flag, the auth ID and the auth password.
            String strFile = this.getString(R.string.FILE_PROXY);

            File f = new File(m_strSavePath + strFile);
            // ----------------------------------------------------------------------------------------------------
            // プロキシ設定ファイルが存在する場合、情報を読み込む
            // ----------------------------------------------------------------------------------------------------
            if (f.exists() == true)
            {
                FileInputStream fis = new FileInputStream(f);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                // VQScollabo経由かどうか
                String tmpauth = Objects.toString(br.readLine(), "").trim();
                // Missing lines become empty strings, so a short file leaves flags false, the port
                // 0 and strings empty. Only the exact value 1 sets a flag, so 2 or yes both give
                // false.
                int _iTmp = 0;
                try {
                    _iTmp = Integer.parseInt(tmpauth);
                } catch (NumberFormatException e1) {
                    _iTmp = 0;
                }
                if (_iTmp == 1)
                    m_bVQSCProxy = true;
                else
                    m_bVQSCProxy = false;

                // HTTPプロキシを使用するかどうか
                tmpauth = Objects.toString(br.readLine(), "").trim();
                _iTmp = 0;
                try {
                    _iTmp = Integer.parseInt(tmpauth);
                } catch (NumberFormatException e1) {
                    _iTmp = 0;
                }
                if (_iTmp == 1)
                    m_bHTTPProxy = true;
                else
                    m_bHTTPProxy = false;

                // HTTPプロキシのアドレスを読み込む
                m_strProxyAddr = Objects.toString(br.readLine(), "").trim();

                // プロキシのポートを取得
                tmpauth = Objects.toString(br.readLine(), "").trim();
                _iTmp = 0;
                try {
                    _iTmp = Integer.parseInt(tmpauth);
                } catch (NumberFormatException e1) {
                    _iTmp = 0;
                }
                // A port that is not a number, such as 80a, becomes 0.
                m_iProxyPort = _iTmp;

                // HTTPプロキシ認証が必要かどうか
                tmpauth = Objects.toString(br.readLine(), "").trim();
                _iTmp = 0;
                try {
                    _iTmp = Integer.parseInt(tmpauth);
                } catch (NumberFormatException e1) {
                    _iTmp = 0;
                }
                if (_iTmp == 1)
                    m_bHTTPProxyAuth = true;
                else
                    m_bHTTPProxyAuth = false;

                // HTTPプロキシのID
                m_strHTTPProxyAuthID = Objects.toString(br.readLine(), "").trim();

                // HTTPプロキシのパスワード
                m_strHTTPProxyAuthPwd = Objects.toString(br.readLine(), "").trim();

                br.close();
                fis.close();

            }
        }

    /**
     * ログイン設定ファイルからログイン情報の読み込みを行います
     */
        private void load_LoginFile() throws IOException
        {
            Boolean bOldVer = true;
            // Sets m_bExistsSettingFile, which decides whether anything is read; with no file
            // every login field stays null.
            isExists_SettingFile();
            // ----------------------------------------------------------------------------------------------------
            // ログイン設定ファイルが存在する場合、情報を読み込む
            // ----------------------------------------------------------------------------------------------------
            if (this.m_bExistsSettingFile == true)
            {
                File dir = new File(m_strSavePath + m_strLoginFile);
                FileInputStream fis = new FileInputStream(dir);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                
                // 組織IDを読み込む
                this.m_strOrgID = br.readLine();

                // ID、パスワードを読み込む、設定する
                this.m_strID = br.readLine();
                this.m_strPass = br.readLine();

                // VQScollaboのポータルのURLを読み込む
                this.m_strPortalURL = br.readLine();

                // 選択状態を読み込み、保持
                String strLoginSelect = br.readLine();
                // readLine returns null past the end of the file, and Integer.parseInt(null)
                // throws NumberFormatException, so a missing fifth line also gives 0.
                int _iTmp = 0;
                try {
                    _iTmp = Integer.parseInt(strLoginSelect);
                } catch (NumberFormatException e1) {
                    _iTmp = 0;
                }
                this.m_iSelectLogin = _iTmp;
                br.close();
                fis.close();
            }
        }
        /**
         * Checks the same path that load_LoginFile opens, so m_strSavePath and m_strLoginFile must
         * already be set.
         */
        private void isExists_SettingFile() {
            File f = new File(m_strSavePath + m_strLoginFile);
            this.m_bExistsSettingFile = f.exists();
        }
}
