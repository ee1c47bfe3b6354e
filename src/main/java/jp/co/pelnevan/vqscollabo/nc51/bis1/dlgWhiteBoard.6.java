package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class dlgWhiteBoard extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    vqsmCollaboActivity m_activity;
    Handler m_handleWB;

    // Paging
    int m_iPageCount;                   //! ページ数
    int m_iCurrentPageIndex;            //! カレントページインデックス
    int m_iOldPageIndex;                //! 編集前ページインデックス
    int m_iPreOpenFile_BookIndex_Now;   //! 表示中のBookのインデックス
    int m_iPreOpenFile_BookIndex_Old;   //! 表示していたBookのインデックス

    DrawBD_PageInfoRec[] m_PageInfo;    //! ページ情報

    Button m_btnPagePrevious;
    Button m_btnPageNext;
    Button m_btnPaging;

    Button m_btnFile;
    Button m_btnPenStyle;
    Button m_btnPenSize;
    Button m_btnPenColor;
    boolean m_bOperateEnable;

    Spinner m_spnPenStyle;
    Spinner m_spnPenSize;
    Spinner m_spnPenColor;

    int m_iSpinnerSelPenStyleResID;
    int m_iSpinnerSelPenSizeResID;
    int m_iSpinnerSelPenColorResID;
    int m_iSpinnerSelPenStyleDisableResID;
    int m_iSpinnerSelPenSizeDisableResID;
    int m_iSpinnerSelPenColorDisableResID;

    boolean m_bAdmin;
    String m_strMaterialFile;
    boolean m_bFirstNext;
    Handler m_handler;

    int m_iChangePenMemoryFlgOff;    //! メモリのpenStyle/penSize/penColorから作成した各アイテムPositionの取得(onItemSelected)
    /**
     * Reads a pen memory file as up to four lines (style, eraser flag, size, color) and selects
     * the matching items in the three spinners. Number 0 reads the current pen file, -1 means
     * there is no memory, and n reads "penmemory" + n + ".txt", for example penmemory3.txt for 3.
     */
    private void readPenMemory(int arg_iPenMemoryNo)
    {
        String fileName;
        int iPenStyle = -99;
        int iPenDraw = -99;
        int iPenSize = -99;
        int iPenColor = -99;
        int i;
        String strTmp;
        int iStyleIdx = -1;
        int iSizeIdx = -1;
        int iColorIdx = -1;


        // A nonzero count means an earlier user-chosen memory changed selections whose
        // onItemSelected callbacks are still pending, so this call is skipped and returns without
        // sending message 211.
        if(m_iChangePenMemoryFlgOff != 0)
        {
            return;
        }

        //################################
        //メモリのpenStyle/penSize/penColorから作成した各アイテムPositionの取得
        //################################
        fileName = m_activity.m_strSavePath;
        if(arg_iPenMemoryNo == 0)
        {
            fileName += m_activity.getString(R.string.CURRENT_PEN_STYLE);
        }
        else if(arg_iPenMemoryNo == -1)
        {
            //メモリがない場合
            fileName = "";
        }
        else
        {
            fileName += "penmemory" + String.valueOf(arg_iPenMemoryNo) + ".txt";
        }
        // When the number is -1 the name is empty, so the file is not found and the failure branch
        // notifies message 211.
        File file = new File(fileName);
        if(file.exists() == true)
        {
            //Read
            FileInputStream   fis    = null;
            try {
                fis    = new FileInputStream(file);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();

                // 失敗通知
                Message msg = Message.obtain();
                msg.what = 211;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_handleWB.sendMessage(msg);
                return;
            }
            BufferedReader    reader = new BufferedReader(new InputStreamReader(fis));
            try {
                //ペンスタイル
                m_iChangePenMemoryFlgOff = 0;
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    // A line that is not a number throws NumberFormatException, which the
                    // IOException handler does not catch.
                    iPenStyle = (Integer.valueOf(strTmp)).intValue();
                }
                //消しゴムフラグ
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    iPenDraw = (Integer.valueOf(strTmp)).intValue();
                }
                //ペンスタイルを探す
                if((iPenStyle != -99) && (iPenDraw != -99))
                {
                    for (i = 0; i < m_spnPenStyle.getCount(); i++)
                    {
                        int iStyle;
                        int iErase;
                        // Each spinner item holds a "data" array whose element 2 is the stored
                        // value and, for styles, element 3 is the eraser flag; matching compares
                        // against those elements.
                        Map<String, Object> item = (Map<String, Object>) m_spnPenStyle.getItemAtPosition(i);
                        Object[] objectArray = (Object[]) item.get("data");
                        iStyle = Integer.parseInt(String.valueOf(objectArray[2]));
                        iErase = Integer.parseInt(String.valueOf(objectArray[3]));
                        if((iStyle == iPenStyle) && (iErase == iPenDraw))
                        {
                            // Each selection change done with a user-chosen memory adds one, so
                            // the counter equals the number of spinner changes that will still be
                            // reported.
                            if ((m_spnPenStyle.getSelectedItemPosition() != i) && (arg_iPenMemoryNo != 0))
                            {
                                //ユーザ選択のメモリで選択内容が変わる場合はカウントする
                                m_iChangePenMemoryFlgOff++;
                            }
                            iStyleIdx = i;
                            break;
                        }
                    }
                }
                //ペンサイズ
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    iPenSize = (Integer.valueOf(strTmp)).intValue();
                    //ペンサイズを探す
                    for (i = 0; i < m_spnPenSize.getCount(); i++)
                    {
                        Map<String, Object> item = (Map<String, Object>) m_spnPenSize.getItemAtPosition(i);
                        Object[] objectArray = (Object[]) item.get("data");
                        if(Integer.parseInt(String.valueOf(objectArray[2])) == iPenSize)
                        {
                            if((m_spnPenSize.getSelectedItemPosition() != i)&&(arg_iPenMemoryNo!=0))
                            {
                                //ユーザ選択のメモリで選択内容が変わる場合はカウントする
                                m_iChangePenMemoryFlgOff++;
                            }
                            iSizeIdx = i;
                            break;
                        }
                    }
                }
                //ペンカラー
                strTmp = reader.readLine();
                if(strTmp != null)
                {
                    iPenColor = (Integer.valueOf(strTmp)).intValue();
                    //ペンカラーを探す
                    for (i = 0; i < m_spnPenColor.getCount(); i++) {
                        Map<String, Object> item = (Map<String, Object>) m_spnPenColor.getItemAtPosition(i);
                        Object[] objectArray = (Object[]) item.get("data");
                        if (Integer.parseInt(String.valueOf(objectArray[2])) == iPenColor) {
                            if((m_spnPenColor.getSelectedItemPosition() != i)&&(arg_iPenMemoryNo!=0))
                            {
                                //ユーザ選択のメモリで選択内容が変わる場合はカウントする
                                m_iChangePenMemoryFlgOff++;
                            }
                            iColorIdx = i;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(reader !=null)
            {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // An index stays -1 when no item matched, and in that case that spinner and its button
            // are left as they were.
            if(iStyleIdx > -1)
            {
                // ペンスタイル設定
                m_spnPenStyle.setSelection(iStyleIdx, false);
                getPenStyleSpinner(false);
                if( m_bOperateEnable )
                {
                    m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleResID);
                }
                else
                {
                    m_btnPenStyle.setBackgroundResource(m_iSpinnerSelPenStyleDisableResID);
                }
            }

            if(iSizeIdx > -1)
            {
                // ペンサイズ設定
                m_spnPenSize.setSelection(iSizeIdx, false);
                getPenSizeSpinner(false);
                if( m_bOperateEnable )
                {
                    m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeResID);
                }
                else
                {
                    m_btnPenSize.setBackgroundResource(m_iSpinnerSelPenSizeDisableResID);
                }
            }

            if(iColorIdx > -1)
            {
                //ペンカラー設定
                m_spnPenColor.setSelection(iColorIdx, false);
                getPenColorSpinner(false);
                if( m_bOperateEnable )
                {
                    m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorResID);
                }
                else
                {
                    m_btnPenColor.setBackgroundResource(m_iSpinnerSelPenColorDisableResID);
                }
            }

            // 選択内容の変更がなければ通知
            if(m_iChangePenMemoryFlgOff == 0)
            {
                Message msg = Message.obtain();
                msg.what = 211;
                msg.arg1 = 0;
                msg.arg2 = 0;
                m_handleWB.sendMessage(msg);
            }
        }
        else
        {
            // 失敗通知
            Message msg = Message.obtain();
            msg.what = 211;
            msg.arg1 = 0;
            msg.arg2 = 0;
            m_handleWB.sendMessage(msg);
        }
    }


    //*****************************************************************************
    //
    //  機能：ページ追加
    //
    //  パラメータ説明
    //    ▲ lLayerCount : long
    //           ・ページのレイヤ数
    //
    //  戻り値：boolean
    //             true = 成功, false = 失敗
    //
    //*****************************************************************************
    boolean PageAdd(long lLayerCount)
    {
        boolean bRet = false;

        if(m_iPageCount >= 16)    //! 上限チェック
        {
        }
        else if(lLayerCount > 4) //! ページのレイヤ数上限チェック
        {
        }
        else if(lLayerCount <= 0)
        {
        }
        else
        {
            m_iPageCount++;
            // The new page's record is m_PageInfo[m_iPageCount - 1]; m_PageInfo must already hold
            // at least 16 entries.
            m_PageInfo[m_iPageCount - 1].lLayerCount = lLayerCount;
            bRet = true;
        }
        return (bRet);
    }

    //*****************************************************************************
    //
    //  機能：指定ページを処理の対象とする
    //
    //  パラメータ説明
    //    ▲ lPageIndex : long
    //           ・指定ページ
    //  戻り値：boolean
    //             true = 成功, false = 失敗
    //
    //*****************************************************************************
    boolean PageSelect(long lPageIndex, boolean bRedraw)
    {
        boolean bRet = false;

        if(lPageIndex >= m_iPageCount)    //! 上限チェック
        {
        }
        else if(lPageIndex < 0) //! 下限チェック
        {
        }
        else
        {
            m_iCurrentPageIndex = (int) lPageIndex;
            bRet = true;
        }
        return (bRet);
    }

    /**
     * 前、次ボタンの表示を更新する
     */
    void visibleMaterialButtons()
    {
        chkPreviousAndNextButton();
    }

    /**
     * 資料ページ送り用ボタンの有効無効を設定する.
     */
    void chkPreviousAndNextButton()
    {
        int nType = 4;

        if (m_bAdmin)
        {
            m_btnPagePrevious.setVisibility(View.VISIBLE);
            m_btnPaging.setVisibility(View.VISIBLE);
            m_btnPageNext.setVisibility(View.VISIBLE);

            if (m_activity.m_materialList != null && m_activity.m_materialList.size() > 0)
            {
                nType = 0;
                int nIndex = getMaterialDataIndex(m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
                // When the current page is not in the list (-1), nType stays 0, so all three
                // buttons remain enabled.
                if (nIndex != -1)
                {
                    if (nIndex == 0)
                        nType = 1;
                    else if (nIndex == m_activity.m_materialList.size()-1)
                        nType = 2;
                    else
                        nType = 0;
                }
            }
        }
        else
        {
            m_btnPagePrevious.setVisibility(View.INVISIBLE);
            m_btnPaging.setVisibility(View.INVISIBLE);
            m_btnPageNext.setVisibility(View.INVISIBLE);
        }

        switch(nType )
        {
            case 0:
                m_btnPagePrevious.setEnabled(true);
                m_btnPaging.setEnabled(true);
                m_btnPageNext.setEnabled(true);
                break;
            case 1:
                m_btnPagePrevious.setEnabled(false);
                m_btnPaging.setEnabled(true);
                m_btnPageNext.setEnabled(true);
                break;
            case 2:
                m_btnPagePrevious.setEnabled(true);
                m_btnPaging.setEnabled(true);
                m_btnPageNext.setEnabled(false);
                break;
            case 3:
                m_btnPagePrevious.setEnabled(false);
                m_btnPaging.setEnabled(true );
                m_btnPageNext.setEnabled(false);
                break;
            case 4:
            default:
                m_btnPagePrevious.setEnabled( false );
                m_btnPaging.setEnabled( false );
                m_btnPageNext.setEnabled(false);
                break;
        }
    }

    /**
     * 前のページの資料を表示する.
     */
    void previousPage()
    {
        int nIndex = getMaterialDataIndex(m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
        // An index of -1 or 0 stops here, so there is no previous material to open at the start of
        // the list or when the current page is not found.
        if (nIndex <= 0 || m_activity.m_materialList == null || nIndex <= 0)
            return;

        // 資料ファイルを開く
        nIndex--;
        materialPageChange(nIndex);

        // ボタンの有効無効を更新する.
        if (nIndex == 0)
        {
            m_btnPagePrevious.setEnabled(false);
        }
    }

    /**
     * 次のページの資料を表示する.
     */
    void nextPage()
    {
        int nIndex = getMaterialDataIndex(m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
        // An index of -1 (current page not found in the list) passes this check and, unless
        // m_bFirstNext is set, becomes 0, so the first material is opened.
        if (m_activity.m_materialList == null || nIndex >= m_activity.m_materialList.size()-1)
            return;

        // 資料ファイルを開く
        if (!m_bFirstNext)
           nIndex++;
        // The first call after m_bFirstNext is set opens the current index instead of advancing,
        // then the flag is cleared so later calls step forward by one.
        m_bFirstNext = false;
        materialPageChange(nIndex);

        // ボタンの有効無効を更新する.
        if (nIndex == m_activity.m_materialList.size() - 1)
        {
            m_btnPageNext.setEnabled(false);
        }
    }

    //enableButtons: ボタンの有効/無効（ページ送り・戻し用、ファイル用）
    void enableButtons(boolean arg_bEnable)
    {
        m_btnPagePrevious.setEnabled(arg_bEnable);
        m_btnPageNext.setEnabled(arg_bEnable);
        m_btnPaging.setEnabled(arg_bEnable);
        m_btnFile.setEnabled(arg_bEnable);
    }

    /**
     * 資料ファイルのページを変更して、変更通知を行う.
     * @param arg_iIndex m_materialList配列のインデックス
     */
    void materialPageChange(int arg_iIndex)
    {
        // 自動保存 表示中のBookIndexが0以外のときに実行される
        if (m_iPreOpenFile_BookIndex_Now != 0)
        {
            String strSavePath = autoSaveImage();
            saveWhiteBoardData(strSavePath, true, true);
            saveWhiteBoardData(strSavePath, true, false);
        }

        Map<String, Object> map = m_activity.m_materialList.get(arg_iIndex);

        // 表示中のインデックスを変更する.
        m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;		// 表示していたBookのインデックス番地
        m_iOldPageIndex = m_iCurrentPageIndex;
        // The map values must be Integers; any other type makes the cast throw.
        m_iPreOpenFile_BookIndex_Now = (int) map.get("BookIndex");
        m_iCurrentPageIndex = (int) map.get("PageIndex");

        // The file path is base/bookIndex/fileName, for example base/3/a.pdf for book 3.
        m_strMaterialFile = String.format("%s/%d/%s", m_activity.m_strMaterialBasePath, m_iPreOpenFile_BookIndex_Now, map.get("FileName"));

        // ページ設定通知 資料ファイルの表示
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 208;
                msg.arg1 = 1;
                msg.arg2 = 0;
                m_handleWB.sendMessage(msg);
            }
        });

    }

    void initBookPaging()
    {
        if(m_activity.m_materialList == null)
        {
            return;
        }
    }

    /**
     * 資料一覧のレイアウトリソースIDを取得する.
     * @return リソースID
     */
    int getMaterialLayout()
    {
		int layoutResID;

		layoutResID = R.layout.materialdialog;
		if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XXHDPI)
		{
			// xxhdpi_horiと同じDPIでサイズが大きい機種には専用のレイアウト
            Point p =m_activity.getRealDisplaySize();
            int width;
            if(p.x > p.y)
            {
                width = p.y;
            }
            else
            {
                width = p.x;
            }
            int iLarge;
            if(p.x > p.y)
            {
                iLarge = p.x;
            }
            else
            {
                iLarge = p.y;
            }

			// Screens in the XXHDPI class whose long side exceeds 1280 pixels get the larger
			// layout.
			if ( iLarge > 1280)
			{
				layoutResID = R.layout.materialdialog_xxhdpi4;
			}
		}
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1080 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_HDPI ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_HDPI_720)
        {
            if(m_activity.getDensityDpi() >= 480)
            {
                layoutResID = R.layout.materialdialog_xxhdpi4;
            }
            else
            {
                layoutResID = R.layout.materialdialog_tvdpi;
            }
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_TVDPI)
        {
            layoutResID = R.layout.materialdialog_tvdpi;
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI_720 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)
        {
            layoutResID = R.layout.materialdialog_tvdpi;
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI)
        {
            layoutResID = R.layout.materialdialog_xxhdpi4;
        }
		return layoutResID;
    }

    /**
     * 資料一覧リストの各項目の行のレイアウトリソースIDを取得する.
     * @return リソースID
     */
    int getListRowLayout()
    {
		int layoutResID;
		layoutResID = R.layout.list_row;
		if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XXHDPI)
		{
			// xxhdpi_horiと同じDPIでサイズが大きい機種には専用のレイアウト
            Point p =m_activity.getRealDisplaySize();
            int width;
            if(p.x > p.y)
            {
                width = p.y;
            }
            else
            {
                width = p.x;
            }
            int iLarge;
            if(p.x > p.y)
            {
                iLarge = p.x;
            }
            else
            {
                iLarge = p.y;
            }
			if (iLarge > 1280)
			{
				layoutResID = R.layout.list_row_xxhdpi_hori;
			}
			else
			{
				layoutResID = R.layout.list_row_xhdpi_hori7;
			}
		}
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1080 ||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_HDPI)
        {
            // 480 dpi or higher in these size classes uses the xxhdpi rows.
            if(m_activity.getDensityDpi() >= 480)
            {
                layoutResID = R.layout.list_row_xxhdpi_hori;
            }
            else
            {
                layoutResID = R.layout.list_row_tvdpi_hori;
            }
        }
        else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1024_768_XHDPI)
        {
            layoutResID = R.layout.list_row_2048_1536_xhdpi_hori;
        }
        else if(m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200||
                m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_TVDPI)
        {
            layoutResID = R.layout.list_row_tvdpi_hori;
        }
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_MDPI)
		{
			layoutResID = R.layout.list_row_mdpi_hori;
		}
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200_HDPI)
		{
			layoutResID = R.layout.list_row_1920_1200_hdpi_hori;
		}
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_XHDPI)
		{
			layoutResID = R.layout.list_row_xhdpi_hori4;
		}
		else if (m_activity.displaySize() == dispSize.DISPLAY_ENUM.SIZE_2560_1440_560DPI)
		{
			layoutResID = R.layout.list_row_mdpi_hori;
		}
        return layoutResID;
    }

    //! 資料一覧を表示する。
    public void showBookDlg2()
    {
        m_activity.filelist();
        if(m_activity.m_materialBookList != null)
        {
            final Context con = this.getContext();
            Handler handlerDlg = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if(msg.what == 1)
                    {
                        List<String> items;
                        items = new ArrayList<String>();
                        for (int i = 0; i < m_activity.m_materialBookList.size(); i++)
                        {
                            Map<String, Object> map;
                            map = m_activity.m_materialBookList.get(i);
                            items.add(map.get("FileName").toString());
                        }
                        int iResID = getMaterialLayout();
                        m_dialogBook = new Dialog(con);
                        m_dialogBook.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// Clearing FLAG_DIM_BEHIND stops the screen behind the list from being
						// dimmed.
						m_dialogBook.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        m_dialogBook.setContentView(iResID);

                        ListView listView = (ListView) m_dialogBook.findViewById(R.id.listMaterial);
                        iResID = getListRowLayout();
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_activity, iResID, R.id.textview_listrow, items);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                ListView listView = (ListView) parent;
                                String item = (String) listView.getItemAtPosition(position);
                                if (m_activity.m_materialBookList != null)
                                {
                                    for (int i = 0; i < m_activity.m_materialBookList.size(); i++)
                                    {
                                        Map<String, Object> map1;
                                        map1 = m_activity.m_materialBookList.get(i);
                                        String reqFile = map1.get("FileName").toString();
                                        // Matching is done on the file name ignoring case, so with
                                        // duplicate names the first book in the list is opened.
                                        if (item.equalsIgnoreCase(reqFile))
                                        {
                                            int iPage = (Integer) map1.get("PageNo");
                                            m_activity.bookFileList(map1.get("BookIndex").toString(), iPage);
                                            showBookFileDlg2(map1.get("BookIndex").toString());    // BookIndexを渡す
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    // If the book list becomes null after the dialog is shown,
                                    // clicking an item just closes the dialog.
                                    m_dialogBook.dismiss();
                                }
                            }
                        });

                        final int resID = R.id.buttonmaterialdialogPositive;
                        m_dialogBook.findViewById(resID).setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                m_dialogBook.dismiss();
                            }
                        });
                        m_dialogBook.show();
                    }
                    else
                    {
                        super.handleMessage(msg);
                    }
                }
            };

            Message msg = handlerDlg.obtainMessage(1);
            handlerDlg.sendMessage(msg);
        }
    }

    Dialog		m_dialogBook;			//! 選択資料リスト
}
