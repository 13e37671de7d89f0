package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;

/** The SDK's process-wide context: the application context given at init, and the SDK config. */
public final class AdSdkContext {
    private static volatile Context context;
    private static final Config CONFIG = new Config();
    private static final Settings SETTINGS = new Settings();

    private AdSdkContext() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Settings getSettings() {
        return SETTINGS;
    }

    /** The per-slot settings the ad server delivers. */
    public static final class Settings {
        /** 1: back goes to the dynamic page's runtime; other values ignore it. */
        public int getBackPressMode(String slotId) {
            return SettingsHolder.getInstance().getInt("back_press_mode_" + slotId, 1);
        }
    }

    public static Config getConfig() {
        return CONFIG;
    }

    /** The SDK config, read from the settings the ad server delivers. */
    public static final class Config {
        /** 1: pad the ad page for the status bar on every screen; 0: on notched screens only. */
        public int getScreenAdaptMode() {
            return SettingsHolder.getInstance().getInt("screen_adapt_mode", 0);
        }

        public boolean isCacheEnabled(String key) {
            return SettingsHolder.getInstance().isEnabled(key);
        }
    }
}
