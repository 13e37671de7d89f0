// Stand-in for the SDK settings that the ad server delivers (no settings server here): with no
// settings received, every switch keeps its default, which is enabled, and every number its default.
package com.bytedance.sdk.openadsdk.core.settings;

public final class SettingsHolder {
    private static final SettingsHolder INSTANCE = new SettingsHolder();

    private SettingsHolder() {
    }

    public static SettingsHolder getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String key) {
        return true;
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
