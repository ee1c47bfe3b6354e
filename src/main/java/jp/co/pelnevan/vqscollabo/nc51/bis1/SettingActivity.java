/*
 * Settings screen that loads each stored choice from a small text file when it opens, shows the
 * choices as groups of toggle buttons and edit texts, and writes a group back only after the user
 * confirms a dialog. The login and proxy files live in the app's private folder; frame rate, echo
 * cancel, keep-data and the hosts files live in a subfolder of external storage. Hosts entries are
 * kept as comma-separated lines, mirrored in m_alhosts and shown in a ListView. Toggle changes all
 * pass through onCheckedChanged, which records the choice and posts messages to m_hSetting to
 * update peer buttons after the callback returns. init must run after setContentView because it
 * looks up every view, and it wires the toggle listeners before loading so that each load's
 * setChecked runs those callbacks.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click, focus and checked-change listener, so onClick, onFocusChange and
 * onCheckedChanged tell their sources apart by comparing view IDs against the fields bound in
 * init.
 */
public class SettingActivity extends Activity implements View.OnClickListener ,View.OnFocusChangeListener , CompoundButton.OnCheckedChangeListener {

	/**
	 * Values of m_iSelectHosts: HOSTS_ROOMSOFT goes with the room-soft hosts file, HOSTS_MATERIAL
	 * with the material one.
	 */
	final int HOSTS_ROOMSOFT = 0;
	final int HOSTS_MATERIAL = 1;
	/**
	 * LOGIN_ON means m_etOrgID shows the organization ID and LOGIN_OFF that it shows the portal
	 * URL; the number is written as the fifth line of the login file.
	 */
	final int LOGIN_OFF = 0;
	final int LOGIN_ON = 1;
	/**
	 * Written unchanged to the echo-cancel file; on load, any number other than ECHOCANCEL_ON
	 * checks the off button.
	 */
	final int ECHOCANCEL_OFF = 0;
	final int ECHOCANCEL_ON = 1;
	/**
	 * Keep-data values double as month counts for delOldFile, so 0 puts the deletion cutoff at the
	 * current moment and 3 puts it three months back.
	 */
	final int KEEPDATA_INFINITY = 0;
	final int KEEPDATA_1MONTH = 1;
	final int KEEPDATA_3MONTH = 3;
	/**
	 * Shared on/off values for the three proxy toggle pairs, stored as the first, second and fifth
	 * lines of the proxy file.
	 */
	final int TOGGLE_OFF = 0;
	final int TOGGLE_ON = 1;
	/**
	 * Message what codes for m_hSetting; each names one toggle button, and the message's arg1 (1
	 * or anything else) decides whether that button is checked or unchecked.
	 */
	final int MSG_ECHOCANCEL_OFF = 0;
	final int MSG_ECHOCANCEL_ON = 1;
	final int MSG_KEEPDATA_INFINITY = 2;
	final int MSG_KEEPDATA_1MONTH = 3;
	final int MSG_KEEPDATA_3MONTH = 4;
	final int MSG_VQSPROXY_OFF = 5;
	final int MSG_VQSPROXY_ON = 6;
	final int MSG_HTTPPROXY_OFF = 7;
	final int MSG_HTTPPROXY_ON = 8;
	final int MSG_HTTPPROXYAUTH_OFF = 9;
	final int MSG_HTTPPROXYAUTH_ON = 10;
	final int MSG_FPS1 = 11;
	final int MSG_FPS2 = 12;
	final int MSG_FPS3 = 13;
	final int MSG_ROOMSOFT = 14;
	final int MSG_MATERIAL = 15;
	final int MSG_LOGIN_OFF = 16;
	final int MSG_LOGIN_ON = 17;
	
	InputMethodManager inputMethodManager;
	
	/**
	 * Edit text that currently has focus, set by onFocusChange and used by dispatchKeyEvent to
	 * hide the keyboard; null when no edit text has focus.
	 */
	View m_view;
	/**
	 * True only between onCreate and the first onResume, so that resume does not run init a second
	 * time.
	 */
	Boolean m_bOnCreate = false;
	
	EditText m_etOrgID;
	EditText m_etID;
	EditText m_etPass;
	EditText m_ethostsOrgID;
	EditText m_ethostsID;
	EditText m_ethostsIP;
	EditText m_etHTTPProxyAddr;
	EditText m_etHTTPProxyPort;
	EditText m_etHTTPProxyAuthID;
	EditText m_etHTTPProxyAuthPwd;

	TextView m_tvLoginTitle;

	Button m_btnBack;
	Button m_btnLoginSave;
	Button m_btnEchoCancelSave;
	Button m_btnFPSSave;
	Button m_btnKeepDataSave;
	Button m_btnKeepDataDel;
	Button m_btnHostsSave;
	Button m_btnHostsNecessary;
	Button m_btnHostsUse;
	Button m_btnHostsAdd;
	Button m_btnHostsDel;
	Button m_btnProxySave;
	ToggleButton m_togglebtnLoginURL;
	ToggleButton m_togglebtnLoginOrg;
	ToggleButton m_togglebtnEchoCancelOff;
	ToggleButton m_togglebtnEchoCancelOn;
	ToggleButton m_togglebtnFPS1;
	ToggleButton m_togglebtnFPS2;
	ToggleButton m_togglebtnFPS3;
	ToggleButton m_togglebtnKeepDataInfinity;
	ToggleButton m_togglebtnKeepData1month;
	ToggleButton m_togglebtnKeepData3month;
	ToggleButton m_togglebtnHostsRoomSoft;
	ToggleButton m_togglebtnHostsMaterial;
	ToggleButton m_togglebtnVQSCProxyOn;
	ToggleButton m_togglebtnVQSCProxyOff;
	ToggleButton m_togglebtnHTTPProxyOn;
	ToggleButton m_togglebtnHTTPProxyOff;
	ToggleButton m_togglebtnHTTPProxyAuthOn;
	ToggleButton m_togglebtnHTTPProxyAuthOff;
	Dialog m_dlgClose;
	Dialog m_dlgSave;
	Dialog m_dlgMes1Button;
	/**
	 * File names read from string resources in init; callers join them to m_strSavePath or
	 * m_strPrivatePath to form full paths.
	 */
	String m_strLoginFile;
	String m_strEchoCancelFile;
	String m_strFPSFile;
	String m_strKeepDataFile;
	String m_strProxyFile;
	String m_strHostsUseFile;
	String m_strHostsRoomSoftFile;
	String m_strHostsMaterialFile;
	/**
	 * External-storage folder ending in a slash; isExists_File looks only here, and every file
	 * except login and proxy is stored here.
	 */
	String m_strSavePath;
	String m_strPrivatePath;	// login and proxy files: the app's own folder, not shared storage
	/**
	 * m_etOrgID is shared by both login modes; these two hold the text of whichever mode is not on
	 * screen, swapped in and out by the login toggles.
	 */
	String m_strURLData;
	String m_strORGData;
	Boolean m_bExistsSettingFile;
	Boolean m_bExistsBaseURL;
	Boolean m_bExistsKeepDataFile;
	/**
	 * Currently recorded choice for each toggle group; onCheckedChanged compares against these to
	 * tell a fresh selection from a repeat of the current one.
	 */
	int m_iSelectLogin;
	int m_iSelectEchoCancel;
	int m_iSelectFPS;
	int m_iSelectKeepData;
	int m_iSelectVQSCProxy;
	int m_iSelectHTTPProxy;
	int m_iSelectHTTPProxyAuth;
	int m_iCPUNum;
	int m_iSelectHosts;
	/**
	 * Set true when a toggle callback records a new choice and false before the load methods check
	 * a button; of these, only the echo-cancel flag is read back, in its off branch.
	 */
	boolean m_bSelectLoginTB;
	boolean m_bSelectEchoCancelTB;
	boolean m_bSelectFPSTB;
	boolean m_bSelectKeepTB;
	boolean m_bSelectVQSCProxyTB;
	boolean m_bSelectHTTProxyTB;
	boolean m_bSelectHTTProxyAuthTB;
	boolean m_bSelectHostsTB;
	boolean m_bResetPortrait;
	/**
	 * Registered in onCreate and set to null after each unregister, so the back button, onStop,
	 * onDestroy and the receiver itself unregister it at most once.
	 */
	HomeButtonReceive m_HomeButtonReceive;
	edittextFilter[] filters;
	edittextFilterNumber[] filternumbers;
	Context m_context;
	/**
	 * True while the room-soft hosts list is on screen and false for the material list; setFile
	 * picks the hosts file to change from it.
	 */
	Boolean m_bHostsSetting;
	/**
	 * Whether hosts lookup is switched on in the UI; it is stored only when the hosts save button
	 * is confirmed, as the presence of the use-hosts file.
	 */
	Boolean m_bHostsUse;
	/**
	 * Row last tapped in the hosts list, or -1 after a load or a delete.
	 */
	int m_hlIndex;
    SimpleAdapter adapter;
	ListView m_lvhosts;
	/**
	 * Rows for the hosts ListView; each map holds the org ID under Name, the ID under ID and the
	 * whole hostsList object under Data.
	 */
	ArrayList< Map<String, Object> > m_alhosts;
	Dialog dlgopenlicencedialog;
	/**
	 * Frame-rate values parsed from string resources; m_iSelectFPS stores one of these values
	 * itself, not a button index.
	 */
	int FPS_1;
	int FPS_2;
	int FPS_3;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Picks a layout for the screen class, sets both storage paths, registers for the
        // close-system-dialogs broadcast and then runs init, which needs the inflated views.
        super.onCreate(savedInstanceState);
		
        // dispSize classifies the screen; several classes share a layout, and the 1920x1080 / HDPI
        // class is split again by density, so a density of 480 picks the xxhdpi layout and 320
        // picks the hdpi one.
        dispSize.DISPLAY_ENUM de = dispSize.getDisplayEnum2((WindowManager)getSystemService(Context.WINDOW_SERVICE),getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dens = metrics.densityDpi;
		// set Layout
		if( de == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || de == dispSize.DISPLAY_ENUM.SIZE_TVDPI){
			setContentView(R.layout.setting_tvdpi);
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) { 
			setContentView(R.layout.setting_xxhdpi);
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || de == dispSize.DISPLAY_ENUM.SIZE_HDPI) { 
			// 480dpi以上 とそれ以下で適応データを分ける
			if( dens >= 480 ){
				// 高密度用のデータ
				setContentView(R.layout.setting_xxhdpi);
			}else {
				// 中密度用のデータ
				setContentView(R.layout.setting_hdpi);
			}
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_XHDPI) { 
			setContentView(R.layout.setting_xhdpi);
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI) { 
			setContentView(R.layout.setting_960_492_mdpi);
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI) { 
			setContentView(R.layout.setting_hdpi);
		} else {
			setContentView(R.layout.setting);
		}
	
		// Both paths end in a slash, so every caller appends a bare file name.
		m_strSavePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.CONFIG_SUBFOLDER) + "/";	
		m_strPrivatePath = getFilesDir() + "/";

		// Marks that init runs from here, so the first onResume skips it.
		m_bOnCreate = true;
		// Home button
		m_HomeButtonReceive = new HomeButtonReceive();
        IntentFilter iFilter = new IntentFilter();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the Home key is pressed, among other
        // cases; HomeButtonReceive closes this screen when it arrives.
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(m_HomeButtonReceive, iFilter);
		// The core count sets the default frame rate in load_FPSFile when no stored value can be
		// used.
		m_iCPUNum = cpu.getCoreNum();
		
		m_bResetPortrait = false;

        init();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Display display = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Display.getSize gives the usable display size in pixels; its y value becomes the window
		// height.
		layoutParams.height = p.y;
		getWindow().setAttributes(layoutParams);
		
		// resize
		int height = ((RelativeLayout)findViewById( R.id.relativelayoutsettingactivity )).getHeight();
		// Reading the measured height and writing it back as an explicit height replaces a
		// flexible layout height with a fixed pixel value.
		ViewGroup.LayoutParams param = ((RelativeLayout)findViewById( R.id.relativelayoutsettingactivity )).getLayoutParams();
		param.height = height;	
		((RelativeLayout)findViewById( R.id.relativelayoutsettingactivity )).setLayoutParams(param);
		
		// copyright height resize
		param = ((LinearLayout)findViewById( R.id.linearlayoutcopyright )).getLayoutParams();
		param.height = height;	
		((LinearLayout)findViewById( R.id.linearlayoutcopyright )).setLayoutParams(param);

	}

	/**
	 * Binds every view, wires listeners, disables the proxy fields, then loads each settings file.
	 * The order matters: the load methods call setChecked, whose callbacks need the toggle fields,
	 * listeners and file names already set, and load_HostsSettingFile needs m_alhosts and the
	 * adapter created.
	 */
	private void init(){

        m_context = this.getApplicationContext();

        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		// Integer.parseInt throws NumberFormatException if one of these resources is not a plain
		// integer, which would abort init.
		FPS_1 = Integer.parseInt(getString(R.string.FPS_1));
		FPS_2 = Integer.parseInt(getString(R.string.FPS_2));
		FPS_3 = Integer.parseInt(getString(R.string.FPS_3));
		
        // カスタムフィルター生成
        filters = new edittextFilter[1];
        // One-element filter arrays, the form that EditText.setFilters takes.
        filters[0] = new edittextFilter();
        filternumbers = new edittextFilterNumber[1];
        filternumbers[0] = new edittextFilterNumber();
		
		// Edittext
		m_etOrgID = (EditText) findViewById(R.id.edittextOrgID);
		// Each of the ten edit texts routes focus changes to onFocusChange, which casts the view
		// back to EditText; only edit texts are given this listener.
		m_etOrgID.setOnFocusChangeListener(this);
		
		m_etID = (EditText) findViewById(R.id.edittextID);
		m_etID.setOnFocusChangeListener(this);
		
		m_etPass = (EditText) findViewById(R.id.edittextPassword);
		m_etPass.setOnFocusChangeListener(this);

		m_ethostsOrgID = (EditText) findViewById(R.id.edittextHostsOrgID);
		m_ethostsOrgID.setOnFocusChangeListener(this);

		m_ethostsID = (EditText) findViewById(R.id.edittextHostsID);
		m_ethostsID.setOnFocusChangeListener(this);
		
		m_ethostsIP = (EditText) findViewById(R.id.edittextHostsIP);
		m_ethostsIP.setOnFocusChangeListener(this);
		
		m_etHTTPProxyAddr = (EditText) findViewById(R.id.edittextHTTPProxyAddr);
		m_etHTTPProxyAddr.setOnFocusChangeListener(this);
		
		m_etHTTPProxyPort = (EditText) findViewById(R.id.edittextHTTPProxyPort);
		m_etHTTPProxyPort.setOnFocusChangeListener(this);
		
		m_etHTTPProxyAuthID = (EditText) findViewById(R.id.edittextHTTPProxyAuthID);
		m_etHTTPProxyAuthID.setOnFocusChangeListener(this);
		
		m_etHTTPProxyAuthPwd = (EditText) findViewById(R.id.edittextHTTPProxyAuthPwd);
		m_etHTTPProxyAuthPwd.setOnFocusChangeListener(this);

		// Button
		m_btnBack = (Button)findViewById(R.id.settingbackbutton);
		m_btnBack.setOnClickListener(this);

		// クレジットボタン
		Button btn = (Button)findViewById(R.id.buttoncredit);
		// The credit button has its own listener, so its clicks never reach the ID dispatch in
		// onClick.
		btn.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View arg0) {
		    	OpenLicenseDialog();
		    }
		});
		
		m_btnBack = (Button)findViewById(R.id.settingbackbutton);
		m_btnBack.setOnClickListener(this);
		
		m_btnEchoCancelSave = (Button)findViewById(R.id.buttonechocancelsave);
		m_btnEchoCancelSave.setOnClickListener(this);

		m_btnFPSSave = (Button)findViewById(R.id.buttonfpssave);
		m_btnFPSSave.setOnClickListener(this);

		m_btnKeepDataSave = (Button)findViewById(R.id.buttonkeepdatasave);
		m_btnKeepDataSave.setOnClickListener(this);
		
		m_btnKeepDataDel = (Button)findViewById(R.id.buttonkeepdatadel);
		m_btnKeepDataDel.setOnClickListener(this);
		
		m_btnLoginSave = (Button)findViewById(R.id.buttonloginsave);
		m_btnLoginSave.setOnClickListener(this);

		m_btnHostsSave = (Button)findViewById(R.id.buttonhostssave);
		m_btnHostsSave.setOnClickListener(this);

		m_btnHostsNecessary = (Button)findViewById(R.id.buttonhostsnecessary);
		m_btnHostsNecessary.setOnClickListener(this);

		m_btnHostsUse = (Button)findViewById(R.id.buttonhostsuse);
		m_btnHostsUse.setOnClickListener(this);

		m_btnHostsAdd = (Button)findViewById(R.id.buttonhostsadd);
		m_btnHostsAdd.setOnClickListener(this);

		m_btnHostsDel = (Button)findViewById(R.id.buttonhostsdel);
		m_btnHostsDel.setOnClickListener(this);
		
		// ToggleButton
		m_tvLoginTitle = (TextView)findViewById(R.id.textviewlogintitle);
		m_togglebtnLoginURL = (ToggleButton)findViewById(R.id.togglebuttonloginurl);
		// Every toggle reports to onCheckedChanged, which treats the buttons of one group as a
		// radio group.
		m_togglebtnLoginURL.setOnCheckedChangeListener(this);
		m_togglebtnLoginURL.setFocusable(true);

		m_togglebtnLoginOrg = (ToggleButton)findViewById(R.id.togglebuttonloginorg);
		m_togglebtnLoginOrg.setOnCheckedChangeListener(this);
		m_togglebtnLoginOrg.setFocusable(true);
		
		m_togglebtnEchoCancelOff = (ToggleButton)findViewById(R.id.togglebuttonEchoOff);
		m_togglebtnEchoCancelOff.setOnCheckedChangeListener(this);
		m_togglebtnEchoCancelOff.setFocusable(true);
		
		m_togglebtnEchoCancelOn = (ToggleButton)findViewById(R.id.togglebuttonEchoOn);
		m_togglebtnEchoCancelOn.setOnCheckedChangeListener(this);
		m_togglebtnEchoCancelOn.setFocusable(true);
		
		m_togglebtnFPS1 = (ToggleButton)findViewById(R.id.togglebuttonFPS1);
		m_togglebtnFPS1.setOnCheckedChangeListener(this);
		m_togglebtnFPS1.setFocusable(true);

		m_togglebtnFPS2 = (ToggleButton)findViewById(R.id.togglebuttonFPS2);
		m_togglebtnFPS2.setOnCheckedChangeListener(this);
		m_togglebtnFPS2.setFocusable(true);

		m_togglebtnFPS3 = (ToggleButton)findViewById(R.id.togglebuttonFPS3);
		m_togglebtnFPS3.setOnCheckedChangeListener(this);
		m_togglebtnFPS3.setFocusable(true);

		m_togglebtnKeepDataInfinity = (ToggleButton)findViewById(R.id.togglebuttonKeepDataInfinity);
		m_togglebtnKeepDataInfinity.setOnCheckedChangeListener(this);
		m_togglebtnKeepDataInfinity.setFocusable(true);
		
		m_togglebtnKeepData1month = (ToggleButton)findViewById(R.id.togglebuttonKeepData1month);
		m_togglebtnKeepData1month.setOnCheckedChangeListener(this);
		m_togglebtnKeepData1month.setFocusable(true);
		
		m_togglebtnKeepData3month = (ToggleButton)findViewById(R.id.togglebuttonKeepData3month);
		m_togglebtnKeepData3month.setOnCheckedChangeListener(this);
		m_togglebtnKeepData3month.setFocusable(true);

		m_togglebtnHostsRoomSoft = (ToggleButton)findViewById(R.id.togglebuttonHostsRoomSoft);
		m_togglebtnHostsRoomSoft.setOnCheckedChangeListener(this);
		m_togglebtnHostsRoomSoft.setFocusable(true);
		
		m_togglebtnHostsMaterial = (ToggleButton)findViewById(R.id.togglebuttonHostsMaterial);
		m_togglebtnHostsMaterial.setOnCheckedChangeListener(this);
		m_togglebtnHostsMaterial.setFocusable(true); 
		
		// The callback fired here compares against m_iSelectHosts, which still holds its earlier
		// value (0, room-soft, on the first run); the fields below then force the room-soft state.
		m_togglebtnHostsRoomSoft.setChecked(true);
		m_bSelectHostsTB = false;
		m_bHostsSetting = true;
		m_iSelectHosts = HOSTS_ROOMSOFT;
		
		m_togglebtnVQSCProxyOn = (ToggleButton)findViewById(R.id.togglebuttonvqscproxyon);
		m_togglebtnVQSCProxyOn.setOnCheckedChangeListener(this);
		m_togglebtnVQSCProxyOn.setFocusable(true);

		m_togglebtnVQSCProxyOff = (ToggleButton)findViewById(R.id.togglebuttonvqscproxyoff);
		m_togglebtnVQSCProxyOff.setOnCheckedChangeListener(this);
		m_togglebtnVQSCProxyOff.setFocusable(true);

		m_togglebtnHTTPProxyOn = (ToggleButton)findViewById(R.id.togglebuttonhttpproxyon);
		m_togglebtnHTTPProxyOn.setOnCheckedChangeListener(this);
		m_togglebtnHTTPProxyOn.setFocusable(true);

		m_togglebtnHTTPProxyOff = (ToggleButton)findViewById(R.id.togglebuttonhttpproxyoff);
		m_togglebtnHTTPProxyOff.setOnCheckedChangeListener(this);
		m_togglebtnHTTPProxyOff.setFocusable(true);

		m_togglebtnHTTPProxyAuthOn = (ToggleButton)findViewById(R.id.togglebuttonhttpproxyauthon);
		m_togglebtnHTTPProxyAuthOn.setOnCheckedChangeListener(this);
		m_togglebtnHTTPProxyAuthOn.setFocusable(true);

		m_togglebtnHTTPProxyAuthOff = (ToggleButton)findViewById(R.id.togglebuttonhttpproxyauthoff);
		m_togglebtnHTTPProxyAuthOff.setOnCheckedChangeListener(this);
		m_togglebtnHTTPProxyAuthOff.setFocusable(true);
		
		// エコーキャンセルの設定を追加
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
			// AcousticEchoCanceler exists only on API levels above ICE_CREAM_SANDWICH_MR1, so
			// availability is checked only there; the echo-cancel views are made visible only when
			// the device supports it.
			if( AcousticEchoCanceler.isAvailable() ){
				// サポートされていればエコーキャンセル設定を表示
				((TextView)findViewById(R.id.textviewechocancel)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.linearlayoutechocancel)).setVisibility(View.VISIBLE);
				m_btnEchoCancelSave.setVisibility(View.VISIBLE);
				m_togglebtnEchoCancelOff.setVisibility(View.VISIBLE);
				m_togglebtnEchoCancelOn.setVisibility(View.VISIBLE);
			}
		}

		// HTTPProxyがOFFなので　EditTextとオンオフボタンを押せないようにする
		enableHTTPProxy( false );
		// Proxy inputs start disabled and cleared; load_ProxyFile turns them back on through the
		// toggle callbacks when the file says so.
		enableHTTPProxyAuthSW( false );
		enableHTTPProxyAuth( false );

		m_strLoginFile = getString( R.string.FILE_LOGIN );
		m_strEchoCancelFile = getString( R.string.FILE_ECHOCANCEL );
		m_strFPSFile = getString( R.string.FILE_FPS );
		m_strKeepDataFile = getString( R.string.FILE_KEEPMATERIAL );
		m_strProxyFile = getString( R.string.FILE_PROXY );
		m_strHostsUseFile = getString( R.string.FILE_USEHOSTS );
		m_strHostsRoomSoftFile = getString( R.string.FILE_RSHOSTS );
		m_strHostsMaterialFile = getString( R.string.FILE_MATEHOSTS );

		// Reset before loading, because init also runs again from onResume.
		m_bHostsUse = false;
		m_bExistsSettingFile = false;
		m_bExistsBaseURL = false;
		
		TextView tvTitle = (TextView)findViewById(R.id.textviewversion);
		// The version label is built from three string resources.
		String versionText = getString(R.string.MES_VERSION_1) + getString( R.string.VERSOIN_NO ) + " " + getString(R.string.MES_VERSION_2);
		tvTitle.setText(versionText);

		// No row is selected until the user taps one.
		m_hlIndex = -1;
        m_alhosts = new ArrayList< Map<String, Object> >();
        // SimpleAdapter maps the Name and ID keys of each row map to the two text views of
        // list_row2; the Data key carries the hostsList but is not shown.
        adapter = new SimpleAdapter(
            this,
            m_alhosts,
            R.layout.list_row2,
            new String[]{"Name", "ID"},
            new int[]{R.id.textview_listrow2main, R.id.textview_listrow2sub} );

		m_lvhosts = (ListView)findViewById(R.id.listviewhosts);
		m_lvhosts.setAdapter(adapter);
		m_lvhosts.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// Tapping a row copies its stored org ID, ID and address into the three hosts edit
				// texts, where they can be edited and then saved or deleted by key.
				m_hlIndex = pos;
				hostsList hl = (hostsList)( (Map<String,Object>)parent.getItemAtPosition(m_hlIndex) ).get("Data");
				m_ethostsOrgID.setText(hl.m_strOrgID);
				m_ethostsID.setText(hl.m_strID);
				m_ethostsIP.setText(hl.m_strIP);
				
			}
			
		});
		
		// An IOException stops the remaining loads in this block; settings already loaded stay
		// applied.
		try {
			load_LoginFile();
			load_EchoCancelFile();
			load_FPSFile();
			load_KeepDataFile();
			load_ProxyFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The use-hosts file acts as a flag: if it exists, hosts lookup starts switched on and its
		// settings area is shown.
		if( isExists_File(m_strHostsUseFile) ){
			
			m_bHostsUse = true;
			visibleHostsSetting( View.VISIBLE );
			m_btnHostsNecessary.setBackgroundResource(R.drawable.buttonbackground_setting);
			m_btnHostsUse.setBackgroundResource(R.drawable.buttonbackground_setting_on);

		}else{
		
			m_btnHostsNecessary.setBackgroundResource(R.drawable.buttonbackground_setting_on);
			m_btnHostsUse.setBackgroundResource(R.drawable.buttonbackground_setting);

		}

		TextView tv = (TextView)findViewById(R.id.textviewhostslisttitle);
		// The list title names the room-soft list to match the default toggle, and the room-soft
		// file is loaded into m_alhosts.
		tv.setText( getString( R.string.SETTING_REGISTERDHOSTS ) + "(" + getString( R.string.CONFIG_TITLE_ROOMSOFT ) + ")" );
		
		try {
			
			load_HostsSettingFile( m_strHostsRoomSoftFile );

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * After the first resume, every later resume runs init again, rebinding the views and
	 * repopulating the screen from the stored files.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if( !m_bOnCreate ){
	        init();
		}
		m_bOnCreate = false;
	}	
	
	/**
	 * Unregistering here and nulling the field stops onDestroy, the back button and the receiver
	 * from unregistering again, which would throw IllegalArgumentException.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (m_HomeButtonReceive != null) {
			unregisterReceiver(m_HomeButtonReceive);
			m_HomeButtonReceive = null;
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		if (m_HomeButtonReceive != null) {
			unregisterReceiver(m_HomeButtonReceive);
			m_HomeButtonReceive = null;
		}
	}
	
	/**
	 * Unregisters itself, sets the static m_bOnce flag on vqsmCollaboActivity and finishes this
	 * screen without writing any file.
	 */
	public class HomeButtonReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (m_HomeButtonReceive != null) {
				unregisterReceiver(m_HomeButtonReceive);
				m_HomeButtonReceive = null;
				vqsmCollaboActivity.m_bOnce = true;
			}
			// HOMEボタンが呼ばれたら画面を閉じる
			finish();
		}
	}

	/**
	 * Hides the keyboard first, then dispatches on view ID; the save and delete buttons only open
	 * a confirmation dialog, and the file work happens in setFile after the user confirms.
	 */
	@Override
	public void onClick(View view) {

		// IME OFF
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		int iID = view.getId();

		if( iID == m_btnBack.getId() ){
			// The normal return path reports RESULT_OK and writes the proxy file; proxy settings
			// have no other save call here, so leaving through this button is what stores them.
			if( m_bResetPortrait ){
				Intent intent = new Intent(this, vqsmCollaboActivity.class);
				intent.putExtra("stretcheight", -1);
				intent.putExtra("portrait", -1);
				startActivity(intent);
			}else{
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				// Unregisters before finish, so onStop finds the field null and skips its own
				// unregister.
				if (m_HomeButtonReceive != null) {
					unregisterReceiver(m_HomeButtonReceive);
					m_HomeButtonReceive = null;
				}
				try {
					save_ProxyFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			finish();

		} else if( iID == m_btnLoginSave.getId() ){

			// Login save needs a non-empty ID and password; checkLoginSetting shows the error
			// dialog itself and returns false otherwise.
			if( checkLoginSetting() ){
				showMesDialog(iID,true);
			}
			
		} else if( iID == m_btnEchoCancelSave.getId() ){

			showMesDialog(iID,true);

		}  else if( iID == m_btnFPSSave.getId() ){

			showMesDialog(iID,true);

		} else if( iID == m_btnKeepDataSave.getId() ){

			showMesDialog(iID,true);

		} else if( iID == m_btnKeepDataDel.getId() ){

			// Delete buttons pass false, so the dialog asks about deleting rather than saving.
			showMesDialog(iID,false);

		} else if( iID == m_btnHostsSave.getId() ){
			// With hosts lookup on, saving requires the room-soft hosts file to exist.
			if( checkUseHostsSetting() ){
				showMesDialog(iID,true);
			}
		} else if( iID == m_btnHostsNecessary.getId() ){
			// These two buttons change only the on-screen mode and highlight; nothing is written
			// until the hosts save button is confirmed.
			m_bHostsUse = false;
			visibleHostsSetting( View.INVISIBLE );
			m_btnHostsNecessary.setBackgroundResource(R.drawable.buttonbackground_setting_on);
			m_btnHostsUse.setBackgroundResource(R.drawable.buttonbackground_setting);
		} else if( iID == m_btnHostsUse.getId() ){
			m_bHostsUse = true;
			visibleHostsSetting( View.VISIBLE );
			m_btnHostsNecessary.setBackgroundResource(R.drawable.buttonbackground_setting);
			m_btnHostsUse.setBackgroundResource(R.drawable.buttonbackground_setting_on);
		} else if( iID == m_btnHostsAdd.getId() ){
			// Add needs org ID, ID and address filled in; its dialog says update, since an entry
			// with the same org ID and ID is replaced.
			if( checkHostsSetting() ){
				showMesDialog(iID,true);
			}
		} else if( iID == m_btnHostsDel.getId() ){
			showMesDialog(iID,false);
		}
	}

	/**
	 * Makes each toggle group behave as a radio group. For the button that fired: if no button of
	 * its group is checked, it is checked again and recorded; if every button is checked, the
	 * choice is recorded and the others are unchecked directly; if it already is the recorded
	 * choice, little or nothing happens; otherwise the new choice is recorded and messages to
	 * m_hSetting change the peers after this call returns. Echo-cancel off is the exception noted
	 * below.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// AcousticEchoCancel の切り替え
		if ( buttonView.getId() == m_togglebtnEchoCancelOff.getId()) {
			// Echo-cancel off tests m_bSelectEchoCancelTB instead of the recorded choice before
			// queuing the uncheck of the on button.
			if (m_togglebtnEchoCancelOn.isChecked() == false && m_togglebtnEchoCancelOff.isChecked() == false ) {
				m_iSelectEchoCancel = ECHOCANCEL_OFF;
				m_togglebtnEchoCancelOff.setChecked(true);
			}else if (m_togglebtnEchoCancelOn.isChecked() == true && m_togglebtnEchoCancelOff.isChecked() == true ) {
				// 選択されたとき
				m_iSelectEchoCancel = ECHOCANCEL_OFF;
				m_togglebtnEchoCancelOn.setChecked(false);
			} else if( m_bSelectEchoCancelTB == false ) {
				// 選択された場合
				m_iSelectEchoCancel = ECHOCANCEL_OFF;
				m_bSelectEchoCancelTB = true;
				Message msg = new Message();
				msg.what = MSG_ECHOCANCEL_ON;
				msg.arg1 = 0;
				// sendMessage queues the change on the handler's thread, so the peer is unchecked
				// after this callback finishes instead of re-entering it in the middle of a
				// branch.
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnEchoCancelOn.getId()) {
			if (m_togglebtnEchoCancelOn.isChecked() == false && m_togglebtnEchoCancelOff.isChecked() == false ) {
				m_iSelectEchoCancel = ECHOCANCEL_ON;
				m_togglebtnEchoCancelOn.setChecked(true);
			}else if (m_togglebtnEchoCancelOn.isChecked() == true && m_togglebtnEchoCancelOff.isChecked() == true ) {
				// 選択されたとき
				m_iSelectEchoCancel = ECHOCANCEL_ON;
				m_togglebtnEchoCancelOff.setChecked(false);
			} else if( m_iSelectEchoCancel == ECHOCANCEL_ON ) {
				// 既に選択済み
				m_bSelectEchoCancelTB = false;
			} else{
				// 選択された場合
				m_iSelectEchoCancel = ECHOCANCEL_ON;
				m_bSelectEchoCancelTB = true;
				Message msg = new Message();
				msg.what = MSG_ECHOCANCEL_OFF;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		// 材料の残す期間の切り替え
		} else if( buttonView.getId() == m_togglebtnKeepDataInfinity.getId() ) {
			// Three-button group: all unchecked means the selected button was tapped off, so it is
			// turned back on.
			if (m_togglebtnKeepDataInfinity.isChecked() == false && m_togglebtnKeepData1month.isChecked() == false && m_togglebtnKeepData3month.isChecked() == false ) {
				m_iSelectKeepData = KEEPDATA_INFINITY;
				m_togglebtnKeepDataInfinity.setChecked(true);
			}else if (m_togglebtnKeepDataInfinity.isChecked() == true && m_togglebtnKeepData1month.isChecked() == true && m_togglebtnKeepData3month.isChecked() == true ) {
				// 選択されたとき
				m_iSelectKeepData = KEEPDATA_INFINITY;
				m_togglebtnKeepData1month.setChecked(false);
				m_togglebtnKeepData3month.setChecked(false);
			} else if( m_iSelectKeepData == KEEPDATA_INFINITY ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectKeepData = KEEPDATA_INFINITY;
				// Example: moving from infinity to 1 month records 1 and queues unchecks for the
				// infinity and 3-month buttons.
				m_bSelectKeepTB = true;
				Message msg = new Message();
				msg.what = MSG_KEEPDATA_1MONTH;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				msg = new Message();
				msg.what = MSG_KEEPDATA_3MONTH;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnKeepData1month.getId() ) {
			if (m_togglebtnKeepDataInfinity.isChecked() == false && m_togglebtnKeepData1month.isChecked() == false && m_togglebtnKeepData3month.isChecked() == false ) {
				m_iSelectKeepData = KEEPDATA_1MONTH;
				m_togglebtnKeepData1month.setChecked(true);
			}else if (m_togglebtnKeepDataInfinity.isChecked() == true && m_togglebtnKeepData1month.isChecked() == true && m_togglebtnKeepData3month.isChecked() == true ) {
				// 選択されたとき
				m_iSelectKeepData = KEEPDATA_1MONTH;
				m_togglebtnKeepDataInfinity.setChecked(false);
				m_togglebtnKeepData3month.setChecked(false);
			} else if( m_iSelectKeepData == KEEPDATA_1MONTH ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectKeepData = KEEPDATA_1MONTH;
				m_bSelectKeepTB = true;
				Message msg = new Message();
				msg.what = MSG_KEEPDATA_INFINITY;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				msg = new Message();
				msg.what = MSG_KEEPDATA_3MONTH;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnKeepData3month.getId() ) {
			if (m_togglebtnKeepDataInfinity.isChecked() == false && m_togglebtnKeepData1month.isChecked() == false && m_togglebtnKeepData3month.isChecked() == false ) {
				m_iSelectKeepData = KEEPDATA_3MONTH;
				m_togglebtnKeepData3month.setChecked(true);
			}else if (m_togglebtnKeepDataInfinity.isChecked() == true && m_togglebtnKeepData1month.isChecked() == true && m_togglebtnKeepData3month.isChecked() == true ) {
				// 選択されたとき
				m_iSelectKeepData = KEEPDATA_3MONTH;
				m_togglebtnKeepDataInfinity.setChecked(false);
				m_togglebtnKeepData1month.setChecked(false);
			} else if( m_iSelectKeepData == KEEPDATA_3MONTH ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectKeepData = KEEPDATA_3MONTH;
				m_bSelectKeepTB = true;
				Message msg = new Message();
				msg.what = MSG_KEEPDATA_INFINITY;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				msg = new Message();
				msg.what = MSG_KEEPDATA_1MONTH;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		}  else if( buttonView.getId() == m_togglebtnVQSCProxyOn.getId()) {
			if (m_togglebtnVQSCProxyOn.isChecked() == false && m_togglebtnVQSCProxyOff.isChecked() == false ) {
				m_iSelectVQSCProxy = TOGGLE_ON;
				m_togglebtnVQSCProxyOn.setChecked(true);
			}else if (m_togglebtnVQSCProxyOn.isChecked() == true && m_togglebtnVQSCProxyOff.isChecked() == true ) {
				// 選択されたとき
				m_togglebtnVQSCProxyOff.setChecked(false);
				// After the peer is unchecked, the callback runs again for this button, and the
				// new on/off combination sends it to the recorded-choice or new-choice branch.
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectVQSCProxy == TOGGLE_ON ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectVQSCProxy = TOGGLE_ON;
				m_bSelectVQSCProxyTB = true;
				Message msg = new Message();
				msg.what = MSG_VQSPROXY_OFF;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}	
		} else if( buttonView.getId() == m_togglebtnVQSCProxyOff.getId()) {
			if (m_togglebtnVQSCProxyOn.isChecked() == false && m_togglebtnVQSCProxyOff.isChecked() == false ) {
				m_iSelectVQSCProxy = TOGGLE_OFF;
				m_togglebtnVQSCProxyOff.setChecked(true);
			}else if (m_togglebtnVQSCProxyOn.isChecked() == true && m_togglebtnVQSCProxyOff.isChecked() == true ) {
				// 選択されたとき
				m_togglebtnVQSCProxyOn.setChecked(false);
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectVQSCProxy == TOGGLE_OFF ) {
			} else{
				// 選択された場合
				m_iSelectVQSCProxy = TOGGLE_OFF;
				m_bSelectVQSCProxyTB = true;
				Message msg = new Message();
				msg.what = MSG_VQSPROXY_ON;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				// Turning this proxy off also queues a check (arg1 of 1) of the HTTP proxy off
				// button when HTTP proxy is on, matching load_ProxyFile, which honours the HTTP
				// flag only when this proxy is on.
				if( m_iSelectHTTPProxy == TOGGLE_ON ){
					msg = new Message();
					msg.what = MSG_HTTPPROXY_OFF;
					msg.arg1 = 1;
					m_hSetting.sendMessage(msg);
				}
			}	
		} else if( buttonView.getId() == m_togglebtnHTTPProxyOn.getId()) {
			if (m_togglebtnHTTPProxyOn.isChecked() == false && m_togglebtnHTTPProxyOff.isChecked() == false ) {
				m_iSelectHTTPProxy = TOGGLE_ON;
				m_togglebtnHTTPProxyOn.setChecked(true);
			}else if (m_togglebtnHTTPProxyOn.isChecked() == true && m_togglebtnHTTPProxyOff.isChecked() == true ) {
				// 選択されたとき
				m_togglebtnHTTPProxyOff.setChecked(false);
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectHTTPProxy == TOGGLE_ON ) {
			} else{
				// 選択された場合
				m_iSelectHTTPProxy = TOGGLE_ON;
				m_bSelectHTTProxyTB = true;
				Message msg = new Message();
				msg.what = MSG_HTTPPROXY_OFF;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				// Turning HTTP proxy on queues a check (arg1 of 1) of the main proxy on button
				// when that proxy is off, so HTTP proxy brings the main proxy on with it.
				if( m_iSelectVQSCProxy == TOGGLE_OFF ){
					msg = new Message();
					msg.what = MSG_VQSPROXY_ON;
					msg.arg1 = 1;
					m_hSetting.sendMessage(msg);
				}
				// EditTextと認証のオンオフボタンを押せるようにする
				enableHTTPProxy( true );
				// Address, port and the authentication switch become editable only while HTTP
				// proxy is on.
				enableHTTPProxyAuthSW( true );
			}	
		} else if( buttonView.getId() == m_togglebtnHTTPProxyOff.getId()) {
			if (m_togglebtnHTTPProxyOn.isChecked() == false && m_togglebtnHTTPProxyOff.isChecked() == false ) {
				m_iSelectHTTPProxy = TOGGLE_OFF;
				m_togglebtnHTTPProxyOff.setChecked(true);
			}else if (m_togglebtnHTTPProxyOn.isChecked() == true && m_togglebtnHTTPProxyOff.isChecked() == true ) {
				// 選択されたとき
				m_togglebtnHTTPProxyOn.setChecked(false);
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectHTTPProxy == TOGGLE_OFF ) {
			} else{
				// 選択された場合
				m_iSelectHTTPProxy = TOGGLE_OFF;
				m_bSelectHTTProxyTB = true;
				Message msg = new Message();
				msg.what = MSG_HTTPPROXY_ON;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				// Switching HTTP proxy off also queues a check of the auth off button when auth is
				// on, and enableHTTPProxy(false) below clears the address and port.
				if( m_iSelectHTTPProxyAuth == TOGGLE_ON ){
					msg = new Message();
					msg.what = MSG_HTTPPROXYAUTH_OFF;
					msg.arg1 = 1;
					m_hSetting.sendMessage(msg);
				}
				// EditTextと認証のオンオフボタンを押せないようにする
				enableHTTPProxy( false );
				enableHTTPProxyAuthSW( false );
			}	
		} else if( buttonView.getId() == m_togglebtnHTTPProxyAuthOn.getId()) {
			if (m_togglebtnHTTPProxyAuthOn.isChecked() == false && m_togglebtnHTTPProxyAuthOff.isChecked() == false ) {
				m_iSelectHTTPProxyAuth = TOGGLE_ON;
				m_togglebtnHTTPProxyAuthOn.setChecked(true);
			}else if (m_togglebtnHTTPProxyAuthOn.isChecked() == true && m_togglebtnHTTPProxyAuthOff.isChecked() == true ) {
				// 選択されたとき
				m_togglebtnHTTPProxyAuthOff.setChecked(false);
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectHTTPProxyAuth == TOGGLE_ON ) {
			} else{
				// 選択された場合
				m_iSelectHTTPProxyAuth = TOGGLE_ON;
				// Auth ID and password become editable only while auth is on; the off branch below
				// disables and clears them.
				m_bSelectHTTProxyAuthTB = true;
				Message msg = new Message();
				msg.what = MSG_HTTPPROXYAUTH_OFF;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				// 認証のEditTextを入力できるようにする
				enableHTTPProxyAuth( true );

			}
		} else if( buttonView.getId() == m_togglebtnHTTPProxyAuthOff.getId()) {
			if (m_togglebtnHTTPProxyAuthOn.isChecked() == false && m_togglebtnHTTPProxyAuthOff.isChecked() == false ) {
				m_iSelectHTTPProxyAuth = TOGGLE_OFF;
				m_togglebtnHTTPProxyAuthOff.setChecked(true);
			}else if (m_togglebtnHTTPProxyAuthOn.isChecked() == true && m_togglebtnHTTPProxyAuthOff.isChecked() == true ) {
				// 選択されたとき
				m_togglebtnHTTPProxyAuthOn.setChecked(false);
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectHTTPProxyAuth == TOGGLE_OFF ) {
			} else{
				// 選択された場合
				m_iSelectHTTPProxyAuth = TOGGLE_OFF;
				m_bSelectHTTProxyAuthTB = true;
				Message msg = new Message();
				msg.what = MSG_HTTPPROXYAUTH_ON;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				// 認証のEditTextを入力できないようにする
				enableHTTPProxyAuth( false );

			}
		} else if( buttonView.getId() == m_togglebtnFPS1.getId()) {
			// Same three-button pattern as keep data; the recorded choice is the frame-rate value
			// itself, such as FPS_2, which save_FPSFile writes unchanged.
			if (m_togglebtnFPS1.isChecked() == false && m_togglebtnFPS2.isChecked() == false && m_togglebtnFPS3.isChecked() == false ) {
				m_iSelectFPS = FPS_1;
				m_togglebtnFPS1.setChecked(true);
			}else if (m_togglebtnFPS1.isChecked() == true && m_togglebtnFPS2.isChecked() == true && m_togglebtnFPS3.isChecked() == true ) {
				// 選択されたとき
				m_iSelectFPS = FPS_1;
				m_togglebtnFPS2.setChecked(false);
				m_togglebtnFPS3.setChecked(false);
			} else if( m_iSelectFPS == FPS_1 ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectFPS = FPS_1;
				m_bSelectFPSTB = true;
				Message msg = new Message();
				msg.what = MSG_FPS2;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				msg = new Message();
				msg.what = MSG_FPS3;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnFPS2.getId()) {
			if (m_togglebtnFPS1.isChecked() == false && m_togglebtnFPS2.isChecked() == false && m_togglebtnFPS3.isChecked() == false ) {
				m_iSelectFPS = FPS_2;
				m_togglebtnFPS2.setChecked(true);
			}else if (m_togglebtnFPS1.isChecked() == true && m_togglebtnFPS2.isChecked() == true && m_togglebtnFPS3.isChecked() == true ) {
				// 選択されたとき
				m_iSelectFPS = FPS_2;
				m_togglebtnFPS1.setChecked(false);
				m_togglebtnFPS3.setChecked(false);
			} else if( m_iSelectFPS == FPS_2 ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectFPS = FPS_2;
				m_bSelectFPSTB = true;
				Message msg = new Message();
				msg.what = MSG_FPS1;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				msg = new Message();
				msg.what = MSG_FPS3;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnFPS3.getId()) {
			if (m_togglebtnFPS1.isChecked() == false && m_togglebtnFPS2.isChecked() == false && m_togglebtnFPS3.isChecked() == false ) {
				m_iSelectFPS = FPS_3;
				m_togglebtnFPS3.setChecked(true);
			}else if (m_togglebtnFPS1.isChecked() == true && m_togglebtnFPS2.isChecked() == true && m_togglebtnFPS3.isChecked() == true ) {
				// 選択されたとき
				m_iSelectFPS = FPS_3;
				m_togglebtnFPS1.setChecked(false);
				m_togglebtnFPS2.setChecked(false);
			} else if( m_iSelectFPS == FPS_3 ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectFPS = FPS_3;
				m_bSelectFPSTB = true;
				Message msg = new Message();
				msg.what = MSG_FPS1;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
				msg = new Message();
				msg.what = MSG_FPS2;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnHostsRoomSoft.getId() ) {
			if (m_togglebtnHostsRoomSoft.isChecked() == false && m_togglebtnHostsMaterial.isChecked() == false) {
				m_iSelectHosts = HOSTS_ROOMSOFT;
				m_togglebtnHostsRoomSoft.setChecked(true);
			}else if (m_togglebtnHostsRoomSoft.isChecked() == true && m_togglebtnHostsMaterial.isChecked() == true) {
				// 選択されたとき
				m_togglebtnHostsMaterial.setChecked(false);
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectHosts == HOSTS_ROOMSOFT ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectHosts = HOSTS_ROOMSOFT;
				// Switching to room-soft relabels the ID and address captions, reloads the list
				// from the room-soft file (which also clears the edit texts), and sets
				// m_bHostsSetting so that add and delete target that file.
				m_bSelectHostsTB = true;
				m_bHostsSetting = true;
				((TextView)findViewById(R.id.textviewHostsID)).setText( R.string.CONFIG_TITLE_ROOMSOFTID );
				((TextView)findViewById(R.id.textviewHostsIP)).setText( R.string.CONFIG_TITLE_ROOMSOFTADDRESS );
				TextView tv = (TextView)findViewById(R.id.textviewhostslisttitle);
				tv.setText( getString( R.string.SETTING_REGISTERDHOSTS ) + "(" + getString( R.string.CONFIG_TITLE_ROOMSOFT ) + ")" );
				try {
					load_HostsSettingFile( m_strHostsRoomSoftFile );
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = MSG_MATERIAL;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnHostsMaterial.getId() ) {
			if (m_togglebtnHostsRoomSoft.isChecked() == false && m_togglebtnHostsMaterial.isChecked() == false) {
				m_iSelectHosts = HOSTS_MATERIAL;
				m_togglebtnHostsMaterial.setChecked(true);
			}else if (m_togglebtnHostsRoomSoft.isChecked() == true && m_togglebtnHostsMaterial.isChecked() == true) {
				// 選択されたとき
				m_togglebtnHostsRoomSoft.setChecked(false);
				onCheckedChanged(buttonView, isChecked);
			} else if( m_iSelectHosts == HOSTS_MATERIAL ) {
				// 既に選択済み
			} else{
				// 選択された場合
				m_iSelectHosts = HOSTS_MATERIAL;
				// Mirror of the room-soft branch: material captions, the material file, and
				// m_bHostsSetting false so add and delete target the material file.
				m_bSelectHostsTB = true;
				m_bHostsSetting = false;
				((TextView)findViewById(R.id.textviewHostsID)).setText( R.string.CONFIG_TITLE_MATERIALID );
				((TextView)findViewById(R.id.textviewHostsIP)).setText( R.string.CONFIG_TITLE_MATERIALADDRESS );
				TextView tv = (TextView)findViewById(R.id.textviewhostslisttitle);
				tv.setText( getString( R.string.SETTING_REGISTERDHOSTS ) + "(" + getString( R.string.CONFIG_TITLE_MATERIAL ) + ")" );
				try {
					load_HostsSettingFile( m_strHostsMaterialFile );
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = MSG_ROOMSOFT;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnLoginURL.getId() ) {
			if( m_togglebtnLoginURL.isChecked() == false && m_togglebtnLoginOrg.isChecked() == false ){
				// Before showing the URL, the field's current text is saved as the org ID and the
				// stored URL is put back into the shared field; the org toggle performs the mirror
				// swap.
				m_strORGData = m_etOrgID.getText().toString().trim();
				m_etOrgID.setText(m_strURLData);
				m_iSelectLogin = LOGIN_OFF;
				m_tvLoginTitle.setText( getString(R.string.SETTING_LOGIN_URL_TITLE) );
				m_togglebtnLoginURL.setChecked(true);
			}else if (m_togglebtnLoginURL.isChecked() == true && m_togglebtnLoginOrg.isChecked() == true) {
				m_strORGData = m_etOrgID.getText().toString().trim();
				m_etOrgID.setText(m_strURLData);
				// 選択されたとき
				m_iSelectLogin = LOGIN_OFF;
				m_togglebtnLoginOrg.setChecked(false);
			} else if( m_iSelectLogin == LOGIN_OFF ) {
				// 既に選択済み
				m_tvLoginTitle.setText( getString(R.string.SETTING_LOGIN_URL_TITLE) );
			} else{
				m_strORGData = m_etOrgID.getText().toString().trim();
				m_etOrgID.setText(m_strURLData);
				// 選択された場合
				m_iSelectLogin = LOGIN_OFF;
				m_bSelectLoginTB = true;
				m_tvLoginTitle.setText( getString(R.string.SETTING_LOGIN_URL_TITLE) );
				Message msg = new Message();
				msg.what = MSG_LOGIN_ON;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} else if( buttonView.getId() == m_togglebtnLoginOrg.getId() ) {
			if( m_togglebtnLoginURL.isChecked() == false && m_togglebtnLoginOrg.isChecked() == false ){
				// Mirror of the URL branch: the URL on screen is kept in m_strURLData and the
				// saved org ID is restored to the field.
				m_strURLData = m_etOrgID.getText().toString().trim();
				m_etOrgID.setText(m_strORGData);
				m_iSelectLogin = LOGIN_ON;
				m_tvLoginTitle.setText( getString(R.string.CONFIG_TITLE_ORGID) );
				m_togglebtnLoginOrg.setChecked(true);
			}else if (m_togglebtnLoginURL.isChecked() == true && m_togglebtnLoginOrg.isChecked() == true) {
				m_strURLData = m_etOrgID.getText().toString().trim();
				m_etOrgID.setText(m_strORGData);
				// 選択されたとき
				m_iSelectLogin = LOGIN_ON;
				m_togglebtnLoginURL.setChecked(false);
			} else if( m_iSelectLogin == LOGIN_ON ) {
				// 既に選択済み
				m_tvLoginTitle.setText( getString(R.string.CONFIG_TITLE_ORGID) );
			} else{
				m_strURLData = m_etOrgID.getText().toString().trim();
				m_etOrgID.setText(m_strORGData);
				// 選択された場合
				m_iSelectLogin = LOGIN_ON;
				m_bSelectLoginTB = true;
				m_tvLoginTitle.setText( getString(R.string.CONFIG_TITLE_ORGID) );
				Message msg = new Message();
				msg.what = MSG_LOGIN_OFF;
				msg.arg1 = 0;
				m_hSetting.sendMessage(msg);
			}
		} 
	} 

	
    /**
     * Applies queued toggle changes on the thread that created the activity: arg1 of 1 checks the
     * named button and any other value unchecks it. Each setChecked that changes a button's state
     * runs onCheckedChanged again.
     */
    Handler m_hSetting = new Handler(){
    	
    	@Override
        public void handleMessage( Message msg ){
    		boolean bFlg;
    		if(msg.arg1 == 1){
    			bFlg = true;
    		}else{
    			bFlg = false;
    		}
    		if(msg.what == MSG_ECHOCANCEL_OFF){
    			m_togglebtnEchoCancelOff.setChecked(bFlg);
    		}else if(msg.what == MSG_ECHOCANCEL_ON){
    			m_togglebtnEchoCancelOn.setChecked(bFlg);
    		}else if(msg.what == MSG_KEEPDATA_INFINITY){
    			m_togglebtnKeepDataInfinity.setChecked(bFlg);
    		}else if(msg.what == MSG_KEEPDATA_1MONTH){
    			m_togglebtnKeepData1month.setChecked(bFlg);
    		}else if(msg.what == MSG_KEEPDATA_3MONTH){
    			m_togglebtnKeepData3month.setChecked(bFlg);
    		}else if(msg.what == MSG_VQSPROXY_OFF){
    			m_togglebtnVQSCProxyOff.setChecked(bFlg);
    		}else if(msg.what == MSG_VQSPROXY_ON){
    			m_togglebtnVQSCProxyOn.setChecked(bFlg);
    		}else if(msg.what == MSG_HTTPPROXY_OFF){
    			m_togglebtnHTTPProxyOff.setChecked(bFlg);
    		}else if(msg.what == MSG_HTTPPROXY_ON){
    			m_togglebtnHTTPProxyOn.setChecked(bFlg);
    		}else if(msg.what == MSG_HTTPPROXYAUTH_OFF){
    			m_togglebtnHTTPProxyAuthOff.setChecked(bFlg);
    		}else if(msg.what == MSG_HTTPPROXYAUTH_ON){
    			m_togglebtnHTTPProxyAuthOn.setChecked(bFlg);
    		}else if(msg.what == MSG_FPS1){
    			m_togglebtnFPS1.setChecked(bFlg);
    		}else if(msg.what == MSG_FPS2){
    			m_togglebtnFPS2.setChecked(bFlg);
    		}else if(msg.what == MSG_FPS3){
    			m_togglebtnFPS3.setChecked(bFlg);
    		}else if(msg.what == MSG_ROOMSOFT){
    			m_togglebtnHostsRoomSoft.setChecked(bFlg);
    		}else if(msg.what == MSG_MATERIAL){
    			m_togglebtnHostsMaterial.setChecked(bFlg);
    		}else if(msg.what == MSG_LOGIN_OFF){
    			m_togglebtnLoginURL.setChecked(bFlg);
    		}else if(msg.what == MSG_LOGIN_ON){
    			m_togglebtnLoginOrg.setChecked(bFlg);
    		}
        }
	};
	
    /**
     * Sets the pair to opposite states; each state change runs onCheckedChanged, which records the
     * choice.
     */
    private void switchVQSCProxy( boolean arg_bSW ){
    	
    	m_togglebtnVQSCProxyOn.setChecked(arg_bSW);
    	m_togglebtnVQSCProxyOff.setChecked(!arg_bSW);
    	
    }

    /**
     * Same as switchVQSCProxy for the HTTP proxy pair; turning the pair on or off also runs the
     * enable or disable of its fields through the callback.
     */
    private void switchHTTPProxy( boolean arg_bSW ){
    	
    	m_togglebtnHTTPProxyOn.setChecked(arg_bSW);
    	m_togglebtnHTTPProxyOff.setChecked(!arg_bSW);
    	
    }
    
    /**
     * Same as switchVQSCProxy for the authentication pair.
     */
    private void switchHTTPProxyAuth( boolean arg_bSW ){
    	
    	m_togglebtnHTTPProxyAuthOn.setChecked(arg_bSW);
    	m_togglebtnHTTPProxyAuthOff.setChecked(!arg_bSW);
    	
    }
    
    /**
     * Enables or disables only the auth on/off pair; their checked state and the auth fields are
     * left as they are.
     */
    private void enableHTTPProxyAuthSW( boolean arg_bEnable ){
    	
    	m_togglebtnHTTPProxyAuthOn.setEnabled(arg_bEnable);
    	m_togglebtnHTTPProxyAuthOff.setEnabled(arg_bEnable);
    	
    }
    /**
     * Disabling clears address and port first, so a switched-off HTTP proxy leaves empty fields,
     * which save_ProxyFile writes as empty lines.
     */
    private void enableHTTPProxy( boolean arg_bEnable ){
    	
    	if(arg_bEnable == false){
    		m_etHTTPProxyAddr.getEditableText().clear();
    		m_etHTTPProxyPort.getEditableText().clear();
    	}
    	
    	m_etHTTPProxyAddr.setEnabled(arg_bEnable);
    	m_etHTTPProxyPort.setEnabled(arg_bEnable);
    	
    }
    
    
    
    /**
     * Same as enableHTTPProxy for the auth ID and password: disabling clears both before greying
     * them out.
     */
    private void enableHTTPProxyAuth( boolean arg_bEnable ){
    	
    	if(arg_bEnable == false){
    		m_etHTTPProxyAuthID.getEditableText().clear();
    		m_etHTTPProxyAuthPwd.getEditableText().clear();
    	}
    	
    	m_etHTTPProxyAuthID.setEnabled(arg_bEnable);
    	m_etHTTPProxyAuthPwd.setEnabled(arg_bEnable);
    	
    }

    
    
    
	
	/**
	 * Runs the file action for the button whose confirmation dialog was accepted; an IOException
	 * from any branch is printed and not shown to the user.
	 */
	public void setFile(int arg_ibtnID) {

		try{
			
			if( arg_ibtnID == m_btnLoginSave.getId() ){
				
				save_LoginFile();
				
			} else if( arg_ibtnID == m_btnEchoCancelSave.getId() ){
				
				save_EchoCancelFile();
								
			}  else if( arg_ibtnID == m_btnFPSSave.getId() ){

				save_FPSFile();
				
			} else if( arg_ibtnID == m_btnKeepDataSave.getId() ){

				save_KeepDataFile();

			} else if( arg_ibtnID == m_btnKeepDataDel.getId() ){

				del_KeepDataFile();

			} else if( arg_ibtnID == m_btnHostsSave.getId() ){
				
				save_HostsUseFile();

			} else if( arg_ibtnID == m_btnHostsAdd.getId() ){

				String hostsFile;
				// m_bHostsSetting is true for the room-soft list, so add and delete change
				// whichever list is on screen.
				if( m_bHostsSetting ){
					hostsFile = m_strHostsRoomSoftFile;
				}else{
					hostsFile = m_strHostsMaterialFile;
				}

				save_HostsSettingFile(hostsFile);
				
			}  else if( arg_ibtnID == m_btnHostsDel.getId() ){

				String hostsFile;
				if( m_bHostsSetting ){
					hostsFile = m_strHostsRoomSoftFile;
				}else{
					hostsFile = m_strHostsMaterialFile;
				}

				del_HostsSettingFile( hostsFile );

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the keyboard for the edit text that gained focus and records it in m_view; on losing
	 * focus, hides the keyboard, hides the cursor and clears m_view.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if( hasFocus ){
			m_view = v;

			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the blur branch
			// and dispatchKeyEvent do.
			inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			((EditText)findViewById(v.getId())).setCursorVisible(true);


		}else{
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			((EditText)findViewById(v.getId())).setCursorVisible(false);

			m_view = null;
		}
	}

	/**
	 * For a key-down of Home, Back, Camera or Menu, hides the focused edit text's keyboard and
	 * returns false without calling super, so these down events skip the activity's default
	 * handling; key-ups and every other key go through super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){ // ソフトウェアキーボードの表示・非表示を制御するイベントハンドラ

		boolean ret = false;

		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){

			case KeyEvent.KEYCODE_HOME:
				if( m_view != null ){
					inputMethodManager.hideSoftInputFromWindow(m_view.getWindowToken(),0);
				}
				return ret;

			case KeyEvent.KEYCODE_BACK:
				if( m_view != null ){
					inputMethodManager.hideSoftInputFromWindow(m_view.getWindowToken(),0);
				}
				return ret;
			case KeyEvent.KEYCODE_CAMERA:
				if( m_view != null ){
					inputMethodManager.hideSoftInputFromWindow(m_view.getWindowToken(),0);
				}
				return ret;
			case KeyEvent.KEYCODE_MENU:
				if( m_view != null ){
					inputMethodManager.hideSoftInputFromWindow(m_view.getWindowToken(),0);
				}
				return ret;

			}
		}
		
		ret = super.dispatchKeyEvent(event);

		return ret;
	}	
	

	
    /**
     * Shows a one-button message dialog with no title; the dialog is stored in m_dlgMes1Button,
     * which its close listener and key listener dismiss.
     */
    private void openMesDlgNoTitle(String arg_strMes) {

            m_dlgMes1Button = new Dialog(SettingActivity.this);
            m_dlgMes1Button.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            m_dlgMes1Button.setContentView(R.layout.custommesdlg);
            ((TextView) m_dlgMes1Button.findViewById(R.id.textviewmesdlgmes)).setText(arg_strMes);
            ((Button) m_dlgMes1Button.findViewById(R.id.buttonMesDlgPositive)).setText(getString(R.string.BUTTON_CLOSE));
            m_dlgMes1Button.findViewById(R.id.buttonMesDlgPositive).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_dlgMes1Button.dismiss();
                }
            });
            
            m_dlgMes1Button.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 boolean handled = false;
				        // On key-down, Home, Back and Menu close the dialog and return false,
				        // while any other key returns true and is swallowed; key-ups return false.
				        switch (event.getAction()) {
				            case KeyEvent.ACTION_DOWN:
				            	// HOME・BACK・MENUボタンの場合はダイアログを閉じる
				                switch (keyCode) {
				                case KeyEvent.KEYCODE_HOME:
				                case KeyEvent.KEYCODE_BACK:
				                case KeyEvent.KEYCODE_MENU:
				                	m_dlgMes1Button.dismiss();
				                    break;
				                default:
				                    handled = true;
				                    break;
				                }
				        }
					return handled;
				}
			});
            
            m_dlgMes1Button.show();

    }
    
	/**
	 * Confirmation dialog whose positive button calls setFile with the button ID, so confirming is
	 * what writes or deletes; the text is save or delete by arg_bSave, replaced by update for the
	 * hosts add button.
	 */
	private void showMesDialog(int arg_ibtnID, boolean arg_bSave) {

		String dlg_MES = (arg_bSave)?getString(R.string.SETTING_MESSAVE):getString(R.string.SETTING_MESDEL);
		if (arg_ibtnID == m_btnHostsAdd.getId()){
			dlg_MES = getString(R.string.SETTING_MESUPDATE);
		}

		m_dlgSave = new Dialog(SettingActivity.this);
		m_dlgSave.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_dlgSave.setContentView(R.layout.customconfirmdlg);
		((TextView) m_dlgSave.findViewById(R.id.textviewconfirmdlgmes)).setText(dlg_MES);
		m_dlgSave.findViewById(R.id.buttonConfirmDlgPositive).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFile(arg_ibtnID);
				m_dlgSave.dismiss();

			}
		});
		m_dlgSave.findViewById(R.id.buttonConfirmDlgNegative).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_dlgSave.dismiss();
			}
		});
		m_dlgSave.show();

	}

	/**
	 * Checks only under m_strSavePath; the login and proxy files in the private folder are checked
	 * with their own File calls.
	 */
	private boolean isExists_File(String arg_strFile){

		File f = new File( m_strSavePath + arg_strFile );
		return f.exists();

	}

	private void visibleCopyright( boolean arg_bVisible ){

		int i;
		if( arg_bVisible ){
			i = View.VISIBLE;
		}else{
			i = View.INVISIBLE;
		}
		((TextView)findViewById(R.id.textviewversion)).setVisibility(i);
		((TextView)findViewById(R.id.textviewcopyright)).setVisibility(i);

	}

    /**
     * Checks the ID, then the password, both trimmed; the first empty one opens an error dialog
     * naming that field and returns false. The org ID or URL field is not checked. Example: ID abc
     * with a password of only spaces fails on the password.
     */
    private boolean checkLoginSetting(){

    	boolean bRet = false;
    	
    	String errMsg = m_etID.getText().toString().trim();
    	if( errMsg.length() == 0 ){

    		errMsg = getString(R.string.SETTING_ID) + getString( R.string.SETTING_MES_ERR_INPUT );
    		openMesDlgNoTitle(errMsg);
    		
    	}else{
    		
    		errMsg = m_etPass.getText().toString().trim();
        	if( errMsg.length() == 0 ){

        		errMsg = getString(R.string.SETTING_PASSWORD) + getString( R.string.SETTING_MES_ERR_INPUT );
        		openMesDlgNoTitle(errMsg);
        		
        	}else{
        		
        		bRet = true;
        		
        	}
    		
    	}
    		
    	return bRet;
        
    }
	/**
	 * Writes five lines to the private login file: org ID, ID, password, portal URL and login
	 * mode. Lines one and four come from the shared field or the swapped-out string depending on
	 * the mode, and the URL is normalised before it is written.
	 */
	private void save_LoginFile() throws IOException {
		String strPath = m_strPrivatePath + m_strLoginFile;
		File f = new File( strPath );

		String line;
		if (f.exists()) {
			f.delete();
		}

		FileOutputStream output = new FileOutputStream( f );

		if( m_iSelectLogin == LOGIN_ON ){
			line = m_etOrgID.getText().toString().trim() + '\n';
		} else {
			line = m_strORGData + '\n';
		}
		output.write( line.getBytes() );
		line = m_etID.getText().toString().trim() + '\n';
		output.write( line.getBytes() );
		line = m_etPass.getText().toString().trim() + '\n';
		output.write( line.getBytes() );
		
		String strHTTPHead = getString(R.string.PORTAL_HTTP_HEAD).trim();
		String strHTTPSHead = getString(R.string.PORTAL_HTTPS_HEAD).trim();
		
		if( m_iSelectLogin == LOGIN_OFF ){
			line = m_etOrgID.getText().toString().trim();
			m_strURLData = line;
		} else {
			line = m_strURLData.trim();
		}

		// An empty URL falls back to the PORTAL_URL_BASE resource, and one without the HTTP or
		// HTTPS prefix gets the HTTPS prefix added. Example: text myportal is written as the HTTPS
		// prefix followed by myportal.
		if( line.length() == 0 ){
			line = getString( R.string.PORTAL_URL_BASE ).trim();
			m_strURLData = line;
		}else if( !line.startsWith(strHTTPHead) && !line.startsWith(strHTTPSHead) ){
			line = strHTTPSHead + line;
			m_strURLData = line;
		}
		
		// In URL mode the normalised URL is also put back on screen, so the field shows what was
		// saved.
		if( m_iSelectLogin == LOGIN_OFF ){
			m_etOrgID.setText(m_strURLData);
		}
		
		output.write( ( line + '\n' ).getBytes() );

		line = String.format("%d\n", m_iSelectLogin);
		output.write( line.getBytes() );
		
		output.close();
		
		// Sets file mode 600 through a separate process; runtimeExec waits at most 10 seconds for
		// it.
		runtimeExec("chmod 600 " + strPath);
		
	}

	/**
	 * Reads the five-line login file. Missing or blank fourth lines mark the file as older-format,
	 * and so does a missing or non-numeric fifth line. The mode is then applied by checking a
	 * toggle, which lets onCheckedChanged swap the shared field's text.
	 */
	private void load_LoginFile() throws IOException {

		int iSelectLogin = -1;
		Boolean bOld = false;
		if (new File(m_strPrivatePath + m_strLoginFile).exists()) {

			File dir = new File(m_strPrivatePath + m_strLoginFile);
			FileInputStream input = new FileInputStream(dir);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));

			m_etOrgID.setText("");
			String line = reader.readLine();
			if( line != null ){
				
				m_etOrgID.setText(line);
				
			}

			m_etID.setText("");
			line = reader.readLine();
			if( line != null ){
				
				m_etID.setText(line);
				
			}
			
			m_etPass.setText("");
			line = reader.readLine();
			if( line != null ){
				
				m_etPass.setText(line);
				
			}

			// The first line becomes the org ID; the URL starts as PORTAL_URL_BASE and is replaced
			// by a non-blank fourth line.
			m_strORGData = m_etOrgID.getText().toString().trim();
			m_strURLData = getString(R.string.PORTAL_URL_BASE);
			line = reader.readLine();
			if( line != null ){
				if( line.trim().length() > 0 ){
					
					m_strURLData = line;
					
				}else{
					bOld = true;
				}
			}else{
				bOld = true;
			}
			
			if( !bOld ){
				line = reader.readLine();
				if( line != null ){
					// old check
					try {
						iSelectLogin = Integer.valueOf(line);
						// m_iSelectLogin is set to the opposite mode before checking the toggle,
						// so the callback skips its already-selected branch and swaps the texts
						// into place. Example: a stored 1 (org mode) sets LOGIN_OFF and shows the
						// URL; checking the org toggle then moves the URL into m_strURLData and
						// shows the org ID.
						if(iSelectLogin == LOGIN_ON){

							m_iSelectLogin = LOGIN_OFF;
							m_etOrgID.setText(m_strURLData);
							m_bSelectLoginTB = false;;
							m_togglebtnLoginOrg.setChecked(true);
							
						}else if(iSelectLogin == LOGIN_OFF){

							m_iSelectLogin = LOGIN_ON;
							m_etOrgID.setText(m_strORGData);
							m_bSelectLoginTB = false;;
							m_togglebtnLoginURL.setChecked(true);

						}

					} catch (NumberFormatException e) {
						iSelectLogin = -1;
						bOld = true;
					}
				}else{
					bOld = true;
				}
			}

			reader.close();
			input.close();
		}

		// Reached when no mode was read: no file, an older-format file, or a bad fifth line.
		if(iSelectLogin == -1){

			// For an older-format file, the URL is rebuilt as PORTAL_URL_BASE_1_0_12 followed by
			// the org ID, and the file is rewritten in the five-line form.
			if( bOld ){
				
				// オールドバージョンの場合 URLデフォルトを変える
				m_iSelectLogin = LOGIN_OFF;
				m_strURLData = getString(R.string.PORTAL_URL_BASE_1_0_12) + m_strORGData;
				m_etOrgID.setText(m_strURLData);
				save_LoginFile();
				
			}

			// URL mode is then applied the same way as above: recording org mode and checking the
			// URL toggle makes the callback swap the URL into view.
			m_iSelectLogin = LOGIN_ON;
			m_etOrgID.setText(m_strORGData);
			m_bSelectLoginTB = false;;
			m_togglebtnLoginURL.setChecked(true);
		}

	}

	/**
	 * Writes the echo-cancel choice as one number. It is skipped when the API level is above
	 * ICE_CREAM_SANDWICH_MR1 and the device has no echo canceler, and written regardless at lower
	 * levels.
	 */
	private void save_EchoCancelFile() throws IOException {

		// サポートされていないときは保存しない。
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
			if( !AcousticEchoCanceler.isAvailable() ){
				return;
			}
		}
		
		String strPath = m_strSavePath + m_strEchoCancelFile;
		File f = new File( strPath );

		String line;
		if (f.exists()) {
			f.delete();
		}

		FileOutputStream output = new FileOutputStream( f );

		line = String.format("%d\n", m_iSelectEchoCancel);
		output.write( line.getBytes() );
		output.close();
		
		// Permissions are changed only after close, so the chmod applies to the finished file.
		runtimeExec("chmod 777 " + strPath);

	}
	
	
	/**
	 * Reads one number: ECHOCANCEL_ON checks the on button and any other number the off button,
	 * while a missing file, an empty file or a non-number checks the on button as the default.
	 */
	private void load_EchoCancelFile() throws IOException {

		// サポートされていないときは読み込まない。
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
			if( !AcousticEchoCanceler.isAvailable() ){
				return;
			}
		}

		int iSelectEchoCancel = -1;
		Boolean bOld = true;
		if (isExists_File(m_strEchoCancelFile)) {

			File dir = new File(m_strSavePath + m_strEchoCancelFile);
			FileInputStream input = new FileInputStream(dir);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));

			String line = reader.readLine();
			if( line != null ){
				// old check
				try {
					iSelectEchoCancel = Integer.valueOf(line);
					if(iSelectEchoCancel == ECHOCANCEL_ON){
						m_bSelectEchoCancelTB = false;;
						m_togglebtnEchoCancelOn.setChecked(true);
					}else{
						m_bSelectEchoCancelTB = false;;
						m_togglebtnEchoCancelOff.setChecked(true);
					}

				} catch (NumberFormatException e) {
					iSelectEchoCancel = -1;
				}
			}

			reader.close();
			input.close();
		}

		if(iSelectEchoCancel == -1){
			m_bSelectEchoCancelTB = false;;
			m_togglebtnEchoCancelOn.setChecked(true);
		}

	}
	
	/**
	 * Writes the selected frame-rate value, one of the parsed FPS resources, as a single line.
	 */
	private void save_FPSFile() throws IOException {

		String strPath = m_strSavePath + m_strFPSFile;
		File f = new File( strPath );

		if (f.exists()) {
			f.delete();
		}

		FileOutputStream output = new FileOutputStream( f );
		String line = String.format("%d\n", m_iSelectFPS);
		output.write( line.getBytes() );
		output.close();
		
		runtimeExec("chmod 777 " + strPath);

	}
	
	
	/**
	 * A stored value equal to FPS_1, FPS_2 or FPS_3 checks that button; a number matching none of
	 * them checks nothing, and because it is not -1 the default below is skipped too.
	 */
	private void load_FPSFile() throws IOException {

		int iSelectFPS = -1;
		Boolean bOld = true;
		if (isExists_File(m_strFPSFile)) {

			File dir = new File(m_strSavePath + m_strFPSFile);
			FileInputStream input = new FileInputStream(dir);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));

			String line = reader.readLine();
			if( line != null ){
				// old check
				try {
					iSelectFPS = Integer.valueOf(line);
					if( iSelectFPS == FPS_2 ){
						m_bSelectFPSTB = false;;
						m_togglebtnFPS2.setChecked(true);
					}else if( iSelectFPS == FPS_1 ){
						m_bSelectFPSTB = false;;
						m_togglebtnFPS1.setChecked(true);
					}else if( iSelectFPS == FPS_3 ){
						m_bSelectFPSTB = false;;
						m_togglebtnFPS3.setChecked(true);
					}

				} catch (NumberFormatException e) {
					iSelectFPS = -1;
				}
			}

			reader.close();
			input.close();
		}

		// With no usable value, devices with fewer than 4 cores default to FPS_1 and others to
		// FPS_2; for example, a 2-core device gets FPS_1 and an 8-core one FPS_2.
		if(iSelectFPS == -1){

			if( m_iCPUNum < 4 ){
				m_bSelectFPSTB = false;;
				m_togglebtnFPS1.setChecked(true);
			}else{
				m_bSelectFPSTB = false;;
				m_togglebtnFPS2.setChecked(true);
			}

		}

	}

	/**
	 * Writes the keep-data month count (0, 1 or 3) as a single line, then sets mode 777.
	 */
	private void save_KeepDataFile() throws IOException {

		String strPath = m_strSavePath + m_strKeepDataFile;
		File f = new File( strPath );

		if (f.exists()) {
			f.delete();
		}

		FileOutputStream output = new FileOutputStream( f );
		String line = String.format("%d\n", m_iSelectKeepData);
		output.write( line.getBytes() );
		output.close();
		
		runtimeExec("chmod 777 " + strPath);

	}

	
	/**
	 * A stored 0, 1 or 3 checks the matching button; a missing file, an empty file or a non-number
	 * defaults to 1 month, and any other number checks nothing.
	 */
	private void load_KeepDataFile() throws IOException {

		int iSelectKeepData = -1;
		Boolean bOld = true;
		if (isExists_File(m_strKeepDataFile)) {

			File dir = new File(m_strSavePath + m_strKeepDataFile);
			FileInputStream input = new FileInputStream(dir);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));

			String line = reader.readLine();
			if( line != null ){
				// old check
				try {
					iSelectKeepData = Integer.valueOf(line);
					if( iSelectKeepData == KEEPDATA_INFINITY ){
						m_bSelectKeepTB = false;
						m_togglebtnKeepDataInfinity.setChecked(true);
					}else if( iSelectKeepData == KEEPDATA_1MONTH ){
						m_bSelectKeepTB = false;
						m_togglebtnKeepData1month.setChecked(true);
					}else if( iSelectKeepData == KEEPDATA_3MONTH ){
						m_bSelectKeepTB = false;
						m_togglebtnKeepData3month.setChecked(true);
					}
				} catch (NumberFormatException e) {
					iSelectKeepData = -1;
				}
			}
			reader.close();
			input.close();
		}

		if(iSelectKeepData == -1){
			m_bSelectKeepTB = false;
			m_togglebtnKeepData1month.setChecked(true);
		}

	}
	
	/**
	 * Prunes four subfolders of m_strSavePath using the on-screen keep-data choice as the month
	 * count, then shows the deleted toast whether or not anything was removed.
	 */
	private void del_KeepDataFile(){

		delOldFile( m_strSavePath+"Data", m_iSelectKeepData );
		delOldFile( m_strSavePath+"Save", m_iSelectKeepData );
		delOldFile( m_strSavePath+"log", m_iSelectKeepData );
		delOldFile( m_strSavePath+"tmp", m_iSelectKeepData );

		openToast( getString(R.string.MES_DEL) );
		
	}
	

    /**
     * Deletes a file, or a whole folder tree, through the recursive delete.
     */
    public void deleteAll(String arg_strPath) {
    	

    	File f = new File(arg_strPath);
        delete(f);
    }

    /**
     * Depth-first: a folder's children are deleted before the folder itself, because File.delete
     * fails on a non-empty folder.
     */
    private void delete(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            }
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                f.delete();
            }
        }
    }
	
	/**
	 * Deletes each direct entry of a folder whose last-modified time is before the cutoff of now
	 * minus arg_iMonth months; a subfolder is judged by its own timestamp and removed whole.
	 * Example: with 3, an entry changed four months ago is deleted and one changed two months ago
	 * is kept; with 0 the cutoff is now, so almost every entry goes. A missing folder is skipped.
	 */
	private void delOldFile( String arg_strPath, int arg_iMonth ){

		String[] strSubDir;
		File f = new File( arg_strPath );

		Calendar calCurrent = Calendar.getInstance(Locale.JAPAN);
		Calendar calOld = Calendar.getInstance(Locale.JAPAN);
		// Zero or negative counts leave the cutoff at the current time.
		if( arg_iMonth > 0 )
			calOld.add(Calendar.MONTH, arg_iMonth * (-1));
		
		if( f.exists() ){
			strSubDir = f.list();

			for( int i = 0; i < strSubDir.length; i++ ){
				String dir = arg_strPath + "/" + strSubDir[i];
				
				File f2 = new File(dir);
				if( f2.exists() && f2.lastModified() < calOld.getTimeInMillis() ){
					if( f2.isDirectory() ){
						deleteAll(dir);
						
					}else{
						delete(f2);
					}
				}
				
			}
		}

	}

	/**
	 * Writes seven lines to the private proxy file: proxy flag, HTTP proxy flag, address, port,
	 * auth flag, auth ID and auth password. Fields disabled by the toggles have been cleared and
	 * are written as empty lines; load_ProxyFile reads the same order.
	 */
	private void save_ProxyFile() throws IOException {

		String strPath = m_strPrivatePath + m_strProxyFile;
		File f = new File( strPath );

		if (f.exists()) {
			f.delete();
		}

		FileOutputStream output = new FileOutputStream( f );

		String addr = m_etHTTPProxyAddr.getText().toString().trim();
		String port = "";
		try{ 
			port = m_etHTTPProxyPort.getText().toString().trim();
		}catch(NumberFormatException e){
		}
		
		String authID = m_etHTTPProxyAuthID.getText().toString().trim();
		String authPwd = m_etHTTPProxyAuthPwd.getText().toString().trim();

		
		// VQSCProxy use
		output.write( String.format("%d\n", m_iSelectVQSCProxy).getBytes() );

		// HTTPProxy use
		output.write( String.format("%d\n", m_iSelectHTTPProxy).getBytes() );

		// HTTPProxy Addres
		output.write( String.format("%s\n", addr).getBytes() );
		
		// HTTPPort 
		output.write( String.format("%s\n", port).getBytes() );

		// HTTPProxy Auth
		output.write( String.format("%d\n", m_iSelectHTTPProxyAuth).getBytes() );

		// HTTPProxy Auth ID
		output.write( String.format("%s\n", authID).getBytes() );

		// HTTPProxy Auth Pwd 
		output.write( String.format("%s\n", authPwd).getBytes() );

		output.close();
		
		runtimeExec("chmod 600 " + strPath);

	}

	/**
	 * Reads the proxy file in save_ProxyFile's order, where later settings depend on earlier ones:
	 * the HTTP flag counts only when the proxy flag is on, address and port only when HTTP proxy
	 * is on, and auth ID and password are read only when the auth flag is on. Each setChecked runs
	 * onCheckedChanged, which records the choice and enables or clears fields.
	 */
	private void load_ProxyFile() throws IOException {

		int iSelect = -1;
		String line;
		Boolean bOld = true;

		// Start from off, so the toggle callbacks see a change when the file turns something on.
		m_iSelectVQSCProxy = TOGGLE_OFF;
		m_iSelectHTTPProxy = TOGGLE_OFF;
		m_iSelectHTTPProxyAuth = TOGGLE_OFF;
		
		if (new File(m_strPrivatePath + m_strProxyFile).exists()) {

			File dir = new File(m_strPrivatePath + m_strProxyFile);
			FileInputStream input = new FileInputStream(dir);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));

			// VQSCProxy use
			line = reader.readLine();
			if( line != null ){
				try {
					iSelect = Integer.valueOf(line);
				} catch (NumberFormatException e) {
				}
			}
			if(iSelect == TOGGLE_ON){
				m_togglebtnVQSCProxyOn.setChecked(true);
			}else{
				m_togglebtnVQSCProxyOff.setChecked(true);
			}

			// HTTPProxy use
			line = reader.readLine();
			if( line != null && iSelect == TOGGLE_ON ){
				try {
					iSelect = Integer.valueOf(line);
				} catch (NumberFormatException e) {
				}
			}
			if(iSelect == TOGGLE_ON){
				m_togglebtnHTTPProxyOn.setChecked(true);
			}else{
				m_togglebtnHTTPProxyOff.setChecked(true);
			}

			// HTTPProxy Addres
			line = reader.readLine();
			// Address and port are set after the HTTP toggle, whose on callback enables the
			// fields; the disable path clears them instead.
			if( line != null && iSelect == TOGGLE_ON ){
				m_etHTTPProxyAddr.setText(line);
			}
			
			// HTTPPort 
			line = reader.readLine();
			if( line != null && iSelect == TOGGLE_ON ){
				m_etHTTPProxyPort.setText(line);
			}

			// HTTPProxy Auth
			line = reader.readLine();
			// The auth flag is parsed whatever the HTTP flag; if parsing fails, iSelect keeps its
			// previous value.
			if( line != null ){
				try {
					iSelect = Integer.valueOf(line);
				} catch (NumberFormatException e) {
				}
			}
			if(iSelect == TOGGLE_ON){
				m_togglebtnHTTPProxyAuthOn.setChecked(true);
			}else{
				m_togglebtnHTTPProxyAuthOff.setChecked(true);
			}

			if(iSelect == TOGGLE_ON){
	
				// HTTPProxy Auth ID
				line = reader.readLine();
				if( line != null ){
					m_etHTTPProxyAuthID.setText(line);
				}
		
				// HTTPProxy Auth Pwd 
				line = reader.readLine();
				if( line != null ){
					m_etHTTPProxyAuthPwd.setText(line);
				}

			}

			reader.close();
			input.close();
		
		}else{
		
			// With no file, every proxy setting is switched off.
			m_togglebtnVQSCProxyOff.setChecked(true);
			m_togglebtnHTTPProxyOff.setChecked(true);
			m_togglebtnHTTPProxyAuthOff.setChecked(true);
			
		}

	}

	/**
	 * Only the room-soft hosts file must exist; the material file is not checked, and with hosts
	 * lookup off the check passes.
	 */
	private boolean checkUseHostsSetting(){

		boolean bRet = true;
    	
		if( m_bHostsUse ){
			if( isExists_File(m_strHostsRoomSoftFile) == false ){
				String errMsg = getString( R.string.SETTING_MES_ERR_USEHOSTS );
				openMesDlgNoTitle(errMsg);
				bRet = false;
			}
		}

    	return bRet;
        
    }

	/**
	 * The file's presence is the stored setting: any existing file is deleted first, then it is
	 * recreated with a single newline only when hosts lookup is on.
	 */
	private void save_HostsUseFile() throws IOException {

		String strPath = m_strSavePath + m_strHostsUseFile;
		File f = new File( strPath );

		if (f.exists()) {
			f.delete();
		}

		if( m_bHostsUse ){

			FileOutputStream output = new FileOutputStream( f );
			output.write( "\n".getBytes() );
			output.close();
			
			runtimeExec("chmod 777 " + strPath);

		}
	
	}

	/**
	 * Shows or hides the list-choice row and the edit area together.
	 */
	private void visibleHostsSetting(int arg_iVisible){
		
		((LinearLayout)findViewById(R.id.linerlayoutHostsChoice)).setVisibility( arg_iVisible );		
		((LinearLayout)findViewById(R.id.linerlayoutHostsSetting)).setVisibility( arg_iVisible );
		
	}
	
	/**
	 * Checks org ID, then ID, then address; the first empty one opens an error dialog whose field
	 * name follows the list on screen (room-soft or material captions).
	 */
	private boolean checkHostsSetting(){

		boolean bRet = false;
    	
    	String errMsg = m_ethostsOrgID.getText().toString().trim();
    	if( errMsg.length() == 0 ){

    		errMsg = getString(R.string.CONFIG_TITLE_ORGID) + getString( R.string.SETTING_MES_ERR_INPUT );
    		openMesDlgNoTitle(errMsg);
    		
    	}else{
    		
    		errMsg = m_ethostsID.getText().toString().trim();
        	if( errMsg.length() == 0 ){

        		if( m_bHostsSetting ){
            		errMsg = getString(R.string.CONFIG_TITLE_ROOMSOFTID);
        		}else{
        			errMsg = getString(R.string.CONFIG_TITLE_MATERIALID);
        		}
        		
        		errMsg += getString( R.string.SETTING_MES_ERR_INPUT );
        		openMesDlgNoTitle(errMsg);
        		
        	}else{
        		
        		errMsg = m_ethostsIP.getText().toString().trim();
            	if( errMsg.length() == 0 ){

            		if( m_bHostsSetting ){
                		errMsg = getString(R.string.CONFIG_TITLE_ROOMSOFTADDRESS);
            		}else{
            			errMsg = getString(R.string.CONFIG_TITLE_MATERIALADDRESS);
            		}

            		errMsg += getString( R.string.SETTING_MES_ERR_INPUT );
            		openMesDlgNoTitle(errMsg);
            		
            	}else{

            		bRet = true;
            		
            	}
        		
        	}
    		
    	}
    		
    	return bRet;
        
    }

	/**
	 * Adds or replaces one entry from the three edit texts and rewrites the file. Entries are
	 * keyed by org ID and ID joined with an underscore; the first match is replaced in place,
	 * otherwise the entry is appended. Example: with rows A_7 and B_2, saving org A and ID 7
	 * replaces row 0 with the new address, while A and 8 appends a third row.
	 */
	private void save_HostsSettingFile(String arg_strFile) throws IOException {

		String strPath = m_strSavePath + arg_strFile;

		hostsList hl;
		Map<String, Object> hlMap;

		boolean bAddCheck = true;
		int iIndex = 0;
		String strOrg = m_ethostsOrgID.getText().toString().trim();
		String strID = m_ethostsID.getText().toString().trim();
		String strIP = m_ethostsIP.getText().toString().trim();
		if( !m_alhosts.isEmpty() ){
			
			String keyNew = strOrg + "_" + strID;
			for(int i=0; m_alhosts.size()>i; i++ ){

				hl = (hostsList)( (Map<String,Object>)m_alhosts.get(i) ).get("Data");

				String keyOld = hl.m_strOrgID + "_" + hl.m_strID;
				if( keyNew.equals(keyOld)){
					
					bAddCheck = false;
					iIndex = i;

					break;
					
				}
				
			}
		
		}
		
		hl = new hostsList();
		// The item name joins all three values with underscores; it is written as the first CSV
		// column and read back but never shown.
		hl.m_strItemName = strOrg + "_" + strID + "_" + strIP;
		hl.m_strOrgID = strOrg;
		hl.m_strID = strID;
		hl.m_strIP = strIP;

        hlMap = new HashMap<String,Object>();
        hlMap.put("Name", hl.m_strOrgID);
        hlMap.put("ID", hl.m_strID);
        hlMap.put("Data", hl);
		if( bAddCheck ){
	        m_alhosts.add(hlMap);
		}else{
			m_alhosts.set(iIndex, hlMap);
		}
        
		// The whole file is rewritten from m_alhosts before the ListView is refreshed.
		replace_HostsSettingFile(arg_strFile);

		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Deletes the file, then, if the list has rows, writes one line per row: item name, org ID, ID
	 * and address separated by commas. An empty list leaves no file, so isExists_File then reports
	 * it missing.
	 */
	private void replace_HostsSettingFile( String arg_strFile ) throws IOException{
		
		String strPath = m_strSavePath + arg_strFile;
		File f = new File( strPath );
		hostsList hl;
		String line;

		if (f.exists()) {
			f.delete();
		}

		if( m_alhosts.size() > 0 ){

			FileOutputStream output = new FileOutputStream( f );

			for(int i=0; m_alhosts.size()>i; i++ ){

				hl = (hostsList)( (Map<String,Object>)m_alhosts.get(i) ).get("Data");

				line = hl.m_strItemName + "," + hl.m_strOrgID + "," + hl.m_strID + "," + hl.m_strIP + '\n';
				output.write( line.getBytes() );
				
			}

			output.close();
			
		}
		
	}
	
	/**
	 * Clears the edit texts and the list, then turns each line of the file into a row by splitting
	 * on commas and trimming the first four fields. The adapter is notified even when the file is
	 * missing, so the list view shows an empty list.
	 */
	private void load_HostsSettingFile( String arg_strFile ) throws IOException {

		hostsList hl;
		Map<String, Object> hlMap;
		String[]strHosts;
		String line;
		
		m_ethostsOrgID.setText("");
		m_ethostsID.setText("");
		m_ethostsIP.setText("");

		if( !m_alhosts.isEmpty() ){

			m_alhosts.clear();

		}

		if (isExists_File(arg_strFile)) {

			File f = new File(m_strSavePath + arg_strFile);
			FileInputStream input = new FileInputStream(f);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));

			while( ( line = reader.readLine() ) != null ){

				strHosts = line.split(",");
				hl = new hostsList();
				hl.m_strItemName = strHosts[0].trim();
				hl.m_strOrgID = strHosts[1].trim();
				hl.m_strID = strHosts[2].trim();
				hl.m_strIP = strHosts[3].trim();
	            hlMap = new HashMap<String,Object>();
	            hlMap.put("Name", hl.m_strOrgID);
	            hlMap.put("ID", hl.m_strID);
	            hlMap.put("Data", hl);
		        m_alhosts.add(hlMap);
				
			}
			
			m_hlIndex = -1;

			reader.close();
			input.close();
			
		}

		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Removes rows whose org ID and ID match the edit texts, ignoring the address. If any row
	 * went, the file is rewritten, the edit texts and selection are cleared and the deleted toast
	 * shows; otherwise the not-selected toast shows and nothing is written.
	 */
	private void del_HostsSettingFile(String arg_strFile) throws IOException {
		
		boolean bDel = false;
		if( !m_alhosts.isEmpty() ){

			hostsList hl;
			String strOrg = m_ethostsOrgID.getText().toString().trim();
			String strID = m_ethostsID.getText().toString().trim();
			String keyNew = strOrg + "_" + strID;
			for(int i=0; m_alhosts.size()>i; i++ ){

				hl = (hostsList)( (Map<String,Object>)m_alhosts.get(i) ).get("Data");
				String keyOld = hl.m_strOrgID + "_" + hl.m_strID;
				if( keyNew.equals(keyOld)){
					
					m_alhosts.remove(i);
					bDel = true;
					
				}
			}
		}
		if( bDel ){
			replace_HostsSettingFile(arg_strFile);
			
			m_ethostsOrgID.setText("");
			m_ethostsID.setText("");
			m_ethostsIP.setText("");
			m_hlIndex = -1;

			openToast(getString(R.string.MES_DEL));

			adapter.notifyDataSetChanged();
		}else{
			
			openToast( getString(R.string.CONFIG_MESNOTSEL) );
			
		}
	}

    /**
     * Reads the credit asset line by line into one string, using the read-failed message on any
     * exception, and shows it in a message dialog sized from the root layout, with web URLs made
     * tappable.
     */
    private void OpenLicenseDialog(){
    		
    	String fileName = getString(R.string.FILE_CREDIT);
    	String text;
    	 
    	try{
    	    AssetManager assets = getResources().getAssets();
    	    InputStream  in = assets.open(fileName);   
    	    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    	    StringBuilder strs = new StringBuilder();
    	    String line;
    	    while((line=br.readLine())!=null){
    	        strs.append(line+"\n");
    	    }
    	    br.close();
    	    text = strs.toString();
    	}catch(Exception e){
    	    text = getString(R.string.MES_READFAILED);//ファイルが読めない場合のエラー用
    	}

        dlgopenlicencedialog = new Dialog( SettingActivity.this );
        dlgopenlicencedialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlgopenlicencedialog.setContentView(R.layout.custommesdlg);	
        
		int iH = ((RelativeLayout)findViewById( R.id.relativelayoutsettingactivity )).getHeight();
		int iW = ((RelativeLayout)findViewById( R.id.relativelayoutsettingactivity )).getWidth();

		WindowManager.LayoutParams layoutParams = dlgopenlicencedialog.getWindow().getAttributes();

		// Example: a root layout 1000 px high and 1600 px wide gives a dialog 600 px high and 1280
		// px wide.
		layoutParams.height = (int)(iH * 0.6F);
		layoutParams.width = (int)(iW * 0.8F);
		dlgopenlicencedialog.getWindow().setAttributes(layoutParams);
        
        ((TextView) dlgopenlicencedialog.findViewById(R.id.textviewmesdlgmes)).setAutoLinkMask(Linkify.WEB_URLS);
        ((TextView) dlgopenlicencedialog.findViewById(R.id.textviewmesdlgmes)).setText(text);
        ((Button) dlgopenlicencedialog.findViewById(R.id.buttonMesDlgPositive)).setText(getString(R.string.BUTTON_CLOSE));
        dlgopenlicencedialog.findViewById(R.id.buttonMesDlgPositive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dlgopenlicencedialog.dismiss();
            }
        });
        
        dlgopenlicencedialog.show(); 
    }

    /**
     * Deletes the orientation file under m_strSavePath; delete does nothing if it is absent.
     */
    private void del_orientationFile(){
    	
    	String strFile = getString( R.string.FILE_ORIENTATION );
    	File f = new File( m_strSavePath + strFile );

    	delete(f);
    }

    /**
     * Shows a long, centred toast built from the mestoast layout, using the application context.
     */
    void openToast( String arg_strMes ){
		
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.mestoast,(ViewGroup)findViewById(R.id.toast_layout));
	
    	TextView text = (TextView)layout.findViewById(R.id.toastmessage);
    	text.setText( arg_strMes );
	
    	Toast toast = new Toast(SettingActivity.this.m_context);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setView(layout);
    	toast.show();
		
	}
	
    /**
     * InputFilter that accepts an inserted chunk only if it is entirely ASCII letters, digits and
     * punctuation, and otherwise rejects the whole chunk by returning an empty string. Example:
     * typing a1! passes, while pasting a b is rejected because a space is neither.
     */
    class edittextFilter implements InputFilter {

        /*
        引数
        source 新しく入力された文字
        start, end source の範囲
        dest 編集前の文字列
        dstart, dend dest の範囲
        戻り値
        空文字 入力を受け付けない
        source 入力をそのまま受け付ける
        */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // 半角英数字 + 半角記号 以外が含まれていれば空文字を返す
            String str = source.toString().replace("[^\\p{ASCII}]+$", "");
            // The ^ and $ anchors make find test the whole string; an empty source, as in a
            // deletion, fails to match and returns an empty string, which leaves the deletion
            // unchanged.
            Pattern pattern = Pattern.compile("^[\\p{Alnum}\\p{Punct}]+$");    //[a-zA-Z0-9!-/:-@¥[-`{-~]
            Matcher matcher = pattern.matcher(str);
            if(!matcher.find()) {
                // 半角英数字 + 半角記号 以外があった場合
                return ""; // 全部だめ
            }
            return source; // OK
        }
    }
    
    
    /**
     * Same as edittextFilter but accepts only ASCII digits; for example 8080 passes and 80a is
     * rejected as a whole.
     */
    class edittextFilterNumber implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // 半角数字以外が含まれていれば空文字を返す
            String str = source.toString().replace("[^\\p{ASCII}]+$", "");
            Pattern pattern = Pattern.compile("^[\\p{Digit}]+$");
            Matcher matcher = pattern.matcher(str);
            if(!matcher.find()) {
                return ""; // 全部だめ
            }
            return source; // OK
        }
    }

	/**
	 * RuntimeExecでフリーズ回避用
	 */
	private void runtimeExec(String arg_strExec) {
		// Thread生成
	    ExecutorService ex = Executors.newCachedThreadPool();
	    // Runs the command on a pooled thread and waits at most 10 seconds; on timeout the task is
	    // cancelled with interruption, and the other failures are ignored, so the caller goes on
	    // after that wait at most.
	    Future<Integer> f = ex.submit(new ProcessThread(arg_strExec));
	     
	    try {
	        //threadの起動(10秒後タイムアウト)
	        Integer integer = f.get(10, TimeUnit.SECONDS);
	    } catch (TimeoutException e) {
	            f.cancel(true);
	    } catch (InterruptedException e) {
	    } catch (CancellationException e) {
	    } catch (ExecutionException e) {
	    }
	}
	
	/**
	 * Callable that runs one command line through Runtime.exec, waits for it and releases its
	 * streams; it returns 0 whatever the command's outcome.
	 */
	class ProcessThread implements Callable<Integer>{
		 
	    String cmd;
	     
	    ProcessThread(String cmd){
	        this.cmd = cmd;
	    }
	     
	    /**
	     * Runtime.exec splits the string on whitespace, so chmod 600 followed by a path runs chmod
	     * with two arguments.
	     */
	    public Integer call(){
	         Process process = null;
	         try {
	        	 process = Runtime.getRuntime().exec(cmd);
	         } catch (IOException e) {
	        	 process = null;
	         }
	         finally {
	             if( 0 == 0){
					try {
		                  // 実行完了待ち
		                   process.waitFor();
					} catch (InterruptedException e) {
		                   // An interrupt, as from the timeout's cancel, closes the streams,
		                   // destroys the process and nulls it, so the finally block below skips
		                   // it.
		                   try {
		                        process.getErrorStream().close();
		                        process.getInputStream().close();
		                        process.getOutputStream().close();
		                   } catch (IOException e1) {
		                        e1.printStackTrace();
		                   }
		                   process.destroy();
		                   process = null;
		        	}finally {
		                // After a normal wait, the streams are closed and the process destroyed
		                // only when it exited with 0.
		                if (process != null ) {
		                	if( process.exitValue() == 0 ){
		                        try {
		                             process.getErrorStream().close();
		                             process.getInputStream().close();
		                             process.getOutputStream().close();
		                        } catch (IOException e1) {
		                             e1.printStackTrace();
		                        }
		                        process.destroy();
		                   }
		              }
		        }
	             }
	         }
	         return 0;
	     }
	 
	}	
}
