package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The activity manager's memory figures, in the host's place. On a device
 * ActivityManager.getProcessMemoryInfo asks the system for each process's memory; Robolectric's
 * system answers null. This shadow answers for each pid with the memory this JVM's heap holds
 * (used = total - free, in KB) as the process's private dirty memory. Named in
 * robolectric.properties, so every test runs with it (one sandbox for all).
 */
@Implements(ActivityManager.class)
public class ShadowActivityManagerMemory extends ShadowActivityManager {

    /**
     * Replaces the system query that Robolectric answers with null.
     */
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime runtime = Runtime.getRuntime();
        // One entry per pid, all with the same figure. An empty pids array gives an empty result.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // For example, 256 MB total with 200 MB free gives 56 MB used, which is 57344 KB.
            infos[i].dalvikPrivateDirty = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        }
        return infos;
    }
}
