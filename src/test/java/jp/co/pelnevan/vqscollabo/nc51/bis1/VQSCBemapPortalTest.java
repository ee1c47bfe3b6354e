package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelnevan.vqscollabo.stub.ApiStandIn;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VQSCBemapPortalTest {

    /**
     * Links with this prefix are handled by the portal's WebViewClient, and their parameters
     * follow the "?".
     */
    private static final String SCHEME = "jp.co.pelnevan.vqscollabo-nc5-1-bis1://portal?";

    private ApiStandIn api;
    private Device device;
    /**
     * A test may start several portals, and every one of them is destroyed in tearDown.
     */
    private final List<ActivityController<VQSCBemapPortal>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start("target/stub-keys.jks");
        // Constructing the Device installs the MediaPlayer hooks, so players created from here on
        // are collected in device.players.
        device = new Device();
    }

    @After
    public void tearDown() {
        for (ActivityController<VQSCBemapPortal> c : controllers) {
            c.pause().stop().destroy();
        }
        api.stop();
    }

    private Intent launchIntent(String apiDomain, String interpreterMode) {
        Context context = RuntimeEnvironment.getApplication();
        // The app's launch intent is the one a launcher would send; the first test checks that it
        // resolves to the portal.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("ApiDom", apiDomain);
        launch.putExtra("InterpreterMode", interpreterMode);
        return launch;
    }

    private ActivityController<VQSCBemapPortal> start(String apiDomain, String interpreterMode) {
        ActivityController<VQSCBemapPortal> c =
                Robolectric.buildActivity(VQSCBemapPortal.class, launchIntent(apiDomain, interpreterMode)).setup();
        controllers.add(c);
        // Registering the main WebView makes Device fetch each URL the portal loads into it and
        // call the client's finished or error callback.
        device.serve(page(c.get()));
        return c;
    }

    /** Starts the portal against the stand-in and waits for its login page. */
    private VQSCBemapPortal open(String interpreterMode) {
        VQSCBemapPortal portal = start("localhost:" + api.port(), interpreterMode).get();
        // An InterpreterMode of "1" expects the interpreter login page; any other value expects
        // the customer one.
        String role = "1".equals(interpreterMode) ? "interpreter" : "customer";
        // The test waits up to 10 s of wall clock, stepping the looper and page loads, until the
        // last loaded URL carries an ssid on that role's path.
        device.until("login page", 10000, () -> url(portal).contains("/portal/" + role + "?ssid="));
        return portal;
    }

    private static WebView page(Activity portal) {
        return portal.findViewById(R.id.webViewBemap);
    }

    private static String url(Activity portal) {
        String url = shadowOf(page(portal)).getLastLoadedUrl();
        // Before the first load there is no URL; returning "" lets the contains and equals checks
        // fail quietly instead of throwing.
        return url == null ? "" : url;
    }

    private static String uid(Activity portal) {
        // The uid query parameter of the current page, or null if the page has none.
        return Uri.parse(url(portal)).getQueryParameter("uid");
    }

    private int count(String api) {
        int n = 0;
        for (String request : this.api.requests()) {
            // The trailing space means a name counts only where it is followed directly by a
            // space, so an API whose name merely begins with this one is not counted.
            if (request.contains("/" + api + " ")) {
                n++;
            }
        }
        return n;
    }

    private static Dialog message(VQSCBemapPortal portal) {
        // The message box is looked up by its fragment tag; it is null until the portal has shown
        // one.
        DialogFragment f = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("JTalkMessageBox");
        return f == null ? null : f.getDialog();
    }

    private static String messageText(VQSCBemapPortal portal) {
        Dialog d = message(portal);
        // A missing or hidden dialog reads as "", so showsMessage keeps polling instead of failing
        // early.
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.textDialogMessage)).getText().toString();
    }

    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void showsMessage(VQSCBemapPortal portal, int message) {
        String text = portal.getString(message);
        // The test waits through device.until, so the looper and page loads keep running while the
        // message is awaited.
        device.until("message " + text, 10000, () -> text.equals(messageText(portal)));
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** What the page's link would make the WebView open. */
    private static void pageOpens(VQSCBemapPortal portal, String url) {
        // Whether the client handled the link is ignored, and unlike Device.click, the WebView is
        // never told to load the link itself.
        page(portal).getWebViewClient().shouldOverrideUrlLoading(page(portal), url);
    }

    private static MediaPlayer player(Device device, int rawId) {
        for (MediaPlayer p : device.players) {
            // The first player created for that raw resource; null while the portal hasn't created
            // one.
            if (shadowOf(p).getSourceResId() == rawId) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void launcherOpensWithBothWebViewsAndHiddenOfflinePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(VQSCBemapPortal.class.getName(), launch.getComponent().getClassName());
        launch.putExtra("ApiDom", "localhost:" + api.port());

        // the main looper stays paused, so the API answer can't have changed the screen yet
        ActivityController<VQSCBemapPortal> c = Robolectric.buildActivity(VQSCBemapPortal.class, launch).create().start().resume();
        controllers.add(c);

        WebView offline = c.get().findViewById(R.id.webViewOffline);
        assertNotNull(page(c.get()));
        // The offline WebView already has its asset page loaded but stays hidden.
        assertEquals("file:///android_asset/message_offline.html", shadowOf(offline).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, offline.getVisibility());
    }

    @Test
    public void firstStartSavesTheHostIdAndASecondStartReusesIt() {
        VQSCBemapPortal portal = open("0");
        // The first start stores a HostID preference after a single getHostId request.
        String hostId = PreferenceManager.getDefaultSharedPreferences(portal).getString("HostID", null);
        assertNotNull(hostId);
        assertEquals(1, count("getHostId"));

        // A second portal in the same test sees the stored HostID, so it only asks for a session;
        // both getSession requests carry that ID.
        open("0");

        assertEquals(1, count("getHostId"));
        assertEquals(2, count("getSession"));
        assertTrue(api.requests().stream().filter(r -> r.contains("/getSession ")).allMatch(r -> r.contains(hostId)));
    }

    @Test
    public void updateMessageOffersUpdateOrLogin() {
        api.update("YES");
        VQSCBemapPortal portal = start("localhost:" + api.port(), "0").get();
        showsMessage(portal, R.string.mes_jtalk_update);
        Dialog d = message(portal);
        assertTrue(shown(d, R.id.positive_button) && shown(d, R.id.negative_button));

        d.findViewById(R.id.negative_button).performClick();

        device.until("login page", 10000, () -> url(portal).contains("/portal/customer?ssid="));
    }

    @Test
    public void forcedUpdateOpensTheStoreAndReturnsToANewSession() {
        // Under "FORCE", only the neutral button is shown.
        api.update("FORCE");
        ActivityController<VQSCBemapPortal> c = start("localhost:" + api.port(), "0");
        VQSCBemapPortal portal = c.get();
        showsMessage(portal, R.string.mes_jtalk_force_update);
        Dialog d = message(portal);
        assertFalse(shown(d, R.id.positive_button) || shown(d, R.id.negative_button));

        d.findViewById(R.id.neutral_button).performClick();
        // 100 ms of running lets the click's posted work start the store intent.
        device.run(100);

        Intent store = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://"));
        api.update("NO");
        c.pause().stop().restart().start().resume();
        device.until("login page", 10000, () -> url(portal).contains("/portal/customer?ssid="));
        assertEquals(2, count("getSession"));
    }

    @Test
    public void customerWaitsForAnInterpreterAndTheConferenceStarts() {
        VQSCBemapPortal portal = open("0");
        String uid = uid(portal);
        device.click(page(portal), "pollu");

        showsMessage(portal, R.string.mes_jtalk_calling_c);
        assertTrue(shown(message(portal), R.id.neutral_button));
        // The calling tone must be playing and looping while the customer waits.
        MediaPlayer ring = player(device, R.raw.calling_sound_mono_20160123);
        assertTrue(ring.isPlaying() && ring.isLooping());
        // Waiting for at least two getMatching requests shows the polling repeats before a match
        // is arranged.
        device.until("polling", 10000, () -> count("getMatching") >= 2);

        api.match(uid);

        // The conference is started for result, so the test polls the for-result queue rather than
        // the plain one.
        device.until("conference", 10000, () -> shadowOf(portal).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(portal).getNextStartedActivityForResult();
        // The request code is 1001, and the intent is a VIEW of the conference scheme with the
        // session's uid as p1 and the API domain as an extra.
        assertEquals(1001, started.requestCode);
        Uri data = started.intent.getData();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("vqscollabo-nc5-1-bis1", data.getScheme());
        assertEquals("/vqs/c.getvct.php", data.getPath());
        assertEquals(uid, data.getQueryParameter("p1"));
        assertNotNull(data.getQueryParameter("h2"));
        assertNotNull(data.getQueryParameter("reserveid"));
        assertEquals("localhost:" + api.port(), started.intent.getStringExtra("ApiDomain"));
        // The tone stops once the conference is started.
        assertFalse(ring.isPlaying());
    }

    @Test
    public void answersWithoutOptionalFieldsAndLinksWithoutACommandStillLeadToTheConference() {
        // Each omitted field must be optional, and the conference intent then carries no
        // EnableVideo extra.
        api.omit("update", "Defmedia", "enabeVideo");
        VQSCBemapPortal portal = open("0");
        String uid = uid(portal);

        // A link carrying a uid but no cmd starts no polling, so getMatching stays at 0.
        pageOpens(portal, SCHEME + "uid=" + uid);
        assertEquals(0, count("getMatching"));

        device.click(page(portal), "pollu");
        api.match(uid);
        device.until("conference", 10000, () -> shadowOf(portal).peekNextStartedActivityForResult() != null);
        Intent conference = shadowOf(portal).getNextStartedActivityForResult().intent;
        assertFalse(conference.hasExtra("EnableVideo"));
    }

    @Test
    public void aReplyCutShortIsReportedAsUnreadable() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // A length of 0 makes HttpServer send a chunked reply; only a fragment of JSON
            // follows, and the handler holds the reply open for 1.5 s.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"response\":".getBytes("UTF-8"));
            ex.getResponseBody().flush();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // the test is over
            }
        });
        server.start();
        try {
            VQSCJsonThread json = new VQSCJsonThread(new JSONObject(), new URL("http://localhost:" + server.getAddress().getPort() + "/api/customer/getSession"));
            // The 500 ms read timeout runs out well before the 1.5 s the server holds the reply,
            // so the read fails partway through the body.
            json.setReadTimeout(500);
            // The code starts at 1, so a callback that is never called cannot pass as the expected
            // -2.
            int[] code = {1};
            json.setCallbacks((params, err) -> code[0] = err);
            // run() is called on the test thread, so the callback has fired by the time it
            // returns.
            json.run();
            assertEquals(-2, code[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void matchingEndsWithTheMessageOfItsAnswer() throws Exception {
        VQSCBemapPortal portal = open("0");
        String uid = uid(portal);

        device.click(page(portal), "pollu");
        // A no-stay answer for this uid ends the wait with its own message.
        api.noStay(uid);
        showsMessage(portal, R.string.mes_jtalk_matching_nostay);

        // a server that didn't issue the session answers -1
        ApiStandIn other = ApiStandIn.start("target/stub-keys.jks");
        try {
            pageOpens(portal, SCHEME + "cmd=pollu&uid=" + uid + "&toc=60&intp=1&toa=5"
                    + "&if=" + encode("https://localhost:" + other.port() + "/api/customer/getMatching"));
            showsMessage(portal, R.string.mes_jtalk_matching_err);
        } finally {
            other.stop();
        }

        // With toc set to 1, the wait ends with the timeout message.
        pageOpens(portal, SCHEME + "cmd=pollu&uid=" + uid + "&toc=1&intp=1&toa=5");
        showsMessage(portal, R.string.mes_jtalk_matching_timeout);
    }

    @Test
    public void stopButtonEndsTheWait() throws Exception {
        VQSCBemapPortal portal = open("0");
        String back = "https://localhost:" + api.port() + "/back";
        // The retmethod parameter names the page to load once the wait is stopped.
        pageOpens(portal, SCHEME + "cmd=pollu&uid=" + uid(portal) + "&toc=60&intp=1&toa=5&retmethod=" + encode(back));
        showsMessage(portal, R.string.mes_jtalk_calling_c);

        message(portal).findViewById(R.id.neutral_button).performClick();

        // The stop button loads the return page.
        device.until("return page", 10000, () -> url(portal).equals(back));
        int polls = count("getMatching");
        // 2.5 s later the getMatching count hasn't changed, so polling stopped, and the calling
        // tone is off.
        device.run(2500);
        assertEquals(polls, count("getMatching"));
        assertFalse(player(device, R.raw.calling_sound_mono_20160123).isPlaying());
    }

    @Test
    public void interpreterWaitsForACallAndAcceptsIt() {
        VQSCBemapPortal portal = open("1");
        String uid = uid(portal);
        device.click(page(portal), "polli");
        // Two getCheckCall requests show the interpreter's polling repeats.
        device.until("check call polling", 10000, () -> count("getCheckCall") >= 2);

        api.call(uid);

        device.until("incoming page", 10000, () -> url(portal).contains("/incoming/interpreter"));
        // The call tone's player is created asynchronously, so the test waits for it before
        // checking that it plays.
        device.until("call tone", 10000, () -> player(device, R.raw.call05_01) != null);
        assertTrue(player(device, R.raw.call05_01).isPlaying());

        // the caller is matched already when the interpreter accepts
        api.match(uid);
        // The receivei link on the incoming page accepts the call, and the conference intent
        // carries the uid and InterpreterMode true.
        device.click(page(portal), "receivei");

        device.until("conference", 10000, () -> shadowOf(portal).peekNextStartedActivityForResult() != null);
        Intent conference = shadowOf(portal).getNextStartedActivityForResult().intent;
        assertEquals(uid, conference.getData().getQueryParameter("p1"));
        assertTrue(conference.getBooleanExtra("InterpreterMode", false));
    }

    @Test
    public void stopiStopsWaitingForCalls() throws Exception {
        VQSCBemapPortal portal = open("1");
        String next = "https://localhost:" + api.port() + "/next";
        device.click(page(portal), "polli");
        device.until("check call polling", 10000, () -> count("getCheckCall") >= 1);

        // stopi with a nexturl loads that page, and getCheckCall then stops growing over 2.5 s.
        pageOpens(portal, SCHEME + "cmd=stopi&uid=" + uid(portal) + "&nexturl=" + encode(next));

        device.until("next page", 10000, () -> url(portal).equals(next));
        int polls = count("getCheckCall");
        device.run(2500);
        assertEquals(polls, count("getCheckCall"));
    }

    @Test
    public void unreachableApiShowsTheOfflinePageAndRetries() throws Exception {
        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the portal's connects fail.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        VQSCBemapPortal portal = start("localhost:" + closed, "0").get();
        WebView offline = portal.findViewById(R.id.webViewOffline);

        device.until("offline page", 10000, () -> offline.getVisibility() == View.VISIBLE);
        // After the offline page shows, the main WebView is sent to about:blank.
        device.until("retry", 10000, () -> url(portal).equals("about:blank"));
    }

    @Test
    public void badSessionStatusShowsTheOfflinePageAndRetries() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("HostID", "not-issued").commit();
        VQSCBemapPortal portal = start("localhost:" + api.port(), "0").get();
        WebView offline = portal.findViewById(R.id.webViewOffline);

        device.until("offline page", 10000, () -> offline.getVisibility() == View.VISIBLE);
        device.until("retried session", 10000, () -> count("getSession") >= 2);
        assertEquals(0, count("getHostId"));
    }

    @Test
    public void pollingGivesUpAfterRcaFailures() throws Exception {
        VQSCBemapPortal portal = open("1");
        String closed = "https://localhost:1/api/interpreter/";
        String back = "https://localhost:" + api.port() + "/back";

        // The if parameter points check-call polling at localhost port 1; with rca=2 the failures
        // end in the check-call-failed message.
        pageOpens(portal, SCHEME + "cmd=polli&uid=" + uid(portal) + "&intp=1&toa=1&rca=2&if=" + encode(closed + "getCheckCall"));
        showsMessage(portal, R.string.mes_jtalk_check_call_failed);

        message(portal).findViewById(R.id.neutral_button).performClick();
        // Matching polling against the same port ends on the return page with the calling tone
        // off.
        pageOpens(portal, SCHEME + "cmd=pollu&uid=" + uid(portal) + "&toc=60&intp=1&toa=1&rca=2&retmethod=" + encode(back)
                + "&if=" + encode(closed + "getMatching"));
        device.until("return page", 10000, () -> url(portal).equals(back));
        assertFalse(player(device, R.raw.calling_sound_mono_20160123).isPlaying());
    }

    @Test
    public void backFromTheConferenceLoadsNextUrlOrReturnUrl() throws Exception {
        VQSCBemapPortal portal = open("0");
        String next = "https://localhost:" + api.port() + "/next";
        String back = "https://localhost:" + api.port() + "/back";
        String uid = uid(portal);
        String link = SCHEME + "cmd=pollu&uid=" + uid + "&toc=60&intp=1&toa=5&nexturl=" + encode(next) + "&retmethod=" + encode(back);

        // The same link is used for both results: RESULT_OK must load nexturl, and RESULT_CANCELED
        // must load retmethod.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            pageOpens(portal, link);
            api.match(uid);
            device.until("conference", 10000, () -> shadowOf(portal).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult started = shadowOf(portal).getNextStartedActivityForResult();

            shadowOf(portal).receiveResult(started.intent, result, null);

            String expected = result == Activity.RESULT_OK ? next : back;
            device.until("page after the conference", 10000, () -> url(portal).equals(expected));
        }
    }

    @Test
    public void launchExtrasSwitchTheModeAndTheApiDomain() throws Exception {
        open("0");

        // A second portal launched with mode "1" requests a session on the interpreter path.
        open("1");
        assertTrue(api.requests().stream().anyMatch(r -> r.startsWith("POST /api/interpreter/getSession")));

        ApiStandIn other = ApiStandIn.start("target/stub-keys.jks");
        try {
            start("localhost:" + other.port(), "1");
            device.until("session on the other domain", 10000,
                    () -> other.requests().stream().anyMatch(r -> r.startsWith("POST /api/interpreter/getSession")));
        } finally {
            other.stop();
        }
    }
}
