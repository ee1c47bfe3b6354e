/*
 * Runs the app's launcher activity under Robolectric against the local HTTPS server from
 * ApiStandIn, then dumps the server's requests, the app's log, every window's views and a PNG
 * screenshot. start launches the activity and replays the -Dclick links, with run driving the
 * Device between clicks. run advances the Device in short slices and builds each app activity the
 * top one starts, sharing the top field with start. surfaces, print and idName are helpers for the
 * new activity's TextureViews and for the screen dump.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelnevan.vqscollabo.stub.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (see README): launches the activity that the manifest names as launcher the way
 * Android does, pointed at the API stand-in (stubs/api) through its ApiDom extra, keeps its main
 * looper running for -Dseconds (loading the pages its WebViews ask for, following the page links
 * named in -Dclick; an activity of the app that the top one starts is started as Android would),
 * then prints what the screen shows and writes target/screenshot.png of the top activity.
 * It runs on a 1280x800 landscape mdpi tablet, the screens the app's layouts are made for
 * (dispSize class SIZE_MDPI, as on Robolectric's default phone screen).
 * Not a test: surefire leaves it out unless -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The run time covers the clicks as well as the final run after them.
        long seconds = Long.getLong("seconds", 10);
        // The -Dstub property is split on runs of spaces and handed to ApiStandIn along with the
        // keystore path.
        ApiStandIn api = ApiStandIn.start("target/stub-keys.jks", System.getProperty("stub", "").split(" +"));
        System.out.println("API stand-in on https://localhost:" + api.port() + "/");
        Device device = new Device();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("ApiDom", "localhost:" + api.port());
        launch.putExtra("InterpreterMode", System.getProperty("interpreter", "0"));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("start: " + launch);
        // setup() takes the activity from create through resume and makes it visible, so its views
        // exist before the WebView is looked up.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        top = activity;
        WebView page = activity.findViewById(R.id.webViewBemap);
        device.serve(page);
        // The deadline is fixed before the clicks, so their runs count against it. With
        // -Dseconds=10 and two links, about 4 s go to the pre-click runs, and the final run gets
        // the rest, or none if the clicks took longer.
        long end = System.currentTimeMillis() + seconds * 1000;
        for (String link : System.getProperty("click", "").split(",")) {
            // An empty property or a doubled comma yields empty names, which are skipped.
            if (!link.isEmpty()) {
                run(device, 2000);
                System.out.println("click: " + link);
                device.click(page, link);
            }
        }
        run(device, Math.max(0, end - System.currentTimeMillis()));
        // run may have replaced top with an activity started later, and the dump and screenshot
        // use that one.
        activity = top;

        System.out.println("---- API stand-in requests ----");
        for (String request : api.requests()) {
            System.out.println(request);
        }
        api.stop();

        System.out.println("---- log ----");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("VQSC")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("---- screen ----");
        List<View> roots = new ArrayList<>();
        // Every window root in the process is listed, dialogs included, not only the top
        // activity's decor.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        for (View root : roots) {
            System.out.println("window: " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
            print(root, "  ");
        }
        File png = new File("target/screenshot.png");
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            // Any root other than the top decor is drawn over a 50% black dim and centred on the
            // decor. A 600x400 window on a 1280x800 decor lands at (340, 200), while the decor
            // keeps its on-screen location.
            if (root != decor) {
                canvas.drawColor(0x80000000);
                at[0] = (decor.getWidth() - root.getWidth()) / 2;
                at[1] = (decor.getHeight() - root.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * The activity currently on top. start sets it, and run reads it to find started intents and
     * replaces it.
     */
    private Activity top;

    /** Runs the device; an activity of the app that the top one starts is started as Android would. */
    private void run(Device device, long millis) throws Exception {
        // Runs by wall-clock time in slices of at most 200 ms and at least 1 ms, checking for a
        // started activity after each slice.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            device.run(Math.min(200, Math.max(1, end - System.currentTimeMillis())));
            // getNextStartedActivity removes the intent it returns, so each start is handled once,
            // at most one per slice.
            Intent started = shadowOf(top).getNextStartedActivity();
            if (started == null) {
                continue;
            }
            System.out.println("started: " + started + " " + started.getExtras());
            ResolveInfo info = top.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY);
            // Only intents that resolve to an activity of this package are built; others are
            // printed and dropped. The old top is left as it is, neither paused nor finished.
            if (info != null && info.activityInfo.packageName.equals(top.getPackageName())) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
                top = Robolectric.buildActivity(next, new Intent(started)).setup().get();
                surfaces(top.getWindow().getDecorView());
            }
        }
    }

    /** What the platform does once a TextureView is on screen: it gets a surface. */
    private static void surfaces(View view) {
        // Only TextureViews with a listener get a surface. The size is clamped to at least 1
        // because a view not yet laid out reports 0.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        // An INVISIBLE or GONE view hides its whole subtree from the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView prints the URL it last loaded and is not descended into.
        if (view instanceof WebView) {
            System.out.println(indent + "WebView " + idName(view) + " url: " + shadowOf((WebView) view).getLastLoadedUrl());
            return;
        }
        // Buttons and EditTexts are TextViews too, and empty text is left out. Children keep the
        // same indent, so the dump is flat.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + idName(view) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        try {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an
            // id with no resource entry, which yields an empty name.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
