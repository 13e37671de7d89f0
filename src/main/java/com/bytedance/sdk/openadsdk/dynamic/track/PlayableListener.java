package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;

/** Hears the playback state of a prerendered page, and gets its popup callback. */
public interface PlayableListener {
    void onPlaybackStateChanged(PlaybackState state);

    void notifyReady();

    void setPopupCallback(PopupCallback callback);
}
