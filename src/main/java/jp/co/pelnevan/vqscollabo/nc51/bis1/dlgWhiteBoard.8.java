package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class dlgWhiteBoard extends Dialog
	implements View.OnClickListener,
				CompoundButton.OnCheckedChangeListener
{
	vqsmCollaboActivity
			m_activity;					// 親アクティビティ
	Button	m_btnPenStyle;				// ボタン(ペンスタイル)
	Button	m_btnPenSize;				// ボタン(ペンサイズ)
	Button	m_btnPenColor;				// ボタン(ペンカラー)

	// ペン
	Spinner	m_spnPenStyle;				// スピナー(ペンスタイル)
	Spinner	m_spnPenSize;				// スピナー(ペンサイズ)
	Spinner	m_spnPenColor;				// スピナー(ペンカラー)
	boolean	m_bStartSpinnerPenStyle;	// スピナー(ペンスタイル)
	boolean	m_bStartSpinnerPenSize;		// スピナー(ペンサイズ)
	boolean	m_bStartSpinnerPenColor;	// スピナー(ペンカラー)
	boolean	m_bChangePenMemory;
	int		m_iChangePenMemoryFlgOff;	// ＯＦＦ設定時のフラグ値
	int		m_iSpinnerPosPenStyle;		// スピナー(ペンスタイル)
	int		m_iSpinnerPosPenSize;		// スピナー(ペンサイズ)
	int		m_iSpinnerPosPenColor;		// スピナー(ペンカラー)
	int		m_iSpinnerSelPenStyleResID;		// スピナー表示用アイコンＩＤ有効
	int		m_iSpinnerSelPenSizeResID;		// スピナー表示用アイコンＩＤ有効
	int		m_iSpinnerSelPenColorResID;		// スピナー表示用アイコンＩＤ有効
	int		m_iSpinnerSelPenStyleDisableResID;	// スピナー表示用アイコンＩＤ無効
	int		m_iSpinnerSelPenSizeDisableResID;	// スピナー表示用アイコンＩＤ無効
	int		m_iSpinnerSelPenColorDisableResID;	// スピナー表示用アイコンＩＤ無効
	String	m_strSpinnerSelPenStyleTitle;
	String	m_strSpinnerSelPenSizeTitle;
	String	m_strSpinnerSelPenColorTitle;

	String	m_strMaterialFile;			// 選択中の資料データファイル名

	Handler	m_handleWB;
	svwhiteboard	svwbDrawLayer;

	ImageView	m_imageviewTextPointer;			// 矢印アイコン(文字挿入用)
	imageViewIcon	m_iconTextPointer;			// 的アイコン(文字挿入用)
	ImageView[]	m_imageviewArrow;				// 矢印アイコン
	imageViewIcon[]	m_iconArrow;				// 的アイコン
	ToggleButton	m_tglbtnMyArrow;			// 自分の矢印Operateアイコン
	float		m_fEveryPad_supplemental;

	dlgText		m_dlgText;
	boolean brb;

	boolean	m_bOperateEnable;
	String	m_strResumeDataPath;
	boolean m_bWriteLayer;
	boolean m_bWriteBackground;
	boolean m_bWhitePage;
	int m_iCurrentPageIndex;
	int m_iPreOpenFile_BookIndex_Now;
	Handler	m_handler;

	/**
	 * Saves the board as a PNG named by the local time, for example
	 * "<WhiteBoardPath>/20240105093007.png". Two saves in the same second get the same name.
	 */
	public void	saveWhiteBoard()
	{
		if (svwbDrawLayer != null) {
			// ファイル名を取得する
			String fname;
			// The gallery scan is given "image/jpeg" even though the file written is a PNG.
			String mimetype0 = "image/jpeg";
			Calendar cal = Calendar.getInstance();
			fname = String.format("%s/%04d%02d%02d%02d%02d%02d",
									m_activity.m_strWhiteBoardPath,
									cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH) + 1,
									cal.get(Calendar.DAY_OF_MONTH),
									cal.get(Calendar.HOUR_OF_DAY),
									cal.get(Calendar.MINUTE),
									cal.get(Calendar.SECOND));
			String extpng = "png";
			// 保存
			if(svwbDrawLayer.savePreview(fname + "." + extpng) == -1){
            	m_activity.openToast(m_activity.getString(R.string.MES_WB_SAVE_FILE_NOSAVE));
			} else {
					// ギャラリーに追加
				File file = new File(fname + "." + extpng);
				// savePreview not returning -1 is not trusted alone. The file must also exist
				// before it is added to the gallery and success is reported.
				if (file.exists() == true) {
					MediaScannerConnection.scanFile(m_activity, new String[]{file.getPath()}, new String[]{mimetype0}, null);
					// 成功メッセージ表示
					m_activity.openToast(m_activity.getString(R.string.MES_WB_SAVE_FILE_SUCCESS));
				} else {
					// エラーメッセージ表示
					m_activity.openToast(m_activity.getString(R.string.MES_WB_SAVE_FILE_FAILED));
				}
			}
		}
	}

	/**
	 * Sends the current page to the room. With no material file open the whole board image goes
	 * out; otherwise only the layer drawn over the material page, plus the page and book indexes,
	 * is sent.
	 */
	void	Send_AutoSendCurrent(String roomname, String username, boolean bforce)
	{
		if (svwbDrawLayer != null) {
			// An empty or blank material file name means plain whiteboard mode. A null name would
			// throw here, so the field must be set before this is called.
			if (m_strMaterialFile.trim().length() == 0) {
				{
					// Outside a white page the send is forced, so the image goes out even when
					// nothing has been drawn since the last send.
					if(!m_bWhitePage){
						bforce = true;
					}
					Send_WBCurrentImage(roomname, username, bforce);
				}
			} else {
				long l = m_iCurrentPageIndex;
				String layerfile = "";
				File f;
				boolean l_Exist_Layer = false;
				// Layer files are written only when something was drawn on the layer or
				// background. When neither was drawn, layerfile stays "" and the existence flag
				// stays false, so the receiver is told there is no layer.
				if(m_bWriteBackground ||m_bWriteLayer ){
					String l_filename = autoSaveImage();

					// Marks the layer as written before saving, so both saveWhiteBoardData calls
					// see it as modified.
					svwbDrawLayer.m_bWritten = true;
					saveWhiteBoardData(l_filename, true, true);
					saveWhiteBoardData(l_filename, true, false);
					layerfile = makeLayerPathName(l_filename, "png");
					l_Exist_Layer = IsExistPreOpenData_DrawLayer(layerfile);
				}

				f = new File(m_strMaterialFile);
				sendPreOpen(roomname, m_iCurrentPageIndex, m_iPreOpenFile_BookIndex_Now,
						layerfile, f.getName(),l_Exist_Layer?1:0);

				// The page state may have changed after the send, so the previous and next buttons
				// are re-checked.
				chkPreviousAndNextButton();
			}
		}
	}

	/**
	 * Sends the board only when it is forced or the layer has been written to. The layer is always
	 * saved next to the resume data path. The background is saved and its path sent only when it
	 * was drawn on; otherwise an empty path is sent.
	 */
	void	Send_WBCurrentImage(String roomname, String username, boolean bforce)
	{
		if (svwbDrawLayer != null) {
			boolean bwrite = svwbDrawLayer.m_bWritten;
			if (bforce || bwrite) {
				String path = m_strResumeDataPath;
				String extpng = "png";
				String layerpath = makeLayerPathName(path, extpng);
				svwbDrawLayer.saveLayer2(layerpath, false);
				if (m_bWriteBackground) {
					path += "." + extpng;
					Bitmap.CompressFormat cf;
					// extpng is fixed to "png", so this branch always picks PNG. The JPEG branch
					// only matters if the extension changes.
					if (extpng.equalsIgnoreCase("png")) {
						cf = Bitmap.CompressFormat.PNG;
					}
					else{
						cf = Bitmap.CompressFormat.JPEG;
					}
					svwbDrawLayer.saveBackground(path, cf);
				}
				else {
					path = "";
				}
				Func_SendFile_Edu2(roomname, path, layerpath);
			}
		}
	}

	//---------------------------------------------------
	// アイコン用
	//---------------------------------------------------
	/**
	 * Iconの露光制御(文字挿入)
	 * @param arg_iIconNo   アイコン番号
	 * @param arg_fLeft     位置X
	 * @param arg_fTop      位置Y
	 * @param arg_iMotion   動作種別
	 */
	public void	sendIconPosition(int arg_iIconNo, float arg_fLeft, float arg_fTop, int arg_iMotion)
	{
		// The icon is always drawn locally first. Icon number -1 is the text-insert pointer, which
		// opens the text dialog when the finger is lifted and is never sent to others. Any other
		// number is this user's arrow, and its position is broadcast.
		if (svwbDrawLayer != null) {
			// ローカル
			svwbDrawLayer.drawIcon(arg_iIconNo, arg_fLeft, arg_fTop);

			// リモート
			if (arg_iIconNo == -1) {
				if (arg_iMotion == MotionEvent.ACTION_UP) {
					openTextDialog(arg_fLeft, arg_fTop);
				}
			} else {
				sendMyArrowOperate(1, arg_fLeft, arg_fTop);
			}
		}
	}

	/**
	 * 自分の矢印アイコン操作結果送信
	 * @param arg_iVisible 0:非表示, 1:表示
	 * @param arg_fLeft  自分のアイコンのX座標
	 * @param arg_fTop   自分のアイコンのY座標
	 */
	public void	sendMyArrowOperate(int arg_iVisible, float arg_fLeft, float arg_fTop)
	{
		float	fLeft = arg_fLeft;
		float	fTop = arg_fTop;

		// Coordinates are divided by the pad's scale factor before sending, so peers get unscaled
		// positions. For example, 300 at a factor of 1.5 becomes 200. The result is truncated to
		// int.
		if(m_fEveryPad_supplemental != 1.0){
			fLeft = (fLeft/m_fEveryPad_supplemental);
			fTop  = (fTop/m_fEveryPad_supplemental);
		}

		sendMyArrowPos(arg_iVisible, (int)fLeft, (int)fTop,0);
	}

	/**
	 * 他の矢印アイコン操作の受信
	 * @param arg_iUserNo ユーザー番号
	 * @param arg_iVisible 0:非表示, 1:表示
	 */
	public void	recvArrowOperate(int arg_iUserNo, int arg_iVisible)
	{
		if (svwbDrawLayer != null) {
			// A hide request is drawn on the UI handler. iShow is always 0 on this path, so the
			// icon for that user is hidden. User numbers start at 1, while the icon index starts
			// at 0.
			if (arg_iVisible == 0) {
				final int	iUserNo = arg_iUserNo;
				final int	iShow = arg_iVisible;
				m_handler.post(new Runnable() {
					public void run() {
						if(svwbDrawLayer != null) {
							svwbDrawLayer.drawIconRecv(iUserNo - 1, 0.0F, 0.0F, (iShow == 1));
						}
					}
				});
			} else {
				// 自分の座標を送る
				sendMyArrowPos(svwbDrawLayer.getMyArrowVisible(),
									(int)svwbDrawLayer.getMyArrowPosX(),
									(int)svwbDrawLayer.getMyArrowPosY(), 0);
			}
		}
	}

	/**
	 * 矢印を消す
	 */
	public void	closeArrow()
	{
		m_tglbtnMyArrow.setChecked(false);
	}

	/**
	 * アイコン線の端点座標変更
	 * @param arg_ix 座標X
	 * @param arg_iy 座標Y
	 * @param arg_iFlg フラグ
	 */
	public void	adjustIconRB(int arg_ix, int arg_iy, int arg_iFlg) {
		if (svwbDrawLayer != null) {

			int	ix, iy;
			boolean	bx, by;

			// 自分のアイコンをチェック
			brb = false;
			// A negative m_iMyNo means this user has no arrow slot, so only the text pointer is
			// checked.
			if (m_activity.m_iMyNo > -1) {
				if (m_imageviewArrow[m_activity.m_iMyNo].getVisibility() == View.VISIBLE) {
					ix = m_iconArrow[m_activity.m_iMyNo].getIconRBX(arg_ix, arg_iFlg);
					iy = m_iconArrow[m_activity.m_iMyNo].getIconRBY(arg_iy, arg_iFlg);
					bx = m_iconArrow[m_activity.m_iMyNo].checkIconRBX(arg_ix, arg_iFlg);
					by = m_iconArrow[m_activity.m_iMyNo].checkIconRBY(arg_iy, arg_iFlg);
					// Posts message 101 only when the arrow's end point actually changes on either
					// axis. brb records whether that happened on this call.
					if (bx || by) {
						// 矢印アイコン
						brb = true;
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = new Point(ix,iy);
						msg.arg1 = 1;
						msg.arg2 = svwbDrawLayer.getMyArrowVisible();
						m_handleWB.sendMessage(msg);
					}
				}
			}

			if (m_imageviewTextPointer.getVisibility() == View.VISIBLE) {
				ix = m_iconTextPointer.getIconRBX(arg_ix, arg_iFlg);
				iy = m_iconTextPointer.getIconRBY(arg_iy, arg_iFlg);
				bx = m_iconTextPointer.checkIconRBX(arg_ix, arg_iFlg);
				by = m_iconTextPointer.checkIconRBY(arg_iy, arg_iFlg);
				if (bx || by) {
					// 文字挿入アイコン
					Message msg = Message.obtain();
					msg.what = 103;
					msg.obj = new Point(ix, iy);
					msg.arg1 = 1;
					msg.arg2 = svwbDrawLayer.getTextVisible();
					// When the text pointer is visible and being moved, an open text dialog is
					// closed first and the pen mute is restored before the move is posted.
					if (svwbDrawLayer.getTextVisible() == 1) {
						if (m_dlgText != null && m_dlgText.isShowing()) {
							m_dlgText.dismiss();
							restorePenMute();
						}
					}
					m_handleWB.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * アイコンの幅鉤情報更新
	 * ※アイコン座標調整用のタッチ領域
	 * @param arg_iW 幅
	 * @param arg_iH 高さ
	 */
	public void	updateIconBorder(int arg_iW, int arg_iH)
	{
		// Loops over the image views' length but writes to m_iconArrow, so both arrays must be the
		// same length.
		for(int ii=0; ii < m_imageviewArrow.length; ++ii){
			m_iconArrow[ii].m_iBorderWidth  = arg_iW;
			m_iconArrow[ii].m_iBorderHeight = arg_iH;
		}
	}

	//---------------------------------------------------
	/**
	 * Spinner初期化(３つ)
	 */
	private void	initSpinner()
	{
		m_btnPenStyle = (Button)findViewById(R.id.buttonPenStyle);
		m_btnPenSize = (Button)findViewById(R.id.buttonPenSize);
		m_btnPenColor =(Button)findViewById(R.id.buttonPenColor);
		m_spnPenStyle = (Spinner)findViewById(R.id.spinnerPenStyle);
		m_spnPenSize = (Spinner)findViewById(R.id.spinnerPenSize);
		m_spnPenColor =(Spinner)findViewById(R.id.spinnerPenColor);
		
		// Setting selections below fires onItemSelected once per spinner. These flags make that
		// first callback be ignored, so only later user picks are handled.
		m_bStartSpinnerPenStyle = true;
		m_bStartSpinnerPenSize = true;
		m_bStartSpinnerPenColor = true;
		m_bChangePenMemory = false;
		m_iChangePenMemoryFlgOff = 0;
		
		// スピナー初期位置
		m_iSpinnerPosPenStyle = 0;		// フリーハンド
		// Pen size starts at the second entry and the other two spinners at the first.
		m_iSpinnerPosPenSize = 1;
		m_iSpinnerPosPenColor = 0;
		// スピナーアイコン
		m_iSpinnerSelPenStyleResID = -1;
		m_iSpinnerSelPenSizeResID = -1;
		m_iSpinnerSelPenColorResID = -1;
		m_iSpinnerSelPenStyleDisableResID = -1;
		m_iSpinnerSelPenSizeDisableResID = -1;
		m_iSpinnerSelPenColorDisableResID = -1;
		m_strSpinnerSelPenStyleTitle = "";
		m_strSpinnerSelPenSizeTitle = "";
		m_strSpinnerSelPenColorTitle = "";
		
		// ペンスタイル
		initPenStyleSpinner();
		m_btnPenStyle.setOnClickListener(this);
		m_spnPenStyle.setBackgroundColor(Color.WHITE);	// ドロップダウン背景色
		
		m_spnPenStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > parent,
					View view,
					int position, long id)
			{
				if (m_bStartSpinnerPenStyle) {
					m_bStartSpinnerPenStyle = false;
				} else {
					// スピナーの位置を変更する
					m_iSpinnerPosPenStyle = position;
					PenStylePenMute();
					
					Message	msg = Message.obtain();
					msg.what = 204;
					msg.arg1 = 1;
					// Message 204 carries which spinner changed in arg1 (1 is style, 2 is size, 3
					// is color) and the pen-memory flag in arg2.
					msg.arg2 = m_bChangePenMemory ? 1 : 0;
					m_handleWB.sendMessage(msg);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Selection and button icons are applied only when the adapter has items. setSelection
		// with false does not animate. The icon IDs stay -1 unless getPenStyleSpinner sets them.
		if (m_spnPenStyle.getCount() > 0) {
			m_spnPenStyle.setSelection(m_iSpinnerPosPenStyle, false);
			getPenStyleSpinner(false);
			if (m_bOperateEnable) {
				m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleResID);
			}
			else {
				m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleDisableResID);
			}
		}
		
		// ペンサイズ
		initPenSizeSpinner();
		m_btnPenSize.setOnClickListener(this);
		m_spnPenSize.setBackgroundColor(Color.WHITE);	// ドロップダウン背景色
		
		m_spnPenSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > parent,
					View view,
					int position, long id)
			{
				if (m_bStartSpinnerPenSize) {
					m_bStartSpinnerPenSize = false;
				} else {
					// スピナーの位置を変更する
					m_iSpinnerPosPenSize = position;
					PenStylePenMute();
					
					Message	msg = Message.obtain();
					msg.what = 204;
					msg.arg1 = 2;
					msg.arg2 = m_bChangePenMemory ? 1 : 0;
					m_handleWB.sendMessage(msg);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (m_spnPenSize.getCount() > 0) {
			m_spnPenSize.setSelection(m_iSpinnerPosPenSize, false);
			getPenSizeSpinner(false);
			if (m_bOperateEnable) {
				m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeResID);
			}
			else {
				m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeDisableResID);
			}
		}
		
		// ペンカラー
		initPenColorSpinner();
		m_btnPenColor.setOnClickListener(this);
		m_spnPenColor.setBackgroundColor(Color.WHITE);	// ドロップダウン背景色
		
		m_spnPenColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > parent,
					View view,
					int position, long id)
			{
				if (m_bStartSpinnerPenColor) {
					m_bStartSpinnerPenColor = false;
				} else {
					// スピナーの位置を変更する
					m_iSpinnerPosPenColor = position;
					PenStylePenMute();
					
					Message	msg = Message.obtain();
					msg.what = 204;
					msg.arg1 = 3;
					msg.arg2 = m_bChangePenMemory ? 1 : 0;
					m_handleWB.sendMessage(msg);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (m_spnPenColor.getCount() > 0) {
			m_spnPenColor.setSelection(m_iSpinnerPosPenColor, false);
			getPenColorSpinner(false);
			if (m_bOperateEnable) {
				m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorResID);
			}
			else {
				m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorDisableResID);
			}
		}
	}

	int		getSpinnerLayout()
	{
		int iResID = R.layout.spinadapter;

		// Picks the dropdown row layout from the display class. On XXHDPI the long side of the
		// real screen decides, so 1920x1080 in either orientation gives xxhdpi4, while 1280 or
		// less keeps the default layout. Classes not listed keep the default.
		dispSize.DISPLAY_ENUM de = m_activity.displaySize();
		if (de == dispSize.DISPLAY_ENUM.SIZE_XXHDPI) {
			Point p = m_activity.getRealDisplaySize();
			int minw = 0, maxw = 0;
			if (p.x > p.y) {
				minw = p.y;	maxw = p.x;
			} else {
				minw = p.x;	maxw = p.y;
			}

			if (maxw > 1280) {
				iResID = R.layout.spinadapter_xxhdpi4;
			} else {
				iResID = R.layout.spinadapter;
			}
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_1920_1080 || de == dispSize.DISPLAY_ENUM.SIZE_HDPI || de == dispSize.DISPLAY_ENUM.SIZE_HDPI_720) {
			// Even within these classes, a density of 480 dpi or more uses the xxhdpi4 layout.
			iResID = (m_activity.getDensityDpi() >= 480)?R.layout.spinadapter_xxhdpi4:R.layout.spinadapter_hdpi;
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || de == dispSize.DISPLAY_ENUM.SIZE_TVDPI) {
			iResID = R.layout.spinadapter_tvdpi;
		} else if (de == dispSize.DISPLAY_ENUM.SIZE_XHDPI || de == dispSize.DISPLAY_ENUM.SIZE_XHDPI_720 || de == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI) {
			iResID = R.layout.spinadapter_xhdpi;
		}
		return iResID;
	}

	/**
	 * ペンスタイル
	 */
	private void	initPenStyleSpinner()
	{
		// アイコンとタイトル
		Object[][]	line = {{R.drawable.btn_4_1_1, R.drawable.wb_btn_s_5_1_u, 1,                0, R.drawable.wb_btn_s_5_1_x},
							{R.drawable.btn_4_1_2, R.drawable.wb_btn_s_5_2_u, 3,                0, R.drawable.wb_btn_s_5_2_x},
							{R.drawable.btn_4_1_5, R.drawable.wb_btn_s_5_5_u, 4,                0, R.drawable.wb_btn_s_5_5_x},
							{R.drawable.btn_4_1_6, R.drawable.wb_btn_s_5_6_u, 5,                0, R.drawable.wb_btn_s_5_6_x},
							{R.drawable.btn_4_1_3, R.drawable.wb_btn_s_5_3_u, 6,                0, R.drawable.wb_btn_s_5_3_x},
							{R.drawable.btn_4_1_4, R.drawable.wb_btn_s_5_4_u, 7,                0, R.drawable.wb_btn_s_5_4_x},
							{R.drawable.btn_4_1_8, R.drawable.wb_btn_s_5_8_u, 7,               -1, R.drawable.wb_btn_s_5_8_x},
							{R.drawable.btn_4_1_7, R.drawable.wb_btn_s_5_7_u, 1,               -1, R.drawable.wb_btn_s_5_7_x}};
		String[]	strArray = {m_activity.getString(R.string.PENSTYLE_FREELINE),
		 						m_activity.getString(R.string.PENSTYLE_LINE),
						 		m_activity.getString(R.string.PENSTYLE_CIRCLE),
						 		m_activity.getString(R.string.PENSTYLE_CIRCLEFILL),
						 		m_activity.getString(R.string.PENSTYLE_SQUARE),
						 		m_activity.getString(R.string.PENSTYLE_SQUAREFILL),
						 		m_activity.getString(R.string.PENSTYLE_ERASERFILL),
						 		m_activity.getString(R.string.PENSTYLE_ERASER)};

		// Each map pairs the title shown in the dropdown with the whole row, which the adapter
		// reads to draw the icons.
		List<HashMap<String,Object>> myData = new ArrayList<HashMap<String,Object>>();
		for(int ii=0; ii < strArray.length; ++ii){
			// [spintitle, data]
			Map<String,Object>	map = new HashMap<String,Object>();
			map.put("spintitle", strArray[ii]);
			map.put("data", line[ii]);
			myData.add((HashMap<String,Object>) map);
		}
		// 表示されるレイアウト
		int iResID = getSpinnerLayout();

		mySimpleAdapter		sadapter =
				new mySimpleAdapter(getContext(),
						myData,
						iResID,
						new String[] {"spintitle"},
						new int[] {R.id.spintitle});
		m_spnPenStyle.setAdapter(sadapter);
		sadapter.notifyDataSetChanged();
	}

}
