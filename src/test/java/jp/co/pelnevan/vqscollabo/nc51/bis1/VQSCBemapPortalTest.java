package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VQSCBemapPortalTest {

    @Test
    public void launcherOpensWithBothWebViewsAndHiddenOfflinePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(VQSCBemapPortal.class.getName(), launch.getComponent().getClassName());

        // the main looper stays paused, so the API answer (none here) can't have changed the screen yet
        VQSCBemapPortal portal = Robolectric.buildActivity(VQSCBemapPortal.class, launch).create().start().resume().get();

        WebView bemap = portal.findViewById(R.id.webViewBemap);
        WebView offline = portal.findViewById(R.id.webViewOffline);
        assertNotNull(bemap);
        assertEquals("file:///android_asset/message_offline.html", shadowOf(offline).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, offline.getVisibility());
    }
}
