/*
 * Robolectric tests that open vqsmCollaboActivity from the portal's intent, resolved through the
 * package manager, and check camera capture, frame sending, GL drawing, audio loopback with
 * muting, exposure clamping and the result handed back to VQSCBemapPortal. Each test gets a fresh
 * Microphone and a speaker listener on ShadowAudioTrack that records the loudest sample played
 * into `loudest`. Camera info in ShadowCamera is cleared before each test, so every test adds the
 * cameras it wants before opening. A camera is only used after `cameraSurfaceAvailable` hands the
 * preview its surface. Every controller goes into `controllers` so tearDown can finish it.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.pelnevan.vqscollabo.stub.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class vqsmCollaboActivityTest {

    /**
     * Filled by `open` and by the portal test, then passed to Device.finish in tearDown; a
     * controller left out of this list would not be passed there.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Microphone mic;
    /** The loudest sample the speaker played since the last clear. */
    private final AtomicInteger loudest = new AtomicInteger();
    /**
     * Reads the PCM as 16-bit little-endian samples and skips a trailing odd byte; for example
     * bytes 0xA0, 0x0F give 0x0FA0 = 4000, and 0x00, 0x80 give (short)0x8000 = -32768, whose
     * absolute value is 32768.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
            // Keeps the running maximum until the test resets it with set(0); the AtomicInteger
            // lets the listener and the test thread share the value without locks.
            loudest.accumulateAndGet(sample, Math::max);
        }
    };

    @Before
    public void setUp() {
        // ShadowCamera keeps camera info statically, so clearing it keeps cameras added by an
        // earlier test from leaking in; a test that adds none sees a device with no camera.
        ShadowCamera.clearCameraInfo();
        mic = new Microphone();
        // Registered once per test and removed in tearDown, so listeners do not pile up across
        // tests.
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        Device.finish(controllers);
        ShadowAudioTrack.removeAudioDataListener(speaker);
        mic.close();
    }

    /** The intent the portal starts the conference with on a match (VQSCBemapPortal.startVQSCollaboActivity). */
    private static Intent portalIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vqscollabo-nc5-1-bis1://localhost/vqs/c.getvct.php?p1=user1&h2=pw1&reserveid=room1&retmethod="));
        intent.putExtra("InterpreterMode", false);
        intent.putExtra("Defmedia", 1);
        intent.putExtra("EnableVideo", 1);
        intent.putExtra("UserName", "Hanako");
        return intent;
    }

    /** Starts the conference the way Android does: the manifest's filter picks the activity. */
    private vqsmCollaboActivity open(Intent intent) {
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Checking the resolved class shows that the manifest's intent filter routes this intent,
        // not just an explicit component.
        assertEquals(vqsmCollaboActivity.class.getName(), ri.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<vqsmCollaboActivity> c = Robolectric.buildActivity(vqsmCollaboActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** What Android does once the camera view is on screen: its TextureView gets a surface. */
    private static void cameraSurfaceAvailable(vqsmCollaboActivity conf) {
        cameraTextureView view = conf.findViewById(R.id.surfaceViewCamera);
        // The test calls the view's listener directly with a 320x240 SurfaceTexture, because
        // nothing else hands the view a surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Lets the microphone record for up to millis; whether the speaker played the tone meanwhile. */
    private boolean heardWhileSpeaking(long millis) {
        // Clearing `loudest` only after this pause keeps earlier sound from counting toward this
        // check.
        Device.clock(300);  // what was recorded before has been played by now
        loudest.set(0);
        long end = System.currentTimeMillis() + millis;
        // Stops early once a sample reaches 4000, about an eighth of full scale (32767); a muted
        // path runs the whole `millis` of wall time and returns false.
        while (System.currentTimeMillis() < end && loudest.get() < 4000) {
            mic.period();
            Device.clock(40);
        }
        return loudest.get() >= 4000;
    }

    @Test
    public void opensFromThePortalIntentWithTheOwnCameraWhoseFramesAreSentAndShown() throws Exception {
        // Back camera at id 0 and front at id 1; the assertion below expects the front one to be
        // opened.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        vqsmCollaboActivity conf = open(portalIntent());
        assertEquals("user1", conf.m_strID);
        assertEquals("room1", conf.m_strRID);

        cameraSurfaceAvailable(conf);

        assertTrue(conf.m_preview.isUseCam());
        Camera camera = conf.m_preview._camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // Runs tasks posted to the main looper so the name label has been set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hanako", conf.m_tvMyName.getText().toString());

        // the camera delivers NV21 preview frames; each accepted one is converted and sent
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width*height luma bytes plus half as many chroma bytes; at 320x240
        // that is 115200 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        long end = System.currentTimeMillis() + 5000;
        // Frames are offered repeatedly because a given frame need not be accepted; the 5 s
        // wall-clock bound keeps the test from hanging.
        while (conf.getCurSendFrame() == 0 && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            Device.clock(200);
        }
        assertTrue(conf.getCurSendFrame() > 0);
        assertTrue(conf.getVideoCurSendSpeed() > 0);

        // the other participant's slot draws what the engine receives, on the GL thread Android would run
        GLSurfaceView slot = conf.findViewById(R.id.surfaceViewPlay0);
        // The renderer is read from GLSurfaceView's private mRenderer field and driven on the test
        // thread in the order created, changed, draw.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(slot, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        assertTrue(conf.getCurRecvSpeed_Video(0) > 0);
    }

    @Test
    public void aSavedExposureOutsideTheCamerasRangeIsGivenWithinIt() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Context context = RuntimeEnvironment.getApplication();
        // The saved settings file sits under external storage at a path built from two string
        // resources and is written before the activity opens.
        File saved = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.CONFIG_SUBFOLDER)
                + "/" + context.getString(R.string.FILE_WHITEBARANCE_EXPOSURE_CHECK));
        saved.getParentFile().mkdirs();
        // white balance 0, exposure locked (manual), compensation index 99
        Files.write(saved.toPath(), "0\n1\n99\n".getBytes("UTF-8"));
        vqsmCollaboActivity conf = open(portalIntent());

        cameraSurfaceAvailable(conf);

        Camera camera = conf.m_preview._camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // 99 lies above the camera's range, so the parameter must equal the maximum compensation.
        assertEquals(camera.getParameters().getMaxExposureCompensation(), camera.getParameters().getExposureCompensation());
    }

    @Test
    public void onANexus7EachFrameOfTheSameSizeIsSentCroppedAsTheFirst() throws Exception {
        // The model is set before the activity opens, so it is in place for everything the
        // activity does from creation on.
        ShadowBuild.setModel("Nexus 7");
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        vqsmCollaboActivity conf = open(portalIntent());
        cameraSurfaceAvailable(conf);
        Camera camera = conf.m_preview._camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a bright left half and a dark right half
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 fills the chroma plane; the loop then overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // With width 320, columns 0 to 159 get luma 235 and columns 160 to 319 get 16.
            frame[i] = (byte) (i % size.width < size.width / 2 ? 235 : 16);
        }

        long end = System.currentTimeMillis() + 5000;
        // Waits until the activity has created its off-screen bitmap, which holds the frame as it
        // was sent.
        while (conf.m_cv.m_bitmapOffScreen == null && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            Device.clock(200);
        }
        Bitmap sent = conf.m_cv.m_bitmapOffScreen;
        int[] first = new int[sent.getWidth() * sent.getHeight()];
        sent.getPixels(first, 0, sent.getWidth(), 0, 0, sent.getWidth(), sent.getHeight());
        // After 1100 ms of device clock a second, identical frame is offered; reading the same
        // bitmap object again must give the same pixels, so both frames were cropped alike.
        Device.clock(1100);
        shadowOf(camera).invokePreviewCallback(frame);
        int[] second = new int[first.length];
        sent.getPixels(second, 0, sent.getWidth(), 0, 0, sent.getWidth(), sent.getHeight());
        assertArrayEquals(first, second);
    }

    @Test
    public void opensWithTheNoCameraImageWhenTheDeviceHasNoCamera() {
        // No camera was added, so ShadowCamera reports none after setUp cleared it.
        vqsmCollaboActivity conf = open(portalIntent());

        cameraSurfaceAvailable(conf);

        assertFalse(conf.m_preview.isUseCam());
        assertNull(conf.m_preview._camera);
        assertNotNull(conf.m_bmpNoCamera);
        assertEquals(0, conf.getVideoCurSendSpeed());
    }

    @Test
    public void micSoundIsPlayedBackThroughTheEngineUntilMuted() throws Exception {
        vqsmCollaboActivity conf = open(portalIntent());

        assertTrue(heardWhileSpeaking(5000));
        assertTrue(conf.getAudioCurSendSpeed() > 0);
        assertTrue(conf.getRecvCurSpeed_Audio(0) > 0);

        // The first click mutes recording, the second unmutes it, and the play-mute click then
        // silences the speaker.
        conf.m_tbRecMute.performClick();
        assertFalse(heardWhileSpeaking(1000));

        conf.m_tbRecMute.performClick();
        assertTrue(heardWhileSpeaking(5000));

        conf.m_tbPlayMute.performClick();
        assertFalse(heardWhileSpeaking(1000));
    }

    @Test
    public void leavingReturnsOkSoThePortalLoadsNextUrlAndBackReturnsTheOtherResult() throws Exception {
        // Without a --port option the server takes any free port, so the port is read back with
        // api.port().
        ApiStandIn api = ApiStandIn.start("target/stub-keys.jks");
        try {
            Device device = new Device();
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // ApiDom points the portal at the local server instead of the service.
            launch.putExtra("ApiDom", "localhost:" + api.port());
            ActivityController<VQSCBemapPortal> pc = Robolectric.buildActivity(VQSCBemapPortal.class, launch).setup();
            controllers.add(pc);
            VQSCBemapPortal portal = pc.get();
            WebView page = portal.findViewById(R.id.webViewBemap);
            device.serve(page);
            // The portal's first page load carries the uid that later requests must use.
            device.until("login page", 10000, () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("uid="));
            String uid = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("uid");
            String next = "https://localhost:" + api.port() + "/next";
            String back = "https://localhost:" + api.port() + "/back";

            // Two rounds on one portal: the exit button must return RESULT_OK and lead to nexturl,
            // and Back must return RESULT_CANCELED and lead to retmethod.
            for (boolean exit : new boolean[] {true, false}) {
                // the page's link: the customer waits for an interpreter, and one is matched
                page.getWebViewClient().shouldOverrideUrlLoading(page, "jp.co.pelnevan.vqscollabo-nc5-1-bis1://portal?cmd=pollu&uid=" + uid
                        + "&toc=60&intp=1&toa=5&nexturl=" + URLEncoder.encode(next, "UTF-8") + "&retmethod=" + URLEncoder.encode(back, "UTF-8"));
                // match makes the server's next getMatching for this uid answer status "0" with
                // the conference details.
                api.match(uid);
                device.until("conference", 10000, () -> shadowOf(portal).peekNextStartedActivityForResult() != null);
                Intent started = shadowOf(portal).getNextStartedActivityForResult().intent;
                // The started intent is copied and passed to `open`, so it is also resolved
                // through the manifest.
                vqsmCollaboActivity conf = open(new Intent(started));
                Device.clock(700);

                if (exit) {
                    conf.m_btnExit.performClick();
                } else {
                    conf.onBackPressed();
                }

                assertTrue(conf.isFinishing());
                assertTrue(conf.m_fInExiting);
                int result = shadowOf(conf).getResultCode();
                assertEquals(exit ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                // Hands the conference's result and result intent back to the portal, whose next
                // page load shows which URL it picked.
                shadowOf(portal).receiveResult(started, result, shadowOf(conf).getResultIntent());
                String expected = exit ? next : back;
                device.until("page after the conference", 10000, () -> expected.equals(shadowOf(page).getLastLoadedUrl()));
            }
        } finally {
            // Stops the server even when an assertion fails, so its port is released.
            api.stop();
        }
    }
}
