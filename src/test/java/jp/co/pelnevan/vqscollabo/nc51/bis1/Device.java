package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does in the host's place what a device would and Robolectric doesn't: runs the main looper along
 * the wall clock, loads the pages the app's WebViews were asked for (calling their WebViewClient's
 * onPageFinished / onReceivedError), follows a link of a loaded page (shouldOverrideUrlLoading),
 * and lets MediaPlayer play the app's raw sounds.
 */
public class Device {

    /** Players the app created, in order. */
    public final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Views registered with serve(); step() checks each one for a new URL, in registration order.
     */
    private final List<WebView> m_webViews = new ArrayList<>();
    /**
     * The last URL handed to load() per view. A URL equal to it is not loaded again, so asking for
     * the same URL twice in a row loads it once.
     */
    private final Map<WebView, String> m_loaded = new HashMap<>();
    /**
     * Body of the last http page fetched per view. It is removed on a failed fetch, so click()
     * then finds no link. A non-http load leaves the previous body in place.
     */
    private final Map<WebView, String> m_pages = new HashMap<>();

    public Device() {
        // Every data source reports a duration of 600 ms and no preparation delay, so a raw sound
        // finishes 600 ms of looper time after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // Players are recorded in creation order, so a lookup by resource finds the first one
        // made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Loads the pages this WebView is asked for from now on. */
    public void serve(WebView view) {
        m_webViews.add(view);
    }

    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while steps at least once, even for 0 millis.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds; fails after timeoutMillis. */
    public void until(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the time, so a condition that already holds never
            // fails. Otherwise at least one step runs before the timeout.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Runs the main looper along the wall clock, as a device's clock and looper would go on. */
    public static void clock(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            tick();
        } while (System.currentTimeMillis() < end);
    }

    private static void tick() {
        try {
            // Sleeping 20 ms of real time before advancing the looper 20 ms keeps the looper's
            // clock roughly level with the wall clock. Background threads get the real time they
            // need to answer.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Closes the screens as Android would. A conference's sound player first waits up to 600 ms of
     * the clock for its first sound, and leaving waits for that, so the clock runs on until it is over.
     */
    public static void finish(List<ActivityController<? extends Activity>> controllers) {
        for (ActivityController<? extends Activity> c : controllers) {
            // Only the conference activity has m_thdPlay. For every other screen the wait is
            // skipped.
            Thread play = c.get() instanceof vqsmCollaboActivity ? ((vqsmCollaboActivity) c.get()).m_thdPlay : null;
            // The wait is capped at 10 s of wall clock per screen, so a player thread that never
            // ends cannot hang teardown.
            long end = System.currentTimeMillis() + 10000;
            while (play != null && play.isAlive() && System.currentTimeMillis() < end) {
                clock(50);
            }
            // A screen the test has already destroyed is left as it is.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private void step() {
        tick();
        for (WebView view : m_webViews) {
            String url = shadowOf(view).getLastLoadedUrl();
            // Only a URL that differs from the last one loaded for this view triggers a load.
            if (url != null && !url.equals(m_loaded.get(view))) {
                m_loaded.put(view, url);
                load(view, url);
            }
        }
    }

    private void load(WebView view, String url) {
        WebViewClient client = view.getWebViewClient();
        // Only http(s) URLs are fetched. Other schemes (file:, about:) get onPageFinished alone.
        if (url.startsWith("http")) {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                m_pages.put(view, out.toString("UTF-8"));
            } catch (IOException e) {
                m_pages.remove(view);
                // A failed fetch reports ERROR_CONNECT and skips onPageFinished, as a device does
                // for an unreachable page.
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
                return;
            }
        }
        client.onPageFinished(view, url);
    }

    /** Follows the link with this id on the page the WebView shows, as a user's tap would. */
    public void click(WebView view, String id) {
        // Steps first so that a load still pending is fetched before the page is searched.
        step();
        String page = m_pages.get(view);
        // The link must be written with id directly followed by href, as in id="pollu" href="...".
        int at = page == null ? -1 : page.indexOf("id=\"" + id + "\" href=\"");
        if (at < 0) {
            throw new AssertionError("no link " + id + " on " + shadowOf(view).getLastLoadedUrl());
        }
        int start = page.indexOf("href=\"", at) + 6;
        // The HTML escape is undone: "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        String url = page.substring(start, page.indexOf('"', start)).replace("&amp;", "&");
        // As on a device, the view loads the URL only when the client does not take it.
        if (!view.getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }
}
