package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.component.reward.launch.RewardIntentWriter;
import com.bytedance.sdk.openadsdk.core.ListenerRegistry;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** Reads what RewardIntentWriter (and the launcher) put into a full-screen ad activity's Intent. */
public final class RewardIntentParser {
    private RewardIntentParser() {
    }

    /** The ad: the one kept in the saved state first, then the one the Intent names; else the fallback. */
    public static AdModel parseAdModel(Intent intent, Bundle savedInstanceState, AdModel fallback) {
        int index = savedInstanceState == null ? -1 : savedInstanceState.getInt(RewardIntentWriter.KEY_META_INDEX, -1);
        AdModel ad = index < 0 ? null : ListenerRegistry.get().getMeta(index);
        if (ad == null && intent != null) {
            index = intent.getIntExtra(RewardIntentWriter.KEY_META_INDEX, -1);
            ad = index < 0 ? null : ListenerRegistry.get().getMeta(index);
        }
        return ad == null ? fallback : ad;
    }

    public static boolean isVideoCached(Intent intent) {
        return intent != null && intent.getBooleanExtra(RewardIntentWriter.KEY_VIDEO_CACHED, false);
    }

    public static int getOrientationAngle(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(RewardIntentWriter.KEY_ORIENTATION_ANGLE, 0);
    }
}
