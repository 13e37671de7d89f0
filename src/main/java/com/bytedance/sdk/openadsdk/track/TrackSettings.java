package com.bytedance.sdk.openadsdk.track;

import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;

/** Whether the ads' third-party tracks are sent, from the SDK settings. */
public final class TrackSettings {
    private static final TrackSettings INSTANCE = new TrackSettings();

    private TrackSettings() {
    }

    public static TrackSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return SettingsHolder.getInstance().isEnabled("track");
    }
}
