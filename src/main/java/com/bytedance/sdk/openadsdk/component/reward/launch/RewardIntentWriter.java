package com.bytedance.sdk.openadsdk.component.reward.launch;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.core.ListenerRegistry;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;

/** Writes the show into a full-screen ad activity's Intent; RewardIntentParser reads it back. */
public final class RewardIntentWriter {
    public static final String KEY_LISTENER = "single_process_listener_key";
    public static final String KEY_META_INDEX = "meta_index";
    public static final String KEY_VIDEO_CACHED = "video_is_cached";
    public static final String KEY_ORIENTATION_ANGLE = "orientation_angle";
    public static final String KEY_START_SHOW_TIME = "start_show_time";

    private RewardIntentWriter() {
    }

    /** The response's first ad (kept in this process), the cached flag and the listener key (tag). */
    public static void write(Intent intent, Activity activity, boolean videoCached, AdResponse response, String tag) {
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_META_INDEX, ListenerRegistry.get().saveMeta(response.getFirstMaterial()));
        intent.putExtra(KEY_VIDEO_CACHED, videoCached);
        intent.putExtra(KEY_LISTENER, tag);
    }
}
