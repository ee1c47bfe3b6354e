package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whiteboard dialog: builds the file and material menus, saves the board before a page change, and
 * hands drawing work to m_handleWB as numbered messages posted through m_handler.
 */
public class dlgWhiteBoard extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	Handler m_handler;
	vqsmCollaboActivity m_activity;
	svwhiteboard svwbDrawLayer;
	Dialog m_dlgClear;
	Dialog m_dlgSave;
	Dialog m_dialogBook;
	Dialog m_dialogBookFile;
	Dialog m_dialogFile;
	Button m_btnPagePrevious;
	Button m_btnPageNext;
	Handler m_handleWB;
	
	boolean m_bAutoResume;
	boolean m_bFirstNext;

	boolean m_bMaterMode;
	int m_iCurrentPageIndex;
	int m_iOldPageIndex;
	int m_iPageCount;
	int m_iPreOpenFile_BookIndex_Old;
	int m_iPreOpenFile_BookIndex_Now;
	String m_strMaterialFile;
	String m_strResumePath;
	boolean m_bWhitePage;
	boolean m_bWriteBackground;
	Dialog dlgalertmesdlg;

	/**
	 * Posts message 1 to a local handler so the book file list dialog is built and shown from the
	 * handler's loop rather than inline. Does nothing when m_materialBookFileList is null.
	 */
	public void showBookFileDlg2(final String arg_strBook){
		if(	m_activity.m_materialBookFileList != null ){
			final Context con = getContext();
			Handler handlerDlg = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1){
						final List<String> items = new ArrayList<String>();
						for(int i=0;i<m_activity.m_materialBookFileList.size();i++){
							items.add(((Map<String, Object>)m_activity.m_materialBookFileList.get(i)).get("FileName").toString());
						}
						int iResID = getMaterialLayout();
						m_dialogBookFile = new Dialog(con);
						m_dialogBookFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
						m_dialogBookFile.getWindow().setFlags(
								0, 
								WindowManager.LayoutParams.FLAG_DIM_BEHIND
								);
						m_dialogBookFile.setContentView(iResID);
						// 幅を内容に合わせる
						LinearLayout ll = (LinearLayout)m_dialogBookFile.findViewById(R.id.linearlayoutmaterialdialog);
						ViewGroup.LayoutParams params = ll.getLayoutParams();
						int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
						params.width = dialogWidth;
						ll.setLayoutParams(params);
						ll = (LinearLayout)m_dialogBookFile.findViewById(R.id.linearlayoutListView);
						params = ll.getLayoutParams();
						dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
						params.width = dialogWidth;
						ll.setLayoutParams(params);
						ListView listView = (ListView) m_dialogBookFile.findViewById(R.id.listMaterial);
						customArrayAdapterWithThumbnail adapter = new customArrayAdapterWithThumbnail(
								m_activity, 
								R.layout.thumbnail,
								m_activity.m_materialBookFileList,
								m_activity.getContentResolver()
								);

						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								//クリックした項目のmapを得る
								ListView listViewItem = (ListView) parent;
								Map<String, Object> map;
								// The clicked row's map only supplies the file name; the page
								// index is looked up again in m_materialBookFileList by that name.
								map = (HashMap<String, Object>) 
										listViewItem.getItemAtPosition(position);
								final String item = map.get("FileName").toString();
								//iPageはindex
								if(	m_activity.m_materialBookFileList != null ){
									// 該当するmapを得る。
									for(int i=0;i<m_activity.m_materialBookFileList.size();i++){
										map = m_activity.m_materialBookFileList.get(i);
										String str = map.get("FileName").toString();
										// The name match ignores case and the loop does not stop
										// at the first hit, so every matching entry calls
										// materialBookFileChange in turn and the last one wins.
										if( item.equalsIgnoreCase(str)){
											final int iPage = (Integer)map.get("PageIndex");
											final String path = m_activity.m_strMaterialBasePath + "/" + arg_strBook + "/" + item;
											materialBookFileChange(arg_strBook,iPage,path);
										}
									}
									// Both the book dialog and the file dialog close after a pick,
									// so m_dialogBook must already exist when a file is chosen.
									m_dialogBook.dismiss();
									m_dialogBookFile.dismiss();
								}else{
									m_dialogBookFile.dismiss();
								}
							}
						});
						((Button)m_dialogBookFile.findViewById(R.id.buttonmaterialdialogPositive))
						.setText(R.string.BUTTON_BACK);
						m_dialogBookFile.findViewById(R.id.buttonmaterialdialogPositive)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_dialogBookFile.dismiss();
							}
						});    	
						m_dialogBookFile.show();

						return;
					}
					super.handleMessage(msg);
				}
			};
			Message msg = handlerDlg.obtainMessage(1);
			handlerDlg.sendMessage(msg);
		}
	}

	/**
	 * Switches to a page of a book. A book index of 0 means no book page is open, so there is
	 * nothing to auto-save for it.
	 */
	void materialBookFileChange(final String arg_strBookIndex,int arg_iPageIndex,final String arg_strPath){
		m_bFirstNext = false;
		if( m_iPreOpenFile_BookIndex_Now != 0){
			// The board is written twice to the same auto-save path, once with the original file
			// URL and once converted for distribution.
			String strSavePath = autoSaveImage();
			// 原本のFile URLで保存
			saveWhiteBoardData(strSavePath,true, true);
			// 配信用に変換
			saveWhiteBoardData(strSavePath,true, false);
		}
		// The old book and page are copied before they are overwritten, so the previous position
		// stays available.
		m_iPreOpenFile_BookIndex_Old  = m_iPreOpenFile_BookIndex_Now;
		m_iOldPageIndex = m_iCurrentPageIndex;
		// arg_strBookIndex must be a decimal integer string; otherwise Integer.valueOf throws
		// NumberFormatException.
		m_iPreOpenFile_BookIndex_Now = Integer.valueOf(arg_strBookIndex);
		m_iCurrentPageIndex = arg_iPageIndex;
		m_strMaterialFile = arg_strPath;
		m_btnPagePrevious.setEnabled( (m_iCurrentPageIndex == 0)?false:true);
		// Next is enabled unless the page is the last index of m_materialList. For example, with 5
		// entries it is disabled only on index 4.
		m_btnPageNext.setEnabled((m_iCurrentPageIndex == (m_activity.m_materialList.size()-1))?false:true);
		m_handler.post(new Runnable() {							
					@Override
					public void run() {
						Message msg1  = Message.obtain();
						msg1.what = 201;
						msg1.arg1 = 2;
						msg1.arg2 = 0;
						m_handleWB.sendMessage(msg1);
					}
				});
	}
	
	/**
	 * Sets the current book, page and file without saving or redrawing, unlike
	 * materialBookFileChange.
	 */
	void materialBookFileInitSet(final String arg_strBookIndex,int arg_iPageIndex,final String arg_strPath){
			m_iPreOpenFile_BookIndex_Now = Integer.valueOf(arg_strBookIndex);
			m_iCurrentPageIndex = arg_iPageIndex;
			m_strMaterialFile = arg_strPath;
	}

	/**
	 * Maps a menu code to an action. Codes 0, 5 and 7 all open the picker, and any other code does
	 * nothing.
	 */
	private void getFileList(int arg_iIndex) {
		if( arg_iIndex == 0){
			//基準画像選択
			m_activity.pick();
		}else if( arg_iIndex == 1 ){
			// ホワイトボードをクリアする
			mesClearDlg(m_activity.getString(R.string.MES_WB_CONFIRM_CLEAR),true);
		}else if( arg_iIndex == 2 ){
			// レイヤをクリアする
			mesClearDlg(m_activity.getString(R.string.MES_WB_CONFIRM_CLEAR_LAYER),false);
		}else if( arg_iIndex == 3 ){
			// 現在のホワイトボード画像ファイルを保存する
			mesSaveDlg();
		}else if( arg_iIndex == 4 ){
			m_activity.reqMaterial();
		}else if( arg_iIndex == 5 ){
			m_activity.pick();
		}else if( arg_iIndex == 7 ){
			m_activity.pick();
		}
	}


	public void showFileDlg2(){
		final Context con = getContext();
		Handler handlerDlg = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1){
					// リスト生成
					String[] strFile;
					final int[] iMenuItem;
						// iMenuItem must line up with strFile by position, because a clicked row
						// position indexes iMenuItem. Only participant 0 gets the open-file entry
						// (code 0).
						if( m_activity.m_iMyNo == 0){
							iMenuItem = new int[]{1,2,0};
						}else{
							iMenuItem = new int[]{1,2};
						}
					
						if( m_activity.m_iMyNo == 0){
							strFile = new String[]{
									m_activity.getString(R.string.FILE_CLEAR_SEND), 
											m_activity.getString(R.string.FILE_CLEAR_LAYER)
											,m_activity.getString(R.string.FILE_OPEN_FILE)
							};
						}else{
							strFile = new String[]{
									m_activity.getString(R.string.FILE_CLEAR_SEND), 
									m_activity.getString(R.string.FILE_CLEAR_LAYER)
							};
						}
					final List<String> items = new ArrayList<String>();
					int iCount = 0;
					while( iCount < strFile.length ){
						items.add(strFile[iCount++]);
					}
					// リストをダイアログに設定する
					int iResID = getMaterialLayout();
					m_dialogFile = new Dialog(con);
					m_dialogFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
					m_dialogFile.setContentView(iResID);
					ListView listView = (ListView) m_dialogFile.findViewById(R.id.listMaterial);
					iResID = getListRowLayout();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							m_activity,
							iResID,
							R.id.textview_listrow,
							items
					);

					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// position comes from the same adapter that was built from strFile, so
							// it stays within iMenuItem.
							getFileList(iMenuItem[position]);
							m_dialogFile.dismiss();
						}
					});
					m_dialogFile.findViewById(R.id.buttonmaterialdialogPositive).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_dialogFile.dismiss();
						}
					});
					m_dialogFile.show();
					return;
				}
				super.handleMessage(msg);
			}
		};
		Message msg  = handlerDlg.obtainMessage(1);
		handlerDlg.sendMessage(msg);	    	
	}
	
	/*
	 * メッセージを表示する。
	 */
	public void alertMesDlg(final String arg_strMes){
		// Null, empty and whitespace-only messages show no dialog.
		if(arg_strMes == null || arg_strMes.trim().length() == 0){
			return;
		}
		dlgalertmesdlg = new Dialog(getContext());
		dlgalertmesdlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dlgalertmesdlg.setContentView(R.layout.custommesdlg);
		TextView tv = (TextView)(dlgalertmesdlg.findViewById(R.id.textviewmesdlgmes));
		tv.setText(arg_strMes);
		((Button)dlgalertmesdlg.findViewById(R.id.buttonMesDlgPositive)).setText(m_activity.getString(R.string.BUTTON_CLOSE));
		dlgalertmesdlg.findViewById(R.id.buttonMesDlgPositive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgalertmesdlg.dismiss();
			}
		});
		dlgalertmesdlg.show();
	}


	// ホワイトボードをクリアする。
	public void mesClearDlg(final String arg_strMes,final boolean arg_bAll){
		// This is a reference comparison, so only the literal "" or an interned empty string
		// returns early.
		if(arg_strMes == ""){
			return;
		}
		m_dlgClear = new Dialog(getContext());
		m_dlgClear.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_dlgClear.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dlgClear.setContentView(R.layout.customconfirmdlg);
		TextView tv = (TextView)(m_dlgClear.findViewById(R.id.textviewconfirmdlgmes));
		tv.setText(arg_strMes);
		m_dlgClear.findViewById(R.id.buttonConfirmDlgPositive).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_handler.post(new Runnable() {							
							@Override
							public void run() {
								Message msg1  = Message.obtain();
								msg1.what = 301; 
								msg1.obj = (int)0;
								// arg1 carries whether the whole board is cleared (1) or only the
								// layer (0).
								msg1.arg1 = arg_bAll ? 1 : 0;
								msg1.arg2 = 0;
								m_handleWB.sendMessage(msg1);

							}
						});
						m_dlgClear.dismiss();
						// m_dlgClear is set to null only after Positive, but it is reassigned on
						// every call anyway.
						m_dlgClear = null;
					}
				});
		m_dlgClear.findViewById(R.id.buttonConfirmDlgNegative).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlgClear.dismiss();
					}
				});
		m_dlgClear.show();
	}

	public void mesSaveDlg(){
		m_dlgSave = new Dialog(getContext());
		m_dlgSave.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_dlgSave.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dlgSave.setContentView(R.layout.customconfirmdlg);
		TextView tv = (TextView)(m_dlgSave.findViewById(R.id.textviewconfirmdlgmes));
		tv.setText(m_activity.getString(R.string.MES_WB_SAVE_FILE));
		m_dlgSave.findViewById(R.id.buttonConfirmDlgPositive).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveWhiteBoard();
						m_dlgSave.dismiss();
						m_dlgSave = null;
					}
				});
		m_dlgSave.findViewById(R.id.buttonConfirmDlgNegative).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dlgSave.dismiss();
					}
				});
		m_dlgSave.show();
	}
	/*
	 * 指定したパスからイメージファイルを見つけて表示する。
	 */
	void loadLocalImage(final String arg_strPath){
		// m_strMaterialFile must not be null here. A non-blank value means a material page is
		// open, so its drawing is saved before the switch.
		if( m_strMaterialFile.trim().length() > 0){
			String strSavePath = autoSaveImage();
			// 原本のFile URLで保存
			saveWhiteBoardData(strSavePath,true, true);
			// 配信用に変換
			saveWhiteBoardData(strSavePath,true, false);
		}
		// Loading a local image resets the position to book 0, page 0 with no material file.
		m_iCurrentPageIndex = 0;
		m_iOldPageIndex = m_iCurrentPageIndex;
		m_iPreOpenFile_BookIndex_Now = 0;
		m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;
		m_strMaterialFile = "";
			boolean bResume = false;
			// Auto-resume is turned on only in master mode.
			if( m_bMaterMode){
				bResume = true;
			}
			m_bAutoResume = bResume;
							m_handler.post(new Runnable() {							
											@Override
											public void run() {
												Message msg1  = Message.obtain();
												msg1.what = 203;
												msg1.obj = arg_strPath;
												msg1.arg1 = 1;
												msg1.arg2 = 0;
												m_handleWB.sendMessage(msg1);
											}
										});
	}
	/**
	 * Returns the position in m_materialList of the given book and page, or -1. Book 0 and page -1
	 * always give -1.
	 */
	int getMaterialDataIndex(final int bookIndex,final int pageIndex){
		int nRet = -1;
		if( bookIndex == 0 || pageIndex == -1 ){
			//
		}else{
			if( m_activity.m_materialList != null && m_activity.m_materialList.size() > 0){
				for(int i=0;i<m_activity.m_materialList.size();i++){
					Map<String, Object> map = m_activity.m_materialList.get(i);
					int iBook = (Integer)map.get("BookIndex");
					int iPage = (Integer)map.get("PageIndex");
					if( iBook == bookIndex && iPage == pageIndex ){
						// データがある。
						return i;
					}
				}
			}
		}
		return nRet;
	}
	/**
	 * Sets the current book and page to the matching entry of m_materialList, or to entry 0 when
	 * nothing matches or no book page is open. When the list is null or empty, nothing changes.
	 */
	void getMaterialIndex(){
		int iBook1 = 0;
		int iPage1 = -1;
		if( m_activity.m_materialList != null && m_activity.m_materialList.size() > 0){
			for(int i=0;i<m_activity.m_materialList.size();i++){
				Map<String, Object> map = m_activity.m_materialList.get(i);
				int iBook = (Integer)map.get("BookIndex");
				int iPage = (Integer)map.get("PageIndex");
				//0番目を取出して終わりとする。現在WBを保存しているページにする場合
				if(i == 0 ){
					iBook1 = iBook;
					iPage1 = iPage;
				}
				// Entry 0 has already been captured before this break, so the fallback is always
				// the first entry.
				if( m_iPreOpenFile_BookIndex_Now == 0 || m_iCurrentPageIndex == -1 ){
					break;
				}else if( iBook == m_iPreOpenFile_BookIndex_Now && iPage == m_iCurrentPageIndex ){
					iBook1 = iBook;
					iPage1 = iPage;
					// データがある。
					break;
				}
			}
			m_iPreOpenFile_BookIndex_Now = iBook1;
			m_iCurrentPageIndex = iPage1;
			m_iPreOpenFile_BookIndex_Old  = m_iPreOpenFile_BookIndex_Now;
			m_iOldPageIndex = m_iCurrentPageIndex;
		}
	}

	public void setPageInfoPath(String arg_strPath){

	}
	
	public void clearBoard(final boolean arg_bAll){
		if( svwbDrawLayer != null ){
			if( m_strMaterialFile.trim().length() > 0){
				String strSavePath = autoSaveImage();
				// 原本のFile URLで保存
				saveWhiteBoardData(strSavePath,true, true);
				// 配信用に変換
				saveWhiteBoardData(strSavePath,true, false);
			}
			// The current page is saved before the layer is reset, so the drawing is kept on disk.
			// After the reset, the resume folder is emptied and then recreated.
			svwbDrawLayer.resetLayer(arg_bAll,true);
			String strFile = m_strResumePath;
			m_activity.deleteAll(strFile);
			File f = new File(strFile);
			if( f.exists() == false ){
				f.mkdirs();
			}
			if( arg_bAll ){
				m_bWriteBackground = false;
				m_bWhitePage = true;
				m_iPageCount = 0;
				m_iOldPageIndex = m_iCurrentPageIndex;
				m_iPreOpenFile_BookIndex_Now = 0;
				m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;
				m_strMaterialFile = "";
				setPreOpenFilePath_Now(m_strMaterialFile);
				int wClearLayerBits = 0;
				// This local copy shadows the field and is never read. The page sent to the peer
				// is always 0.
				int m_iCurrentPageIndex = this.m_iCurrentPageIndex;
				int iCurrentPageIndex = 0;
				// For a full clear, layer bits 0 are sent along with book 0. A layer clear sends
				// bits 2.
				sendClearPage(m_iPreOpenFile_BookIndex_Now,iCurrentPageIndex,wClearLayerBits);
				// The field is reset only after sendClearPage, so the clear message carries index
				// 0 and not the old page.
				this.m_iCurrentPageIndex = 0;
			}else{ 
				if( m_strMaterialFile.trim().length() > 0 ){
					removeLayerData(m_strMaterialFile);
				}
				int wClearLayerBits = 2;
				int m_iCurrentPageIndex = this.m_iCurrentPageIndex;
				int iCurrentPageIndex = 0;
				sendClearLayer(m_iPreOpenFile_BookIndex_Now,iCurrentPageIndex,wClearLayerBits);
			}
			svwbDrawLayer.createWhiteBackground(m_strResumePath);
		}
	}

	/**
	 * Deletes the layer files (png and the source extension) that sit next to an existing material
	 * file. The path needs a '.' to split off the extension, otherwise substring throws.
	 */
	void removeLayerData(final String arg_strPath){
		if( arg_strPath == ""){
			return;
		}
		File f = new File(arg_strPath);
		if( f.exists() ){
			String ext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
			String path = arg_strPath.substring(0,arg_strPath.lastIndexOf("."));
			String layerPath = makeLayerPathName(path, "png");
			f = new File(layerPath);
			if( f.exists() ){
				f.delete();
			}
			layerPath = makeLayerPathName(path, ext);
			f = new File(layerPath);
			if( f.exists() ){
				f.delete();
			}
		}
	}
	
}
