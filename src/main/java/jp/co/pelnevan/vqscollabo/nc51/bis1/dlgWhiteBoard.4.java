package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

/**
 * Whiteboard dialog hosted by vqsmCollaboActivity. It routes button clicks and toggle changes to
 * m_handleWB as Message codes and keeps the board, frame and draw layer sized to
 * BOARD_LENGTH_SHORT x BOARD_LENGTH_LONG.
 */
public class dlgWhiteBoard extends Dialog implements View.OnClickListener,
														CompoundButton.OnCheckedChangeListener
{
	boolean m_b1stMyArrow;
	boolean m_b1stTextPointer;
	boolean m_bChangePenMemory;
	boolean m_bDrawTimer;
	boolean m_bHide;
	boolean m_bMaterMode;
	boolean m_bOperateEnable;
	boolean m_bPenMuteText;
	Button m_btnDLMaterial;
	Button m_btnEnd;
	Button m_btnFile;
	Button m_btnPageNext;
	Button m_btnPagePrevious;
	Button m_btnPaging;
	Button m_btnPenColor;
	Button m_btnPenMemory1;
	Button m_btnPenMemory2;
	Button m_btnPenMemory3;
	Button m_btnPenMemorySet;
	Button m_btnPenSize;
	Button m_btnPenStyle;
	Dialog m_dlgClear;
	dlgText m_dlgText;
	FrameLayout m_flBoard;
	int m_iStartWaitTime;
	int m_iStartWaitTimeCount;
	int m_iWaitTime;
	imageViewIcon[] m_iconArrow;
	imageViewIcon m_iconTextPointer;
	ImageView[] m_imageviewArrow;
	ImageView m_imageviewTextPointer;
	LinearLayout m_llBoardArea;
	Point m_pDlgPos;
	Point m_pDlgSize;
	Spinner m_spnPenColor;
	Spinner m_spnPenSize;
	Spinner m_spnPenStyle;
	ToggleButton m_tglbtnMyArrow;
	ToggleButton m_tglbtnPenMute;
	ToggleButton m_tglbtnText;
	svwhiteboard svwbDrawLayer;
	int DIALOG_LENGTH_SHORT_ADJUST;
	int BOARD_LENGTH_SHORT;
	int BOARD_LENGTH_LONG;
	float m_fEveryPad_supplemental;
	Handler m_handleWB;
	Thread m_thdLocalDraw;
	CountDownTimer m_cdtSend;
	vqsmCollaboActivity m_activity;

	/**
	 * Calls jniinit before the native side receives the admin flag, and wakes any thread waiting
	 * on m_activity.th. m_thdLocalDraw.start() throws if the thread was already started, so this
	 * must run only once per dialog.
	 */
	void initBoard()
	{
		jniinit( m_activity.m_iMyNo );
		recvSetIsAdmin( isAdmin() ? 1 : 0 );
		if ( m_activity.th != null && m_activity.th.isAlive() )
		{
			synchronized ( m_activity.th )
			{
				m_activity.th.notify();
			}
		}
		m_iWaitTime = 0;
		m_thdLocalDraw.start();
		m_iStartWaitTime = 0;
		m_iStartWaitTimeCount = 0;
		PageSelect( 0L, true );
		setsv();
		setDialogSize( BOARD_LENGTH_SHORT, BOARD_LENGTH_LONG );
		// apply the board size once the layout has been set up
		new CountDownTimer( 1L, 1L )
		{
			@Override
			public void onTick( long millisUntilFinished )
			{
			}

			@Override
			public void onFinish()
			{
				ViewGroup.LayoutParams params = m_llBoardArea.getLayoutParams();
				params.width = BOARD_LENGTH_SHORT;
				params.height = BOARD_LENGTH_LONG;
				m_llBoardArea.setLayoutParams( params );
				params = m_flBoard.getLayoutParams();
				params.width = BOARD_LENGTH_SHORT;
				m_flBoard.setLayoutParams( params );
				params = svwbDrawLayer.getLayoutParams();
				params.width = BOARD_LENGTH_SHORT;
				params.height = BOARD_LENGTH_LONG;
				svwbDrawLayer.setLayoutParams( params );
				// Reads the dialog bounds only after the views have been resized, so m_pDlgSize
				// and the position from initDlgPos reflect the new layout.
				getDialogSize();
				initDlgPos();
				if ( m_bMaterMode )
				{
					recvWBImageAutoReLoad( 1 );
				}
			}
		}.start();
	}

	void setsv()
	{
		m_llBoardArea = (LinearLayout)findViewById( R.id.linearlayoutBoardArea );
		m_flBoard = (FrameLayout)findViewById( R.id.framelayoutBorder );
	}
	
	
	void initButtons()
	{
	}

	dispSize.DISPLAY_ENUM getActivityDisplaySize()
	{
		return m_activity.displaySize();
	}

	int getActivityDensityDPI()
	{
		return m_activity.getDensityDpi();
	}

	Point getActivityRealDisplaySize()
	{
		return m_activity.getRealDisplaySize();
	}

	void setHorizontalScrollHeight( int arg_iHeight )
	{
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		getDialogSize();
	}

	/**
	 * Sets the outer layout to the button area height plus 634 scaled by m_fEveryPad_supplemental.
	 * For example, a factor of 1.5 gives a board part of 951 px. The arg_iH value is applied only
	 * to the board area and its frame.
	 */
	public void setDialogSize( int arg_iW, int arg_iH )
	{
		int iW = arg_iW;
		int iH = arg_iH;
		
		
		RelativeLayout rl = (RelativeLayout)findViewById( R.id.relativelayoutSpinners );
		if ( rl != null ) rl.getBottom();

		
		LinearLayout		ll = (LinearLayout)findViewById( R.id.linearlayoutwhiteboard );
		ViewGroup.LayoutParams params;
		params = ll.getLayoutParams();
		params.width = iW;
		params.height = this.getWhiteBoardDialogButtonsHeight() + (int)(634f * m_fEveryPad_supplemental);
		
		ll.setLayoutParams( params );
		
		
		// The width comes from the current layout bounds, not from iW, so it is 0 until the view
		// has been laid out once. getDialogSize later overwrites it.
		m_pDlgSize.set( ll.getRight() - ll.getLeft(), params.height );
		
		params = m_llBoardArea.getLayoutParams();
		params.width = iW;
		params.height = iH;
		
		m_llBoardArea.setLayoutParams( params );
		
		
		params = m_flBoard.getLayoutParams();
		params.width = iW;
		params.height = iH;
		
		m_flBoard.setLayoutParams( params );
		
		// Keeps the text pointer icon limited to the new board size.
		m_iconTextPointer.m_iBorderWidth = iW;
		m_iconTextPointer.m_iBorderHeight = iH;
	}
	

	/**
	 * Sums the declared heights of the close row, the pen row (with its top margin and padding)
	 * and the spinner row. It uses layout params, not measured sizes, so a WRAP_CONTENT or
	 * MATCH_PARENT height adds a negative constant.
	 */
	public int getWhiteBoardDialogButtonsHeight()
	{
		int iRet = 0;
		
		ViewGroup.LayoutParams params2 = ((Button)findViewById( R.id.button3 )).getLayoutParams();
		int itmp1 = params2.height;
		LinearLayout ll2 = (LinearLayout)findViewById( R.id.linearlayoutclose );
		int itmp2 = ll2.getPaddingTop();
		iRet = itmp1 + itmp2;
		
		
		itmp1 = ((Button)findViewById( R.id.buttonPenStyle )).getLayoutParams().height;
		
		LinearLayout ll21 = (LinearLayout)findViewById( R.id.linearlayoutlayoutPens );
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll21.getLayoutParams();

		itmp2 = lp.topMargin;
		
		int itmp3 = ll21.getPaddingTop();

		int itmp4 = ll21.getPaddingBottom();
		int itmp5 = itmp1 + itmp2 + itmp3 + itmp4;

		iRet += itmp5;

		itmp1 = ((RelativeLayout)findViewById( R.id.relativelayoutSpinners )).getLayoutParams().height;
		iRet += itmp1;
		
		return iRet;
	}
	
	/**
	 * Does nothing if the layout cannot be found, so m_pDlgSize keeps its previous value.
	 */
	private void getDialogSize()
	{
		LinearLayout		ll = (LinearLayout)findViewById( R.id.linearlayoutwhiteboard );
		if ( ll != null )
		{
			m_pDlgSize.set( ll.getRight() - ll.getLeft(), ll.getBottom() - ll.getTop() );
		}
	}
	
	public int getBoardShortAdjust()
	{
		return DIALOG_LENGTH_SHORT_ADJUST;
	}
	
	/**
	 * Gives the short board length minus DIALOG_LENGTH_SHORT_ADJUST.
	 */
	public int getBoardDispShort()
	{
		return this.getBoardShort()
				- getBoardShortAdjust();
	}

	public int getBoardShort()
	{
		return BOARD_LENGTH_SHORT;
	}

	public int getBoardLong()
	{
		return BOARD_LENGTH_LONG;
	}
	
	public int getBoardWidth()
	{
		ViewGroup.LayoutParams params = m_llBoardArea.getLayoutParams();
		return params.width;
	}
	
	public int getBoardHeight()
	{
		ViewGroup.LayoutParams params = m_llBoardArea.getLayoutParams();
		return params.height;
	}

	public int getDialogWidth()
	{
		return m_pDlgSize.x;
	}

	public int getDialogHeight()
	{
		return m_pDlgSize.y;
	}
	
	public int getWhiteBoardRenderDispHeight()
	{
		return getDialogHeight()
				- getWhiteBoardDialogButtonsHeight();
	}
	
	
	/**
	 * Gives the dialog height minus the measured button and pen rows and one more pixel. For
	 * example, a 900 px dialog with rows of 60 and 80 gives 759. A row that cannot be found adds
	 * 0.
	 */
	public Point getWBSize()
	{
		Point pret = new Point();
		int h = 0;
		RelativeLayout rl = (RelativeLayout)findViewById( R.id.relativelayoutButtons );
		if ( rl != null )
		{
			h = rl.getBottom() - rl.getTop();
		}
		LinearLayout ll = (LinearLayout)findViewById( R.id.linearlayoutlayoutPens );
		if ( ll != null )
		{			
			h += (ll.getBottom() - ll.getTop());
		}
		h ++;
		
		h = getDialogHeight()
				- h;
		
		pret.set( getDialogWidth(), h );
		return pret;
	}
	
	
	/**
	 * Uses the same sum as getWBSize, including the extra pixel. The Point created here is never
	 * used.
	 */
	public int getMenuHeight()
	{
		Point pret = new Point();
		int h = 0;
		RelativeLayout rl = (RelativeLayout)findViewById( R.id.relativelayoutButtons );
		if ( rl != null )
		{
			h = rl.getBottom() - rl.getTop();
		}
		LinearLayout ll = (LinearLayout)findViewById( R.id.linearlayoutlayoutPens );
		if ( ll != null )
		{			
			h += (ll.getBottom() - ll.getTop());
		}
		h ++;
		
		
		return h;
	}
	
	public int getDialogPosLeft()
	{
		return m_pDlgPos.x;
	}

	public int getDialogPosTop()
	{
		return m_pDlgPos.y;
	}
	
	public dispSize.DISPLAY_ENUM getDisplayEnum()
	{
		return m_activity.displaySize();
	}
	
	@Override
	protected void onStart()
	{
	}
	
	/**
	 * Starts m_cdtSend with a wait of 10 and sets m_bDrawTimer only after start is called.
	 */
	public void startTimer()
	{
		m_iWaitTime = 10;
		m_iStartWaitTime = 1;
		m_iStartWaitTimeCount = 0;
		m_cdtSend.start();
		m_bDrawTimer = true;
	}

	@Override
	protected void onStop()
	{
		stopTimer();
	}
	
	/**
	 * Safe to call more than once, since cancel on a timer that is not running has no effect.
	 * onStop and both close paths rely on this.
	 */
	public void stopTimer()
	{
		m_bDrawTimer = false;
		m_iWaitTime = 0;
		
		m_iStartWaitTime = 0;
		m_iStartWaitTimeCount = 0;
		m_cdtSend.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		return true;
	}
	
	@Override
	public void onClick( View v )
	{
		if ( v == m_btnEnd )
		{
			closeDlg();
			m_activity.setButtonWhiteBoardImage( false );
		}
		else if ( v == m_btnPenStyle )
		{
			m_spnPenStyle.performClick();
		}
		else if ( v == m_btnPenSize )
		{
			m_spnPenSize.performClick();
		}
		else if ( v == m_btnPenColor )
		{
			m_spnPenColor.performClick();
		}
		else if ( v == m_btnPenMemorySet )
		{
			OpenPenStyleDialog();
		}
		else if ( ( v == m_btnPenMemory1 )
				  || ( v == m_btnPenMemory2 )
				  || ( v == m_btnPenMemory3 ) )
		{
			// m_bChangePenMemory stops repeated clicks from queuing another change, and the same
			// flag suppresses penMute while a memory pen is applied. Nothing shown here clears it.
			if ( !m_bChangePenMemory
					&& m_bOperateEnable )
			{
				m_bChangePenMemory = true;
				// Message 210 carries the memory slot 1 to 3 in arg1.
				svwbDrawLayer.m_iPenMeomry = 11;
				PenStylePenMute();
				int iFlg = 0;
				if ( v == m_btnPenMemory1 )
				{
					iFlg = 1;
				}
				else if ( v == m_btnPenMemory2 )
				{
					iFlg = 2;
				}
				else if ( v == m_btnPenMemory3 )
				{
					iFlg = 3;
				}
				
				Message msg1 = Message.obtain();
				msg1.what = 210;
				msg1.arg1 = iFlg;
				msg1.arg2 = 0;
				
				m_handleWB.sendMessage( msg1 );
			}
		}
		else if ( v == m_btnPagePrevious )
		{
			previousPage();
		}
		else if ( v == m_btnPageNext )
		{
			nextPage();
		}
		else if ( v == m_btnPaging )
		{
			showBookDlg2();
		}
		else if ( v == m_btnFile )
		{
			showFileDlg2();
		}
		else if ( v == m_btnDLMaterial )
		{
			m_activity.dlMaterial();
		}
	}
	
	/**
	 * Consumes the Home, Back, Camera and Menu key-down events, so none of them can close the
	 * dialog or reach the activity.
	 */
	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		if ( event.getAction() == KeyEvent.ACTION_DOWN )
		{
			switch ( event.getKeyCode() )
			{
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_MENU:
					return false;
			}
		}
		return super.dispatchKeyEvent( event );
	}

	void preClose()
	{
		jniend();
	}
	

	/**
	 * Same as closeDlgSelf, but also tells the activity to reset the whiteboard button image and
	 * to call showWBOperate(0).
	 */
	void closeDlg()
	{
		if ( m_activity.m_iMyNo == 0 )
		{
			WBImageAutoResume();
		}
		
		if ( m_dlgText != null )
		{
			m_dlgText.closeDlg();
		}
		
		stopTimer();
		this.hide();
		// m_dlgClear is cleared only when it was showing. A hidden instance is kept for reuse.
		if ( m_dlgClear != null )
		{
			if ( m_dlgClear.isShowing() )
			{
				m_dlgClear.dismiss();
				m_dlgClear = null;
			}
		}
		m_bHide = true;
		m_activity.showWBOperate( 0 );
	}
	
	void closeDlgSelf()
	{
		if ( m_activity.m_iMyNo == 0 )
		{
			WBImageAutoResume();
		}
		
		if ( m_dlgText != null )
		{
			m_dlgText.closeDlg();
		}
		
		stopTimer();
		this.hide();
		if ( m_dlgClear != null )
		{
			if ( m_dlgClear.isShowing() )
			{
				m_dlgClear.dismiss();
				m_dlgClear = null;
			}
		}
		m_bHide = true;
	}
	
	@Override
	public void onCheckedChanged( CompoundButton buttonView
										, boolean isChecked )
	{
		// All arrays are indexed by m_activity.m_iMyNo, so that value must be a valid index into
		// m_imageviewArrow and m_iconArrow.
		if ( buttonView.getId() == m_tglbtnMyArrow.getId() )
		{
			int ivis;
			if ( isChecked )
			{
				ivis = View.VISIBLE;
			}
			else ivis = View.INVISIBLE;
			
			// Visibility is changed only from INVISIBLE. Hiding is done by setting the size to 0 x
			// 0 below.
			if ( m_imageviewArrow[m_activity.m_iMyNo].getVisibility() == View.INVISIBLE )
			{
				m_imageviewArrow[m_activity.m_iMyNo].setVisibility( ivis );
			}
			
			ViewGroup.LayoutParams params;
			params = m_imageviewArrow[m_activity.m_iMyNo].getLayoutParams();
			
			if ( isChecked )
			{
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				m_imageviewArrow[m_activity.m_iMyNo].setLayoutParams( params );
				
				// The pen mute state is saved only when no other pointer is already active, so the
				// value from before the first pointer is the one restored.
				if ( !m_tglbtnText.isChecked() )
				{
					m_bPenMuteText = m_tglbtnPenMute.isChecked();
				}
				
				if ( !m_tglbtnPenMute.isChecked() )
				{
					m_tglbtnPenMute.setChecked( isChecked );
					scroll( isChecked, 0 );
					hscroll( isChecked, 0 );
				}
				scroll( isChecked, 1 );
				hscroll( isChecked, 1 );
				
				Message msg1 = Message.obtain();
				msg1.what = 101;
				msg1.arg1 = 1;
				msg1.arg2 = 1;
				// The first show sends arg1 = 0 with no position. Later shows send arg1 = 1 and
				// the icon's lower-right point in obj.
				if ( m_b1stMyArrow )
				{
					msg1.arg1 = 0;
				}
				else
				{
					final int iX = m_iconArrow[m_activity.m_iMyNo].getIconRBX( 0, 0 );
					final int iY = m_iconArrow[m_activity.m_iMyNo].getIconRBY( 0, 0 );
					msg1.obj = new Point( iX, iY );
				}
				m_b1stMyArrow = false;
				m_handleWB.sendMessage( msg1 );
			}
			else
			{
				params.width = 0;
				params.height = 0;
				m_imageviewArrow[m_activity.m_iMyNo].setLayoutParams( params );
				
				if ( !m_tglbtnText.isChecked() )
				{
					if ( m_bPenMuteText != m_tglbtnPenMute.isChecked() )
					{
						m_tglbtnPenMute.setChecked( m_bPenMuteText );
					}
					if ( m_bPenMuteText )
					{
						scroll( m_bPenMuteText, 0 );
						hscroll( m_bPenMuteText, 0 );
					}
				}
				m_tglbtnPenMute.setEnabled( true);
						
				Message msg1 = Message.obtain();
				msg1.what = 102;
				msg1.arg1 = 0;
				msg1.arg2 = 0;
				m_handleWB.sendMessage( msg1 );
			}
		}
		else if ( buttonView.getId() == m_tglbtnText.getId() )
		{
			int ivis;
			if ( isChecked )
			{
				ivis = View.VISIBLE;
			}
			else ivis = View.INVISIBLE;
			
			if ( m_imageviewTextPointer.getVisibility() == View.INVISIBLE )
			{
				m_imageviewTextPointer.setVisibility( ivis );
			}
			
			ViewGroup.LayoutParams params;
			params = m_imageviewTextPointer.getLayoutParams();
			
			if ( isChecked )
			{
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				m_imageviewTextPointer.setLayoutParams( params );
				
				if ( !m_tglbtnMyArrow.isChecked() )
				{
					m_bPenMuteText = m_tglbtnPenMute.isChecked();
				}
				
				if ( !m_tglbtnPenMute.isChecked() )
				{
					m_tglbtnPenMute.setChecked( isChecked );
					scroll( isChecked, 0 );
					hscroll( isChecked, 0 );
				}
				
				// The pen mute toggle stays disabled while the text pointer is shown, and is
				// enabled again when the pointer is hidden.
				m_tglbtnPenMute.setEnabled( false );

				Message msg1 = Message.obtain();
				scroll( !isChecked, 0 );
				hscroll( !isChecked, 0 );
				msg1.what = 103;
				msg1.arg1 = 1;
				msg1.arg2 = 2;
				// m_b1stTextPointer is set to true after every send, unlike m_b1stMyArrow, which
				// becomes false.
				if ( m_b1stTextPointer )
				{
					msg1.arg1 = 0;
				}
				else
				{
					final int iX = m_iconTextPointer.getIconRBX( 0, 0 );
					final int iY = m_iconTextPointer.getIconRBY( 0, 0 );
					msg1.obj = new Point( iX, iY );
				}
				m_b1stTextPointer = true;
				m_handleWB.sendMessage( msg1 );
			}
			else
			{
				params.width = 0;
				params.height = 0;
				m_imageviewTextPointer.setLayoutParams( params );
				
				if ( !m_tglbtnMyArrow.isChecked() )
				{
					if ( m_bPenMuteText != m_tglbtnPenMute.isChecked() )
					{
						m_tglbtnPenMute.setChecked( m_bPenMuteText );
					}
					if ( m_bPenMuteText )
					{
						scroll( m_bPenMuteText, 0 );
						hscroll( m_bPenMuteText, 0 );
					}
				}
				
				m_tglbtnPenMute.setEnabled( true);
				Message msg1 = Message.obtain();
				msg1.what = 104;
				msg1.arg1 = 0;
				msg1.arg2 = 0;
				m_handleWB.sendMessage( msg1 );
			}
		}
		else if ( buttonView.getId() == m_tglbtnPenMute.getId() )
		{
			if ( !m_bChangePenMemory )
			{
				penMute( isChecked );
			}
		}
	}
	
	/**
	 * Scroll mode 1 is used only while the user's own arrow is shown and muting is on. Otherwise
	 * it is 0.
	 */
	private void penMute( final boolean arg_bMute )
	{
		int iScrollV = 0
		, iScrollH = 0;
		if ( m_tglbtnMyArrow.isChecked() )
		{
			if ( arg_bMute )
			{
				iScrollV
				= iScrollH
					= 1;
			}
		}
		scroll( arg_bMute, iScrollV );
		hscroll( arg_bMute, iScrollH );
		m_iconArrow[m_activity.m_iMyNo].m_bOperate = arg_bMute;
	}
}
