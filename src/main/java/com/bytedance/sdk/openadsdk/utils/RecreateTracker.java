/*
 * At each destroy it records whether the activity was changing configuration, keyed by the
 * caller's key, and it reads and removes that record when an activity with the same key is created
 * again with saved state. Saved state with no record reads as a process restore, since the static
 * map starts empty in a new process.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Tells why an ad activity was created again: a configuration change or the process being restored. */
public final class RecreateTracker {
    public static final int REASON_UNKNOWN = 0;
    public static final int REASON_CONFIG_CHANGE = 1;
    public static final int REASON_PROCESS_RESTORE = 2;

    private static final Map<String, Boolean> changingConfig = new ConcurrentHashMap<>();

    private RecreateTracker() {
    }

    public static int getRecreateReason(Activity activity, Bundle savedInstanceState, String key) {
        // Without saved state the activity is new, so no record is used.
        if (savedInstanceState == null || key == null) {
            return REASON_UNKNOWN;
        }
        // Remove makes each record count once; a second call for the same key gets null and reads
        // as a process restore.
        Boolean changing = changingConfig.remove(key);
        return changing == null ? REASON_PROCESS_RESTORE : changing ? REASON_CONFIG_CHANGE : REASON_UNKNOWN;
    }

    public static String describeReason(int reason) {
        switch (reason) {
            case REASON_CONFIG_CHANGE:
                return "config_change";
            case REASON_PROCESS_RESTORE:
                return "process_restore";
            default:
                return "unknown";
        }
    }

    public static void onActivityDestroyed(Activity activity, String key) {
        if (key != null) {
            // A later destroy for the same key replaces the earlier record.
            changingConfig.put(key, activity.isChangingConfigurations());
        }
    }
}
