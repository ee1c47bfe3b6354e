/*
 * Robolectric tests of the in-app browser started from the conference screen. Each test opens the
 * conference from a deep link, may save a login through the settings screen, then builds the
 * browser from the intent the conference asked to start. They check the portal URL and headers
 * loaded into the WebView, which links it hands on to a new conference, how a short proxy file is
 * handled, and the result the back button returns. Because Robolectric does not launch started
 * activities, every screen is built by hand from the recorded intent, and its result is fed back
 * by hand.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class mybrowserActivityTest {

    /**
     * Every activity built through start() is recorded here, so teardown also covers the settings
     * screen and the browser.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        Device.finish(controllers);
    }

    /**
     * Builds and runs the activity through setup() and records its controller before returning the
     * activity.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The conference as the portal opens it. */
    private vqsmCollaboActivity conference() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vqscollabo-nc5-1-bis1://localhost/vqs/c.getvct.php?p1=user1&h2=pw1&reserveid=room1&retmethod="));
        // This value must reappear on the intent the browser starts for a new conference.
        intent.putExtra("stretcheight", 24);
        vqsmCollaboActivity conf = start(vqsmCollaboActivity.class, intent);
        // the clock runs on while the conference waits for the first sound of the other side
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return conf;
    }

    /** Saves the login on the settings screen the conference opens, and comes back. */
    private void saveLogin(vqsmCollaboActivity conf, String url, String id, String pass) {
        conf.findViewById(R.id.open_setting).performClick();
        // The intent the conference asked to start with a result; the settings screen is built
        // from it because Robolectric does not launch it.
        Intent intent = shadowOf(conf).getNextStartedActivityForResult().intent;
        SettingActivity s = start(SettingActivity.class, intent);
        ((EditText) s.findViewById(R.id.edittextOrgID)).setText(url);
        ((EditText) s.findViewById(R.id.edittextID)).setText(id);
        ((EditText) s.findViewById(R.id.edittextPassword)).setText(pass);
        s.findViewById(R.id.buttonloginsave).performClick();
        // Answers the confirmation that saving the login shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirmDlgPositive).performClick();
        s.findViewById(R.id.settingbackbutton).performClick();
        // Hands the settings screen's result back to the conference, as the platform would when
        // that screen finishes.
        shadowOf(conf).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** The browser from the intent the conference's browser control started. */
    private mybrowserActivity browser(vqsmCollaboActivity conf) {
        conf.findViewById(R.id.open_browser).performClick();
        Intent intent = shadowOf(conf).getNextStartedActivityForResult().intent;
        assertEquals(mybrowserActivity.class.getName(), intent.getComponent().getClassName());
        // Empties the conference's queue of started intents, so nothing from this click is left
        // over.
        shadowOf(conf).clearNextStartedActivities();
        return start(mybrowserActivity.class, intent);
    }

    @Test
    public void opensThePortalLoggedInWithTheSavedLogin() {
        vqsmCollaboActivity conf = conference();
        saveLogin(conf, "localhost:8443/portal/", "user 1", "p&w");

        WebView web = browser(conf).findViewById(R.id.webview);

        assertEquals("https://localhost:8443/portal/?UID=user%201&PWD=p%26w&SCH=jp.co.pelnevan.vqscollabo-nc3-a&at=3",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("no-cache", shadowOf(web).getLastAdditionalHttpHeaders().get("Pragma"));
    }

    @Test
    public void getvctLinkOfThePageStartsTheConference() {
        vqsmCollaboActivity conf = conference();
        // With an empty address the portal base from the resources is used, as checked below.
        saveLogin(conf, "", "user1", "pw1");
        mybrowserActivity b = browser(conf);
        WebView web = b.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith(RuntimeEnvironment.getApplication().getString(R.string.PORTAL_URL_BASE) + "?UID=user1&"));

        // a plain link of the page is the WebView's own business
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost:8443/portal/list.php"));
        assertNull(shadowOf(b).getNextStartedActivity());

        String link = "jp.co.pelnevan.vqscollabo-nc3-a://localhost/vqs/c.getvct.php?p1=user1&h2=pw1&reserveid=room2";
        // A link in the conference scheme is caught here instead of being loaded.
        web.getWebViewClient().shouldOverrideUrlLoading(web, link);

        Intent started = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
        // The stretch height the conference was started with is carried on to the new conference.
        assertEquals(24, started.getIntExtra("stretcheight", 0));
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(vqsmCollaboActivity.class.getName(), ri.activityInfo.name);
        // The WebView's page is unchanged, so the link was not loaded into it.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aProxyFileWithFewerLinesStillOpensThePortal() throws Exception {
        vqsmCollaboActivity conf = conference();
        saveLogin(conf, "", "user1", "pw1");
        File proxy = new File(conf.getFilesDir(), conf.getString(R.string.FILE_PROXY));
        // A proxy file of only two lines, written where the app reads it.
        Files.write(proxy.toPath(), "1\n1\n".getBytes("UTF-8"));

        WebView web = browser(conf).findViewById(R.id.webview);

        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?UID=user1&"));
    }

    @Test
    public void backReturnsOk() {
        mybrowserActivity b = browser(conference());

        // Back must finish the browser with RESULT_OK for the conference that started it.
        b.findViewById(R.id.buttonbrowerback).performClick();

        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }
}
