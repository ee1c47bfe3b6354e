/*
 * Runs one device camera through the legacy android.hardware.Camera API into a TextureView,
 * converts accepted preview frames to RGB in native code and passes them on for display and
 * sending. When the surface becomes available, initCam opens a camera. cameraSetting then logs the
 * camera's capabilities, applies antibanding, exposure, white balance, focus, frame rate and
 * preview size, and installs a buffered preview callback. That callback throttles frames, fills
 * the next slot of a 15-entry ring of pixel arrays and wakes the worker thread m_thd, which hands
 * the newest slot to the native send routine. Stop, stopcamera, suspendcamera and CamAppSuspend
 * release or pause the camera; whenever no camera is usable, a placeholder image is drawn and
 * sendAudioOnly(1) is called.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor registers this object as the view's surface listener, so surface lifecycle
 * callbacks open, reconfigure and release the camera. Three threads share fields here: the UI-side
 * callbacks, the camera preview callback and the worker m_thd. The only locks in this class are
 * m_obj and the m_thd monitor.
 */
public class CameraPreview implements TextureView.SurfaceTextureListener
{
    /**
     * Of these four codes, this class only ever assigns INIT_NO, as the starting value of
     * m_iNocamImg.
     */
    final int INIT_NO = 0;
    final int WAIT_NO = 1;
    final int NOCAMERA_NO = 2;
    final int MUTE_NO = 3;
    /**
     * Length of the m_cv ring. The preview callback advances m_iImageIndex modulo this value, so
     * slot 14 is followed by slot 0.
     */
    final int IMAGE_NUM = 15;
    float m_fMinPreviewFPS = 0;
    float m_fMinPreviewFPSCount = 0;
    /**
     * Uptime in milliseconds before which arriving preview frames are skipped. Each accepted frame
     * moves it forward by m_fMinPreviewFPSRatio.
     */
    long m_lPreviewFPSTime = 0;
    /**
     * Target frame rate from the activity, capped at m_act.m_iFPS. It is compared against the
     * camera's fps ranges after multiplying by 1000, because those ranges are scaled by 1000.
     */
    double m_dPreviewFPSTarget = 0;
    boolean m_bPreviewFPSFlg = true;
    Camera.Size s;
    byte[] ba;
    /**
     * Send width times send height, set in cameraSetting. A ring slot's iData is reused only if it
     * is at least this long; for example, 640x360 gives 230400.
     */
    int m_iPixelLength;
    /**
     * Holds the converted frame. The callback reallocates it whenever its length differs from
     * m_iCamW*m_iCamH, so the one-element array created in cameraSetting is replaced on the first
     * frame.
     */
    int[] m_iPreviewArray = null;
    int m_iCamW;
    int m_iCamH;
    int iii=0;
    int xxx = 0;
    Object oo = new Object();
    int[] m_rgbarray;
    /**
     * View size captured in initCam. opencamera and restartcamera pass it to cameraSetting because
     * they run outside a surface callback and have no size argument.
     */
    int m_iLayoutW;
    int m_iLayoutH;
    boolean m_bthdStarted = false;
    TextView m_tvMyName;
    String m_strMyName;
    /**
     * Minimum milliseconds between accepted frames, computed as 1000/(target+1). A target of 15
     * gives 62.5, which becomes 62 when cast to long in the callback, so about 16 frames per
     * second pass.
     */
    float m_fMinPreviewFPSRatio;
    int m_iSelW;
    int m_iSelH;
    boolean m_bWhiteBaranceAutoExists;
    /**
     * Index into WHITEBARANCE_STR, or -1 when no mode is chosen. It is loaded from the settings
     * file, or otherwise taken from the camera's current mode in cameraSetting.
     */
    int m_iWhiteBarance;
    /**
     * Stays -1 until the settings file is read. EXPOSURE_AUTO unlocks auto exposure; any other
     * loaded value locks it and applies m_iExposure.
     */
    int m_iLockExposure;
    /**
     * Exposure compensation index from the settings file. It is clamped to the camera's min/max
     * range before being applied.
     */
    int m_iExposure;
    int m_iInitLeftTopPosX;
    int m_iInitLeftTopPosY;
    int m_iInitRightBottomX;
    int m_iInitRightBottomY;
    int m_iInitFocusWeight;
    /**
     * Read from the focus file. A value of 0 selects continuous-picture focus and 1 selects
     * continuous-video; any other value leaves the camera's focus mode unchanged. As an int field
     * it defaults to 0 when no file exists.
     */
    int m_iInitFocusMode;
    /**
     * Set when the activity reports the SIZE_960_492_MDPI display. rote() then always returns 0.
     */
    boolean m_bIsHMD;
    /**
     * Camera id saved by CamAppSuspend when it releases the camera, and reopened on its next call.
     */
    int m_iCamID_BeforeCallCamApp;
    /**
     * Set by initCam. It is FRONT_BACK_REVERSE only when the final fallback opens camera 0 and no
     * back-camera open attempt had thrown. rote() uses 360-angle only for a back camera with
     * FRONT_BACK_NORMAL.
     */
    int m_iFrontBackReverse;
    static final int FRONT_BACK_NORMAL = 0;
    static final int FRONT_BACK_REVERSE = 1;
    static final int FRONT_BACK_INIT = -1;
    static final String WHITEBARANCE_AUTO_STR = "auto";
    static final String WHITEBARANCE_DAYLIGHT_STR = "daylight";
    static final String WHITEBARANCE_CLOUDY_DAYLIGHT_STR = "cloudy-daylight";
    static final String WHITEBARANCE_TUNGSTEN_STR = "tungsten";
    static final String WHITEBARANCE_FLUORESCENT_STR = "fluorescent";
    static final String WHITEBARANCE_INCANDESCENT_STR = "incandescent";
    static final String WHITEBARANCE_HORIZON_STR = "horizon";
    static final String WHITEBARANCE_SUNSET_STR = "sunset";
    static final String WHITEBARANCE_SHADE_STR = "shade";
    static final String WHITEBARANCE_TWILIGHT_STR = "twilight";
    static final String WHITEBARANCE_WARM_FLUORESCENT_STR = "warm-fluorescent";
    /**
     * The order matches the WHITEBARANCE_* indices, so WHITEBARANCE_STR[WHITEBARANCE_TUNGSTEN] is
     * "tungsten". Entries are compared case-insensitively with the camera's supported white
     * balance names, and any index used with this array must lie in 0..10.
     */
    static final String[] WHITEBARANCE_STR = { WHITEBARANCE_AUTO_STR, WHITEBARANCE_DAYLIGHT_STR, WHITEBARANCE_CLOUDY_DAYLIGHT_STR,
            WHITEBARANCE_TUNGSTEN_STR, WHITEBARANCE_FLUORESCENT_STR, WHITEBARANCE_INCANDESCENT_STR, WHITEBARANCE_HORIZON_STR, WHITEBARANCE_SUNSET_STR,
            WHITEBARANCE_SHADE_STR, WHITEBARANCE_TWILIGHT_STR, WHITEBARANCE_WARM_FLUORESCENT_STR };
    static final int WHITEBARANCE_AUTO = 0;
    static final int WHITEBARANCE_DAYLIGHT = 1;
    static final int WHITEBARANCE_CLOUDY_DAYLIGHT = 2;
    static final int WHITEBARANCE_TUNGSTEN = 3;
    static final int WHITEBARANCE_FLUORESCENT = 4;
    static final int WHITEBARANCE_INCANDESCENT = 5;
    static final int WHITEBARANCE_HORIZON = 6;
    static final int WHITEBARANCE_SUNSET = 7;
    static final int WHITEBARANCE_SHADE = 8;
    static final int WHITEBARANCE_TWILIGHT = 9;
    static final int WHITEBARANCE_WARM_FLUORESCENT = 10;
    /**
     * Values of m_iLockExposure as read from the settings file.
     */
    static final int EXPOSURE_AUTO = 0;
    static final int EXPOSURE_MANUAL = 1;
    /**
     * Worker thread that sends the newest stored frame; initCam starts it. It sleeps on its own
     * monitor and is woken by the preview callback after each stored frame, or by Stop through
     * notifyAll.
     */
    Thread m_thd = new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            int iDispIndex;
            // Set as soon as the worker begins running.
            m_bthdStarted = true;
            for(;;)
            {
                // wait needs the m_thd monitor held. A notify that arrives while the worker is
                // busy sending is not queued, so that frame goes unsent and the next stored frame
                // wakes it again.
                synchronized (m_thd)
                {
                    try
                    {
                        m_thd.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Checked after every wakeup, so Stop's notifyAll ends the loop and the thread
                // finishes.
                if(true == m_bStop)
                {
                    break;
                }
                // While the activity is exiting, wakeups are ignored but the thread keeps waiting
                // rather than ending.
                if(m_act.m_fInExiting)
                {
                    continue;
                }
                try
                {

                    // Reads the index once so every access below refers to the same slot, even if
                    // the callback publishes a newer one meanwhile. Any exception, for example
                    // from a slot cleared by Stop or cameraSetting, is swallowed so the loop keeps
                    // running.
                    iDispIndex = m_iDispIndex;
                    if(m_cv[iDispIndex].iData != null)
                    {
                        // Sends the slot's pixels using the send size recorded with that slot, not
                        // the current m_iSendW/m_iSendH.
                        RGB2BGRSend(m_cv[iDispIndex].iData, m_cv[iDispIndex].iData.length, m_cv[iDispIndex].iSendW, m_cv[iDispIndex].iSendH);
                    }
                }
                catch (Exception e)
                {
                }
             }
        }
    });
    long m_lSystemClock = SystemClock.uptimeMillis();
    vqsmCollaboActivity m_act;
    /**
     * Lock held by Stop during teardown, and by the preview callback while it reads the camera and
     * send sizes.
     */
    Object m_obj;
    Camera _camera;
    /**
     * Ring of IMAGE_NUM frame slots. It is allocated only when cameras exist, filled by initCam,
     * and its slots are set back to null on Stop or when the camera becomes unusable.
     */
    camview[] m_cv;
    /**
     * Set only by Stop. Afterwards the preview callback no longer re-queues its buffer, the worker
     * exits, and changeCam and CamAppSuspend do nothing.
     */
    boolean m_bStop;
    boolean m_bEnd;
    boolean m_bPreview;
    /**
     * Rotation in degrees from setCameraDisplayOrientation. It is passed to the native conversion
     * and to setCamBmp, and used by rote().
     */
    int m_iAngle;
    String m_strAntibanding;
    /**
     * Send size from the constructor or setSendWH. It drives the preview size choice and the ring
     * slot size. The callback sees a change at once, but the preview size and m_iPixelLength only
     * change on the next cameraSetting.
     */
    int m_iSendW;
    int m_iSendH;
    int m_iPaddingLeft;
    int m_iNocamImg;
    /**
     * Number of cameras. It is 0 when the activity disables the camera or after any failure, and
     * most methods do nothing unless it is above 0.
     */
    int m_iCamNum;
    boolean m_cameraOn;
    /**
     * True after switching to the back camera and false after switching to the front. It is passed
     * to setCamBmp with every frame.
     */
    boolean m_cameraChange;
    /**
     * Id of the open camera, or -1 when closed; stopcamera resets it.
     */
    int m_iCamID;
    int m_iPreviewCamID;
    /**
     * 0 for the front camera and 1 for the back camera, returned by getCameraNo.
     */
    int m_iCamNo;
    /**
     * Mute flag set by changeCamMute. While true, cameraSetting does not start preview and the
     * callback does not wake the worker.
     */
    boolean m_bCamChecked;
    int m_iScreenIndex;
    boolean m_bSuspend;
    boolean m_bUseCamera;
    TextureView m_tvView;
    /**
     * Next ring slot the callback will write.
     */
    int m_iImageIndex;
    /**
     * Last slot the callback finished writing, which the worker reads. It is -1 until the first
     * frame is stored.
     */
    int m_iDispIndex;

    /**
     * Declared native. This class calls YV212RGB on each accepted frame, RGB2BGRSend from the
     * worker, jniinit in the constructor, jniend in preClose, freeCameraBuf and freeSendBuf in
     * Stop, and sendAudioOnly(1) whenever the camera becomes unusable.
     */
    public native void RotateYV21toRGB(byte[] src, int len, int w, int h, int angle, int[] dst, int iPaddingLeft, int w2, int h2);
    public native void YV212RGB(byte[] src, int len, int w, int h, int iRotate, int[] dst, int iPaddingLeft, int w2, int h2);
    public native void YUVtoRBG(int[] dst, byte[] src, int width, int height, int angle);
    public native void YV21toBGR(byte[] src, int len, int w, int h, int rotate, int paddingleft, int titlespc, int w2, int h2, int rgblen, int l2);
    public native void YV21toRGB(byte[] src, int len, int dstw, int dsth, int iRotate, int iPaddingLeft, int iTitleSL, int[] rgb);
    public native void RGB2BGRSend(int [] src, int len, int fw, int fh);
    public native int jniinit();
    public native int jniend();
    public native void freeCameraBuf();
    public native void sendAudioOnly(int iCamMute);
    public native void freeSendBuf();

    /**
     * Sets defaults, registers as the view's surface listener and picks a mode. With the camera
     * off it draws the start image. With the camera on but no cameras counted, it draws the
     * no-camera image; opening a camera waits for onSurfaceTextureAvailable. Drawing here has no
     * effect if the surface isn't ready, because lockCanvas then returns null.
     */
    CameraPreview(Context context, vqsmCollaboActivity arg_act, TextureView arg_tv, boolean arg_cameraOn, int arg_iScreenIndex, int arg_iCamW, int arg_iCamH)
    {
        m_act = arg_act;
        m_obj = new Object();
        _camera = null;
        m_cv = null;
        m_bStop = false;
        m_bEnd = false;
        m_bPreview = true;
        m_strAntibanding = "";
        m_iSendW = arg_iCamW;
        m_iSendH = arg_iCamH;
        m_iPaddingLeft = 0;
        m_iNocamImg = INIT_NO;
        m_iCamNum = 0;
        m_cameraOn = arg_cameraOn;
        m_cameraChange = false;
        m_iCamID = -1;
        m_iCamNo = 0;
        m_bCamChecked = false;
        m_iScreenIndex = arg_iScreenIndex;
        m_bSuspend = false;
        m_iFrontBackReverse = FRONT_BACK_INIT;
        m_bUseCamera = true;
        m_iWhiteBarance = -1;
        m_iLockExposure = -1;
        m_iExposure = 0;
        m_bWhiteBaranceAutoExists = false;
        m_tvView = arg_tv;
        m_tvView.setSurfaceTextureListener(this);
        m_bIsHMD = false;

        if(m_act.displaySize() == dispSize.DISPLAY_ENUM.SIZE_960_492_MDPI)
        {
            m_bIsHMD = true;
        }

        if(m_cameraOn)
        {
            // Cameras are counted only when the activity allows them, so m_bCameraEnable false
            // behaves like a device without cameras.
            if(m_act.m_bCameraEnable) m_iCamNum = Camera.getNumberOfCameras();
            if(0 < m_iCamNum)
            {
                // Slots start null; initCam fills them once a camera is present.
                m_cv = new camview[IMAGE_NUM];
                for(int i=0; i<IMAGE_NUM; i++)
                {
                    m_cv[i] = null;
                }
                m_iImageIndex = 0;
                m_iDispIndex = -1;
            }
            else
            {
                m_bUseCamera = false;
                drawNoCamera(m_tvView.getWidth(), m_tvView.getHeight());
            }

            // Runs in both camera-on cases, including when no camera exists, so native state
            // exists for audio-only sending.
            jniinit();
        }
        else
        {
            drawInitCamera();
        }
    }

    /**
     * Opens a camera only when none is open, trying front, then back, then camera 0. iinfo records
     * the outcome: 1 means front opened, 2 means back opened, -1 means no front camera was found
     * or its open failed, and -3 means a back open threw. If all attempts fail, a toast is shown
     * and _camera stays null, which sends cameraSetting into its no-camera branch. Antibanding,
     * slot creation and the thread start run whether or not a camera opened.
     */
    void initCam()
    {
        Camera.CameraInfo ci = null;

        if(0 < m_iCamNum)
        {
            if(null == _camera)
            {
                int iinfo = -1;
                ci = new Camera.CameraInfo();

                // 前面カメラの取得
                if(-1 == m_iCamID)
                {
                    // This loop stops at the first front-facing entry whether or not the open
                    // succeeds, so a failed open moves straight to the back-camera search.
                    for(int i=0; i<m_iCamNum; i++)
                    {
                        Camera.getCameraInfo(i, ci);
                        if(Camera.CameraInfo.CAMERA_FACING_FRONT == ci.facing)
                        {
                            try
                            {
                                _camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                                m_iCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;
                                m_iPreviewCamID = m_iCamID;
                                m_iCamNo = 0;
                                m_iFrontBackReverse = FRONT_BACK_NORMAL;
                                iinfo = 1;
                            }
                            catch (RuntimeException e)
                            {
                                iinfo = -1;
                                m_iCamID = -1;
                                _camera = null;
                            }
                            break;
                        }
                    }
                }
                // 取れなければ背面カメラの取得
                if(-1 == m_iCamID)
                {
                    // Unlike the front search, this loop only breaks on success, so a failed open
                    // moves on to the next back-facing entry.
                    for(int i=0; i<m_iCamNum; i++)
                    {
                        Camera.getCameraInfo(i, ci);
                        if(Camera.CameraInfo.CAMERA_FACING_BACK == ci.facing)
                        {
                            try
                            {
                                _camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                                m_iCamID = Camera.CameraInfo.CAMERA_FACING_BACK;
                                m_iPreviewCamID = m_iCamID;
                                m_iCamNo = 1;
                                m_iFrontBackReverse = FRONT_BACK_NORMAL;
                                iinfo = 2;
                                break;
                            }
                            catch (RuntimeException e)
                            {
                                iinfo = -3;
                                m_iCamID = -1;
                                _camera = null;
                            }
                        }
                    }
                }
                // それでも取れなければカメラIDで直接取得
                if(-1 == m_iCamID)
                {
                    try
                    {
                        // m_iCamID is set to CAMERA_FACING_BACK in both cases. If a back open had
                        // thrown (iinfo -3), the camera is also recorded as back with normal
                        // mapping; otherwise it is recorded as front with FRONT_BACK_REVERSE.
                        _camera = Camera.open(0);
                        m_iCamID = Camera.CameraInfo.CAMERA_FACING_BACK;
                        m_iPreviewCamID = -3 == iinfo ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                        m_iCamNo = -3 == iinfo ? 1 : 0;
                        m_iFrontBackReverse = -3 == iinfo ? FRONT_BACK_NORMAL : FRONT_BACK_REVERSE;
                    }
                    catch (RuntimeException e)
                    {
                        m_iCamID = -1;
                        _camera = null;
                    }
                }
                if(-1 == m_iCamID)
                {
                    String smes = m_act.getString(R.string.MES_CAMDISABLE);
                    m_act.mesToast(smes);
                }

                // Saved so later reconfiguration outside the surface callbacks has a size to use.
                m_iLayoutW = m_tvView.getWidth();
                m_iLayoutH = m_tvView.getHeight();
            }

            // initantiset needs an open camera to read its supported list. A non-empty value from
            // the activity then overrides the choice.
            m_strAntibanding = initantiset();
            if(m_act.m_strAntibanding != "") m_strAntibanding = m_act.m_strAntibanding;

            for(int i=0; i<IMAGE_NUM; i++)
            {
                if(null == m_cv[i]) m_cv[i] = new camview();
            }

            // isAlive is false until start, so the worker is started the first time a camera is
            // present.
            if(false == m_thd.isAlive()) m_thd.start();
        }
    }

    void preClose()
    {
        // Lets native code finish before teardown; nothing in this class calls it.
        jniend();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg_stSurface, int arg_iWidth, int arg_iHeight)
    {
        // When isBootApp is true, neither opening nor configuring happens at surface creation.
        if(!m_act.isBootApp())
        {
            initCam();
            cameraSetting(arg_stSurface, arg_iWidth, arg_iHeight);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg_stSurface, int arg_iWidth, int arg_iHeight)
    {
        // A size change reruns the full configuration, which reinstalls the callback, refits the
        // view and restarts preview.
        cameraSetting(arg_stSurface, arg_iWidth, arg_iHeight);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg_stSurface)
    {
        // Releases the camera first. Returning false keeps the SurfaceTexture from being released
        // by the view, leaving that to its owner.
        stopcamera();
        return false;
    }


    /**
     * SurfaceTextureの指定されたテクスチャが更新された
     * @param arg_stSurface
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg_stSurface)
    {

    }

    /**
     * Configures the open camera in a fixed order (stabilization, antibanding, exposure, white
     * balance, focus, frame rate, preview size), logging each capability to m_act.m_log. It then
     * installs the buffered preview callback, fits the view to the camera's aspect ratio, sets
     * orientation, attaches the texture and starts preview. Each group calls setParameters on its
     * own. Without an open camera it draws the no-camera or start image instead.
     */
    public void cameraSetting(SurfaceTexture arg_stSurface, int arg_iWidth, int arg_iHeight)
    {
        if((0 < m_iCamNum) && (null != _camera))
        {
            Camera.Parameters param = _camera.getParameters();
            m_iSelW = m_iSendW;
            m_iSelH = m_iSendH;
            // Ring slots must hold one full send-size frame.
            m_iPixelLength = m_iSendW * m_iSendH;

            // 手振れ防止
            m_act.m_log.writeInfoLog("\n手振れ防止\n");
            String str = "";
            boolean bVideoStabilization = param.isVideoStabilizationSupported();
            if(bVideoStabilization)
            {
                str = "VideoStabilization is Supported";
                m_act.m_log.writeInfoLog("現在：" + "Supported" + "\n");
            }
            else
            {
                str = "VideoStabilization is not Supported";
                m_act.m_log.writeInfoLog("not Supported" + "\n");
            }
            Log.d("CameraPreview", str);

            // Turns stabilization on exactly when the camera supports it.
            param.setVideoStabilization(bVideoStabilization);

            // 電力周波数(蛍光灯下でのカメラのちらつき)関連に関する設定
            m_act.m_log.writeInfoLog("\n電力周波数(蛍光灯下でのカメラのちらつき)に関する設定\n");
            Log.d("CameraPreview", "Antibanding=" + m_strAntibanding);
            List<String> antibandingList = param.getSupportedAntibanding();
            if(null != antibandingList)
            {
                String currAntibanding = param.getAntibanding();
                for(String currString : antibandingList)
                {
                    Log.d("CameraPreview", "getSupportedAntibanding Antibanding=" + currString);
                    m_act.m_log.writeInfoLog(currString + "\n");
                }
                // Falls back to the best supported mode from initantiset when nothing was chosen
                // earlier.
                if(m_strAntibanding == "") m_strAntibanding = initantiset();
                currAntibanding = m_strAntibanding;
                try
                {
                    // If the camera rejects the mode, the failure is only logged, and the rejected
                    // name is still logged as current below.
                    param.setAntibanding(currAntibanding);
                    _camera.setParameters(param);
                }
                catch (RuntimeException e)
                {
                    Log.d("setAntibanding", "setAntibanding(" + currAntibanding + ") failed");
                }
                Log.d("CameraPreview", "current Antibanding=" + currAntibanding);
                m_act.m_log.writeInfoLog("現在：" + currAntibanding + "\n");
            }
            else
            {
                Log.d("CameraPreview", "Antibanding no support");
                m_act.m_log.writeInfoLog("no support" + "\n");
            }

            // 色エフェクトの確認
            m_act.m_log.writeInfoLog("\n色エフェクト\n");
            List<String> coloreffectsList = param.getSupportedColorEffects();
            if(null != coloreffectsList)
            {
                for(String currString : coloreffectsList)
                {
                    Log.d("CameraPreview", "getSupportedColorEffects ColorEffect=" + currString);
                    m_act.m_log.writeInfoLog(currString + "\n");
                }
                m_act.m_log.writeInfoLog("現在：" + param.getColorEffect() + "\n");
            }
            else
            {
                Log.d("CameraPreview", "ColorEffect no support");
                m_act.m_log.writeInfoLog("no support" + "\n");
            }

            // ホワイトバランス、露出補正の設定を読み取り
            load_WhiteBaranceAndExposureFile();

            // 露出補正インデックスの範囲
            m_act.m_log.writeInfoLog("\n露出補正インデックスの範囲\n");
            int iMinExposure = param.getMinExposureCompensation();
            int iMaxExposure = param.getMaxExposureCompensation();
            Log.d("CameraPreview", String.format("%d - %d\n", iMinExposure, iMaxExposure));
            m_act.m_log.writeInfoLog(String.format("%d - %d\n", iMinExposure, iMaxExposure));
            m_act.m_log.writeInfoLog(String.format("現在：%d\n", param.getExposureCompensation()));

            // 露出補正ステップ
            m_act.m_log.writeInfoLog("\n露出補正ステップ\n");
            m_act.m_log.writeInfoLog(String.format("現在：%f\n", param.getExposureCompensationStep()));
            m_act.m_log.writeInfoLog("露出補正インデックスとステップを乗じて、EVを得ることができます。\n");
            m_act.m_log.writeInfoLog("例：露出補正インデックスが-6であり、ステップが0.333333333であれば、EVは-2です。\n");

            // 露出補正の状態
            m_act.m_log.writeInfoLog("\n露出補正の状態\n");
            if(param.isAutoExposureLockSupported())
            {
                if(param.getAutoExposureLock())
                {
                    m_act.m_log.writeInfoLog("現在：手動補正\n");
                }
                else
                {
                    m_act.m_log.writeInfoLog("現在：自動補正\n");
                }
            }
            else
            {
                m_act.m_log.writeInfoLog("no support" + "\n");
            }
            // The -1 default, meaning no file, leaves exposure untouched. Any other loaded value,
            // including EXPOSURE_AUTO on a camera without lock support, takes the
            // lock-and-compensate branch. For example, with range -6..6 a saved index of 9 is
            // applied as 6.
            if(param.isAutoExposureLockSupported() && m_iLockExposure == EXPOSURE_AUTO)
            {
                param.setAutoExposureLock(false);
                _camera.setParameters(param);
            }
            else if(m_iLockExposure != -1)
            {
                param.setAutoExposureLock(true);
                _camera.setParameters(param);
                // m_iExposure is kept within getMin/MaxExposureCompensation, as the camera
                // refuses an index outside them.
                param.setExposureCompensation(Math.max(iMinExposure, Math.min(iMaxExposure, m_iExposure)));
                _camera.setParameters(param);
            }

            // ホワイトバランス
            m_act.m_log.writeInfoLog("\nホワイトバランス\n");
            List<String> whitebalanceList = param.getSupportedWhiteBalance();
            if(null != whitebalanceList)
            {
                boolean bWBCheck = false;
                m_bWhiteBaranceAutoExists = false;
                // Records whether "auto" is offered and whether the saved index names a supported
                // mode.
                for(String currString : whitebalanceList)
                {
                    Log.d("CameraPreview", "getSupportedWhiteBalance WhiteBalance=" + currString);
                    m_act.m_log.writeInfoLog(currString + "\n");
                    if(WHITEBARANCE_STR[WHITEBARANCE_AUTO].equalsIgnoreCase(currString))
                    {
                        m_bWhiteBaranceAutoExists = true;
                    }
                    if(m_iWhiteBarance != -1)
                    {
                        if(WHITEBARANCE_STR[m_iWhiteBarance].equalsIgnoreCase(currString))
                        {
                            bWBCheck = true;
                        }
                    }
                }
                m_act.m_log.writeInfoLog("現在：" + param.getWhiteBalance() + "\n");
                // With no saved mode, or an unsupported one, the index adopts the camera's current
                // mode. If that name is missing from WHITEBARANCE_STR, the index keeps its
                // previous value.
                if(-1 == m_iWhiteBarance || !bWBCheck)
                {
                    int iii = 0;
                    for(iii=0; WHITEBARANCE_STR.length>iii; iii++)
                    {
                        if(WHITEBARANCE_STR[iii].equalsIgnoreCase(param.getWhiteBalance()))
                        {
                            m_iWhiteBarance = iii;
                            Log.d("CameraPreview", String.format("getSupportedWhiteBalance m_iWhiteBarance=%d\n", m_iWhiteBarance));
                            break;
                        }
                    }
                }
            }
            else
            {
                Log.d("CameraPreview", "WhiteBalance no support");
                m_act.m_log.writeInfoLog("no support" + "\n");
                m_iWhiteBarance = -1;
            }

            // オートホワイトバランスの設定
            m_act.m_log.writeInfoLog("\nオートホワイトバランスの状態\n");
            if(param.isAutoWhiteBalanceLockSupported())
            {
                if(param.getAutoWhiteBalanceLock())
                {
                    m_act.m_log.writeInfoLog("現在：手動\n");
                }
                else
                {
                    m_act.m_log.writeInfoLog("現在：自動\n");
                }
            }
            else
            {
                m_act.m_log.writeInfoLog("no support" + "\n");
            }
            if(param.isAutoWhiteBalanceLockSupported())
            {
                // The auto white balance lock stays off when auto is offered and chosen, or when
                // auto is not offered but some mode is set. In any other case with a set mode, the
                // lock is turned on before applying the mode.
                if((true == m_bWhiteBaranceAutoExists && m_iWhiteBarance == WHITEBARANCE_AUTO)
                    || (false == m_bWhiteBaranceAutoExists && m_iWhiteBarance != -1))
                {
                    param.setAutoWhiteBalanceLock(false);
                    _camera.setParameters(param);
                    param.setWhiteBalance(WHITEBARANCE_STR[m_iWhiteBarance]);
                    _camera.setParameters(param);
                }
                else if(m_iWhiteBarance != -1)
                {
                    param.setAutoWhiteBalanceLock(true);
                    _camera.setParameters(param);
                    param.setWhiteBalance(WHITEBARANCE_STR[m_iWhiteBarance]);
                    _camera.setParameters(param);
                }
            }
            else if(m_iWhiteBarance != -1)
            {
                param.setWhiteBalance(WHITEBARANCE_STR[m_iWhiteBarance]);
                _camera.setParameters(param);
            }

            // フォーカスモード
            load_FocusCheckFile();
            m_act.m_log.writeInfoLog("\nフォーカスモード\n");
            List<String> focusmodesList = param.getSupportedFocusModes();
            if(null != focusmodesList)
            {
                for(String currString : focusmodesList)
                {
                    m_act.m_log.writeInfoLog(currString + "\n");
                    // Only the first match is applied; if the requested mode isn't listed, the
                    // camera keeps its current focus mode.
                    if(m_iInitFocusMode == 0)
                    {
                        if(currString.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        {
                            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            _camera.setParameters(param);
                            Log.d("CameraPreview", "getSupportedFocusModes " + currString);
                            break;
                        }
                    }
                    else if(m_iInitFocusMode == 1)
                    {
                        if(currString.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                        {
                            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            _camera.setParameters(param);
                            Log.d("CameraPreview", "getSupportedFocusModes " + currString);
                            break;
                        }
                    }
                }
                m_act.m_log.writeInfoLog("現在：" + param.getFocusMode() + "\n");
            }
            else
            {
                Log.d("CameraPreview", "FocusModes no support");
                m_act.m_log.writeInfoLog("no support" + "\n");
            }

            // ズーム
            m_act.m_log.writeInfoLog("\nズーム\n");
            if(param.isZoomSupported())
            {
                List<Integer> zoomratiosList = param.getZoomRatios();
                if(null != zoomratiosList)
                {
                    for(Integer currInteger : zoomratiosList)
                    {
                        Log.d("CameraPreview", "getZoomRatios ratious=" + currInteger.toString());
                        m_act.m_log.writeInfoLog(currInteger.toString() + "\n");
                    }
                    m_act.m_log.writeInfoLog("現在：" + param.getZoom() + "\n");
                }
                else
                {
                    Log.d("CameraPreview", "ZoomRatios no list");
                    m_act.m_log.writeInfoLog("no support" + "\n");
                }
                Log.d("CameraPreview", String.format("getZoom=%d", param.getZoom()));
            }
            else
            {
                Log.d("CameraPreview", "Zoom no support");
                m_act.m_log.writeInfoLog("no support" + "\n");
            }

            // フラッシュ確認
            m_act.m_log.writeInfoLog("\nフラッシュ\n");
            List<String> flashmodesList = param.getSupportedFlashModes();
            if(null != flashmodesList)
            {
                for(String currString : flashmodesList)
                {
                    Log.d("CameraPreview", "getSupportedFlashModes FlashModes=" + currString);
                    m_act.m_log.writeInfoLog(currString + "\n");
                }
                m_act.m_log.writeInfoLog("現在：" + param.getFlashMode() + "\n");
            }
            else
            {
                Log.d("CameraPreview", "FlashModes no support");
                m_act.m_log.writeInfoLog("FlashModes no support" + "\n");
            }

            // シーン確認
            m_act.m_log.writeInfoLog("\nシーン\n");
            List<String> scenemodesList = param.getSupportedSceneModes();
            if(null != scenemodesList)
            {
                for(String currString : scenemodesList)
                {
                    Log.d("CameraPreview", "SceneModes=" + currString);
                    m_act.m_log.writeInfoLog(currString + "\n");
                }
                m_act.m_log.writeInfoLog("現在：" + param.getSceneMode() + "\n");
            }
            else
            {
                Log.d("CameraPreview", "SceneModes no support");
                m_act.m_log.writeInfoLog("no support" + "\n");
            }

            // FPS関連設定
            m_act.getSendInfo();
            m_dPreviewFPSTarget = m_act.getCurTargetFrame();
            if(m_dPreviewFPSTarget > m_act.m_iFPS) m_dPreviewFPSTarget = m_act.m_iFPS;
            m_act.m_log.writeInfoLog("\nビデオのコマ数の範囲\n");
            int iminFPS = 0;
            int imaxFPS = 0;
            List<int[]> previewfpsrangeList=param.getSupportedPreviewFpsRange();
            if(null != previewfpsrangeList)
            {
                for(int[] currint : previewfpsrangeList)
                {
                    // Keeps the first range, then switches to a later range whose minimum exceeds
                    // the target, preferring the smallest such minimum. With target 15 and ranges
                    // 10000-30000, 20000-30000 and 16000-16000, the first gives 10000, the second
                    // replaces it (10000 < 15000 and 20000 > 15000), and the third wins (20000 >
                    // 16000 > 15000), giving 16000-16000. If no minimum exceeds the target, the
                    // first range stays.
                    if( iminFPS == 0 ||
                            (iminFPS > currint[0] && currint[0] > m_dPreviewFPSTarget * 1000.0) ||
                            (iminFPS < m_dPreviewFPSTarget * 1000.0 && currint[0] > m_dPreviewFPSTarget * 1000.0)
                            )
                    {
                        iminFPS = currint[0];
                        imaxFPS = currint[1];
                    }
                    String fpsString = "";
                    for(int ii=0; ii<currint.length; ii++)
                    {
                        if(fpsString != "")
                        {
                            fpsString += " - ";
                        }
                        fpsString += String.valueOf(currint[ii]);
                    }
                    Log.d("CameraPreview", "PreviewFpsRange=" + fpsString);
                    m_act.m_log.writeInfoLog(fpsString + "\n");
                }
                int[] ifps =new int[2];
                param.getPreviewFpsRange(ifps);
            }
            else
            {
                Log.d("CameraPreview", "PreviewFpsRange no support");
                m_act.m_log.writeInfoLog("no support" + "\n");
            }
            Log.d("CameraPreview", String.format("set PreviewFpsRange %d - %d", iminFPS, imaxFPS));
            // For one device model matched through Build.MODEL, a chosen minimum of 7000 becomes a
            // fixed 7500-7500 range.
            if(true == Build.MODEL.equalsIgnoreCase("bt2pro") && 7000 == iminFPS)
            {
                iminFPS = 7500;
                imaxFPS = 7500;
            }
            param.setPreviewFpsRange(iminFPS, imaxFPS);
            Log.d("CameraPreview", String.format("set PreviewFpsRange %d - %d", iminFPS, imaxFPS));
            m_act.m_log.writeInfoLog(String.format("現在：%d - %d\n", iminFPS, imaxFPS));
            // Parameters are applied only while the camera is in use; the same param object is
            // applied again before preview starts.
            if(m_bUseCamera)
            {
                _camera.setParameters(param);
            }

            m_fMinPreviewFPS = iminFPS;
            // Stored for throttling. With target 15 the ratio is 1000/16 = 62.5 ms.
            m_fMinPreviewFPSRatio = 1000f / ((float)m_dPreviewFPSTarget+1f);

            // ビデオの解像度
            m_act.m_log.writeInfoLog("\nビデオの解像度\n");
            List<Camera.Size> sizeList = param.getSupportedPreviewSizes();
            int itmpw = 0;
            int itmph = 0;
            int m_iSendW = this.m_iSendW;
            int m_iSendH = this.m_iSendH;
            // On two display sizes the preview is fixed at 640x480 without consulting the
            // supported list.
            if(m_act.displaySize() == dispSize.DISPLAY_ENUM.SIZE_1920_1200 || m_act.displaySize() == dispSize.DISPLAY_ENUM.SIZE_TVDPI)
            {
                m_iCamW = 640;
                m_iCamH = 480;
                itmpw = m_iCamW;
                itmph = m_iCamH;
            }
            else
                if(null != sizeList)
                {
                    boolean bSet = false;

                    if(!bSet)
                    {
                        itmpw = 0;
                        itmph = 0;
                        for(Camera.Size currSize : sizeList)
                        {
                            m_act.m_log.writeInfoLog(String.format("W=%d H=%d\n",currSize.width,currSize.height));
                            Log.d("CameraPreview", String.format("Supported PreviewSizes w=%d h=%d", currSize.width, currSize.height));
                            // Integer aspect check against the send size. With send size 640x360,
                            // 1280x720 passes (640*720/360 = 1280) but 640x480 fails (640*480/360
                            // = 853). This pass keeps the widest match.
                            if(this.m_iSendW * currSize.height / this.m_iSendH == currSize.width)
                            {
                                if(itmpw <= currSize.width)
                                {
                                    itmpw = currSize.width;
                                    itmph = currSize.height;
                                }
                            }
                        }
                        Log.d("CameraPreview", String.format("PreviewSizes w=%d h=%d %d %d", itmpw, itmph, arg_iWidth, arg_iHeight));
                        // 送信サイズと同じ縦横比の解像度が使用できるならそれを選択する。
                        for(Camera.Size currSize : sizeList)
                        {
                            if(this.m_iSendW * currSize.height / this.m_iSendH == currSize.width)
                            { // 縦横比が一致
                                // Moves down to a smaller matching size while the send width still
                                // fits. Starting from 1920x1080 with send size 640x360: 1280x720
                                // is chosen (1920 > 1280 and 640 <= 720), while 640x360 is
                                // rejected because 640 > 360. A size the camera refuses leaves the
                                // previous choice in place.
                                if(
                                        (currSize.width >= currSize.height && itmpw > currSize.width && this.m_iSendW <= currSize.height) ||
                                                (currSize.width < currSize.height && itmph >= currSize.width && this.m_iSendW <= currSize.width)
                                        )
                                {
                                    try
                                    {
                                        param.setPreviewSize(currSize.width, currSize.height);
                                        _camera.setParameters(param);
                                        itmpw = currSize.width;
                                        itmph = currSize.height;
                                    }
                                    catch (RuntimeException e)
                                    { // 解像度が使用できなかった場合
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    Log.d("CameraPreview", "PreviewSizes no support");
                    m_act.m_log.writeInfoLog("no support" + "\n");
                }

            // Zero height means no preview size matched, or the list was null. The camera is then
            // released and the view switches to the no-camera image with audio-only sending.
            if(0 == itmph)
            {
                String smes = m_act.getString(R.string.IDS_ERR_AJ002_0) + "\n\n" + m_act.getString(R.string.IDS_ERR_AJ002_1);
                m_act.alertMesDlg(smes);
                _camera.release();
                _camera = null;
                m_iCamNum = 0;
                for(int i=0; i<IMAGE_NUM; i++)
                {
                    m_cv[i] = null;
                }
                m_bUseCamera = false;
                drawNoCamera(arg_iWidth, arg_iHeight);
                sendAudioOnly(1);
                return;
            }
            else
            {
                Log.d("CameraPreview", String.format("Camera select PreviewSize w=%d h=%d", itmpw, itmph));
            }

            m_iCamW = itmpw;
            m_iCamH = itmph;
            m_act.m_log.writeInfoLog(String.format("現在：W=%d H=%d\n", m_iCamW, m_iCamH));
            Log.d("CameraPreview", String.format("Camera set PreviewSize W=%d H=%d\n", m_iCamW, m_iCamH));
            // Applied again here because the fixed 640x480 branch never called setPreviewSize.
            param.setPreviewSize(m_iCamW, m_iCamH);
            // The view size is adjusted later in this method, after the camera size is known.
            m_tvView.requestLayout();
            m_rgbarray = new int[m_iCamW * m_iCamH];

            if(m_bUseCamera)
            {
                _camera.setParameters(param);
            }

            // 写真の解像度
            m_act.m_log.writeInfoLog("\n写真の解像度\n");

            List<Camera.Size> lList = param.getSupportedPictureSizes();

            if(null != lList)
            {
                for(Camera.Size currSize : lList)
                {
                    Log.d("CameraPreview", "getSupportedPictureSizes camera W=" + String.valueOf(currSize.width) + " , H=" + String.valueOf(currSize.height));
                    m_act.m_log.writeInfoLog(String.format("W=%d, H=%d\n", currSize.width, currSize.height));
                }

                Camera.Size sizeCur = param.getPictureSize();
                m_act.m_log.writeInfoLog(String.format("現在：W=%d H=%d\n",sizeCur.width,sizeCur.height));
            }
            else
            {
                Log.d("CameraPreview","PictureSizes no support");
                m_act.m_log.writeInfoLog("PictureSizes no support"+"\n");
            }

            // ビデオのフォーマット
            m_act.m_log.writeInfoLog("\nビデオのフォーマット\n");
            List<Integer> fList = param.getSupportedPreviewFormats();
            if(null != fList)
            {
                for(Integer currSize : fList)
                {
                    Log.d("CameraPreview", "getSupportedPreviewFormats f=" + String.valueOf(currSize.intValue()));
                    m_act.m_log.writeInfoLog(String.valueOf(currSize.intValue())+ "\n");
                }
                m_act.m_log.writeInfoLog(String.format("現在：%d\n",param.getPreviewFormat()));
            }
            else
            {
                Log.d("CameraPreview", "PreviewFormats no support");
                m_act.m_log.writeInfoLog("PreviewFormats no support"+"\n");
            }

            // 写真のフォーマット
            m_act.m_log.writeInfoLog("\n写真のフォーマット\n");

            List<Integer> spList = param.getSupportedPictureFormats();

            if(null != spList)
            {
                for(Integer currSize : spList)
                {
                    Log.d("CameraPreview", "getSupportedPictureFormats sp=" + String.valueOf(currSize.intValue()));
                    m_act.m_log.writeInfoLog(String.valueOf(currSize.intValue())+"\n");
                }
                m_act.m_log.writeInfoLog(String.format("現在：%d\n",param.getPictureFormat()));
            }
            else
            {
                Log.d("CameraPreview", "PictureFormats no support");
                m_act.m_log.writeInfoLog("no support"+"\n");
            }

            int imgformat = ImageFormat.NV21;
            int bitsperpixel = ImageFormat.getBitsPerPixel(imgformat);
            // NV21 uses 12 bits per pixel, so 1280x720 needs 921600*12/8 = 1382400 bytes.
            int frame_size = ((m_iCamW * m_iCamH) * bitsperpixel) / 8;

            Log.d("CameraPreview", "width=" + String.valueOf(m_iCamW) + " height=" + String.valueOf(m_iCamH)
                    + " imgformat=" + String.valueOf(imgformat) + " bitsperpixel=" + String.valueOf(bitsperpixel) + " size= " + String.valueOf(frame_size));
            // One buffer serves every callback. It must be handed back with addCallbackBuffer
            // after each frame, or no further frames arrive.
            final byte[] frame = new byte[frame_size];
            Log.i("CameraPreview","surfaceChanged setPreviewCallbackWithBuffer");
            // Placeholder; the callback replaces it on the first frame.
            m_iPreviewArray = new int[1];
            _camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback()
            {
                public void onPreviewFrame(byte[] arg_imageData, Camera arg_camera)
                {
                    // Frames arriving before the next allowed time are skipped, but their buffer
                    // is still returned so delivery continues.
                    if(SystemClock.uptimeMillis() < m_lPreviewFPSTime)
                    {
                        _camera.addCallbackBuffer(frame);
                    }
                    else
                    {
                        m_lPreviewFPSTime = SystemClock.uptimeMillis() + (long)m_fMinPreviewFPSRatio;

                        // After Stop, or once the camera is gone, the buffer is not returned, so
                        // callbacks stop.
                        if(true != m_bStop && null != _camera)
                        {
                            if((true == m_bPreview) && (0 < m_iSendW) && (m_cv != null) && (0 < arg_imageData.length))
                            {
                                int iRotateW;
                                int iViewH;
                                int iOffsetX;
                                // Reads sizes under m_obj, the same lock Stop holds while tearing
                                // down. With camera 1280x720 and send size 640x360: iRotateW =
                                // 720, iViewH = 360*720/640 = 405, iOffsetX = (1280-720)/2 = 280.
                                synchronized(m_obj)
                                {
                                    iRotateW = m_iCamH;
                                    int iRotateH = m_iCamW;
                                    iViewH = m_iSendH * iRotateW / m_iSendW;
                                    iOffsetX = (iRotateH - iRotateW) / 2;
                                    int iOffsetY = ((iRotateH - iViewH) / 2) * iRotateW;
                                }

                                if(m_iPreviewArray.length != m_iCamW * m_iCamH)
                                {
                                    m_iPreviewArray = new int[m_iCamW * m_iCamH];
                                }
                                int iRotate = m_iAngle;
                                // プレビューのYUVデータをRGBに変換
                                YV212RGB(arg_imageData, arg_imageData.length,
                                        m_iCamW, m_iCamH,
                                        iRotate,
                                        m_iPreviewArray,
                                        iOffsetX,
                                        iRotateW,
                                        iViewH
                                );

                                // Hands the converted pixels and sizes to the activity's m_cv,
                                // along with whether the back camera is active.
                                m_act.m_cv.setCamBmp(m_iPreviewArray,m_iCamW,m_iCamH,m_iSendW,m_iSendH,iRotate, m_cameraChange);
                                boolean bNew = true;
                                // Slots are null after Stop or a failure, so in that state the
                                // frame is neither stored nor signalled.
                                if(null != m_cv[m_iImageIndex])
                                {
                                    // An existing slot array is reused when it can hold a full
                                    // send-size frame; otherwise a zeroed one is allocated.
                                    if((null != m_cv[m_iImageIndex].iData) && (m_cv[m_iImageIndex].iData.length >= m_iPixelLength))
                                    {
                                        bNew = false;
                                    }
                                    if(true == bNew)
                                    {
                                        m_cv[m_iImageIndex].iData = new int[m_iPixelLength];
                                        Arrays.fill(m_cv[m_iImageIndex].iData, 0);
                                    }

                                    if(null != m_act.m_cv.m_bitmapOffScreen)
                                    {
                                        // Copies a send-size region, with row stride m_iSendW,
                                        // from the activity's m_cv.m_bitmapOffScreen into the
                                        // slot, if that bitmap exists.
                                        m_act.m_cv.m_bitmapOffScreen.getPixels(m_cv[m_iImageIndex].iData, 0, m_iSendW, 0, 0, m_iSendW, m_iSendH);
                                    }
                                    m_cv[m_iImageIndex].iW = m_iCamW;
                                    m_cv[m_iImageIndex].iH = m_iCamH;
                                    m_cv[m_iImageIndex].iSendW = m_iSendW;
                                    m_cv[m_iImageIndex].iSendH = m_iSendH;
                                    // The slot is published first and the write index advanced
                                    // second, so the worker always reads a completed slot, as long
                                    // as it sends before the callback wraps around to it again.
                                    m_iDispIndex = m_iImageIndex;
                                    m_iImageIndex = ++m_iImageIndex % IMAGE_NUM;

                                    synchronized(m_thd)
                                    {
                                        // While muted, slots keep filling but the worker is not
                                        // woken.
                                        if(!m_bCamChecked) m_thd.notify();
                                    }
                                }
                            }
                            if(null != _camera)
                            {
                                _camera.addCallbackBuffer(frame);
                            }
                        }
                        xxx = 1;
                    }
                }
            } );
            // Queues the first buffer; without it no preview frame would ever be delivered.
            _camera.addCallbackBuffer(frame);

            ViewGroup.LayoutParams layoutParams = m_tvView.getLayoutParams();
            // A zero width or height leaves the layout untouched. Otherwise the view is scaled to
            // the camera aspect ratio, with width and height swapped in portrait.
            if(0 != layoutParams.height && 0 != layoutParams.width)
            {
                float layoutHeight;
                float layoutWidth;
                if (m_act.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT)
                {
                    layoutHeight = m_iCamW;
                    layoutWidth = m_iCamH;
                }
                else
                {
                    layoutHeight = m_iCamH;
                    layoutWidth = m_iCamW;
                }
                // The smaller factor keeps the whole frame visible. In portrait with camera
                // 1280x720 on a 1080x1800 surface: factH = 1800/1280 = 1.40625 and factW =
                // 1080/720 = 1.5, so the view becomes 1012x1800.
                float factH = arg_iHeight / layoutHeight;
                float factW = arg_iWidth / layoutWidth;
                float fact;
                if(factH < factW) fact = factH;
                else fact = factW;

                layoutParams.height = (int)(layoutHeight * fact);
                layoutParams.width = (int)(layoutWidth * fact);
                Log.d("_camera", "setLayoutParams w=" + String.valueOf(layoutWidth) + " , " + String.valueOf(fact) + " , h=" + String.valueOf(layoutHeight) + " , " + String.valueOf(layoutParams.width) + " , " + String.valueOf(layoutParams.height));
                m_tvView.setLayoutParams(layoutParams);
            }

            // Also sets m_iAngle, which the callback passes to the native conversion.
            setCameraDisplayOrientation(m_iCamID);

            try
            {
                Log.i("CameraPreview","surfaceChanged setPreviewDisplay");
                _camera.setPreviewTexture(m_tvView.getSurfaceTexture());
            }
            catch (IOException e1)
            {
                Log.d("CameraPreview", "surfaceChanged setPreviewDisplay IOException");
                e1.printStackTrace();
                // Without a preview texture the camera is treated as unusable and released below.
                m_bUseCamera = false;
            }
            if(m_bUseCamera)
            {
                try
                {
                    Log.i("CameraPreview","surfaceChanged startPreview");
                    _camera.setParameters(param);
                    // When muted, the callback is removed and preview is not started, so no frames
                    // flow until the next configuration without mute.
                    if(isCamMute())
                    {
                        _camera.setPreviewCallbackWithBuffer(null);
                    }
                    else
                    {
                        _camera.startPreview();
                    }

                    Camera.Parameters pr = _camera.getParameters();
                    Camera.Size ss = pr.getPreviewSize();
                    Log.i("CameraPreview",String.format("surfaceChanged startPreview %d %d", ss.width, ss.height));
                }
                catch (RuntimeException e)
                {
                    String smes = m_act.getString(R.string.IDS_ERR_AJ003_0) + "\n\n" + m_act.getString(R.string.IDS_ERR_AJ003_1);
                    m_act.alertMesDlg(smes);
                    Log.d("CameraPreview", "surfaceChanged startPreview RuntimeException");
                    m_bUseCamera = false;
                }
            }
            // Shared cleanup for a failed texture attach or preview start. It releases the camera,
            // clears the ring, draws the placeholder and switches to audio-only sending.
            if(false == m_bUseCamera)
            {
                if(_camera != null)
                {
                    _camera.setPreviewCallbackWithBuffer(null);
                    _camera.release();
                    _camera = null;
                    m_iCamID = -1;
                }
                for(int i=0; i<IMAGE_NUM; i++)
                {
                    m_cv[i] = null;
                }
                m_iCamNum = 0;
                drawNoCamera(arg_iWidth, arg_iHeight);
                sendAudioOnly(1);
            }
        }
        else
        {
            // No open camera: if the camera is enabled, show the no-camera image with audio only;
            // if not, show the start image.
            if(m_cameraOn)
            {
                m_bUseCamera = false;
                drawNoCamera(arg_iWidth, arg_iHeight);
                sendAudioOnly(1);
            }
            else
            {
                drawInitCamera();
            }
        }
    }


    /**
     * Closes any open camera, then tries arg_iCamID. The first failure shows a toast and retries
     * with whatever m_iCamID held at that point. As a last resort it reopens the camera that was
     * open before. It returns false if any attempt failed, even when a fallback succeeded, and
     * always reruns cameraSetting with the stored layout size.
     */
    private boolean opencamera(int arg_iCamID)
    {
        boolean bRet = true;
        int iCamID = arg_iCamID;
        int iOldCamID = m_iCamID;

        /*
        ** カメラの開放
        */
        if(null != _camera) stopcamera();

        /*
        ** カメラの取得
        */
        for(int i=0; i<2; i++)
        {
            try
            {
                _camera = Camera.open(iCamID);
                m_iCamID = iCamID;
            }
            catch (RuntimeException e)
            {
                _camera = null;
                // stopcamera has already reset m_iCamID to -1 when a camera was open, so this
                // retry uses that value.
                iCamID = m_iCamID;
                m_iCamID = -1;
                bRet = false;
                if(0 == i)
                {
                    String smes = m_act.getString(R.string.MES_CAMDISABLE);
                    m_act.mesToast(smes);
                }
                continue;
            }
            break;
        }
        if(null == _camera)
        {
            try
            {
                _camera = Camera.open(iOldCamID);
                m_iCamID = iOldCamID;
            }
            catch (RuntimeException e)
            {
                _camera = null;
                m_iCamID = -1;
            }
        }
        // The preview id follows whichever camera ended up open, or -1.
        m_iPreviewCamID = m_iCamID;

        /*
        ** カメラの設定
        */
        cameraSetting(m_tvView.getSurfaceTexture(), m_iLayoutW, m_iLayoutH);

        return bRet;
    }

    /**
     * True only when a camera is open and more than one exists, meaning a front/back switch is
     * possible.
     */
    public boolean camEnable()
    {
        boolean bret = false;
        if(null != _camera && m_iCamNum > 1)
        {
            bret = true;
        }
        return bret;
    }

    /**
     * Final shutdown under m_obj. It raises m_bStop so the callback stops and the worker exits,
     * releases the camera, empties the ring and frees native buffers when the camera was enabled.
     * Afterwards changeCam and CamAppSuspend refuse to act.
     */
    public void Stop()
    {
        synchronized(m_obj)
        {
            m_bStop = true;
            m_bPreview = false;
            synchronized (m_thd)
            {
                m_thd.notifyAll();
            }
            if(0 < m_iCamNum)
            {
                stopcamera();
                for(int i=0; i<IMAGE_NUM; i++)
                {
                    m_cv[i] = null;
                }
            }
            if(m_cameraOn)
            {
                freeCameraBuf();
                freeSendBuf();
                Log.d("_camera", "freeCameraBuf");
            }
         }
    }

    /**
     * The callback is removed before stopping and releasing, so no frame arrives on a released
     * camera. m_iCamID goes back to -1; calling this with no open camera does nothing.
     */
    private void stopcamera()
    {
        if(_camera != null)
        {
            _camera.setPreviewCallbackWithBuffer(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
            m_iCamID = -1;
        }
    }

    /**
     * カメラ無効
     */
    public void disablecamera()
    {
        // With a camera in use, preview is suspended; otherwise the activity's m_cv is told via
        // noCam.
        if(m_bUseCamera)
        {
            suspendcamera();
        }
        else    // カメラを使用していない場合は止める必要ないが別処理をする
        {
            m_act.m_cv.noCam();
        }
    }

    /**
     * カメラ停止
     */
    public void suspendcamera()
    {
        // Stops preview but keeps the camera open, so restartcamera can reconfigure it without
        // reopening. Without an open camera, nothing changes and m_bSuspend stays as it was.
        if(_camera != null)
        {
            _camera.setPreviewCallbackWithBuffer(null);
            _camera.stopPreview();
            m_bSuspend = true;
            m_act.m_cv.setSuspend(m_bSuspend);
            m_act.m_cv.suspendCam();
        }
    }

    public boolean isSuspend()
    {
        return m_bSuspend;
    }

    /**
     * カメラ再開
     */
    public void restartcamera()
    {
        // Resumes by rerunning the full configuration, which reinstalls the callback and starts
        // preview, then clears the suspend flag.
        if(_camera != null)
        {
            cameraSetting(m_tvView.getSurfaceTexture(), m_iLayoutW, m_iLayoutH);
            m_bSuspend = false;
            m_act.m_cv.setSuspend(m_bSuspend);
        }
    }

    /**
     * From the front camera it switches to back; from any other state, including a closed camera,
     * it switches to front. The target must be listed in the camera info. It returns true only
     * when the switch succeeds, and only then updates m_iCamNo and m_cameraChange.
     */
    public boolean changeCam()
    {
        Camera.CameraInfo ci = null;
        boolean bRet = false;

        if(m_cameraOn && !m_bStop)
        {
            Log.i("CameraPreview","changeCam");
            ci = new Camera.CameraInfo();
            // 前面カメラ使用中なら背面カメラに切り替え
            if(m_iCamID == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                for(int i=0; i<m_iCamNum; i++)
                {
                    Camera.getCameraInfo(i, ci);
                    if(Camera.CameraInfo.CAMERA_FACING_BACK == ci.facing)
                    {
                        if(switchCam(Camera.CameraInfo.CAMERA_FACING_BACK))
                        {
                            m_iCamNo = 1;
                            m_cameraChange = true;
                            bRet = true;
                        }
                        break;
                    }
                }
            }
            else
            {
                for(int i=0; i<m_iCamNum; i++)
                {
                    Camera.getCameraInfo(i, ci);
                    if(Camera.CameraInfo.CAMERA_FACING_FRONT == ci.facing)
                    {
                        if(switchCam(Camera.CameraInfo.CAMERA_FACING_FRONT))
                        {
                            m_iCamNo = 0;
                            m_cameraChange = false;
                            bRet = true;
                        }
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Finds the first camera with the requested facing, asks the activity's m_cv to black out
     * unless muted, and opens it through opencamera, passing the facing value. It returns false
     * when no such camera is listed.
     */
    private boolean switchCam(int arg_iFacing)
    {
        Camera.CameraInfo ci = null;
        boolean bRet = false;

        ci = new Camera.CameraInfo();
        for(int i=0; i<m_iCamNum; i++)
        {
            Camera.getCameraInfo(i, ci);
            if(ci.facing != arg_iFacing) continue;

            if(!isCamMute())
            {
                m_act.m_cv.blackout();
            }
            bRet = opencamera(ci.facing);
            break;
        }
        return bRet;
    }

    public int getCameraNo()
    {
        return m_iCamNo;
    }

    public void startJNIThread()
    {
    }
    public void endJNIThread()
    {
    }

    /**
     * Fills the view with grey and centres the activity's no-camera bitmap, using >>1 to halve the
     * spare space. Without a ready surface it only logs.
     */
    private void drawNoCamera(int width, int height)
    {
        Canvas canvas = m_tvView.lockCanvas();
        int w = width;
        int h = height;
        if(null != canvas)
        {
            canvas.drawARGB(255, 189, 189, 189);
            Paint paint = new Paint();
            paint.setARGB(255, 189, 189, 189);
            canvas.drawBitmap(m_act.m_bmpNoCamera, (w - m_act.m_bmpNoCamera.getWidth())>>1, (h - m_act.m_bmpNoCamera.getHeight())>>1, paint);
            m_tvView.unlockCanvasAndPost(canvas);
        }
        else
        {
            Log.d("CameraPreview", "drawNoCamera null ");
        }
    }

    /**
     * Loads the "bg_screen_main" drawable by name, centres it on a white background, and recycles
     * the bitmap after posting the canvas. It does nothing if the surface isn't ready.
     */
    public void drawInitCamera()
    {
        Canvas canvas = m_tvView.lockCanvas();
        if(null != canvas)
        {
            canvas.drawARGB(255, 255, 255, 255);
            Paint paint = new Paint();
            paint.setARGB(255, 255, 255, 255);

            int iResNo = m_act.getResources().getIdentifier("bg_screen_main", "drawable", m_act.getPackageName());
            Bitmap bmpNoCamera = BitmapFactory.decodeResource(m_act.getResources(), iResNo);
            canvas.drawBitmap(bmpNoCamera, (m_tvView.getWidth() - bmpNoCamera.getWidth())>>1, (m_tvView.getHeight() - bmpNoCamera.getHeight())>>1, paint);
            m_tvView.unlockCanvasAndPost(canvas);
            bmpNoCamera.recycle();
        }
    }

    /**
     * Exact, case-sensitive match against the open camera's supported antibanding names. It
     * returns false when no camera is open or the list is null.
     */
    public boolean checkAutoAntibanding(String arg_strAnti)
    {
        boolean bret = false;

        if((0 < m_iCamNum) && (null != _camera))
        {
            Camera.Parameters param = _camera.getParameters();
            List<String> antibandingList = param.getSupportedAntibanding();
            if(null != antibandingList)
            {
                for(String currString : antibandingList)
                {
                    if(currString.equals(arg_strAnti))
                    {
                        bret = true;
                        break;
                    }
                }
            }
        }
        return bret;
    }

    /**
     * Preference order is auto, 50hz, 60hz, then off. With no open camera every check fails, so
     * the result is "off".
     */
    public String initantiset()
    {
        String ret = "";
        if(checkAutoAntibanding("auto")) ret = "auto";
        else
        {
            if(checkAutoAntibanding("50hz")) ret = "50hz";
            else
            {
                if(checkAutoAntibanding("60hz")) ret = "60hz";
                else
                {
                    ret = "off";
                }
            }
        }
        return ret;
    }

    /**
     * Only stores the size; the preview size and slot length follow on the next cameraSetting.
     */
    public void setSendWH(int arg_iX, int arg_iY)
    {
        m_iSendW = arg_iX;
        m_iSendH = arg_iY;
    }

    public void setMyName(String arg_strName)
    {
        Log.d("CameraPreview", "setMyName " + arg_strName);
        String str = arg_strName;
        // A name starting with "MES" is treated as a string resource name and replaced by its
        // text; other names are shown as given.
        if(str.indexOf("MES",0) == 0) str = m_act.getString(m_act.getResources().getIdentifier(arg_strName, "string", m_act.getPackageName()));
        final String strName = str;
        m_strMyName = str;
        // The label is updated through the activity's handler. If m_tvMyName is null at that time,
        // nothing is shown, although m_strMyName still keeps the text.
        m_act.handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                if(m_tvMyName != null)
                {
                    m_tvMyName.setText(strName);
                    m_tvMyName.getPaint().setUnderlineText(true);
                }
            }
        });
    }

    /**
     * Combines the camera's sensor orientation with the display rotation. A front camera adds the
     * two and mirrors the sum: sensor 270 with rotation 90 gives (270+90)%360 = 0, and (360-0)%360
     * = 0. A back camera subtracts: sensor 90 with rotation 0 gives 90.
     */
    public void setCameraDisplayOrientation(int cameraId)
    {
        if(null != _camera)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();

            Camera.getCameraInfo(cameraId, info);
            int rotation = m_act.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation)
            {
                case Surface.ROTATION_0: degrees = 0;
                    break;
                case Surface.ROTATION_90: degrees = 90;
                    break;
                case Surface.ROTATION_180: degrees = 180;
                    break;
                case Surface.ROTATION_270: degrees = 270;
                    break;
                default:
                    break;
            }

            int result;
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            }
            else
            { // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            m_iAngle = result;
            Log.d("CameraPreview", String.format("setCameraDisplayOrientation info.orientation: %d, degrees: %d, rotation: %d, result: %d",
                    info.orientation, degrees, rotation, result));

            _camera.setDisplayOrientation(result);
        }
    }

    /**
     * Only stores the flag. The worker wakeups honour it at once; starting or skipping preview
     * follows on the next cameraSetting.
     */
    public void changeCamMute(boolean arg_bCamChecked)
    {
        m_bCamChecked = arg_bCamChecked;
    }

    public boolean isCamMute()
    {
        return m_bCamChecked;
    }

    /**
     * Builds a text report for every listed camera, opening each in turn through its facing value
     * and releasing it afterwards. Cameras facing neither front nor back are released and left
     * out. This must not run while this class holds a camera, because opening an in-use camera
     * throws.
     */
    public static String showCameraSpec()
    {
        String strSpec = "";
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for(int i=0; i<Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, ci);
            // Camera.open throws RuntimeException if the camera cannot be opened; nothing here
            // catches it.
            Camera camera = Camera.open(ci.facing);
            Camera.Parameters param = camera.getParameters();
            if(ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                strSpec += "CameraInfo:FRONT\n";
            }
            else if(ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                strSpec += "CameraInfo:BACK\n";
            }
            else
            {
                camera.release();
                continue;
            }

            // 手振れ防止
            String str = "";
            boolean isSupported = param.isVideoStabilizationSupported();
            if(isSupported)
            {
                str = "VideoStabilization is Supported";
            }
            else
            {
                str = "VideoStabilization is not Supported";
            }
            strSpec += String.format("VideoStabilization:%s\n", str);
            Log.d("CameraPreview", str);

            // 電力周波数(蛍光灯下でのカメラのちらつき)関連に関する設定
            List<String> antibandingList = param.getSupportedAntibanding();
            if(null != antibandingList)
            {
                strSpec += "SupportedAntibanding:\n";
                for(String currString : antibandingList)
                {
                    Log.d("CameraPreview", "getSupportedAntibanding Antibanding=" + currString);
                    strSpec += currString + " ";
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "Antibanding no support");
                strSpec += "Antibanding no support\n";
            }

            // 色エフェクトの確認
            List<String> coloreffectsList = param.getSupportedColorEffects();
            if(null != coloreffectsList)
            {
                strSpec += "SupportedColorEffects:\n";
                for(String currString : coloreffectsList)
                {
                    Log.d("CameraPreview", "getSupportedColorEffects ColorEffect=" + currString);
                    strSpec += currString + " ";
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "ColorEffect no support");
                strSpec += "ColorEffect no support\n";
            }

            // ホワイトバランスの確認
            List<String> whitebalanceList = param.getSupportedWhiteBalance();
            if(null != whitebalanceList)
            {
                strSpec += "SupportedWhiteBalance:\n";
                for(String currString : whitebalanceList)
                {
                    Log.d("CameraPreview", "getSupportedWhiteBalance WhiteBalance=" + currString);
                    strSpec += currString + " ";
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "WhiteBalance no support");
                strSpec += "WhiteBalance no support\n";
            }

            // フォーカスモード
            Log.d("CameraPreview", String.format("current focus mode:%s", param.getFocusMode() ));
            List<String> focusmodesList = param.getSupportedFocusModes();
            if(null != focusmodesList)
            {
                strSpec += "SupportedFocusModes:\n";
                for(String currString : focusmodesList)
                {
                    Log.d("CameraPreview", "getSupportedFocusModes FocusModes=" + currString);
                    strSpec += currString + " ";
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "FocusModes no support");
                strSpec += "FocusModes no support\n";
            }

            if(param.isZoomSupported())
            {
                List<Integer> zoomratiosList = param.getZoomRatios();
                if(null != zoomratiosList)
                {
                    strSpec += "ZoomRatios:\n";
                    for(Integer currInteger : zoomratiosList)
                    {
                        Log.d("CameraPreview", "getZoomRatios ratious=" + currInteger.toString());
                        strSpec += currInteger.toString() + " ";
                    }
                    strSpec += "\n";
                }
                else
                {
                    Log.d("CameraPreview", "ZoomRatios no list");
                    strSpec += "ZoomRatios no list\n";
                }
            }
            else
            {
                Log.d("CameraPreview", "Zoom no support");
                strSpec += "Zoom no support\n";
            }

            // フラッシュ確認
            List<String> flashmodesList = param.getSupportedFlashModes();
            if(null != flashmodesList)
            {
                strSpec += "SupportedFlashModes:\n";
                for(String currString : flashmodesList)
                {
                    Log.d("CameraPreview", "getSupportedFlashModes FlashModes=" + currString);
                    strSpec += currString + " ";
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "FlashModes no support");
                strSpec += "FlashModes no support\n";
            }

            // シーン確認
            List<String> scenemodesList = param.getSupportedSceneModes();
            if(null != scenemodesList)
            {
                strSpec += "SupportedSceneModes:\n";
                for(String currString : scenemodesList)
                {
                    Log.d("CameraPreview", "getSupportedSceneModes=" + currString);
                    strSpec += currString + " ";
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "SceneModes no support");
                strSpec += "SceneModes no support\n";
            }

            List<int[]> previewfpsrangeList=param.getSupportedPreviewFpsRange();
            if(null != previewfpsrangeList)
            {
                strSpec += "SupportedPreviewFpsRange:\n";
                for(int[] currint : previewfpsrangeList)
                {
                    String fpsString = "";
                    for(int ii=0; ii<currint.length; ii++)
                    {
                        if(fpsString != "")
                        {
                            fpsString += " - ";
                        }
                        fpsString += String.valueOf(currint[ii]);
                    }
                    Log.d("CameraPreview", "getSupportedPreviewFpsRange=" + fpsString);
                    strSpec += fpsString + " ";
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "PreviewFpsRange no support");
                strSpec += "PreviewFpsRange no support\n";
            }

            // プレビューサイズの確認
            List<Camera.Size> sizeList = param.getSupportedPreviewSizes();
            if(null != sizeList)
            {
                strSpec += "SupportedPreviewSizes:\n";
                for(Camera.Size currSize : sizeList)
                {
                    Log.d("CameraPreview", String.format("Supported Preview Sizes w=%d h=%d", currSize.width, currSize.height));
                    strSpec += String.format("w=%d,h=%d ",currSize.width,currSize.height);
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "PreviewSizes no support");
                strSpec += "PreviewSizes no support\n";
            }

            List<Camera.Size> lList = param.getSupportedPictureSizes();

            if(null != lList)
            {
                strSpec += "SupportedPictureSizes:\n";
                for(Camera.Size currSize : lList)
                {
                    Log.d("CameraPreview", "getSupportedPictureSizes camera w=" + String.valueOf(currSize.width) + " , H=" + String.valueOf(currSize.height));
                    strSpec += String.format("w=%d,h=%d ",currSize.width,currSize.height);
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview","PictureSizes no support");
                strSpec += "PictureSizes no support\n";
            }

            List<Integer> fList = param.getSupportedPreviewFormats();
            if(null != fList)
            {
                strSpec += "SupportedPreviewFormats:\n";
                for(Integer currSize : fList)
                {
                    Log.d("CameraPreview", "getSupportedPreviewFormats f=" + String.valueOf(currSize.intValue()));
                    strSpec += String.format("%d ",currSize.intValue());
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "PreviewFormats no support");
                strSpec += "PreviewFormats no support\n";
            }

            List<Integer> spList = param.getSupportedPictureFormats();

            if(null != spList)
            {
                strSpec += "SupportedPictureFormats:\n";
                for(Integer currSize : spList)
                {
                    Log.d("CameraPreview", "getSupportedPictureFormats sp=" + String.valueOf(currSize.intValue()));
                    strSpec += String.format("%d ",currSize.intValue());
                }
                strSpec += "\n";
            }
            else
            {
                Log.d("CameraPreview", "PictureFormats no support");
                strSpec += "PictureFormats no support\n";
            }
            strSpec += "\n\n";
            // Fetches camera info only to log the sensor orientation; the report itself gets just
            // blank lines here.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(ci.facing, info);
            Log.d("CameraPreview", String.format("CameraDisplayOrientation %d", info.orientation ));
            strSpec += "\n\n";

            camera.release();
        }
        return strSpec;
    }

    /**
     * Toggles the camera. If one is open, it remembers the id and releases it; otherwise it
     * reopens the remembered id. Returns true after releasing, or opencamera's result after
     * reopening. It does nothing once Stop has run or when the camera is disabled.
     */
    public boolean CamAppSuspend()
    {
        boolean bRet = false;
        if(m_cameraOn && !m_bStop)
        {
            if(null != _camera)
            {
                Log.d("CameraPreview", "stopcamera");
                m_iCamID_BeforeCallCamApp = m_iCamID;
                Log.d("CameraPreview", String.format("stopcamera %d", m_iCamID_BeforeCallCamApp));
                stopcamera();
                bRet = true;
            }
            else
            {
                Log.d("CameraPreview", String.format("opencamera %d", m_iCamID_BeforeCallCamApp));
                bRet = opencamera(m_iCamID_BeforeCallCamApp);
            }
        }
        return bRet;
    }

    /**
     * Only a back camera with normal mapping rotates, by 360 - m_iAngle; angle 90 gives 270, and
     * angle 0 gives 360. Every other case gives 0, and the m_bIsHMD check comes last so it always
     * forces 0.
     */
    public int rote()
    {
        int iRotate = 0;
        if(Camera.CameraInfo.CAMERA_FACING_BACK == m_iCamID && FRONT_BACK_NORMAL == m_iFrontBackReverse)
        {
            iRotate = 360 - m_iAngle;
        }
        if(m_bIsHMD) iRotate = 0; // HMDの場合は無条件で０回転
        return iRotate;
    }

    /**
     * Reads six integer lines in order. A missing line or non-number stops parsing, leaving that
     * field and later ones with their previous values. A missing file changes nothing.
     */
    private void load_FocusCheckFile()
    {
        String strFile = m_act.getString(R.string.FILE_FOCUSCHECK);
        File f = new File(m_act.m_strSavePath + strFile);
        if(f.exists())
        {
            FileInputStream input = null;
            try {
                input = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(null != input)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                try {
                    m_iInitLeftTopPosX = Integer.parseInt(reader.readLine());
                    m_iInitLeftTopPosY = Integer.parseInt(reader.readLine());
                    m_iInitRightBottomX = Integer.parseInt(reader.readLine());
                    m_iInitRightBottomY = Integer.parseInt(reader.readLine());
                    m_iInitFocusWeight = Integer.parseInt(reader.readLine());
                    m_iInitFocusMode = Integer.parseInt(reader.readLine());
                    reader.close();
                    input.close();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    boolean isUseCam()
    {
        return m_bUseCamera;
    }

    /**
     * Resets all three values to 0 once the file opens, then parses three lines. A short or
     * malformed file therefore leaves the remaining fields at 0, which means auto white balance
     * and EXPOSURE_AUTO. A missing file leaves the -1 defaults, so cameraSetting keeps the
     * camera's own settings.
     */
    private void load_WhiteBaranceAndExposureFile()
    {
        String strFile = m_act.getString(R.string.FILE_WHITEBARANCE_EXPOSURE_CHECK);
        File f = new File(m_act.m_strSavePath + strFile);
        if(f.exists())
        {
            FileInputStream input = null;
            try {
                input = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(null != input)
            {
                m_iWhiteBarance = 0;
                m_iLockExposure = 0;
                m_iExposure = 0;
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                try {
                    m_iWhiteBarance = Integer.parseInt(reader.readLine());
                    m_iLockExposure = Integer.parseInt(reader.readLine());
                    m_iExposure = Integer.parseInt(reader.readLine());
                    reader.close();
                    input.close();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
