package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class dlgWhiteBoard extends Dialog implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener  {

	Handler			m_handler;
	Handler 		m_handleWB;												// 論理・実画面共用ハンドラ
    
	vqsmCollaboActivity m_activity;
	
	public enum enumWhiteBoardType
	{
		eMultiBoard,														// マルチホワイトボード

		eLocalBoard,														// ローカルホワイトボード（旧）

		eWhiteBoard01,														// 新独自ホワイトボード１（個別ホワイトボードは別）

		eWhiteBoard02														// 新独自ホワイトボード２（全文＋個別ホワイトボードはこれ）
	};

	
	ToggleButton m_tglbtnText;

	
	svwhiteboard			svwbDrawLayer;									// CanvasView
	LockableHorizontalScrollView m_lhsvBoard;
	LockableScrollView      m_lsvBoard;
	
	
	
	int m_iPreOpenFile_BookIndex_Now;									// 事前転送済みファイルのブック番号

	
	String m_strResumePath;												// ワークホワイトボードのリジュームデータ保存ディレクトリ
	String m_strResumeDataPath;											// ワークホワイトボードのリジュームデータ保存ファイルパス

	boolean m_bAutoResume;
	boolean m_bWhitePage;
	boolean m_bWriteBackground;
	boolean m_bWriteLayer;
	String m_strMaterialFile;
	

	int m_iCurrentPageIndex;											// 表示ページ番号

	
	int m_iStatusBarHeight;												// メイン画面のステータスバーの高さ
	

	boolean m_bOperateEnable;
	long m_lScrollXMemory;
	long m_lScrollYMemory;
	
	
	
	/**
	 * 自分の状態を送信する
	 * @param arg_strUserLicense
	 * @param arg_strUserID
	 * @param arg_iForce  0以外の時は無条件送信
	 */
	void recvsendAutoSendCurrent(final String arg_strUserLicense, final String arg_strUserID, final int arg_iForce){
		m_handler.post(new Runnable() {
			public void run() {
				
		        if (svwbDrawLayer != null)
		        {
		        	// Without material on the board the whole board is sent as files; with
		        	// material only the layer is sent through the pre-open path, keyed by book and
		        	// page.
		        	if(m_strMaterialFile.trim().length() == 0){									// ホワイトボードに資料が載っていない場合
		        		// An automatic send with nothing written to either background or layer is
		        		// skipped, so an empty board never overwrites what the peers already show;
		        		// a nonzero force always sends.
		        		if(arg_iForce != 0
		        		|| m_bWriteBackground || m_bWriteLayer)
		        		{																		// 自動送信で来ているにもかかわらず背景もレイヤーも一度も書いていないような時は上書き防止	
		        			String strUserLicense = "";
		        			if (arg_strUserLicense != null && arg_strUserLicense != "")
		        			{
		        				strUserLicense = arg_strUserLicense;
		        			}
		        		
		        			// 送信ファイル作成
		        			svwbDrawLayer.createWhiteBackground(m_strResumePath);
		        			
		          			String path = m_strResumePath + "/" + "tmp_" + m_activity.m_strRID;
		      				String path2 = makeLayerPathName(path, ("png"));

		      				// When the layer is not written, path2 becomes empty so the receiver
		      				// is not pointed at a stale temporary file from an earlier send.
		      				if(m_bWriteLayer){														// レイヤーを書き込むモードでなければ一時ファイル名は残さない
		      					svwbDrawLayer.saveLayer2(path2, false);
		      				}else{
		      					path2 = "";
		      				}
	        				if(m_bWriteBackground) {
	        					path = path + ".png";
	        					Bitmap.CompressFormat iCompressFormat;
	        					// The comparison is between two equal literals, so PNG is always
	        					// chosen here.
	        					if ("png".equalsIgnoreCase("png")) {
	        						iCompressFormat = Bitmap.CompressFormat.PNG;
	        					}
	        					else {
	        						iCompressFormat = Bitmap.CompressFormat.JPEG;
	        					}
	        					
		        				svwbDrawLayer.saveBackground(path, iCompressFormat);
	        				}else{
								path = "";															// 背景を書き込むモードでなければ一時ファイル名は残さない
							}

		        				if(m_bWriteBackground) {
		        					Func_SendFile_Edu2(strUserLicense,path,path2);
		        				}else{
		        					Func_SendFile_Edu2(strUserLicense, "", path2);
		        				}
		        			
		        		}
		        	}else{

		        		// 資料を使っている場合

		        				String pathLayer = m_strResumeDataPath;									// レイヤーデータ 
		        				saveWhiteBoardData(pathLayer,  true,false);							// ワークホワイトボードの描画情報を一時ファイルに保存する
		        			
		        				String strPath = "";												// レイヤーPNGファイル名
		        				boolean bLayerExit = false;
		        				if(m_bWriteLayer){
		        					strPath = autoSaveImage();
		        					// Marks the layer as written before saving, so the saves that
		        					// follow treat it as having drawn content.
		        					svwbDrawLayer.m_bWritten = true;									// 書き込まれた扱い
		        					saveWhiteBoardData(strPath,  true,true);
		        					saveWhiteBoardData(strPath,  true,false);
		        					
		        					strPath = makeLayerPathName(strPath, ("png")); 
		        					bLayerExit = IsExistPreOpenData_DrawLayer(strPath);
		        				}
							
		        				// With no layer written, strPath is empty and this file never
		        				// exists, so strPath stays empty and the layer flag only comes
		        				// from an actual file.
		        				File file = new File(strPath);
		        				if(file.exists()){//ホワイトボードを透過画像で自動保存した時だけ
		        					bLayerExit = true;
								}else{
									strPath = "";
								}
							
							
		        				// 配信保留ファイルの差し替え
		        				File pre_file = new File(m_strMaterialFile);
		        				// The last argument tells the receiver whether a transparent layer
		        				// PNG accompanies the material: 1 when found, 0 otherwise.
		        				sendPreOpen(arg_strUserLicense, m_iCurrentPageIndex, m_iPreOpenFile_BookIndex_Now, strPath, pre_file.getName(), (bLayerExit ? 1 : 0));
		        				chkPreviousAndNextButton();
						}
		        }
			}
		});
	}
	
	
	
	
	// レイヤーPNG、なければ元の拡張子のレイヤーファイルがあるかを調べる
	boolean IsExistPreOpenData_DrawLayer(String strPath)
	{
		// An empty path means no layer was produced; reference comparison only matches the literal
		// "" passed by callers, so a new empty String would fall through to the substring checks.
		if (strPath == "")
		{
			return    false;
		}
		String fextname = strPath.substring(strPath.lastIndexOf(".")+1);
		// Rejects paths with no dot (lastIndexOf returns -1) and paths whose only dot is the first
		// character, since neither leaves a base name to build a layer path from.
		if (  strPath.lastIndexOf(".") - 1 < 0 )
		{
			return    false;
		}
		String fpath = strPath.substring(0,strPath.lastIndexOf("."));

		String fext = fextname;
		String strLayer;
		{
			String fextmem = "png";
			// The PNG layer is checked first; the layer with the path's own extension is only a
			// fallback when no PNG layer exists.
			strLayer = makeLayerPathName(fpath,fextmem);

			File f = new File(strLayer);

			if (f.exists())
			{
				return true;
			}

			strLayer = makeLayerPathName(fpath,fext);
			File f1 = new File(strLayer);
			if (f1.exists())
			{
				return true;
			}
		}

		return    false;
	}



	public native int jniinit(int bo);
	public native int jniend();
	public native void sendFreeLine(int x1, int y1, int x2, int y2,int iColor,int iWidth,int lMyNo);
	public native void sendFigure(int x1, int y1, int x2, int y2,int iFgType,int iColor,int iWidth,int iFillFlg,int lMyNo);
	public native void sendClearLayer(int x1, int y1, int iBookIndex);
	public native void sendClearPage(int x1, int y1, int iBookIndex);
	public native void sendMaterial(String src,String dest);

	public native void Func_SendFile_Edu2(String arg_strResumeUserLicense, String strLocalPath, String cpyPath);
	public native void sendMyArrowPos(int x1, int y1,int iWidth, int lMyNo);
	public native int		getWhiteBoardType();
	public native boolean	getbMBoardDisableStudentWrite2();
	public native void sendPreOpen(final String arg_strPath, int arg_iFileKind, int arg_iPageIndex,String arg_strTitle,String arg_strFileName, int bAlphaPng);
	public native void setPreOpenFilePath_Now(String strPath);
	public native void	sendLittlePic(int left, int top, byte[] src,int srclen,int w,int h);
	public native boolean isConnected();
	public native boolean isAdmin();
	public native void trancatePic(int[] bu1,int width,int height,int maxwidth,
			boolean twotwo,int blend);
	public native void whitebackgroundPic(int[] bu1,int length,int width,int height);

	public enum enumFileActionMenuType{				// ホワイトボード 右クリックメニュー 種類
		eNormal,										// 通常
		eGGN,											// 魔方陣（必要なオプションにチェックをつけて表示可）
		eGEL,											// 幾何学習（必要なオプションにチェックをつけて表示可）
		eSem											// 意味地図（必要なオプションにチェックをつけて表示可）
	};

	
	public void photoDrawing(int arg_iPageIndex, String arg_strPicFilePath, int arg_iX, int arg_iY)
	{

		final String strPicFilePath = arg_strPicFilePath;
		final int fiX;
		final int fiY;
		int iX, iY;
		if(arg_iX < 0){
			fiX = 0;
		}else{
			fiX = arg_iX;
		}
		if(arg_iY < 0){
			fiY = 0;
		}else{
			fiY = arg_iY;
		}
		
		// Incoming coordinates are clamped to zero and then scaled by the device correction
		// factor; with factor 1.0 they pass through unchanged. The scaled iX, iY are not used by
		// the posted task.
		if( m_fEveryPad_supplemental == 1.0f)
		{
			iX = fiX;
			iY = fiY;
		}
		else
		{
			iX = (int)((float)fiX * m_fEveryPad_supplemental);
			iY = (int)((float)fiY * m_fEveryPad_supplemental);
		}
		
		
		m_handler.post(new Runnable(){
			public void run(){
		        if (svwbDrawLayer != null)
		        {
		        	File file = new File(strPicFilePath);

		            if (file.exists())
		            {
	                	
	                	String strSendMaterialPath = createSendMaterial(strPicFilePath);	// 送信資料を作成する
	                	
	                	// The layer is cleared and the old material's layer file removed before
	                	// the photo becomes the new material, so strokes from the previous page do
	                	// not carry over.
	                	svwbDrawLayer.resetLayer(true, true);								// レイヤーをクリアする
	                	if(m_strMaterialFile.trim().length() > 0){							// 資料を使っている場合
	                		removeLayerData(m_strMaterialFile);								// 前の資料のレイヤーファイルを削除
	                	}
	         			m_bWhitePage = true;
	        			// Material file and page index are reset, and the native side is told the
	        			// current pre-open path is now empty.
	        			m_strMaterialFile = "";
	        			setPreOpenFilePath_Now(m_strMaterialFile);
	        			m_iCurrentPageIndex = 0;
	        			drawMaterialData(strSendMaterialPath, true, true, 2);		// 資料を描画
	        			
	        		}
		        }
			}
		});
		
	}
	
	
	public void createPhotoMaterial(int[] arrBmp, String arg_strPath, int iX, int iY, int iWidth, int iHeight)
	{
		/* 拡大縮小のない方式で作りたい時に使う */			
		File file = new File(arg_strPath);

        // An existing file is deleted first so the JPEG fully replaces it.
        if (file.exists())
        {
        	file.delete();
        }
        
		Bitmap	bmpBase;
		Bitmap	bmpBase2;

		bmpBase = Bitmap.createBitmap(iX, iY, Bitmap.Config.ARGB_8888);
		// The pixel array is copied row by row with stride iWidth into an iX by iY bitmap, so
		// iWidth must not exceed iX and iHeight must not exceed iY.
		bmpBase2 = bmpBase.copy(Bitmap.Config.ARGB_8888, true);
		bmpBase.recycle();

		bmpBase2.eraseColor(android.graphics.Color.WHITE);				// 背景をとりあえず白にする

		bmpBase2.setPixels(arrBmp, 0, iWidth, 0, 0, iWidth, iHeight);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmpBase2.setHasAlpha(true);									//透過
			// JPEG has no alpha channel, so the white fill stands in for transparency despite
			// setHasAlpha.
			bmpBase2.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		bmpBase2.recycle();
		bmpBase2 = null;
		return;
		
	}
	
	public void sendBitmap(Bitmap arg_bmp)
	{
		Paint paint = new Paint();

		m_tglbtnText.setChecked(false);
		
		Bitmap bmpBase = Bitmap.createBitmap(
				arg_bmp.getWidth(), arg_bmp.getHeight(),Bitmap.Config.ARGB_8888);
		bmpBase.setHasAlpha(true);
		Canvas canvas = new Canvas(bmpBase);

		// Transparent areas of the source are painted white before pixels are read, so the JPEG
		// sent below has no undefined black regions.
		canvas.drawColor(Color.WHITE);									// 透明⇒白色

		canvas.drawBitmap(arg_bmp,0,0,paint);
		// The buffer holds four times the pixel count although getPixels fills only width*height
		// entries; the native call receives the full length.
		int[] bu = new int[(bmpBase.getWidth() * 4) * bmpBase.getHeight()];	
		bmpBase.getPixels(bu, 0, bmpBase.getWidth(), 0, 0, bmpBase.getWidth(), bmpBase.getHeight());

		whitebackgroundPic(bu, bu.length, bmpBase.getWidth(), bmpBase.getHeight());
		Bitmap bmp = Bitmap.createBitmap(bu, bmpBase.getWidth(), bmpBase.getHeight(), Bitmap.Config.ARGB_8888);
		bmpBase.recycle();
		bmpBase = null;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bPic = bos.toByteArray();

		
		float v = (float)1.0;					//横方向拡大率

		int left = (int)(arg_bmp.getWidth() * v);
		int top = (int)(arg_bmp.getHeight() * v );
		
		// 即時の描画
		sendLittlePic(0,0,bPic, bPic.length, (int)left,(int)top);
		// Auto-resume is enabled only when this participant's number is 0.
		m_bAutoResume = (m_activity.m_iMyNo == 0);
		return;
	}
	

	// メンバ関数
	void scroll( boolean swich,int arg_iStart)
	{
		m_lsvBoard.setScrollingEnabled(swich,arg_iStart);
		
	}

	void hscroll( boolean swich,int arg_iStart){
		m_lhsvBoard.setScrollingEnabled(swich,arg_iStart);
	}
	
	public int horizontalScrollPos(){
		return m_lhsvBoard.getScrollX();
	}
	public int verticalScrollPos(){
		return m_lsvBoard.getScrollY();
	}
	
	public long recvGetScroll(int arg_iXYFlg){
		if(arg_iXYFlg == 0){
			return horizontalScrollPos();				// X軸のスクロール値
		}else{
			return verticalScrollPos();					// Y軸のスクロール値
		}
	}

	public void recvWBScroll(final long arg_lX, final long arg_lY){
		boolean bredraw = false;
		m_lScrollXMemory = arg_lX;											// 最終スクロール値のメモ
		m_lScrollYMemory = arg_lY;
		// While this user is scrolling, remote scroll values are only remembered, not applied, so
		// the local gesture is not fought; wbScroll2 later applies the remembered values.
		if(m_bOperateEnable){												// 自分が操作中は受け取らない
			return;
		}
		if(m_lsvBoard != null){
			// Remote scroll values are in the sender's units and are scaled by the device
			// correction factor before being applied.
			int iY = (int)(((float)arg_lY) * m_fEveryPad_supplemental);
			m_lsvBoard.setScrollY(iY);		// Y軸のスクロール値
			bredraw = true;
		}
		if(m_lhsvBoard != null){
			int iX = (int)(((float)arg_lX) * m_fEveryPad_supplemental);
			m_lhsvBoard.setScrollX((int)iX);		// X軸のスクロール値
			bredraw = true;
		}
		if(bredraw){											// View の 再描画を促す
			Message msg = Message.obtain();
			// Message 105 asks the whiteboard handler to redraw after scrolling.
			msg.what  = 105;
			msg.arg1 = 0;
			msg.arg2 = 0;
			m_handleWB.sendMessage(msg);
		}
	}

	public void recvWBScroll2(final long arg_lX, final long arg_lY, boolean arg_bCompScroll){
		boolean bredraw = false;
		m_lScrollXMemory = arg_lX;											// 最終スクロール値のメモ
		m_lScrollYMemory = arg_lY;
		// A forced scroll (arg_bCompScroll true) is applied even while this user is operating.
		if(m_bOperateEnable && (arg_bCompScroll == false)){			// 自分が操作中は受け取らない
			return;
		}
		if(m_lsvBoard != null){
			int iY = (int)(((float)arg_lY) * m_fEveryPad_supplemental);
			m_lsvBoard.setScrollY(iY);		// Y軸のスクロール値
			bredraw = true;
		}
		if(m_lhsvBoard != null){
			int iX = (int)(((float)arg_lX) * m_fEveryPad_supplemental);
			m_lhsvBoard.setScrollX((int)iX);		// X軸のスクロール値
			bredraw = true;
		}
		if(bredraw){											// View の 再描画を促す
			Message msg = Message.obtain();
			msg.what  = 105;
			msg.arg1 = 0;
			msg.arg2 = 0;
			m_handleWB.sendMessage(msg);
		}
	}
	
	public void wbScroll2(){
		recvWBScroll2(m_lScrollXMemory, m_lScrollYMemory, true);
	}
	
	
	/**
	 * 送信資料を作成
	 * @param arg_strPath
	 * @return
	 */
	public String createSendMaterial(final String arg_strPath){
		
		// 送信資料の作成
		Paint paint = new Paint();
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = false;
		option.inPurgeable = true;
		Bitmap bmp = BitmapFactory.decodeFile(arg_strPath, option);				// 資料bitmap
		if(bmp==null){
			return "";
		}
		int isendbasew = 0;																	// 縮小基準辺
		int isendbaseh = 0;																	// 縮小基準辺

		// Landscape images go onto a 920x644 canvas and portrait or square ones onto 644x920.
		// Example: 1840x1000 scales by 920/1840 = 0.5 to 920x500, which fits within 644 height.
		if(bmp.getWidth() > bmp.getHeight()){												// 横長なら920x644、縦長なら644x920
			isendbasew = 920;
		}
		else{
			isendbasew = 644;
		}
		
		if(bmp.getWidth() > bmp.getHeight()){
			isendbaseh = 644;
		}else{
			isendbaseh = 920;
		}
		float fscalew;
		float fscaleh;
		
		if(isendbasew > isendbaseh){
			fscalew = 920.0f / bmp.getWidth();												// 縮小率
		}
		else{
			fscalew = 644.0f / bmp.getWidth();
		}
		
		if(isendbasew > isendbaseh){
			fscaleh = 644.0f / bmp.getHeight();
		}else{
			fscaleh = 920.0f / bmp.getHeight();
		}
		int isendw, isendh;
		if(isendbasew > isendbaseh){
			isendw = (int)(bmp.getWidth() * fscalew);
			isendh = (int)(bmp.getHeight() * fscalew);
			// If scaling by width overflows the short side, the height-based ratio is used
			// instead. Example: 1000x900 by width gives 920x828, too tall, so 644/900 yields
			// 715x644.
			if(isendh > 644){
				isendw = (int)(bmp.getWidth() * fscaleh);
				isendh = (int)(bmp.getHeight() * fscaleh);
			}
		}else{
			isendw = (int)(bmp.getWidth() * fscaleh);
			isendh = (int)(bmp.getHeight() * fscaleh);
			if(isendw > 644){
				isendw = (int)(bmp.getWidth() * fscalew);
				isendh = (int)(bmp.getHeight() * fscalew);
			}
		}
		Bitmap	bmpPhoto;
		bmpPhoto = Bitmap.createScaledBitmap(bmp, isendw, isendh, true);

		Bitmap	bmpsend;
		bmpsend = Bitmap.createBitmap(isendbasew,isendbaseh,Bitmap.Config.ARGB_8888);
		Canvas canvassend = new Canvas(bmpsend);
		canvassend.drawColor(Color.WHITE);
		
		// The scaled photo is placed at the top-left; any leftover area of the fixed canvas stays
		// white.
		canvassend.drawBitmap( bmpPhoto,0,0,paint);
		
		// 送信資料の保存
		String strSendFilePath = saveSendMaterial(arg_strPath, bmpsend, Bitmap.CompressFormat.JPEG);
		bmpPhoto.recycle();
		bmpPhoto = null;
		
		// Bitmap を開放
		canvassend.setBitmap(null);
		
		bmpsend.recycle();
		bmpsend = null;
		
		return strSendFilePath;
	}
	
	/**
	 * 送信資料を保存
	 * @param arg_strPath
	 * @return
	 */
	public String saveSendMaterial(final String arg_strPath, Bitmap arg_bmp, Bitmap.CompressFormat arg_iCompressFormat){
		String strSendMaterialPath;
		
		File f = new File(arg_strPath);
		// The send copy sits beside the source with "send" prefixed to the file name, and any
		// earlier copy is replaced.
		strSendMaterialPath = String.format("%s/send%s", f.getParent(), f.getName());
        f = new File(strSendMaterialPath);
        if (f.exists())
        {
        	f.delete();
        }
        
        try {
			FileOutputStream out = new FileOutputStream(f);
			arg_bmp.compress(arg_iCompressFormat, 100, out);
			out.flush();
			out.close();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strSendMaterialPath;
	}
	
	void savePNG(String arg_strPath){
		File file = new File(arg_strPath);
		// Empty or missing files are skipped; the file is rewritten in place with every pure white
		// pixel made transparent, so only exact 0xFFFFFFFF counts as background.
		if (file.exists() && file.length() > 0)
		{
			Bitmap bmpSrc = BitmapFactory.decodeFile(arg_strPath);

			int iSrcWidth = bmpSrc.getWidth();
			int iSrcHeight = bmpSrc.getHeight();
			int[] iSrcPixels = new int[iSrcWidth * iSrcHeight];
			int[] iDstPixels = new int[iSrcWidth * iSrcHeight];
			
			bmpSrc.getPixels(iSrcPixels, 0, iSrcWidth, 0, 0, iSrcWidth, iSrcHeight);
			bmpSrc.recycle();
			
			for(int i = 0;i < iSrcPixels.length;i++){
				if(iSrcPixels[i] == Color.WHITE){
					iDstPixels[i] = Color.TRANSPARENT;
				}else{
					iDstPixels[i] = iSrcPixels[i];
				}
			}
			
			Bitmap bmpDst = Bitmap.createBitmap(iDstPixels, iSrcWidth, iSrcHeight, Bitmap.Config.ARGB_8888);
			savePNG(bmpDst, arg_strPath);
			bmpDst.recycle();
			bmpDst = null;
		}
		
	}
	
	void savePNG(Bitmap arg_bmpDst,  String arg_strPath){
		
		try {
			FileOutputStream out = new FileOutputStream(arg_strPath);
			arg_bmpDst.setHasAlpha(true);
			arg_bmpDst.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	public void setStatusBarHeight(int iBerHeight){
		m_iStatusBarHeight = iBerHeight;
	}
	

	
	
	float	m_fEveryPad_supplemental;
	
	
	
	
}
