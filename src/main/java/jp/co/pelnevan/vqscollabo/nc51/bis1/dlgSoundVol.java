/*
 * A draggable dialog shows the conference name and version text, and lets the user set playback
 * and recording volume and mute state. Each change is mirrored onto the owning activity's own seek
 * bars and mute toggles. onCreate picks a layout from the activity's display size and wires the
 * listeners. It then posts message 0 to m_hEnd, which copies the activity's mute states into the
 * dialog, and that handler in turn posts message 1 to clear m_bInit. Dragging the dialog or
 * calling moveDlg sets its window position and records it in m_pDlgPos.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import jp.co.pelnevan.vqscollabo.nc51.bis1.dispSize.DISPLAY_ENUM;

public class dlgSoundVol extends Dialog implements OnClickListener, OnTouchListener, OnCheckedChangeListener {

	Button m_btnEnter;
	
	SeekBar m_sbVolPlay;
	SeekBar m_sbVolRec;
	
	vqsmCollaboActivity m_activity;
	String m_strConfName;
	int m_iVolPlay;
	int m_iVolRec;
	
	Point m_pDlgPos;
	
	/**
	 * True from the end of onCreate until m_hEnd handles message 1. While it is set,
	 * onCheckedChanged does nothing, so syncing the toggles from the activity does not write back
	 * to the activity.
	 */
	boolean m_bInit;

	ToggleButton m_tbRecMute;
	ToggleButton m_tbPlayMute;

	/**
	 * Touch point inside the dialog at ACTION_DOWN, kept so dragging preserves the grab offset.
	 * For example, a down at (40,10) and a raw move to (300,200) place the window at (260,190).
	 */
	float m_downX;
	float m_downY;

	/**
	 * The no-argument Handler runs on the looper of the thread that builds the dialog. Message 1
	 * is sent while message 0 is handled, so the guard clears only after the whole sync.
	 */
	final Handler m_hEnd = new Handler()
	{
		public void handleMessage(Message arg_msg)
		{
			if( arg_msg.what == 0 )
			{
				int ivis;
				
				// setChecked calls onCheckedChanged synchronously, which returns early because
				// m_bInit is still true, so the seek bar visibility is set here instead.
				m_tbRecMute.setChecked(m_activity.m_tbRecMute.isChecked());
				if( m_tbRecMute.isChecked() )
				{
					ivis = View.INVISIBLE;
				}
				else
				{
					ivis = View.VISIBLE;
				}
				m_sbVolRec.setVisibility(ivis);
				
				m_tbPlayMute.setChecked(m_activity.m_tbPlayMute.isChecked());
				if( m_tbPlayMute.isChecked() )
				{
					ivis = View.INVISIBLE;
				}
				else
				{
					ivis = View.VISIBLE;
				}
				m_sbVolPlay.setVisibility(ivis);
				m_hEnd.sendEmptyMessage(1);
			}
			else if( arg_msg.what == 1 )
			{
				m_bInit = false;
			}
		}
	};
	
	public dlgSoundVol( Context context
			, vqsmCollaboActivity arg_activity
			, int arg_iVolPlay
			, int arg_iVolRec
			, String arg_strConfName)
	{
		super(context);
		m_activity = arg_activity;
		m_iVolPlay = arg_iVolPlay;
		m_iVolRec = arg_iVolRec;
		m_strConfName = arg_strConfName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルなし
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// カスタムXMLからレイアウトを作成
		if (m_activity.displaySize() == DISPLAY_ENUM.SIZE_1920_1200 || m_activity.displaySize() == DISPLAY_ENUM.SIZE_TVDPI) 
		{
			// These branches only pick a layout. Every layout must provide the view ids looked up
			// below, or findViewById returns null and the later calls throw.
			setContentView(R.layout.sounddialog_tvdpi);
		}else if (m_activity.displaySize() == DISPLAY_ENUM.SIZE_XXHDPI) 
		{
			setContentView(R.layout.sounddialog_xxhdpi);
		} else if (m_activity.displaySize() == DISPLAY_ENUM.SIZE_1920_1080 || m_activity.displaySize() == DISPLAY_ENUM.SIZE_HDPI) {
			// 高密度(480dpi以上)ならxxhdpi用レイアウトを使う
			if (m_activity.getDensityDpi() >= DisplayMetrics.DENSITY_XXHIGH) {    
				setContentView(R.layout.sounddialog_xxhdpi);
			} else {
				setContentView(R.layout.sounddialog_hdpi);
			}
		}else if (m_activity.displaySize() == DISPLAY_ENUM.SIZE_XHDPI) {
			setContentView(R.layout.sounddialog_xhdpi);
		}else if (m_activity.displaySize() == DISPLAY_ENUM.SIZE_2560_1440_560DPI) {
			setContentView(R.layout.sounddialog_xhdpi);
		}else if (m_activity.displaySize() == DISPLAY_ENUM.SIZE_1920_1200_HDPI) {
			setContentView(R.layout.sounddialog_1920_1200_hdpi);
		} else {
			setContentView(R.layout.sounddialog);
		}

		TextView tv = (TextView)findViewById(R.id.textviewConfName);
		tv.setText(m_strConfName);
		TextView tvVer = (TextView)findViewById(R.id.textviewVerNo);

		m_pDlgPos = new Point();

		try {
			m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			// If the lookups above throw NameNotFoundException, the version text stays unset and
			// the stack trace is printed, but the dialog still opens.
			String strVerInfo = m_activity.getString(R.string.MES_VERSION_1) + m_activity.getString(R.string.VERSOIN_NO ) + " " + m_activity.getString(R.string.MES_VERSION_2);
			tvVer.setText(strVerInfo + "\n" + m_activity.getString(R.string.MES_COPYRHIGHT));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		tv.setText(m_strConfName);
		
		m_sbVolPlay = (SeekBar)findViewById(R.id.seekbarVolPlay);
		m_sbVolRec = (SeekBar)findViewById(R.id.seekbarVolRec);
		m_btnEnter = (Button)findViewById(R.id.buttonVolEnter);
		m_btnEnter.setOnClickListener(this);
		
		// The progress is set before the listener is attached, so the starting value is not pushed
		// to the activity's bar.
		m_sbVolPlay.setProgress(m_iVolPlay);
		m_sbVolPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
//			unused
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			
//			unused
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				m_iVolPlay = progress;
				// Every progress change, whether from the user or from code, is copied to the
				// activity's bar, because fromUser is not checked.
				m_activity.m_sbAllPlayVol.setProgress(progress);
			}
		});
		
		m_sbVolRec.setProgress(m_iVolRec);
		m_sbVolRec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
//			unused
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			
//			unused
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				m_iVolRec = progress;
				// Same as playback: each change goes to the activity's recording bar.
				m_activity.m_sbRecVol.setProgress(progress);
			}
		});
		
		m_tbRecMute = (ToggleButton)findViewById(R.id.togglebuttonRecMute4SoundDlg);
		m_tbRecMute.setOnCheckedChangeListener(this);
		// フォーカスを外す①
		m_tbRecMute.setFocusable(false);
		m_tbPlayMute = (ToggleButton)findViewById(R.id.togglebuttonPlayMute4SoundDlg);
		m_tbPlayMute.setOnCheckedChangeListener(this);
		// フォーカスを外す2
		m_tbPlayMute.setFocusable(false);

		// Set before message 0 is posted, so the toggle sync runs with the guard on.
		m_bInit = true;
		m_hEnd.sendEmptyMessage(0);
	}
	
//	unused
	public boolean onTouch(View v, MotionEvent event)
	{
		return(true);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// The dialog receives only touches that its child views did not consume.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_downX = event.getX();
			m_downY = event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// LEFT|TOP gravity makes x and y absolute offsets from the screen's top-left corner.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			float x = event.getRawX() - m_downX;
			float y = event.getRawY() - m_downY;
			params.x = (int)x;
			params.y = (int)y;
			getWindow().setAttributes(params);
			m_pDlgPos.set((int)x, (int)y);
		}
		return(true);
	}

	public void onClick(View arg0)
	{
		// Only the enter button closes the dialog; other clicks are ignored.
		if( arg0 == m_btnEnter )
		{
			dismiss();
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int ivis;
		if( !m_bInit )
		{
			// Checked means muted: the matching seek bar is hidden and the state is copied to the
			// activity's toggle.
			if( buttonView.getId() == m_tbRecMute.getId() )
			{
				if( isChecked )
				{
					ivis = View.INVISIBLE;
				}
				else
				{
					ivis = View.VISIBLE;
				}
				m_sbVolRec.setVisibility(ivis);
				m_activity.m_tbRecMute.setChecked(isChecked);
			}
			else if( buttonView.getId() == m_tbPlayMute.getId() )
			{
				if( isChecked )
				{
					ivis = View.INVISIBLE;
				}
				else
				{
					ivis = View.VISIBLE;
				}
				m_sbVolPlay.setVisibility(ivis);
				m_activity.m_tbPlayMute.setChecked(isChecked);
			}
		}
	}
	

	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// A key-down for any of these keys closes the dialog and returns false without calling
			// super. Key-up events and other keys are handled by the default dispatch.
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_CAMERA:
				dismiss();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void moveDlg(int arg_iScreenHeight)
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		Point pDisp = new Point();
		pDisp.x = m_activity.getScreenWidth();
		// Places the dialog's left edge at the horizontal center of the screen and its top at the
		// given y. For example, a width of 1080 gives x = 540.
		params.x = (pDisp.x / 2);
		params.y = arg_iScreenHeight;
		m_pDlgPos.set(params.x, arg_iScreenHeight);
		getWindow().setAttributes(params);
	}

}
