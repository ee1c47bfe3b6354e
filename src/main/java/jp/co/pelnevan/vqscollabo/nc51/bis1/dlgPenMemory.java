/*
 * Shows a whiteboard pen settings dialog where the user picks a drawing tool, a line size and a
 * colour, and keeps three remembered pen setups saved as small text files. On creation it picks a
 * layout for the screen class, loads slot 0 from the current-pen file and slots 1 to 3 from their
 * memory files, then selects slot 1. Checking a memory toggle loads that slot into the working
 * selection and the preview views. Each tool, size or colour click changes the working selection
 * and copies it straight into the selected slot. Enter writes slots 1 to 3 to disk and closes;
 * Cancel and some hardware keys close without writing, and both paths go through closeDlg.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The dialog is its own click and toggle listener; m_dlgWhiteBoard supplies the activity used for
 * strings, the save path and toasts.
 */
public class dlgPenMemory extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	dlgWhiteBoard m_dlgWhiteBoard;
	
	/**
	 * Filled in onCreate; strPen[i] labels PENSTYLE row i and strColor[i] labels COLORIMG row i.
	 */
	String [] strPen, strColor;

	// {image, pen style, styler draw flag}
	final int[][] PENSTYLE = {
			{R.drawable.btn_4_1_1, 1, 0},
			{R.drawable.btn_4_1_2, 3, 0},
			{R.drawable.btn_4_1_5, 4, 0},
			{R.drawable.btn_4_1_6, 5, 0},
			{R.drawable.btn_4_1_3, 6, 0},
			{R.drawable.btn_4_1_4, 7, 0},
			{R.drawable.btn_4_1_8, 7, -1},
			{R.drawable.btn_4_1_7, 1, -1}
		};

	/**
	 * Same order as PENSTYLE, so the button at index i selects PENSTYLE row i and label strPen[i].
	 */
	int [] iPenButton = new int [] {
			R.id.penbutton,
			R.id.linebutton,
			R.id.circlebutton,
			R.id.fillcirclebutton,
			R.id.squarebutton,
			R.id.fillsquarebutton,
			R.id.erasesquarebutton,
			R.id.eraserbutton,
		};
	
	/**
	 * Rows are {image, size value}; iSizeButton and strSize share this indexing, and
	 * setPenMemoryFile maps a stored size back to a row by its value.
	 */
	final int [][] SIZEIMG = {
			{R.drawable.btn_4_2_1, drawDefine.DRAW_BOARD_DRAW_SIZE_1},
			{R.drawable.btn_4_2_2, drawDefine.DRAW_BOARD_DRAW_SIZE_2},
			{R.drawable.btn_4_2_3, drawDefine.DRAW_BOARD_DRAW_SIZE_4},
			{R.drawable.btn_4_2_4, drawDefine.DRAW_BOARD_DRAW_SIZE_6},
			{R.drawable.btn_4_2_5, drawDefine.DRAW_BOARD_DRAW_SIZE_8},
			{R.drawable.btn_4_2_6, drawDefine.DRAW_BOARD_DRAW_SIZE_10},
		};
	
	final int [] iSizeButton = new int [] {
			R.id.size1button,
			R.id.size2button,
			R.id.size3button,
			R.id.size4button,
			R.id.size5button,
			R.id.size6button,
		};
	
	final String [] strSize = {
			String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_1),
			String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_2),
			String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_4),
			String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_6),
			String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_8),
			String.valueOf(drawDefine.DRAW_BOARD_DRAW_SIZE_10),
	};

	/**
	 * Rows are {image, colour value}; the colour value is what gets written to and matched from
	 * the memory files.
	 */
	final int [][] COLORIMG = { 
			{R.drawable.btn_4_3_1, drawDefine.BLACK},
			{R.drawable.btn_4_3_2, drawDefine.GRAY},
			{R.drawable.btn_4_3_3, drawDefine.RED},
			{R.drawable.btn_4_3_4, drawDefine.PINK},

			{R.drawable.btn_4_3_5, drawDefine.ORANGE},
			{R.drawable.btn_4_3_6, drawDefine.YELLOW},
			{R.drawable.btn_4_3_7, drawDefine.BLUE},
			{R.drawable.btn_4_3_8, drawDefine.LIGHTBLUE},
			
			{R.drawable.btn_4_3_9, drawDefine.GREEN},
			{R.drawable.btn_4_3_10, drawDefine.LIGHTGREEN},
			{R.drawable.btn_4_3_11, drawDefine.BROWN},
			{R.drawable.btn_4_3_12, drawDefine.PURPLE},
		};
	
	final int [] iColorButton = new int [] {
			R.id.blackbutton,
			R.id.graybutton,
			R.id.redbutton,
			R.id.pinkbutton,
			
			R.id.orangebutton,
			R.id.yellowbutton,
			R.id.bluebutton,
			R.id.lightbluebutton,
			
			R.id.greenbutton,
			R.id.lightgreenbutton,
			R.id.brownbutton,
			R.id.purplebutton,
		};
	
	/**
	 * Starting rows for the working selection in onCreate; file loading falls back to these for
	 * style and colour but to size row 0.
	 */
	final int INIT_INDEX_STYLE = 0;
	final int INIT_INDEX_SIZE = 1;
	final int INIT_INDEX_COLOR = 0;

	/**
	 * Working selection: image id, value and label for tool, size and colour; readPenMemory fills
	 * it from a slot, clicks change it, and updatePenMemory copies it back into the slot.
	 */
	int itmpSelPenImg, itmpSelPenStyle, itmpSelPenStylerDrawFlag, itmpSelSizeImg, itmpSelSize, itmpSelColorImg, itmpSelColor;
	String strtmpSelPenStyle, strtmpSelSize, strtmpSelColor;

	Button m_btnEnter, m_btnCancel;

	/**
	 * Filled in onCreate in table order, so a button's list index equals its table row.
	 */
	ArrayList <Button> arrayPen = new ArrayList <Button> ();
	ArrayList <Button> arrayColor = new ArrayList <Button> ();
	ArrayList <Button> arraySize = new ArrayList <Button> ();
	
	/**
	 * Toggle at index i stands for m_penMemory slot i + 1.
	 */
	ArrayList <ToggleButton> arrayMemory = new ArrayList <ToggleButton> ();
	
	/**
	 * Slot 0 holds the current pen read from the current-pen file and is never written by
	 * updatePenMemory or setPenMemory; slots 1 to 3 back the three toggles.
	 */
	penMemory [] m_penMemory = new penMemory[4];
	
	/**
	 * 1-based slot number used directly as an index into m_penMemory; set to 1 in onCreate and
	 * changed only when a toggle becomes checked.
	 */
	int  m_iSelectMemory; 
	
	public dlgPenMemory(Context activity, dlgWhiteBoard arg_dlgWhiteBoard) {
		super(activity);
		
		m_dlgWhiteBoard = arg_dlgWhiteBoard;
		
		// Every slot gets an object here, so later reads of slots without a file still find
		// default values.
		for (int icount = 0; m_penMemory.length > icount; icount++) {
			m_penMemory[icount] = new penMemory();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DisplayMetrics dis = getContext().getResources().getDisplayMetrics();
		int dpi = dis.densityDpi;
		
		dispSize.DISPLAY_ENUM enumSize = dispSize.getDisplayEnum2((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE), getContext().getResources().getDisplayMetrics());

		// Layout is chosen from the screen class reported by dispSize; any class not listed falls
		// back to the default layout.
		if (enumSize == dispSize.DISPLAY_ENUM.SIZE_1024_600
				|| enumSize == dispSize.DISPLAY_ENUM.SIZE_MDPI_L) {
			setContentView(R.layout.penmemorydialog);
		} else if (enumSize == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) {
			setContentView(R.layout.penmemorydialog_xxhdpi);
		} else if (enumSize == dispSize.DISPLAY_ENUM.SIZE_1920_1080
		        || enumSize == dispSize.DISPLAY_ENUM.SIZE_HDPI) {
		    // For these classes the density decides, e.g. densityDpi 480 takes the xxhdpi layout
		    // and 320 takes the hdpi layout.
		    if (480 <= dpi) {
				setContentView(R.layout.penmemorydialog_xxhdpi);
		    } else {
			    setContentView(R.layout.penmemorydialog_hdpi);
		    }
		} else if (enumSize == dispSize.DISPLAY_ENUM.SIZE_1920_1200
				|| enumSize == dispSize.DISPLAY_ENUM.SIZE_TVDPI) {
				setContentView(R.layout.penmemorydialog_tvdpi);
		} else if (enumSize == dispSize.DISPLAY_ENUM.SIZE_1280_800
				|| enumSize == dispSize.DISPLAY_ENUM.SIZE_MDPI) {
			setContentView(R.layout.penmemorydialog_mdpi);
		} else if (enumSize == dispSize.DISPLAY_ENUM.SIZE_1024_768_XHDPI) {
			setContentView(R.layout.penmemorydialog);
		} else if (enumSize == dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI) {
			setContentView(R.layout.penmemorydialog_1920_1200_hdpi);
		} else if (enumSize == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI) {
			setContentView(R.layout.penmemorydialog_960_492_mdpi);
		} else {
			setContentView(R.layout.penmemorydialog);
		}
		
		// Entry order must match PENSTYLE and iPenButton, since all three are read with the same
		// index.
		strPen = new String [8];
		
		strPen[0] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_FREELINE);
		strPen[1] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_LINE);
		strPen[2] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_CIRCLE);
		// Entries 3, 5 and 6 use separate strings on the 960x492 MDPI class.
		if (enumSize == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI) {
			strPen[3] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_CIRCLEFILL_960_492_MDPI);
		} else {
			strPen[3] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_CIRCLEFILL);
		}
		strPen[4] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_SQUARE);
		if (enumSize == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI) {
			strPen[5] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_SQUAREFILL_960_492_MDPI);
			strPen[6] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_ERASERFILL_960_492_MDPI);
		} else {
			strPen[5] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_SQUAREFILL);
			strPen[6] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_ERASERFILL);
		}
		strPen[7] = m_dlgWhiteBoard.m_activity.getString(R.string.PENSTYLE_ERASER);
		
		strColor = new String [12];
		
		strColor[0] = m_dlgWhiteBoard.m_activity.getString(R.string.PENBLACK);
		strColor[1] = m_dlgWhiteBoard.m_activity.getString(R.string.PENGLAY);
		strColor[2] = m_dlgWhiteBoard.m_activity.getString(R.string.PENRED);
		strColor[3] = m_dlgWhiteBoard.m_activity.getString(R.string.PENPINK);
		
		strColor[4] = m_dlgWhiteBoard.m_activity.getString(R.string.PENORANGE);
		strColor[5] = m_dlgWhiteBoard.m_activity.getString(R.string.PENYELLOW);
		strColor[6] = m_dlgWhiteBoard.m_activity.getString(R.string.PENBLUE);
		strColor[7] = m_dlgWhiteBoard.m_activity.getString(R.string.PENLIGHTBLUE);
		
		strColor[8] = m_dlgWhiteBoard.m_activity.getString(R.string.PENGREEN);
		strColor[9] = m_dlgWhiteBoard.m_activity.getString(R.string.PENLIGHTGREEN);
		strColor[10] = m_dlgWhiteBoard.m_activity.getString(R.string.PENBROWN);
		strColor[11] = m_dlgWhiteBoard.m_activity.getString(R.string.PENPURPLE);
	
		itmpSelPenImg = PENSTYLE[INIT_INDEX_STYLE][0];
		itmpSelPenStyle = PENSTYLE[INIT_INDEX_STYLE][1];
		itmpSelPenStylerDrawFlag = PENSTYLE[INIT_INDEX_STYLE][2];
		// The label is taken at the whiteboard's spinner position rather than INIT_INDEX_STYLE, so
		// that position must lie in 0 to 7.
		strtmpSelPenStyle = strPen[m_dlgWhiteBoard.m_iSpinnerPosPenStyle];
		
		itmpSelSizeImg = SIZEIMG[INIT_INDEX_SIZE][0];
		itmpSelSize = SIZEIMG[INIT_INDEX_SIZE][1];
		strtmpSelSize = strSize[INIT_INDEX_SIZE];
		
		itmpSelColorImg = COLORIMG[INIT_INDEX_COLOR][0];
		itmpSelColor = COLORIMG[INIT_INDEX_COLOR][1];
		strtmpSelColor = strColor[INIT_INDEX_COLOR];

		ImageView image;
		TextView tv;
		
		image = (ImageView)findViewById(R.id.selPen);
		image.setImageResource(itmpSelPenImg);

		tv = (TextView)findViewById(R.id.strPen);
		tv.setText(strtmpSelPenStyle);
		
		image = (ImageView)findViewById(R.id.selSize);
		image.setImageResource(itmpSelSizeImg);

		tv = (TextView)findViewById(R.id.strSize);
		tv.setText(strtmpSelSize);
		
		image = (ImageView)findViewById(R.id.selColor);
		image.setImageResource(itmpSelColorImg);
		
		tv = (TextView)findViewById(R.id.strColor);
		tv.setText(strtmpSelColor);

		int icount;
		
		// Loops run to the table lengths, so each id array must be at least as long as its table.
		for(icount = 0; icount < PENSTYLE.length; icount++) { 
			arrayPen.add((Button)findViewById(iPenButton[icount]));
			arrayPen.get(icount).setOnClickListener(this);
		}
			
		for(icount = 0; icount < SIZEIMG.length; icount++) {
			arraySize.add((Button)findViewById(iSizeButton[icount]));
			arraySize.get(icount).setOnClickListener(this);
		}
		
		for(icount = 0; icount < COLORIMG.length; icount++) {
			arrayColor.add((Button)findViewById(iColorButton[icount]));
			arrayColor.get(icount).setOnClickListener(this);
		}
		
		for (icount = 0; icount < 3; icount++) {
			String strMemory = "togglebuttonmemory" + String.valueOf(icount + 1);
			
			// Looks up ids by name, togglebuttonmemory1 to togglebuttonmemory3, in the activity's
			// package.
			arrayMemory.add((ToggleButton)findViewById(m_dlgWhiteBoard.m_activity.getResources().getIdentifier(strMemory, "id", m_dlgWhiteBoard.m_activity.getPackageName())));
				
			arrayMemory.get(icount).setOnCheckedChangeListener(this);
		}
		
		m_btnEnter = (Button)findViewById(R.id.buttonsetenter);
		m_btnEnter.setOnClickListener(this);
		
		m_btnCancel = (Button)findViewById(R.id.buttonsetcancel);
		m_btnCancel.setOnClickListener(this);

		// For each slot the working defaults go in first and the file then overrides them; if the
		// file is missing the defaults stay, and slot 0 is skipped by updatePenMemory.
		for (icount = 0; m_penMemory.length > icount; icount++) {
			updatePenMemory(icount);
			
			setPenMemoryFile(icount);
		}
		
		m_iSelectMemory = 1;
		// Loaded directly because setChecked notifies the listener only when the checked state
		// actually changes.
		readPenMemory(m_iSelectMemory);

		arrayMemory.get(0).setChecked(true);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int icount, icount2;
		
		for (icount = 0; icount < 3; icount++) {
			if (buttonView == arrayMemory.get(icount)) {
				if (isChecked == true) {
					m_iSelectMemory = icount + 1;

					for (icount2 = 0; icount2 < 3; icount2++) {
						if (buttonView != arrayMemory.get(icount2)) {
							if (isChecked == true) {
								// Each setChecked(false) re-enters this listener with isChecked
								// false, which only returns.
								arrayMemory.get(icount2).setChecked(false);
							}
						}
					}

					readPenMemory(m_iSelectMemory);
				}

				// Unchecking the selected toggle leaves m_iSelectMemory unchanged, so later edits
				// still go to that slot.
				return;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int icount;
		
		if (v == m_btnEnter) {
			// m_iSelectMemory is at least 1 after onCreate; setPenMemory writes all three slots,
			// not only the selected one.
			if (0 < m_iSelectMemory)
				setPenMemory();
			
			closeDlg();
		} else if (v == m_btnCancel) {
			closeDlg();
		} else {
			for(icount = 0; icount < PENSTYLE.length; icount++) {
				if (v == arrayPen.get(icount)) {
					String strTitle;
					int iImg, iStyle, iDraw;
					
					strTitle = strPen[icount];
					iImg = PENSTYLE[icount][0];
					iStyle = PENSTYLE[icount][1];
					iDraw = PENSTYLE[icount][2];
					
					ImageView image;

					image = (ImageView)findViewById(R.id.selPen);
					image.setImageResource(iImg);

					// The working selection must be set before updatePenMemory below, which copies
					// it into the slot.
					settmpPen(iImg, iStyle, iDraw, strTitle);

					TextView tv;
					
					tv = (TextView)findViewById(R.id.strPen);
					tv.setText(strTitle);
					
					// Changes the in-memory slot only; the file is written when Enter is pressed.
					updatePenMemory(m_iSelectMemory);
					
					return;
				}
			}
		
			for(icount = 0; icount < SIZEIMG.length; icount++) {
				if (v == arraySize.get(icount)) {
					String strTitle;
					int iImg, iSize;
					
					strTitle = strSize[icount];
					iImg = SIZEIMG[icount][0];
					iSize = SIZEIMG[icount][1];

					ImageView image;

					image = (ImageView)findViewById(R.id.selSize);
					image.setImageResource(iImg);
	
					settmpPenSize(iImg, iSize, strTitle);

					TextView tv;
					
					tv = (TextView)findViewById(R.id.strSize);
					tv.setText(strTitle);
					
					updatePenMemory(m_iSelectMemory);
					
					return;
				}
			}
			
			for(icount = 0; icount < COLORIMG.length; icount++) {
				if (v == arrayColor.get(icount)) {
					String strTitle;
					int iImg, iColor;
					
					strTitle = strColor[icount];
					iImg = COLORIMG[icount][0];
					iColor = COLORIMG[icount][1];
					
					ImageView image;

					image = (ImageView)findViewById(R.id.selColor);
					image.setImageResource(iImg);

					settmpColor(iImg, iColor, strTitle);

					TextView tv;
					
					tv = (TextView)findViewById(R.id.strColor);
					tv.setText(strTitle);
					
					updatePenMemory(m_iSelectMemory);
					
					return;
				}
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_MENU:
				closeDlg();
				return false;
			default:
				break;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Drops the tool, size and colour button references and has the whiteboard restore its pen
	 * before dismissing.
	 */
	void closeDlg() {
		arrayPen.clear();
		arrayColor.clear();
		arraySize.clear();

		m_dlgWhiteBoard.restorePenStylePenMute();
		dismiss();
	}
	
    /**
     * Setters only store the working values; callers refresh the views themselves.
     */
    private void settmpPen(int arg_itmpPenImg, int arg_itmpPenStyle, int arg_itmpPenStylerDrawFlag, String arg_strtmpPenStyle) {
		itmpSelPenImg = arg_itmpPenImg;
		itmpSelPenStyle = arg_itmpPenStyle;
		itmpSelPenStylerDrawFlag = arg_itmpPenStylerDrawFlag;
		strtmpSelPenStyle = arg_strtmpPenStyle;
	}

	private void settmpPenSize(int arg_iSizeImg, int arg_iSize, String arg_strSize) {
		itmpSelSizeImg = arg_iSizeImg;
		itmpSelSize = arg_iSize;
		strtmpSelSize = arg_strSize;
	}
	
	private void settmpColor(int arg_iColorImg, int arg_iColor, String arg_strColor) {
		itmpSelColorImg = arg_iColorImg;
		itmpSelColor = arg_iColor;
		strtmpSelColor = arg_strColor;
	}
	
	/**
	 * Writes slots 1 to 3 to penmemory1.txt to penmemory3.txt under the save path, then shows the
	 * saved message.
	 */
	private void setPenMemory() {
		for (int icount = 1; m_penMemory.length > icount; icount++) {
			String strPath = m_dlgWhiteBoard.m_activity.m_strSavePath;
			
			strPath += "penmemory" + String.valueOf(icount);
			
			strPath += ".txt";
			
			File f = new File(strPath);
			
			// The old file is deleted first because the stream below opens in append mode; without
			// this each save would add four more lines.
			if (f.exists()) {
				f.delete();
			}
			
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f, true));

				bos.write(new String(String.valueOf(m_penMemory[icount].m_iPenStyle) + "\n").getBytes());
				bos.write(new String(String.valueOf(m_penMemory[icount].m_iPenStylerDrawFlag) + "\n").getBytes());
				bos.write(new String(String.valueOf(m_penMemory[icount].m_iSize) + "\n").getBytes());
				bos.write(new String(String.valueOf(m_penMemory[icount].m_iColor) + "\n").getBytes());
				
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		m_dlgWhiteBoard.m_activity.openToast(m_dlgWhiteBoard.m_activity.getString(R.string.MES_SAVE));
	}
	
	/**
	 * Loads one slot from disk in the order setPenMemory writes it, mapping each stored value back
	 * to a table row for its image and label; values with no match fall back to a default row.
	 */
	private void setPenMemoryFile(int arg_iPenMemoryNo) {

		String strPath = m_dlgWhiteBoard.m_activity.m_strSavePath;
		
		int iImg, iSize, iStyle, iColor, iDraw;

		// Slot 0 uses the file name from the CURRENT_PEN_STYLE string; slots 1 to 3 use
		// penmemoryN.txt.
		if (arg_iPenMemoryNo == 0){
			strPath += m_dlgWhiteBoard.m_activity.getString(R.string.CURRENT_PEN_STYLE);
		} else {
			strPath += "penmemory" + String.valueOf(arg_iPenMemoryNo);
			
			strPath += ".txt";
		}
		
		File f = new File(strPath);
		
		// Without a file the slot keeps whatever it already holds.
		if  (f.exists() == false) {
			return;
		}
		
		//// ファイルから読み込む
		FileInputStream input;
		try {
			input = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		/* バッファリングする */
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		
		try {
			String strTmp = null;
			String strTitle;
			// -99 marks a line that was not present; both the style line and the flag line are
			// needed to pick a tool.
			int iPenStyle = -99;
			int iPenDraw = -99;
			
			strTitle = strPen[INIT_INDEX_STYLE];
			iImg = PENSTYLE[INIT_INDEX_STYLE][0];
			iStyle = PENSTYLE[INIT_INDEX_STYLE][1];
			iDraw = PENSTYLE[INIT_INDEX_STYLE][2];
			
			strTmp = reader.readLine();
			
			if (strTmp != null) {
				iPenStyle = Integer.valueOf(strTmp);
			}
			
			strTmp = reader.readLine();
			
			if (strTmp != null) {
				iPenDraw = Integer.valueOf(strTmp);
			}
			
			if ((iPenStyle != -99) && (iPenDraw != -99)) {
				// The first row matching both style and flag wins; each pair is distinct, e.g.
				// style 7 with flag 0 gives the filled square row and with flag -1 the
				// erase-square row, while an unknown pair leaves row 0.
				for (int icount = 0; icount < PENSTYLE.length; icount++) {
					if ((iPenStyle == PENSTYLE[icount][1]) && (iPenDraw == PENSTYLE[icount][2])) {
						strTitle = strPen[icount];
						iImg = PENSTYLE[icount][0];
						iStyle = PENSTYLE[icount][1];
						iDraw = PENSTYLE[icount][2];
						break;
					}
				}
			}
			
			m_penMemory[arg_iPenMemoryNo].initPenStyle(iImg, iStyle, iDraw, strTitle);
			
			// Size defaults to SIZEIMG row 0 when the line is missing or matches no row.
			strTitle = strSize[0];
			iImg = SIZEIMG[0][0];
			iSize = SIZEIMG[0][1];

			strTmp = reader.readLine();
			
			if (strTmp != null) {
				int iPenSize = Integer.valueOf(strTmp);
				
				for (int icount = 0; icount < SIZEIMG.length; icount++) {
					if (iPenSize == SIZEIMG[icount][1]) {
						strTitle = strSize[icount];
						iImg = SIZEIMG[icount][0];
						iSize = SIZEIMG[icount][1];
						break;
					}
				}
			}
			
			m_penMemory[arg_iPenMemoryNo].initPenSize(iImg, iSize, strTitle);
			
			// Colour defaults to INIT_INDEX_COLOR when the line is missing or matches no row.
			strTitle = strColor[INIT_INDEX_COLOR];
			iImg = COLORIMG[INIT_INDEX_COLOR][0];
			iColor = COLORIMG[INIT_INDEX_COLOR][1];
			
			strTmp = reader.readLine();
			
			if (strTmp != null) {
				int iPenColor = Integer.valueOf(strTmp);
				
				for (int icount = 0; icount < COLORIMG.length; icount++) {
					if (iPenColor == COLORIMG[icount][1]) {
						strTitle = strColor[icount];
						iImg = COLORIMG[icount][0];
						iColor = COLORIMG[icount][1];
						break;
					}
				}
			}
			
			m_penMemory[arg_iPenMemoryNo].initPenColor(iImg, iColor, strTitle);
			
		} catch (IOException e) {
			e.printStackTrace();

		}
		
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the slot's tool, size and colour into the working selection and shows each image and
	 * label in the preview views.
	 */
	private void readPenMemory(int arg_iPenMemoryNo) {
		TextView tv;

		ImageView image;

		settmpPen(m_penMemory[arg_iPenMemoryNo].m_iPenImg, m_penMemory[arg_iPenMemoryNo].m_iPenStyle, m_penMemory[arg_iPenMemoryNo].m_iPenStylerDrawFlag, m_penMemory[arg_iPenMemoryNo].m_strPenStyle);

		image = (ImageView)findViewById(R.id.selPen);
		image.setImageResource(itmpSelPenImg);

		tv = (TextView)findViewById(R.id.strPen);
		tv.setText(strtmpSelPenStyle);
		
		settmpPenSize(m_penMemory[arg_iPenMemoryNo].m_iSizeImg, m_penMemory[arg_iPenMemoryNo].m_iSize, m_penMemory[arg_iPenMemoryNo].m_strSize);
		
		image = (ImageView)findViewById(R.id.selSize);
		image.setImageResource(itmpSelSizeImg);

		tv = (TextView)findViewById(R.id.strSize);
		tv.setText(strtmpSelSize);
		
		settmpColor(m_penMemory[arg_iPenMemoryNo].m_iColorImg, m_penMemory[arg_iPenMemoryNo].m_iColor, m_penMemory[arg_iPenMemoryNo].m_strColor);
		
		image = (ImageView)findViewById(R.id.selColor);
		image.setImageResource(itmpSelColorImg);

		tv = (TextView)findViewById(R.id.strColor);
		tv.setText(strtmpSelColor);
	}

	/**
	 * Slot 0 is never overwritten here; for slots 1 to 3 the whole working selection replaces the
	 * slot's tool, size and colour.
	 */
	private void updatePenMemory(int arg_iPenMemoryNo) {
		if (arg_iPenMemoryNo == 0) {
			return;
		}
		
		m_penMemory[arg_iPenMemoryNo].initPenStyle(itmpSelPenImg, itmpSelPenStyle, itmpSelPenStylerDrawFlag, strtmpSelPenStyle);
		m_penMemory[arg_iPenMemoryNo].initPenSize(itmpSelSizeImg, itmpSelSize, strtmpSelSize);
		m_penMemory[arg_iPenMemoryNo].initPenColor(itmpSelColorImg, itmpSelColor, strtmpSelColor);
	}
}
