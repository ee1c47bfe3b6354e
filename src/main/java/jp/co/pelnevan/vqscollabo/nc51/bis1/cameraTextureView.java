/*
 * Shows camera frames, handed over as ARGB int arrays, on a TextureView and at the same time draws
 * each frame into an offscreen bitmap sized for sending. setCamBmp is the entry point: when the
 * source size changes it rebuilds m_matrix from the view size, camera facing and rotation, and
 * sizes the offscreen bitmap; then one of the two draw methods paints the surface and the
 * offscreen canvas. The Nexus 7 model takes a separate path that stretches, crops and rescales
 * each frame. resize and the surface callbacks zero the cached sizes so the next frame rebuilds
 * the matrix and bitmaps. suspendCam, noCam and blackout replace the picture with a placeholder
 * image or black.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;

public class cameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Bitmap of send size, m_iSendW by m_iSendH, that each drawn frame is also painted into
     * through m_canvasOffScreen; setCamBmp creates it.
     */
    Bitmap m_bitmapOffScreen;
    boolean m_bSuspend;
    Canvas m_canvasOffScreen;
    Paint m_paint;
    /**
     * Scale from view coordinates to send coordinates, set as the matrix of m_canvasOffScreen.
     */
    Matrix m_mtxSend;
    dispSize.DISPLAY_ENUM    m_ds;
    /**
     * View size in pixels that the matrix maps frames onto; init sets a default, and resize or a
     * surface size change overwrites it.
     */
    int m_w;
    int m_h;
    /**
     * Width of the offscreen bitmap; 0 means none matches yet, so the next rebuild in setCamBmp
     * creates one.
     */
    int m_iSendW;
    int m_iSendH;
    /**
     * Horizontal stretch that resetScale applies on the Nexus 7 and drawCam_tvdpi crops out again.
     */
    final float TVDPI_ADJUST = 1.33125f;
    /**
     * Source frame size m_matrix was built for; 0 forces setCamBmp to rebuild on the next frame.
     */
    int m_iBitmapWidthPixel;
    int m_iBitmapHeightPixel;
    /**
     * Size m_bmp was allocated at, compared with the source size to decide whether it can be
     * reused.
     */
    int	m_iCreateBmpWidth;
    int			m_iCreateBmpHeight;
    Matrix m_matrix;
    /**
     * Mutable frame bitmap reused across frames while the source size stays the same.
     */
    Bitmap				m_bmp              = null;
    boolean m_bIsNexus7;
    boolean m_bIsHMD;
    boolean m_bIsLandscape;

    // Rotation and camera of the last frame; -1 until a frame has been set
    int m_iAngle;
    boolean m_fBackCamera;

    public cameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The display class chosen here decides the default view size in init.
        m_ds = dispSize.getDisplayEnum2((WindowManager)context.getSystemService(Context.WINDOW_SERVICE),
                context.getResources().getDisplayMetrics());
        init();
    }
    public void init()
    {
        m_bSuspend = false;
        m_paint = new Paint();
        m_matrix    = new Matrix();
        m_mtxSend = new Matrix();
        // Default view size before any resize or surface size change: 320 by 240, or 240 by 180
        // for the two listed display kinds.
        m_w = 320;
        m_h = 240;
        m_iSendW = 0;
        if ((m_ds == dispSize.DISPLAY_ENUM.SIZE_1024_600)
                || (m_ds == dispSize.DISPLAY_ENUM.SIZE_MDPI_L))
        {
            m_w = 240;
            m_h = 180;
        }

        m_iBitmapWidthPixel		= 0;
        m_iBitmapHeightPixel	= 0;
        m_bitmapOffScreen		= null;
        // Case-insensitive model name check; it selects drawCam_tvdpi and the widened scale in
        // resetScale.
        m_bIsNexus7				= (android.os.Build.MODEL.toLowerCase().trim().equalsIgnoreCase("nexus 7"))?true:false;
        m_iAngle = -1;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture arg_stSurface, int arg_iWidth, int arg_iHeight)
    {

    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture arg_stSurface, int arg_iWidth, int arg_iHeight)
    {
        // The offscreen bitmap no longer matches the view size, so it is dropped. Zeroing the
        // send width and source size makes the next setCamBmp rebuild it and the matrix.
        if (m_bitmapOffScreen != null)
        {
            m_bitmapOffScreen.recycle();
            m_bitmapOffScreen = null;
        }
        m_iSendW = 0;
        m_iBitmapWidthPixel = 0;
        m_w = arg_iWidth;
        m_h = arg_iHeight;
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg_stSurface)
    {
        if (m_bitmapOffScreen != null)
        {
            m_bitmapOffScreen.recycle();
            m_bitmapOffScreen = null;
        }
        if (m_bmp != null)
        {
            m_bmp.recycle();
            m_bmp = null;
        }
        // The next setCamBmp rebuilds the offscreen bitmap.
        m_iSendW = 0;
        m_iBitmapWidthPixel = 0;
        // Per the SurfaceTextureListener contract, returning false means the view does not release
        // the SurfaceTexture itself.
        return false;
    }
    public void onSurfaceTextureUpdated(SurfaceTexture arg_stSurface)
    {

    }
    /**
     * Only records the flag; restoreCam and blackout read it.
     */
    public void setSuspend(boolean arg_bSuspend)
    {
        m_bSuspend  = arg_bSuspend;
    }
    /**
     * Repaints the suspend image only when the suspend flag is set; otherwise the surface is left
     * as it is.
     */
    public void restoreCam()
    {
        if (m_bSuspend == true)
        {
            suspendCam();
        }
    }

    /**
     * This flag and the landscape flag are read only when setCamBmp rebuilds the matrix, so they
     * take effect with the next change of source size.
     */
    public void setIsHMD(boolean arg_bIsHMD)
    {
        m_bIsHMD = arg_bIsHMD;
    }
    public void setIsLandscape(boolean arg_bIsLandscape)
    {
        m_bIsLandscape = arg_bIsLandscape;
    }

    public void setCamBmp(int[] arg_iPixel, int arg_iSrcWidth, int arg_iSrcHeight, int arg_iSendWidth, int arg_iSendHeight, int arg_iRotate, boolean arg_bBackCamera)
    {
        m_iAngle = arg_iRotate;
        m_fBackCamera = arg_bBackCamera;
        // Same source size as the matrix was built for, so the cached matrix and bitmaps are used.
        // A change of rotation or facing alone does not rebuild them, though both are recorded
        // above for setChangeRotate.
        if ((m_iBitmapWidthPixel == arg_iSrcWidth) && (m_iBitmapHeightPixel == arg_iSrcHeight))
        {
            if (m_bIsNexus7 == true) {
                drawCam_tvdpi(arg_iPixel, arg_bBackCamera);
            } else {
                drawCam(arg_iPixel, arg_bBackCamera);
            }
        }
        else
        {
            m_iBitmapWidthPixel		= arg_iSrcWidth;
            m_iBitmapHeightPixel	= arg_iSrcHeight;
			float fScale = (float)m_w / (float)m_iBitmapHeightPixel;
            resetScale();
            // No rotation correction in HMD or landscape mode
            if (!m_bIsHMD) {
                if (!m_bIsLandscape) {
                    if (arg_bBackCamera)
                    {
                        // preRotate makes the rotation act before the scale. With a 640 by 480
                        // source and m_w 320, the rotated, halved frame spans x from -240 to 0,
                        // and shifting by m_w places it at 80 to 320.
                        if (arg_iRotate == 90) {
                            m_matrix.preRotate(arg_iRotate);
                            m_matrix.postTranslate(m_w , 0);
                        } else {
                            // For 270 the same source spans y from -320 to 0 after rotating and
                            // scaling, so shifting by m_w, the scaled source width, brings it to 0
                            // to 320.
                            m_matrix.preRotate(arg_iRotate);
                            m_matrix.postTranslate(0, m_w);
                        }
                    }
                    else
                    {
                        // For the front camera the shift comes first, in unrotated view
                        // coordinates, and the rotation then turns the shifted frame about the
                        // origin.
                        if (arg_iRotate == 90) {
                            m_matrix.postTranslate((m_h >> 1) * -1, m_w * -1);
                            m_matrix.postRotate(arg_iRotate);
                        } else {
                            m_matrix.postTranslate(m_w * -1, 0);
                            m_matrix.postRotate(arg_iRotate);
                        }
                    }
                }
            }
            // Checked outside the mode tests, so a 180 rotation also applies in HMD and landscape
            // mode, on top of any transform above. Shifting by -m_w, -m_h and rotating 180 degrees
            // maps the view rectangle onto itself upside down.
            if (arg_iRotate == 180) {
                m_matrix.postTranslate(m_w * -1, m_h * -1);
                m_matrix.postRotate(arg_iRotate);
            }

            // Only a change of send width recreates the offscreen bitmap and its canvas; the
            // surface callbacks zero m_iSendW to force this.
            if (m_iSendW != arg_iSendWidth) {
                m_iSendW = arg_iSendWidth;
                m_iSendH = arg_iSendHeight;
                if (m_bitmapOffScreen != null) {
                    m_bitmapOffScreen.recycle();
                    m_bitmapOffScreen = null;
                }
                m_bitmapOffScreen = Bitmap.createBitmap(arg_iSendWidth, arg_iSendHeight, Bitmap.Config.ARGB_8888);
                m_canvasOffScreen = new Canvas(m_bitmapOffScreen);
            }
            // Maps view coordinates to send coordinates. For example, send width 640 over m_w 320
            // gives 2, so the offscreen canvas draws frames at twice the view size.
            fScale = (float) m_iSendW / (float) m_w;
            m_mtxSend.reset();
            m_mtxSend.postScale(fScale, fScale);
            m_canvasOffScreen.setMatrix(m_mtxSend);

            if (m_bIsNexus7 == true) {
                drawCam_tvdpi(arg_iPixel, arg_bBackCamera);
            } else {
                drawCam(arg_iPixel, arg_bBackCamera);
            }
        }
    }

    /**
     * Applies the last rotation to the matrix again.
     * @param fReverse true: rotate by a further 180 degrees
     */
    public void setChangeRotate(boolean fReverse)
    {
        // No frame has been set yet, so there is no angle or camera to apply again.
        if (m_iAngle == -1)
        {
            return;
        }
        int iRotate = m_iAngle;
        // Reversing adds or subtracts 180 so the angle stays between 0 and 359, e.g. 90 gives 270
        // and 180 gives 0. m_iAngle is not updated, so repeated calls with true give the same
        // matrix instead of toggling.
        if (fReverse)
        {
            if ((m_iAngle - 180) >= 0)
            {
                iRotate = m_iAngle - 180;
            }
            else
            {
                iRotate = m_iAngle + 180;
            }
        }
        // This mirrors the scale and rotation steps in setCamBmp, starting again from a reset
        // matrix.
        resetScale();
        // Unlike setCamBmp, this has no HMD or landscape test and no separate 180 step.
        if (m_fBackCamera) {
            if (iRotate == 90) {
                m_matrix.preRotate(iRotate);
                m_matrix.postTranslate(m_w , 0);
            } else {
                m_matrix.preRotate(iRotate);
                m_matrix.postTranslate(0, m_w);
            }
        }
        else
        {
            if (iRotate == 90) {
                m_matrix.postTranslate((m_h >> 1) * -1, m_w * -1);
                m_matrix.postRotate(iRotate);
            } else {
                m_matrix.postTranslate(m_w * -1, 0);
                m_matrix.postRotate(iRotate);
            }
        }
    }

    /**
     * Resets m_matrix to the scale that maps the source width onto the view width. For example,
     * m_w 320 and a 640-pixel-wide source give 0.5. On the Nexus 7 the horizontal scale is
     * widened by TVDPI_ADJUST, and drawCam_tvdpi crops the same factor back out.
     */
    private void resetScale()
    {
        float s = (float)m_w / (float)m_iBitmapWidthPixel;
        m_matrix.reset();
        m_matrix.preScale((m_bIsNexus7 == true) ? TVDPI_ADJUST*s : s, s);
    }

    public void resize( int arg_iWidth, int arg_iHeight )
    {
        // Negative sizes are ignored; a zero size is still applied.
        if ((arg_iHeight >= 0) && (arg_iWidth >= 0))
        {
            ViewGroup.LayoutParams lpt = this.getLayoutParams();
            lpt.width = arg_iWidth;
            lpt.height = arg_iHeight;
            this.setLayoutParams(lpt);
            m_w = arg_iWidth; m_h = arg_iHeight;
            // Zeroing the source size makes the next setCamBmp rebuild the matrix for the new view
            // size; the offscreen bitmap is kept, but its send scale is recomputed then.
            m_iBitmapWidthPixel		= 0;
            m_iBitmapHeightPixel	= 0;
            requestLayout();
        }
    }

    /**
     * Draws the current frame through m_matrix onto the surface and the offscreen canvas. Nothing
     * is drawn, not even on the surface, until setCamBmp has created the offscreen canvas.
     */
    public void drawCam(int[] arg_iPixel, boolean arg_bBackCamera)
    {

        if (m_canvasOffScreen != null) {


            boolean fCreate = false;

            // m_bmp is reused while the source size matches the size it was created at, so each
            // frame costs only a setPixels.
            if (m_bmp == null)
            {
                fCreate = true;
            }
            else if ((m_iCreateBmpWidth != m_iBitmapWidthPixel) || (m_iCreateBmpHeight != m_iBitmapHeightPixel))
            {
                m_bmp.recycle();
                m_bmp = null;
                fCreate = true;
            }
            if (fCreate) {
                // Bitmap.createBitmap from an int array returns an immutable bitmap, so a mutable
                // copy is kept for setPixels on later frames.
                Bitmap bmp = Bitmap.createBitmap(arg_iPixel, m_iBitmapWidthPixel, m_iBitmapHeightPixel, Bitmap.Config.ARGB_8888);
                m_bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                bmp.recycle();
                m_iCreateBmpWidth = m_iBitmapWidthPixel;
                m_iCreateBmpHeight = m_iBitmapHeightPixel;
            }
            m_bmp.setPixels(arg_iPixel, 0, m_iBitmapWidthPixel, 0, 0, m_iBitmapWidthPixel, m_iBitmapHeightPixel);

            Canvas canvas = lockCanvas();
            if ((canvas != null) && (m_bmp != null)) {
                // The canvas from lockCanvas is fresh, so m_matrix is set on each frame; the black
                // fill covers whatever the transformed frame leaves uncovered.
                canvas.setMatrix(m_matrix);
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(m_bmp, 0,0, m_paint);
                unlockCanvasAndPost(canvas);
            }

            if (m_bmp != null) {
                // drawBitmap with a matrix concatenates it with the canvas matrix m_mtxSend, so
                // the frame goes from source to view to send coordinates.
                m_canvasOffScreen.drawBitmap(m_bmp, m_matrix, m_paint);
            }
        }
    }

    /**
     * Nexus 7 variant: bakes m_matrix into new bitmaps instead of using a canvas matrix, crops the
     * horizontal stretch and scales to the view size. Its temporary bitmaps are allocated and
     * recycled on every frame.
     */
    public void drawCam_tvdpi(int[] arg_iPixel, boolean arg_bBackCamera)
    {

        if (m_canvasOffScreen != null) {
            boolean fCreate = false;

            if (m_bmp == null)
            {
                fCreate = true;
            }
            else if ((m_iCreateBmpWidth != m_iBitmapWidthPixel) || (m_iCreateBmpHeight != m_iBitmapHeightPixel))
            {
                m_bmp.recycle();
                m_bmp = null;
                fCreate = true;
            }

            if (fCreate)
            {
                Bitmap bmp = Bitmap.createBitmap(arg_iPixel, m_iBitmapWidthPixel, m_iBitmapHeightPixel, Bitmap.Config.ARGB_8888);
                m_bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                bmp.recycle();
                m_iCreateBmpWidth = m_iBitmapWidthPixel;
                m_iCreateBmpHeight = m_iBitmapHeightPixel;
            }
            m_bmp.setPixels(arg_iPixel, 0, m_iBitmapWidthPixel, 0, 0, m_iBitmapWidthPixel, m_iBitmapHeightPixel);


            // Crop the horizontally stretched frame back to its centre and scale it to the view
            Bitmap bmp1 = Bitmap.createBitmap(m_bmp, 0, 0, m_iBitmapWidthPixel, m_iBitmapHeightPixel, m_matrix, false);
            // Example without rotation: a 640-pixel-wide source with m_w 320 gives bmp1 a width of
            // 426; 426 / 1.33125 is 320, and the offset (426 - 320) / 2 is 53, keeping the centre
            // 320 columns.
            int w = (int)((float)bmp1.getWidth() / TVDPI_ADJUST);
            int offset = (bmp1.getWidth() - w) / 2;
            int[]pixels = new int[bmp1.getWidth() * bmp1.getHeight()];
            bmp1.getPixels(pixels, 0, bmp1.getWidth(), 0, 0, bmp1.getWidth(), bmp1.getHeight());
            // Offset and stride pick the w centre columns out of the full-width pixel array.
            Bitmap bmp2 = Bitmap.createBitmap(pixels, offset, bmp1.getWidth(), w, bmp1.getHeight(), Bitmap.Config.ARGB_8888);
            // Stretched to exactly m_w by m_h, whatever the aspect of the cropped frame.
            Bitmap bmp3 = Bitmap.createScaledBitmap(bmp2, m_w, m_h, false);
            // The offscreen canvas still carries m_mtxSend, so bmp3 lands there at send scale,
            // while the surface gets it at view size.
            m_canvasOffScreen.drawBitmap(bmp3, 0, 0, m_paint);

            bmp1.recycle();

            Canvas canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(bmp3, 0, 0, m_paint);
                unlockCanvasAndPost(canvas);
            }
            bmp2.recycle();
            bmp3.recycle();
        }
    }

    public void suspendCam()
    {
        Canvas canvas = lockCanvas();
        if (canvas != null)
        {
            canvas.drawColor(Color.BLACK);
            // The suspend image is decoded on every call and stretched over the whole m_w by m_h
            // view.
            Bitmap	bmp			= BitmapFactory.decodeResource(this.getResources(), R.drawable.suspend);
            Rect	rectSrc		= new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            Rect	rectDst		= new Rect(0, 0, m_w, m_h);
            canvas.drawBitmap(bmp, rectSrc, rectDst, m_paint);
            unlockCanvasAndPost(canvas);
            bmp.recycle();
        }
    }

    public void noCam()
    {
        Canvas canvas = lockCanvas();
        if (canvas != null)
        {
            canvas.drawColor(Color.BLACK);
            // Same steps as suspendCam, with the no-video image.
            Bitmap	bmp			= BitmapFactory.decodeResource(this.getResources(), R.drawable.player_statimg_novideo);
            Rect	rectSrc		= new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            Rect	rectDst		= new Rect(0, 0, m_w, m_h);
            canvas.drawBitmap(bmp, rectSrc, rectDst, m_paint);
            unlockCanvasAndPost(canvas);
            bmp.recycle();
        }
    }

    /**
     * Clears the surface to black, or shows the suspend image instead while the view is suspended.
     */
    public void blackout()
    {
        Canvas canvas = lockCanvas();
        if (canvas != null)
        {
            // suspendCam locks the canvas itself, so this lock is given back first.
            if (m_bSuspend)
            {
                unlockCanvasAndPost(canvas);
                suspendCam();
            }
            else
            {
                canvas.drawColor(Color.BLACK);
                unlockCanvasAndPost(canvas);
            }
        }
    }
}
