/*
 * Collects one chat message to send. onCreate chooses a layout by display enum and density, wires
 * the OK and Cancel buttons, and attaches a key listener to the edit box. A send goes to
 * m_act.sendOKChat with the trimmed text, and a cancel goes to sendCancelChat. The button and
 * system-key paths always end in dismiss(); the Enter key dismisses only after a non-empty send.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class dlgSendChat extends Dialog implements View.OnClickListener {
	Button		m_btnEnter;
	Button		m_btnCancel;
	EditText	m_etSendChat;
	float		m_fdiff;
	vqsmCollaboActivity m_act;
	dispSize.DISPLAY_ENUM m_de;			// ディスプレイ列挙
	int			m_iDensitydpi;			// Density
	public dlgSendChat(vqsmCollaboActivity context ,dispSize.DISPLAY_ENUM arg_ds,int arg_iDensitydpi) {
		super(context);
		m_act = context;
		m_de = arg_ds;
		m_iDensitydpi = arg_iDensitydpi;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(		(m_de == dispSize.DISPLAY_ENUM.SIZE_1024_600) ||
				(m_de == dispSize.DISPLAY_ENUM.SIZE_MDPI_L)){
		setContentView(R.layout.sendchatdialog_1024_600);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_1920_1200) ||
					(m_de == dispSize.DISPLAY_ENUM.SIZE_TVDPI)) {
			setContentView(R.layout.sendchatdialog_tvdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) ) {
			setContentView(R.layout.sendchatdialog_xxhdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_1920_1080) ||
					(m_de == dispSize.DISPLAY_ENUM.SIZE_HDPI) ) {
			// density 480以上のときだけXXHDPI
			if(m_iDensitydpi >= DisplayMetrics.DENSITY_XXHIGH){
				setContentView(R.layout.sendchatdialog_xxhdpi);
			}else{
				setContentView(R.layout.sendchatdialog_hdpi);
			}
		}
		else if (	m_de == dispSize.DISPLAY_ENUM.SIZE_XHDPI ) {
			setContentView(R.layout.sendchatdialog_xhdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)  ){
			setContentView(R.layout.sendchatdialog_xhdpi);
		}
		else if (	(m_de == dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI)  ){
			setContentView(R.layout.sendchatdialog_1920_1200_hdpi);
		}
		else {
			setContentView(R.layout.sendchatdialog);
		}

		m_etSendChat = (EditText)findViewById(R.id.edittextSendChat);
		m_btnEnter = (Button)findViewById(R.id.buttonSendOK);
		m_btnEnter.setOnClickListener(this);
		m_btnCancel = (Button)findViewById(R.id.buttonSendCancel);
		m_btnCancel.setOnClickListener(this);

		m_etSendChat.setOnKeyListener(new android.view.View.OnKeyListener() {
			int iLenDown;		// text length before the field handled the last key down
			public boolean onKey(View v, int keyCode, KeyEvent event){
				switch(event.getAction()){
				case KeyEvent.ACTION_DOWN:
					iLenDown = ((EditText)v).getText().length();
					switch(keyCode){
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_CAMERA:
					case KeyEvent.KEYCODE_HOME:
					case KeyEvent.KEYCODE_MENU:
						dismiss();
						break;
					}
					break;
				case KeyEvent.ACTION_UP:
					switch(keyCode){
					// BackSpace対応
					case KeyEvent.KEYCODE_DEL:			// BackSpace
						// On key up, removes the character before the selection end, unless the
						// field already deleted on key down. The guard also skips an empty field or
						// a cursor at position 0.
						if(((EditText)v).getText().length() > 0  && ((EditText)v).getSelectionEnd() >0 && ((EditText)v).getText().length() == iLenDown){
							((EditText)v).getText().replace(((EditText)v).getSelectionEnd()-1,((EditText)v).getSelectionEnd(),"");
						}
						break;
					case KeyEvent.KEYCODE_ENTER:		//	Enterキー
						// Whitespace-only input trims to empty, so the dialog neither sends nor
						// closes.
						String s = m_etSendChat.getText().toString().trim();
						if(s.length() > 0){
							m_act.sendOKChat(s);
							// ダイアログ表示を消す
							dismiss();
						}
						break;
					}
				}
				// Returning false lets the field still apply its own handling of every key.
				return false;
			}
		});
	}
	@Override
	public void onClick(View arg0) {
		// OK sends the trimmed text even when it is empty, unlike the Enter key; any click
		// reaching onClick ends in dismiss().
		if(arg0 == m_btnEnter){
			// 送信完了
			m_act.sendOKChat(m_etSendChat.getText().toString().trim());
		}
		else if(arg0 == m_btnCancel){
			// キャンセル
			m_act.sendCancelChat();
		}
		dismiss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//# キー入力
		switch(event.getAction()){
		case KeyEvent.ACTION_DOWN:
			// Keyが押された（イベント）
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:						// [戻る]ボタン
			case KeyEvent.KEYCODE_CAMERA:					// [カメラ]ボタン
			case KeyEvent.KEYCODE_HOME:						// [HOME]ボタン
			case KeyEvent.KEYCODE_MENU:						// [MENU]キー
				// キャンセル扱いでダイアログを消し、イベントを渡さない
				m_act.sendCancelChat();
				dismiss();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
