package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class dlgWhiteBoard extends Dialog implements
							View.OnClickListener,
							CompoundButton.OnCheckedChangeListener
{
	String m_strResumeDataPath;
	CountDownTimer m_cdtTimerRestore;
	Button m_btnPenMemorySet,m_btnPenMemory1,m_btnPenMemory2,m_btnPenMemory3;
	boolean m_bAdmin;
	boolean m_bAutoResume;
	int m_iMBSelUserNo;
	ToggleButton m_tglbtnText;
	Handler m_handleWB;


	/** jpgPicture trancate */
	private final static int 		DRAW_GRID_SIZE = 100;
	
	/**
	 * Redraws the image at arg_file onto svwbDrawLayer in horizontal strips of DRAW_GRID_SIZE
	 * rows; returns quietly if the layer is null, the file is missing or it cannot be decoded.
	 */
	private void jpgTrancate( String arg_file, boolean arg_bRatio )
	{
		if(null == svwbDrawLayer)
			return;
		 	 
		 File file = new File(arg_file);
		 
		 if(!file.exists())
			 return;
		 
		 Bitmap pic
	 		 = BitmapFactory.decodeFile(
			 		arg_file);
		 
		 if(pic==null)
			 return;
		 
		 int[] data = null;
		 int hsize = DRAW_GRID_SIZE;
		 
		 boolean bRedraw = true;
		 
		 // draw the picture in strips of DRAW_GRID_SIZE lines
		 for(int nLine = 0; nLine < pic.getHeight(); )
		 {		 
			// The last strip is shortened to the remaining rows, e.g. height 250 gives strips of
			// 100, 100 and 50.
			if(nLine+hsize>=pic.getHeight())
			{
				hsize = pic.getHeight() - nLine;
			}

			// The buffer is reused only while strips are full height; a shorter last strip gets
			// its own buffer sized to it, and Bitmap.createBitmap below reads exactly width*hsize
			// entries.
			if( null != data 
				&& hsize == DRAW_GRID_SIZE)
			{
				Arrays.fill(data, 0);
			}
			else
			{
				// Sized at four ints per pixel, so for width 640 and hsize 100 this is 256000
				// ints, of which getPixels fills the first 64000.
				data = new int[pic.getWidth()*hsize*4];
			}
			
			 pic.getPixels( data, 
					 		0, 
					 		pic.getWidth(), 
					 		0, 
					 		nLine, 
					 		pic.getWidth(), 
					 		hsize );
			 
			 trancatePic( data, 
				 		  data.length, 
				 		  pic.getWidth(), 
				 		  hsize,
				 		  false,
				 		  0);

			 Bitmap dst = Bitmap.createBitmap(data, pic.getWidth(), hsize, Bitmap.Config.ARGB_8888);
			 
			 if(dst!=null)
			 {
				 // Only the first drawn strip passes bRedraw as true; later strips pass false.
				 svwbDrawLayer.drawPicBitmap( dst, 
						 				   0.0f, 
						 				   nLine, 
						 				   bRedraw,
						 				   arg_bRatio );
				 
				 dst.recycle();
				 
				 bRedraw = false;
			 }
				 
			 // Advances by the full grid size even after hsize was shortened, which ends the loop
			 // right after the last strip.
			 nLine += DRAW_GRID_SIZE;
		 }
		 
		 pic.recycle();
	}
	
	/**
	 * Same strip drawing as jpgTrancate, but each strip goes to drawPicBitmap2.
	 */
	private void jpgTrancate2( String arg_file, boolean arg_bRatio )
	{
		if(null == svwbDrawLayer)
			return;
		 	 
		 File file = new File(arg_file);
		 
		 if(!file.exists())
			 return;
		 
		 Bitmap pic
	 		 = BitmapFactory.decodeFile(
			 		arg_file);
		 
		 if(pic==null)
			 return;
		 
		 int[] data = null;
		 int hsize = DRAW_GRID_SIZE;
		 
		 boolean bRedraw = true;
		 
		 // draw the picture in strips of DRAW_GRID_SIZE lines
		 for(int nLine = 0; nLine < pic.getHeight(); )
		 {		 
			if(nLine+hsize>=pic.getHeight())
			{
				hsize = pic.getHeight() - nLine;
			}

			if( null != data 
				&& hsize == DRAW_GRID_SIZE)
			{
				Arrays.fill(data, 0);
			}
			else
			{
				data = new int[pic.getWidth()*hsize*4];
			}
			
			 pic.getWidth();
			 
			 pic.getPixels( data, 
					 		0, 
					 		pic.getWidth(), 
					 		0, 
					 		nLine, 
					 		pic.getWidth(), 
					 		hsize );
			 
			 trancatePic( data, 
				 		  data.length, 
				 		  pic.getWidth(), 
				 		  hsize,
				 		  false,
				 		  0);

			 Bitmap dst = Bitmap.createBitmap(data, pic.getWidth(), hsize, Bitmap.Config.ARGB_8888);
			 
			 if(dst!=null)
			 {
				 svwbDrawLayer.drawPicBitmap2( dst, 
						 				   0.0f, 
						 				   nLine, 
						 				   bRedraw,
						 				   arg_bRatio );
				 
				 dst.recycle();
				 
				 bRedraw = false;
			 }
				 
			 nLine += DRAW_GRID_SIZE;
		 }
		 
		 pic.recycle();
	}
	/** end jpgTrancate */
	
	public boolean drawLayer(String arg_strPath, boolean arg_bRatio)
	{
		if( null != svwbDrawLayer ) 
		{
			File file = new File(arg_strPath);
			
			if( file.exists() )
			{
				 // With no dot in the path, lastIndexOf gives -1 and the whole path is treated as
				 // the extension.
				 String layerext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
				 if(layerext.toLowerCase().indexOf("jpg")==-1) {
					 svwbDrawLayer.drawLayer( arg_strPath, true, false );
					 Bitmap src = BitmapFactory.decodeFile(arg_strPath);
					 if(src!=null) {
						 // Only this branch calls savePNG and sets m_bAutoResume; the jpg branch
						 // leaves both untouched.
						 savePNG(arg_strPath);
						 m_bAutoResume = (m_activity.m_iMyNo==0)?true:false;
						 svwbDrawLayer.drawPicBitmap(src, 0.0f, 0.0f, true, arg_bRatio);
					 }
				 } else {
					 jpgTrancate( arg_strPath, arg_bRatio );
				 }
			}
		}
		return false;
	}
	
	/**
	 * Like drawLayer but uses the drawPicBitmap2 path and skips savePNG. Always returns false.
	 */
	public boolean drawLayer2(String arg_strPath, boolean arg_bRatio)
	{
		if( null != svwbDrawLayer ) 
		{
			File file = new File(arg_strPath);
			
			if( file.exists() )
			{
				 String layerext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
				 if(layerext.toLowerCase().indexOf("jpg")==-1) {
					 svwbDrawLayer.drawLayer( arg_strPath, true, false );
					 Bitmap src = BitmapFactory.decodeFile(arg_strPath);
					 if(src!=null) {
						 m_bAutoResume = (m_activity.m_iMyNo==0)?true:false;
						 svwbDrawLayer.drawPicBitmap2(src, 0.0f, 0.0f, true, arg_bRatio);
					 }
				 } else {
					 jpgTrancate2( arg_strPath, arg_bRatio );
				 }
			}
		}
		return false;
	}
	
	/**
	 * Work is posted to m_handler so the layer is cleared on that handler's thread.
	 */
	public void recvClearLayer()
	{
		m_handler.post( new Runnable() 
		{
			@Override
			public void run() 
			{ 
				if( null != svwbDrawLayer ) 
				{
					svwbDrawLayer.clearLayer();
				
					// Throws if m_strMaterialFile is null; only a non-blank name has its layer
					// data removed.
					if(m_strMaterialFile.trim().length() > 0)
						removeLayerData( m_strMaterialFile );
				}
			}
		});
	}
	
	/**
	 * Both arguments are unused; the clear is sent to m_handleWB as message 401 with zero
	 * arguments.
	 */
	public void recvClearBoard( final int arg_iPageIndex, final int arg_iBoardMode )
	{
		m_handler.post( new Runnable() 
		{
			@Override
			public void run() 
			{ 
				if( null != m_handleWB )
				{ 
					Message msg1 = Message.obtain(); 
					msg1.what = 401;
					msg1.obj = 0;
					msg1.arg1 = 0;
					msg1.arg2 = 0;
				
					m_handleWB.sendMessage(msg1); 
					setHorizontalScrollHeight(0);
				}
			}
		});
	}
	
	public void SetMBSelUserNo(int arg_iWBSelUserNo) 
	{
		m_iMBSelUserNo = arg_iWBSelUserNo;
	}
	
	/**
	 * Only 1 enables the buttons; any other value disables them.
	 */
	public void setupButtonsStudentWrite(int arg_iEnableButton) {
		boolean bEnable = (arg_iEnableButton==1)?true:false;
		
		m_btnPenMemorySet.setEnabled(bEnable);
		m_btnPenMemory1.setEnabled(bEnable);
		m_btnPenMemory2.setEnabled(bEnable);
		m_btnPenMemory3.setEnabled(bEnable);

		m_btnPenStyle.setEnabled(bEnable);
		m_btnPenSize.setEnabled(bEnable);
		m_btnPenColor.setEnabled(bEnable);
		m_tglbtnMyArrow.setEnabled(bEnable);
		m_tglbtnText.setEnabled(bEnable);
		m_btnFile.setEnabled(bEnable);
	}
	
	public void setupButtonsOperation(int arg_iEnableButton) {
		
	}

	 String m_strMaterialFile;
	int m_iOldPageIndex;
	int m_iCurrentPageIndex;
	int m_iPageCount;
	boolean m_bWriteLayer;
	boolean m_bWriteBackground;
	vqsmCollaboActivity m_activity;
	Handler m_handler;
	int m_iPreOpenFile_BookIndex_Old;
	int m_iPreOpenFile_BookIndex_Now;
	String m_strResumePath;
	
	/**
	 * Writes the layer twice under the auto-save path, once with arg_bLocal true and once false.
	 */
	void recvWriteLayerData() {
		String strSavePath = autoSaveImage();
		saveWhiteBoardData(strSavePath, true, true );
		saveWhiteBoardData(strSavePath, true, false );
	}

	void recvAutoSaveImage() {
		autoSaveImage();
	}
	
	ToggleButton m_tglbtnMyArrow;
	
	/**
	 * With arg_bCheckMaterial true nothing happens unless a non-blank material is set. When
	 * m_bWriteLayer is false, any stale layer file is deleted instead of written.
	 */
	public void saveWhiteBoardData(String arg_strPath, boolean arg_bCheckMaterial, boolean arg_bLocal ) {
		if(false == arg_bCheckMaterial || (m_strMaterialFile != null && m_strMaterialFile.trim().length() != 0) ) {
			String strExt = "png";
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			m_bAutoResume = (m_activity.m_iMyNo==0)?true:false;
			String layerPath = makeLayerPathName(arg_strPath, strExt);
			if( m_bWriteLayer ) {			 
					svwbDrawLayer.saveLayer2(layerPath, arg_bLocal);
			} else {
				File f = new File(layerPath);
				if(f.exists()) {
						f.delete();
				}
			}
		}
	}

	/**
	 * For "a/b" and "png" this returns "a/b_lyr01.png"; strpath is not used.
	 */
	String makeLayerPathName(String arg_path, String arg_ext) {
		String strpath = arg_path+"."+arg_ext;
		return String.format("%s_lyr01.%s", arg_path, arg_ext);
	}
	
	String makeBackgroundPathName(String arg_path, String arg_ext) {
		String strpath = arg_path+"."+arg_ext;
		return String.format("%s_bg01.%s", arg_path, arg_ext);
	}
	/**
	 * Returns "<save path>Save/<ID>/<RID>/<book index>/<name>", where name is the material file
	 * name up to its first dot, or "nomaterial". Creates the folder as needed.
	 */
	String autoSaveImage() {
		String strret;
		String strfile;
			strfile = "nomaterial";
			// Throws if m_strMaterialFile is null.
			if(m_strMaterialFile.length() > 0) {
				String[] str = m_strMaterialFile.split("/");
				String[] str2 = str[str.length-1].split("\\.");
				strfile = str2[0];
			}

		String folder = String.format("%sSave/%s/%s/%d", m_activity.m_strSavePath, m_activity.m_strID, m_activity.m_strRID, m_iPreOpenFile_BookIndex_Now);
		File f = new File(folder);
		if(!f.exists()) f.mkdirs();
		
		strret = folder+"/"+strfile;
		return strret;
	}
	
	/**
	 * Only admins reload. If no resume file exists, the state is reset to no material and message
	 * 202 gets either the background PNG or, failing that, the layer PNG path.
	 */
	void recvWBImageAutoReLoad(final int arg_iTrueProc) {
			if( false == m_bAdmin )
				return;
			
			// Func_PreOpenData_NameReLoad itself reads the resume file and posts message 201 when
			// it exists; loadResume below runs only when it did not.
			if(Func_PreOpenData_NameReLoad()==false) {
			boolean bBackground = loadResume();
			String path;
			boolean bMaterial = true;
			if(bBackground) {
				path = m_strMaterialFile;
			} else {
			String pathBase = m_strResumeDataPath;
				path = pathBase + "." + "png";
				m_strMaterialFile = "";
				m_iOldPageIndex = m_iCurrentPageIndex = 0;
				m_iPageCount = 0;
				m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now = 0;

			File f = new File(path);
				bBackground = f.exists();
				bMaterial = false;
				if(!bBackground) {
					path = makeLayerPathName(pathBase, "png");
				}
			}
			final String sPath = path;
			final int iBG = bBackground?1:0; 
			final int iMate = bMaterial?1:0;
			final int i1 = iBG;
			m_handler.post( new Runnable() {
				public void run() {
						if( null != m_handleWB )
						{ 
							Message msg1 = Message.obtain(); 
							msg1.what = 202;
							msg1.obj = sPath;
							msg1.arg1 = i1;
							msg1.arg2 = iMate;
							
							m_handleWB.sendMessage(msg1);
						}
					}
				});
			}
			if(m_activity.m_iMyNo==0)
				m_activity.filelist();

			chkPreviousAndNextButton();
	}
	
	Button m_btnFile,m_btnPenStyle,m_btnPenSize,m_btnPenColor;
	/**
	 * Only acts when m_bAutoResume is set. The Resume folder is emptied and recreated before
	 * anything is written to it.
	 */
	void WBImageAutoResume() {
		if(m_bAutoResume) {
			if(m_iPreOpenFile_BookIndex_Now != 0) {
				String strSavePath = autoSaveImage();
				saveWhiteBoardData(strSavePath, true, true );
				saveWhiteBoardData(strSavePath, true, false );
			}
			m_activity.deleteAll( m_activity.m_strSavePath+"Save/Resume" );
			File f = new File( m_activity.m_strSavePath+"Save/Resume" );
			f.mkdirs();

			// With no material, background, layer and preview images are saved; with a material,
			// only a three-line text file is written: material path, book index, page index.
			if(m_strMaterialFile.trim().length() == 0) {
				if(svwbDrawLayer != null) {
					String strSavePath = m_strResumeDataPath;
					if( m_bWriteBackground ) {
						String format = "png";
						Bitmap.CompressFormat ef = format.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
						svwbDrawLayer.saveBackground(strSavePath+"."+"png", ef);						
					} else {
					File f1 = new File( strSavePath+"."+"png");
						if(f1.exists()) {
							f1.delete();
						}
					}
					saveWhiteBoardData(strSavePath, false, true );
					saveWhiteBoardData(strSavePath, false, false );
					
					String path = String.format( "%s/pv_%s.%s", m_strResumePath, m_activity.m_strRID, "png" );					
					svwbDrawLayer.savePreview(path);
				}
			} else {
				String strResumeFile = String.format( "%s/PreOpenData_%s.rsm", m_strResumePath, m_activity.m_strRID );
				String textResume=String.format("%s\n%d\n%d", m_strMaterialFile, m_iPreOpenFile_BookIndex_Now, m_iCurrentPageIndex);
				saveFile( strResumeFile, textResume, true);
			}
		}
	}
	
	/**
	 * With arg_brecreate false an existing file is left as it is. After a write the file is made
	 * readable, writable and executable by all.
	 */
	private void saveFile( String arg_path, String arg_data, boolean arg_brecreate ) {
		File f = new File(arg_path);
		if(arg_brecreate && f.exists())
			f.delete();

		if(!f.exists()) {
			try {
				FileOutputStream output = new FileOutputStream(f,false);
				output.write(arg_data.getBytes());
				output.close();
				f.setReadable(true, false);
				f.setWritable(true, false);
				f.setExecutable(true, false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	svwhiteboard svwbDrawLayer;
	public void releaseSV() {
		if( null != svwbDrawLayer )
			svwbDrawLayer.releaseBoard();
	}
	
	public void restoreSV() {
		readPenMemory(0);
		m_cdtTimerRestore.start();
	}
	
	public void redrawSV() {
		if( null != svwbDrawLayer )
			svwbDrawLayer.restoreBoard();
	}
	
	
	/**
	 * Returns line number m_iCurrentPageIndex (counted from 0), or the last line if the file is
	 * shorter, or null if it is missing or empty.
	 */
	private String loadPreOpenFileInfo(String arg_PreOpenPath) {
		String strret = null;
		File f = new File( arg_PreOpenPath );
		if(f.exists()) {
			FileInputStream input=null;
			try {
				input = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return strret;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			try {
				int i=0;
				while( true ) {
					String strtmp = reader.readLine();
					if(strtmp==null || i >= m_iCurrentPageIndex+1) break;
					strret = strtmp;
					i++;
				}
			} catch( IOException e ) {
				e.printStackTrace();
			}
			
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strret;
	}

	public boolean loadLayer(String arg_strMaterialName) {
		boolean bret = false;
		if(null != svwbDrawLayer) {
			svwbDrawLayer.clearDrawLayer();
			// Throws if the material name has no dot.
			String strLayerPathBase = arg_strMaterialName.substring(0, arg_strMaterialName.lastIndexOf("."));
			String strLayerPath = makeLayerPathName(strLayerPathBase, "png");
			bret = drawLayer(strLayerPath, false);
			svwbDrawLayer.redrawLayer();
		}
		return bret;
	}
	
	boolean Func_PreOpenData_NameReLoad()
	{
		boolean fRet = false;
		if(loadResume()==true) 
		{
			m_handler.post( new Runnable() {
				public void run() {
						if( null != m_handleWB )
						{ 
							Message msg1 = Message.obtain(); 
							msg1.what = 201;
							msg1.arg1 = 0;
							msg1.arg2 = 0;
							
							m_handleWB.sendMessage(msg1);
						}
					}
				});

			fRet = true;
		}
		return ( fRet );
	}		
	/**
	 * Reads the resume file written by WBImageAutoResume. Each index line moves the current value
	 * into its _Old field first. A line that is not a number throws NumberFormatException, which
	 * is not caught here. Returns true once the file is read, even if some lines are missing.
	 */
	boolean loadResume() {
		boolean bresume = false;
		String strResumeFile = String.format( "%s/PreOpenData_%s.rsm", m_strResumePath, m_activity.m_strRID );
		File f = new File(strResumeFile);
		if(f.exists()) {
			FileInputStream input=null;
			try {
				input=new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return bresume;
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			try {
				String strTmp;
				strTmp = reader.readLine();
				if(strTmp!=null) m_strMaterialFile = strTmp.trim();
				strTmp = reader.readLine(); if(strTmp!=null) {
					m_iPreOpenFile_BookIndex_Old = m_iPreOpenFile_BookIndex_Now;
					m_iPreOpenFile_BookIndex_Now = Integer.valueOf(strTmp);
				}
				strTmp = reader.readLine(); if(strTmp!=null) {
					m_iOldPageIndex = m_iCurrentPageIndex;
					m_iCurrentPageIndex = Integer.valueOf(strTmp);
				}
				bresume = true;
			}
			catch( IOException e ) {
				e.printStackTrace();
			}
			if(reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bresume;
	}
}
