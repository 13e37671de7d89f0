package com.bytedance.sdk.openadsdk.core.listener;

/** Hears an ad's video: its start (duration, looping), its state and its looping. */
public interface AdVideoListener {
    void onLoopChanged(boolean looping);

    void onStateChanged(int state);

    void onStart(long duration, boolean looping);
}
