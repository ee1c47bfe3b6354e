/*
 * Shows per-person chat logs in a non-modal, draggable dialog with one tab button per person.
 * onCreate picks a layout from the display enum and density, wires the tabs, and loads the
 * selected tab's log from the activity through setTabLog. The activity then pushes lines through
 * setLog. These go into the text view when they belong to the current tab; otherwise they only
 * flag that tab. m_iTabNo is the shared state: setTabLog sets it, and setLog, both scroll methods
 * and outTabLog compare against it. outTabLog disables a tab and falls back to cancel once no tab
 * is left enabled.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

public class dlgPersonalChat extends Dialog implements View.OnClickListener,DialogInterface.OnDismissListener {
	public static final int RECV = 0;	// 受信
	public static final int SEND = 1;	// 送信
	TextView	m_tvLog;				// ログテキストビュー
	/**
	 * Indexed by tab number, length PERSONAL_TAB_NUM; every tab method uses the same index.
	 */
	Button		m_btnTab[];				// タブボタン
	/**
	 * Tab whose log is currently in m_tvLog; setLog appends text only for this tab.
	 */
	int			m_iTabNo;				// 現在のタブID
	EditText	m_etSendChat;			// テキストチャット
	Button		m_btnEnter;				// OKボタン
	Button		m_btnCancel;			// キャンセルボタン
	/**
	 * Last position set by dragging, read by getDialogPosLeft/Top; stays (0,0) until the first
	 * move.
	 */
	Point		m_pDlgPos;				// ダイアログの位置
	vqsmCollaboActivity m_act;			// vqsmCollaboActivity
	/**
	 * Touch point inside the dialog at ACTION_DOWN, subtracted during moves so the grabbed point
	 * stays under the finger.
	 */
	float		m_downX;
	float		m_downY;
	dispSize.DISPLAY_ENUM m_de;			// ディスプレイ列挙
	float		m_fdiff;
	int			m_iDensitydpi;			// Density

	public dlgPersonalChat( vqsmCollaboActivity context ,dispSize.DISPLAY_ENUM arg_ds ,int arg_iDensitydpi,int arg_iTabNo) {
		super(context);
		m_act = context;
		m_de = arg_ds;
		m_iDensitydpi = arg_iDensitydpi;
		m_iTabNo = arg_iTabNo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One display enum can map to different layouts; for example, SIZE_1920_1080 at density
		// 480 (DENSITY_XXHIGH) gets the xxhdpi layout, while the same size at 320 gets the hdpi
		// one.
		if(		(m_de == dispSize.DISPLAY_ENUM.SIZE_1024_600) ||
				(m_de == dispSize.DISPLAY_ENUM.SIZE_MDPI_L)){
		setContentView(R.layout.personalchatdialog);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_1920_1200) ||
					(m_de == dispSize.DISPLAY_ENUM.SIZE_TVDPI)) {
			setContentView(R.layout.personalchatdialog_tvdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) ) {
			setContentView(R.layout.personalchatdialog_xxhdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_1920_1080) ||
					(m_de == dispSize.DISPLAY_ENUM.SIZE_HDPI) ) {
			// density 480以上のときだけXXHDPI
			if(m_iDensitydpi >= DisplayMetrics.DENSITY_XXHIGH){
				setContentView(R.layout.personalchatdialog_xxhdpi);
			}else{
				setContentView(R.layout.personalchatdialog_hdpi);
			}
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_XHDPI)  ){
			setContentView(R.layout.personalchatdialog_xhdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)  ){
			setContentView(R.layout.personalchatdialog_xhdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI)  ){
			setContentView(R.layout.personalchatdialog_960_492_mdpi);
		}
		else {
			setContentView(R.layout.personalchatdialog);
		}
		// ダイアログ外のタッチを背後のウィンドウに渡す
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// 背景を暗くしない
		this.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setCancelable(false);	// バックキーキャンセルを許可しない
		m_etSendChat = (EditText)findViewById(R.id.edittextSendPersonalChat);
		m_btnEnter = (Button)findViewById(R.id.buttonSendPersonalOK);
		m_btnEnter.setOnClickListener(this);
		m_btnCancel = (Button)findViewById(R.id.buttonSendPersonalCancel);
		m_btnCancel.setOnClickListener(this);
		m_pDlgPos = new Point();
		// The log view is looked up by resource name at run time, so each layout variant must
		// define an id with this exact name.
		m_tvLog = (TextView)findViewById(m_act.getResources().getIdentifier("textviewPersonalChat","id", m_act.getPackageName()));
		m_tvLog.setMovementMethod(ScrollingMovementMethod.getInstance());

		m_btnTab = new Button[vqsmCollaboActivity.PERSONAL_TAB_NUM];
		int	i;
		for(i=0;i<m_btnTab.length;i++){
			// Ids are built as buttonPersonalTab0, buttonPersonalTab1 and so on up to the tab
			// count; a layout lacking one would make setOnClickListener fail on null.
			m_btnTab[i] = (Button)findViewById(m_act.getResources().getIdentifier(String.format("buttonPersonalTab%d",i),"id", m_act.getPackageName()));
			m_btnTab[i].setOnClickListener(this);
			if(m_iTabNo == i){
				// 選択中のタブ
				m_btnTab[i].setBackgroundResource(R.drawable.btn_5_1_tab_2_d);
				m_btnTab[i].setTextColor(Color.BLACK);
			}
			else{
				m_btnTab[i].setBackgroundResource(R.drawable.btn_5_1_tab_1_d);
				m_btnTab[i].setTextColor(Color.WHITE);
			}
			String strName = m_act.getPersonalName(i);
			m_btnTab[i].setText(strName);
			// A tab whose name equals the PERSONAL_NAME_DIS placeholder, ignoring case, starts
			// disabled.
			m_btnTab[i].setEnabled(!strName.equalsIgnoreCase(m_act.getString(R.string.PERSONAL_NAME_DIS)));
		}

		// The text view is still empty here, so the append-only setTabLog needs no clearing first.
		setTabLog(m_iTabNo);
		//送信ボックスのサイズを0に
		ViewGroup.LayoutParams layoutParams = ((GridLayout)findViewById(R.id.gridlayoutSend)).getLayoutParams();
		// Height 0 collapses the send row; its edit box and OK button are still looked up, but a
		// click on OK falls into the tab loop and matches nothing.
		layoutParams.height = 0;
		((GridLayout)findViewById(R.id.gridlayoutSend)).setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View arg0) {
		// Cancel first notifies the activity, then asks it to close the dialog with false.
		if(arg0 == m_btnCancel){
			// キャンセル
			m_act.cancelPersonalChat();
			m_act.closePersonalChat(false);
		}
		else{
			int		i;
			for(i=0;m_btnTab.length>i;i++){
				// タブが押された
				if(arg0 == m_btnTab[i]){
					// Cleared first because setTabLog only appends.
					m_tvLog.setText("");
					setTabLog(i);
				}
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.w("dlgPersonalChat", "onDismiss");
		m_tvLog = null;
		int		i;
		for(i=0;i<m_btnTab.length;i++){
			m_btnTab[i] = null;
		}
		m_btnTab = null;
		m_pDlgPos = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN stores the grab point and ACTION_MOVE moves the window; every event is
		// consumed by returning true.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			m_downX = event.getX();
			m_downY = event.getY();
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE){
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
			// タッチ位置のダイアログ内の相対位置として扱う
			float x = event.getRawX() - m_downX;
			float y = event.getRawY() - m_downY;
			// Gravity LEFT|TOP makes x and y offsets from the top-left corner; grabbed at (40,20)
			// and dragged to raw (300,200), the window lands at (260,180).
			layoutParams.x = (int)x;
			layoutParams.y = (int)y;
			getWindow().setAttributes(layoutParams);
			// ダイアログ位置を記憶
			m_pDlgPos.set((int)x,(int)y);
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//# キー入力
		switch(event.getAction()){
		case KeyEvent.ACTION_DOWN:
			// Keyが押された（イベント）
			switch(event.getKeyCode()){
			// These keys are swallowed on key down without reaching super, which together with
			// setCancelable(false) keeps the dialog open.
			case KeyEvent.KEYCODE_BACK:					// [戻る]ボタン
			case KeyEvent.KEYCODE_CAMERA:				// [カメラ]ボタン
			case KeyEvent.KEYCODE_HOME:					// [HOME]ボタン
			case KeyEvent.KEYCODE_MENU:					// [MENU]キー
				// イベントを渡さない
				return false;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	public int getDialogPosLeft(){
		return m_pDlgPos.x;
	}
	public int getDialogPosTop(){
		return m_pDlgPos.y;
	}
	public void enablePersonalButton(int arg_iTabNo,boolean arg_bEnabled){
		m_btnTab[arg_iTabNo].setEnabled(arg_bEnabled);
	}

	//ダイアログ側の表示内容をセットする
	//arg_iTabNo タブ番号 0～5
	//cs 表示したい文字列
	public void setLog(int arg_iTabNo ,CharSequence cs){
		// For another tab the text is not appended here; it appears only when setTabLog reloads
		// that tab from getPersonalLog. The tab is marked as new, re-enabled and renamed if it was
		// disabled, and a sound plays.
		if(m_iTabNo == arg_iTabNo){
			// 選択中のタブ
			m_tvLog.append(cs);
			// 改行コード付与
			m_tvLog.append("\n");
		}
		else{
			// 新着あり
			m_btnTab[arg_iTabNo].setBackgroundResource(R.drawable.btn_5_1_tab_1_a);
			m_btnTab[arg_iTabNo].setTextColor(Color.WHITE);
			if(!m_btnTab[arg_iTabNo].isEnabled()){
				enablePersonalButton(arg_iTabNo,true);
				// 名前再表示
				m_btnTab[arg_iTabNo].setText(m_act.getPersonalName(arg_iTabNo));
			}
			m_act.recvPlaySoundRes(vqsmCollaboActivity.SOUND_PERSONAL_CHAT);		// 個人宛チャットメッセージ受信時
		}
	}
	//指定のログ一覧を表示し、現在の表示ログにする
	//arg_iTabNo タブ番号 0～5
	public void setTabLog(int arg_iTabNo){
		int		i;
		for(i=0;i<m_btnTab.length;i++){
			if(arg_iTabNo == i){
				// 選択中のタブ
				m_btnTab[i].setBackgroundResource(R.drawable.btn_5_1_tab_2_d);
				m_btnTab[i].setTextColor(Color.BLACK);
			}
			else{
				m_btnTab[i].setBackgroundResource(R.drawable.btn_5_1_tab_1_d);
				m_btnTab[i].setTextColor(Color.WHITE);
			}
		}
		// Each stored line is parsed as HTML. A null or empty log appends nothing, and only
		// m_iTabNo changes.
		String str = m_act.getPersonalLog(arg_iTabNo);//文字列全体を保持
		if (str != null && str.length()
			> 0)
		{
			// split drops trailing empty strings, so "a\nb\n" yields ["a","b"] and the view shows
			// "a\nb\n".
			String [] strarray = str.split("\n");	//改行区切りで分割

			for(i=0;strarray.length>i;i++){
				CharSequence cs = Html.fromHtml(strarray[i]);
				m_tvLog.append(cs);
				// 改行コード付与
				m_tvLog.append("\n");
			}
		}

		//現在の表示ログを更新する
		m_iTabNo = arg_iTabNo;
	}
	//自身のTAGが割り振られた場合に呼び出される処理
	public void readyTag(int arg_iTabNo,String arg_strPersonalName)
	{
		m_btnTab[arg_iTabNo].setText(arg_strPersonalName);
		m_btnTab[arg_iTabNo].setEnabled(true);
		// callOnClick goes through onClick, which clears the view and loads this tab through
		// setTabLog.
		m_btnTab[arg_iTabNo].callOnClick();//ボタン押してページ切替、自分のTAGページが表示されるようにする
	}

	// 個人宛チャットログを最終行までスクロールする
	public void personalChatScroll(int arg_iTabNo) {
		Log.d("dlgPersonalChat",String.format("personalChatScroll %d %d %d %d %d",
			m_tvLog.getLineHeight(),
			m_tvLog.getLineCount(),
			m_tvLog.getPaddingTop(),
			m_tvLog.getPaddingBottom(),
			m_tvLog.getHeight()
			));
		// Scrolls only when this tab is shown, the view has been laid out (height > 0) and the
		// content is taller than the view. Example: line height 20, 10 lines and padding 4+4 give
		// 208, which exceeds a height of 150.
		if(m_iTabNo == arg_iTabNo && m_tvLog.getHeight() > 0 && m_tvLog.getLineHeight() * m_tvLog.getLineCount() + m_tvLog.getPaddingTop() + m_tvLog.getPaddingBottom() > m_tvLog.getHeight()){
			final int	iLines = m_tvLog.getLineCount() - 1;
			// Continuing the example: iLines 9 gives iScrollY (9.5*20)=190, and the scroll offset
			// is 190-150+20=60.
			final int	iScrollY = (int)((iLines + 0.5) * m_tvLog.getLineHeight());
			m_tvLog.scrollTo(0,iScrollY - m_tvLog.getHeight() + m_tvLog.getLineHeight());
			Log.d("dlgPersonalChat",String.format("personalChatScroll %d",
				iScrollY - m_tvLog.getHeight() + m_tvLog.getLineHeight() + m_tvLog.getPaddingBottom()
				));
		}
	}
	// 個人宛チャットログを最終行までスクロールする（下余白を考慮）
	public void personalChatScroll2(int arg_iTabNo) {
		Log.d("dlgPersonalChat",String.format("personalChatScroll2 %d %d %d %d %d %d %d",
			m_tvLog.getLineHeight(),
			m_tvLog.getLineCount(),
			m_tvLog.getPaddingTop(),
			m_tvLog.getPaddingBottom(),
			m_tvLog.getHeight(),
			m_iTabNo,
			arg_iTabNo
			));
		if(m_iTabNo == arg_iTabNo && m_tvLog.getHeight() > 0 && m_tvLog.getLineHeight() * m_tvLog.getLineCount() + m_tvLog.getPaddingTop() + m_tvLog.getPaddingBottom() > m_tvLog.getHeight()){
			final int	iLines = m_tvLog.getLineCount() - 1;
			final int	iScrollY = (int)((iLines + 0.5) * m_tvLog.getLineHeight());
			// Unlike personalChatScroll, this subtracts the bottom padding instead of adding a
			// line: in the same example, 190-(150+4)=36.
			m_tvLog.scrollTo(0,iScrollY - (m_tvLog.getHeight() + m_tvLog.getPaddingBottom()));
			Log.d("dlgPersonalChat",String.format("personalChatScroll2 %d",
				iScrollY- (m_tvLog.getHeight() + m_tvLog.getPaddingBottom())
				));
		}
	}

	//タブを無効化し、全タブが無効ならキャンセルする
	public void outTabLog(int arg_iTabNo ,boolean arg_bEnable){
		// The tab is reset to the unselected look, labelled with the placeholder name and
		// disabled.
		m_btnTab[arg_iTabNo].setTextColor(Color.WHITE);
		m_btnTab[arg_iTabNo].setBackgroundResource(R.drawable.btn_5_1_tab_1_d);
		m_btnTab[arg_iTabNo].setText(R.string.PERSONAL_NAME_DIS);
		m_btnTab[arg_iTabNo].setEnabled(false);

		if(m_iTabNo == arg_iTabNo){
			// 表示中のタブなら有効な別のタブに切り替える
			int		i;
			// performClick on the first enabled tab loads it through onClick; if none is enabled,
			// the old log stays shown.
			for(i=0;i<m_btnTab.length;i++){
				if(m_btnTab[i].isEnabled()){
					m_btnTab[i].performClick();
					break;
				}
			}
		}
		boolean	benable = false;
		int		i;
		for(i=0;i<m_btnTab.length;i++){
			if(m_btnTab[i].isEnabled()){
				benable = true;
				break;
			}
		}
		// With every tab disabled and arg_bEnable false, clicking cancel runs cancelPersonalChat
		// and closePersonalChat(false).
		if(!benable && !arg_bEnable){
			// タブ全部無効
			// キャンセルボタンを押したことと同じにする
			m_btnCancel.performClick();
		}
	}
}
