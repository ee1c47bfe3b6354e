package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import java.io.File;
import java.util.HashMap;

public class dlgWhiteBoard extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	Handler m_handleWB;

	svwhiteboard	svwbDrawLayer;
	boolean			m_bWriteLayer;
	boolean 		m_bWhitePage;
	boolean			m_bAutoResume;
	boolean			m_bFirstNext;
	String			m_strMaterialFile;
	float			m_fEveryPad_supplemental;

	Handler m_handler;

	vqsmCollaboActivity m_activity;

	Button 				m_btnPagePrevious;
	Button 				m_btnPageNext;
    int 	    m_iCurrentPageIndex;
    int 	    m_iPreOpenFile_BookIndex_Now;
    
    String XszFilePath;
    String XszLayerFilePath;
    int XiDelFlg;
    
    public void sendDrawFreeLine(int arg_iPageIndex,
    		int arg_iAction, int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, int arg_iX, int arg_iY){
    	if(!vqsmCollaboActivity.m_blocalstart){
    		int r = Color.red(arg_iPenColor);
        	int g = Color.green(arg_iPenColor);
        	int b = Color.blue(arg_iPenColor);
        	long lWinColor = Color.argb(0,b,g,r);
        	int iX;
    		if(arg_iX<0){
    			iX = 0;
    		}else{
    			iX = arg_iX;
    		}
    		int iY;
    		if(arg_iY<0){
    			iY = 0;
    		}else{
    			iY = arg_iY;
    		}
        	if(m_fEveryPad_supplemental != 1)	{
				iX = (int)(iX/m_fEveryPad_supplemental);
				iY = (int)(iY/m_fEveryPad_supplemental);
			};
        	sendFreeLine(arg_iPageIndex, arg_iAction, arg_iDrawMode, arg_iPenSize, (int)lWinColor, iX, iY);
    		m_bAutoResume = (m_activity.m_iMyNo==0);
    	}
    }

    public void sendDrawFigure(int arg_iPageIndex,	int arg_iPenStyle, int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, float arg_fLeft, float arg_fTop, float arg_fRight, float arg_fBottom){
    	if(!vqsmCollaboActivity.m_blocalstart){
    		int r = Color.red(arg_iPenColor);
        	int g = Color.green(arg_iPenColor);
        	int b = Color.blue(arg_iPenColor);
        	long lWinColor = Color.argb(0,b,g,r);
        	float fLeft;
    		if(arg_fLeft<0){
    			fLeft = 0;
    		}else{
    			fLeft = arg_fLeft;
    		}
    		float fTop;
    		if(arg_fTop<0){
    			fTop = 0;
    		}else{
    			fTop = arg_fTop;
    		}
    		float fRight;
    		if(arg_fRight<0){
    			fRight = 0;
    		}else{
    			fRight = arg_fRight;
    		}
    		float fBottom;
    		if(arg_fBottom<0){
    			fBottom = 0;
    		}else{
    			fBottom = arg_fBottom;
    		}
    		if(fLeft<0){
    			fLeft = 0;
			}
    		if(fRight<0){
    			fRight = 0;
			}
    		if(fTop<0){
    			fTop = 0;
			}
    		if(fBottom<0){
    			fBottom = 0;
			}

        	if(m_fEveryPad_supplemental != 1)	{
				fLeft /= (m_fEveryPad_supplemental);
				fTop /= (m_fEveryPad_supplemental);
				fRight /= (m_fEveryPad_supplemental);
				fBottom /= (m_fEveryPad_supplemental);
			};
        	sendFigure(arg_iPageIndex, arg_iPenStyle, arg_iDrawMode, arg_iPenSize, (int)lWinColor, (int)fLeft, (int)fTop, (int)fRight, (int)fBottom);
    		m_bAutoResume = (m_activity.m_iMyNo==0);
    	}
    }

    public void recvFreeLineDrawing(int arg_iPageIndex, int arg_iAction,
    		int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, int arg_iX, int arg_iY){
    	int fiX;
		if(arg_iX<0){
			fiX = 0;
		}else{
			fiX = arg_iX;
		}
		int fiY;
		if(arg_iY<0){
			fiY = 0;
		}else{
			fiY = arg_iY;
		}
		if(m_fEveryPad_supplemental != 1)	{
			fiX = (int)(fiX * m_fEveryPad_supplemental);	fiY = (int)(fiY * m_fEveryPad_supplemental);
		}
    	final int iPageIndex = arg_iPageIndex;
    	final int iAction = arg_iAction;
    	final int iDrawMode = arg_iDrawMode;
    	final int iPenSize = arg_iPenSize;
    	final int iPenColor = arg_iPenColor;
    	final int iX = fiX;
    	final int iY = fiY;

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	int b = Color.red(iPenColor);
                	int g = Color.green(iPenColor);
                	int r = Color.blue(iPenColor);
                	int iAlpha = 208;
                	if( (10>=r) && (10>=g) && (10>=b) ){
                		iAlpha = 255;
                	}
                	long lWinColor = Color.argb(iAlpha,r,g,b);
                	if(iAction==0){
                		svwbDrawLayer.downFreeLineRecv(iPageIndex,
            	    		iAction, iDrawMode, iPenSize, (int)lWinColor, iX, iY);
                	}else if(iAction==2){
                		svwbDrawLayer.moveFreeLineRecv(iPageIndex,
                				iAction, iX, iY);
                	}
                }
            }
        });
    }

    public void recvFreeLineEnd(int arg_iPageIndex){
    	final int iPageIndex = arg_iPageIndex;
    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	svwbDrawLayer.upFreeLineRecv(iPageIndex);
                	m_bAutoResume = (m_activity.m_iMyNo==0);
                }
            }
        });

    }

    public void recvFigureDrawing(int arg_iPageIndex, int arg_iPenStyle, int arg_iDrawMode, int arg_iPenSize, int arg_iPenColor, int arg_iLeft, int arg_iTop, int arg_iRight, int arg_iBottom){
		int fiLeft;
		if(arg_iLeft<0){
			fiLeft = 0;
		}else{
			fiLeft = arg_iLeft;
		}

		int fiTop;
		if(arg_iTop<0){
			fiTop = 0;
		}else{
			fiTop = arg_iTop;
		}

		int fiRight;
		if(arg_iRight<0){
			fiRight = 0;
		}else{
			fiRight = arg_iRight;
		}


		int fiBottom;
		if(arg_iBottom<0){
			fiBottom = 0;
		}else{
			fiBottom = arg_iBottom;
		}

		if(m_fEveryPad_supplemental != 1)	{
			fiLeft = (int)(fiLeft * m_fEveryPad_supplemental);	fiTop = (int)(fiTop * m_fEveryPad_supplemental);
			fiRight = (int)(fiRight * m_fEveryPad_supplemental);	fiBottom = (int)(fiBottom * m_fEveryPad_supplemental);
		}
    	final int iPageIndex = arg_iPageIndex;
    	final int iPenStyle = arg_iPenStyle;
    	final int iDrawMode = arg_iDrawMode;
    	final int iPenSize = arg_iPenSize;
    	final int iPenColor = arg_iPenColor;
    	final int iLeft;
    	final int iTop;
    	final int iRight;
    	final int iBottom;

    	if(iPenStyle != 3) {
    		// order the corners so that left <= right and top <= bottom
	    	int tmp_l, tmp_t, tmp_r, tmp_b;

	    	if(fiLeft > fiRight){
	    		tmp_l = fiRight;
	    		tmp_r = fiLeft;
	    	}else{
	    		tmp_l = fiLeft;
	    		tmp_r = fiRight;
	    	}

	    	if(fiTop > fiBottom){
	    		tmp_t = fiBottom;
	    		tmp_b = fiTop;
	    	}else{
	    		tmp_t = fiTop;
	    		tmp_b = fiBottom;
	    	}

	    	iLeft = tmp_l;
	    	iTop = tmp_t;
	    	iRight = tmp_r;
	    	iBottom = tmp_b;
    	}
	    else {
    		iLeft = fiLeft;
    		iTop = fiTop;
    		iRight = fiRight;
    		iBottom = fiBottom;
    	}

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	int b = Color.red(iPenColor);
                	int g = Color.green(iPenColor);
                	int r = Color.blue(iPenColor);
                	int iAlpha = 208;
                	if( (10>=r) && (10>=g) && (10>=b) ){
                		iAlpha = 255;
                	}
		        	long lWinColor = Color.argb(iAlpha,r,g,b);
		        	svwbDrawLayer.drawFigureRecv(
    	    				iPageIndex, iPenStyle, iDrawMode, iPenSize, (int)lWinColor, iLeft, iTop, iRight, iBottom);
		        	m_bAutoResume = (m_activity.m_iMyNo==0);
                }
            }
        });
     }

    public void recvPicDrawing(int arg_iPageIndex, String arg_strPicFilePath, int arg_iX, int arg_iY){
    	int fiX;
		if(arg_iX<0){
			fiX = 0;
		}else{
			fiX = arg_iX;
		}
		int fiY;
		if(arg_iY<0){
			fiY = 0;
		}else{
			fiY = arg_iY;
		}
		if(m_fEveryPad_supplemental != 1)	{
			fiX = (int)(fiX * m_fEveryPad_supplemental);	fiY = (int)(fiY * m_fEveryPad_supplemental);
		}
    	final String strPicFilePath = arg_strPicFilePath;
    	final int iX = fiX;
    	final int iY = fiY;

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	File file = new File(strPicFilePath);
			        if(file.exists())
			        {
			        	Bitmap src = BitmapFactory.decodeFile(strPicFilePath);
			        	file.delete();
			        	if (src != null)
			            {
			            	int[] tmpBuffer = new int[src.getWidth()*4*src.getHeight()];
			            	src.getPixels(tmpBuffer, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
			            	trancatePic(tmpBuffer, tmpBuffer.length, src.getWidth(), src.getHeight(), false, 0);
			            	Bitmap dest = Bitmap.createBitmap(tmpBuffer, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			            	svwbDrawLayer.drawPicBitmap(dest, iX, iY, false, false);

			            	src.recycle();
			            	dest.recycle();
		            		m_bAutoResume = (m_activity.m_iMyNo==0);
			            }
                	}

                }
            }
        });
    }

    public void recvArrowOther(int arg_iUserNo, int arg_iShow, int arg_iPosX, int arg_iPosY, int arg_iPageIndex){
    	final int iUserNo = arg_iUserNo;
    	final int iShow = arg_iShow;
    	int fiPosX;
		if(arg_iPosX<0){
			fiPosX = 0;
		}else{
			fiPosX = arg_iPosX;
		}
		int fiPosY;
		if(arg_iPosY<0){
			fiPosY = 0;
		}else{
			fiPosY = arg_iPosY;
		}
		if(m_fEveryPad_supplemental != 1)	{
			fiPosX = (int)(fiPosX * m_fEveryPad_supplemental);	fiPosY = (int)(fiPosY * m_fEveryPad_supplemental);
		}
    	final int iPosX = fiPosX;
    	final int iPosY = fiPosY;

    	m_handler.post(new Runnable() {
            public void run() {
                if (svwbDrawLayer != null){
                	svwbDrawLayer.drawIconRecv(iUserNo-1, iPosX, iPosY, (iShow==1));
                }
            }
        });
    }

    public void recvMaterial(String arg_szFilePath, String arg_szLayerFilePath, int arg_iDelFlg, int arg_iChairFlg){
    	XszFilePath = arg_szFilePath;
    	XszLayerFilePath = arg_szLayerFilePath;
    	XiDelFlg = arg_iDelFlg;
    	// the material is loaded by recvmate() through m_handleWB
    	m_handleWB.sendEmptyMessage(1001);
    }

    public void recvmate() {
    	String szFilePath, szLayerFilePath;
    	int iDelFlg;
        if (svwbDrawLayer != null){
        	szFilePath = XszFilePath;
        	szLayerFilePath = XszLayerFilePath;
        	iDelFlg = XiDelFlg;
        	svwbDrawLayer.resetLayer(true, false);
        	String filepath = "", tmpfile = "";
        	if (szLayerFilePath.lastIndexOf(".") > -1) {
        		filepath = szLayerFilePath.substring(0,
        				szLayerFilePath.lastIndexOf("."));
        		tmpfile = filepath + "." + "png";
        		File file = new File(tmpfile);
        		if (!file.exists()) {
        			tmpfile = filepath + "." + "jpg";
        			File file1 = new File(tmpfile);
        			if (!file1.exists()) {
        				tmpfile = "";
        			}
        		}
        	}

        	File file = new File(szFilePath);
        	if ( file.exists()) {
        		String stmp = String.format("Data/PreOpen/%s", m_activity.m_strRID);
        		boolean bMaterial = false;
        		if(szFilePath.indexOf(stmp)>0){
        			m_strMaterialFile = szFilePath;
        			setPreOpenFilePath_Now(m_strMaterialFile);
        			bMaterial = true;
        		}
        		svwbDrawLayer.recvMaterial(szFilePath, true, bMaterial, 0, iDelFlg);
        		if(m_activity.m_materialList != null && m_activity.m_materialList.size() > 0){
        			for(int i = 0; i<m_activity.m_materialList.size(); i++){
        				HashMap<String, Object> map = m_activity.m_materialList.get(i);
        				String FullPath = map.get("FullPath").toString();
        				if(FullPath.indexOf(szFilePath) >= 0){
        					int iBook = (Integer)map.get("BookIndex");
        					int iPage = (Integer)map.get("PageIndex");
        					int iIndex = getMaterialDataIndex(iBook, iPage);
        					materialPageChange(iIndex);
    						if(iIndex == (m_activity.m_materialList.size() -1)){
    							m_btnPageNext.setEnabled(false);
    						}
    						if(iIndex == 0){
    							m_btnPagePrevious.setEnabled(false);
    						}
    						m_bFirstNext = false;
    						break;
        				}
        			}
        		}
        	}
			else {
				svwbDrawLayer.clearLayer();
			}

        	File file1 = new File(tmpfile);
        	if (file1.exists()) {
        		this.savePNG(tmpfile);
        		this.drawLayer2(tmpfile, true);
        		if (iDelFlg == 1) {
        			file1.delete();
        		}
        	}
			else {
				tmpfile = filepath + "." + "png";
				this.drawLayer(tmpfile, false);
			}
        }
    }

    String drawMaterialData(String arg_strPath, boolean arg_bBG, boolean arg_bMaterial, int arg_iSend){
    	if (svwbDrawLayer == null){
    		return "";
    	}

		svwbDrawLayer.resetLayer(true, true);
		m_bWhitePage = false;
		File f = new File(arg_strPath);
		if(!f.exists()){
			return "";
		}
		if(!f.isFile()){
			return "";
		}
		if(m_iPreOpenFile_BookIndex_Now>0){
			m_strMaterialFile = arg_strPath;
		}else{
			m_strMaterialFile = "";
		}
		boolean bMaterial = (arg_bBG?arg_bMaterial:false);
		svwbDrawLayer.recvMaterial(arg_strPath, arg_bBG, bMaterial, arg_iSend, 0);

		String ext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
		String name = arg_strPath.substring(0, arg_strPath.lastIndexOf("."));
		if (bMaterial){
			name = autoSaveImage();
		}
		String extbg="";

		if (arg_bBG){
				extbg = this.makeLayerPathName(name, "png");;
		}
		else{
			extbg = arg_strPath;
		}
		File f2 = new File(extbg);
		if(f2.exists() == false){
			return "";
		}

		String extlay="";

				if (arg_bBG) {
						extlay = this.makeLayerPathName(name, "png");;
				} else {
						extlay = name + "." + "png";
				}

		File f3 = new File(extlay);
		if(f3.exists() == false){
			return "";
		}
		return extlay;
    }

    String drawLayerAndSend(String arg_strPath, boolean arg_bBG, boolean arg_bMaterial, int arg_iSend){
    	if (svwbDrawLayer == null){
    		return "";
    	}
    	File f = new File(arg_strPath);
		if(!f.exists()){
			return "";
		}
		if(!f.isFile()){
			return "";
		}
		String strMaterialFileName = f.getName();
		if(m_iPreOpenFile_BookIndex_Now>0){
			m_strMaterialFile = arg_strPath;
			setPreOpenFilePath_Now(m_strMaterialFile);
		}else{
			m_strMaterialFile = "";
			setPreOpenFilePath_Now(m_strMaterialFile);
		}
		String ext = arg_strPath.substring(arg_strPath.lastIndexOf(".")+1);
		String name = arg_strPath.substring(0, arg_strPath.lastIndexOf("."));
		String extbg="";

		if (m_activity.m_iMyNo == 0) {
			if (arg_bBG) {
				if (arg_bMaterial) {
					name = this.autoSaveImage();
				}

				extbg = this.makeLayerPathName(name, "png");;
			} else {
				extbg = arg_strPath;
			}
		} else {

			if (arg_bBG) {
					extbg = this.makeLayerPathName(name, "png");;
			} else {
					extbg = name + "." + "png";
			}
		}

		String extlay;
		int iLayerExist = 0;
		File f2 = new File(extbg);
		if (f2.exists()) {
			extlay = "";
			if (arg_bBG) {
					extlay = this.makeLayerPathName(name, "png");
			} else {
					extlay = name + "." + "png";
			}
			File f3 = new File(extlay);
			if (f3.exists()) {
				String layerext = extbg.substring(extbg.lastIndexOf(".") + 1);
				if (layerext.toLowerCase().indexOf("jpg") == -1) {
					svwbDrawLayer.drawLayer(extbg, true, true);
				} else {
					jpgTrancate(extbg, true);
				}
				iLayerExist = 1;
				m_bWriteLayer = true;
			}
			else {
				extlay = "";
			}
		}
		else {
			extlay = "";
		}

		if(!vqsmCollaboActivity.m_blocalstart){
			if(arg_iSend==1){
				sendPreOpen("", m_iCurrentPageIndex, m_iPreOpenFile_BookIndex_Now, extlay, strMaterialFileName, iLayerExist);
			}else if(arg_iSend==2){
				sendMaterial((arg_bBG?arg_strPath:""), extlay);
			}
		}

		if (m_activity.m_iMyNo == 0) {
			chkPreviousAndNextButton();
		}
		return extlay;
    }

}
