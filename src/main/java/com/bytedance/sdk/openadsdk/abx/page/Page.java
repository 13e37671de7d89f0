package com.bytedance.sdk.openadsdk.abx.page;

import android.view.View;

import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.dynamic.track.DialogHost;

/** One page of a dynamic-link flow (ad, playable, landing page, end card), as the runtime drives it. */
public interface Page {
    View getView();

    void destroy();

    String getType();

    String getPageId();

    DialogHost getDialogHost();

    boolean canShowDialog();

    void init(AdSession session, PageRequest request);

    /** The page becomes visible. */
    void onLoadEvent(LoadEvent event);

    /** The page is hidden. */
    void onHideEvent(LoadEvent event);

    void onPlaybackState(PlaybackState state);

    void onErrorEvent(ErrorEvent event);

    void onFocusChanged(boolean hasFocus);
}
