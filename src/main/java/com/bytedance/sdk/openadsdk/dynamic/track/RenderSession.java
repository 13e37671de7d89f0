package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.playable.manager.PlayableController;

/** One playable being rendered by the engine. */
public interface RenderSession {
    /** The playable has finished loading. */
    boolean isReady();

    /** The session was taken from the engine's prerender cache. */
    boolean isLegacyCache();

    PlayableController getController();

    String getMode();
}
