package com.bytedance.sdk.openadsdk.settings;

import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;

/** Runtime switches from the SDK settings. */
public final class RuntimeSwitches {
    private RuntimeSwitches() {
    }

    /** A close during a configuration change is not reported. */
    public static boolean skipCloseOnConfigChange() {
        return SettingsHolder.getInstance().isEnabled("skip_close_on_config_change");
    }
}
