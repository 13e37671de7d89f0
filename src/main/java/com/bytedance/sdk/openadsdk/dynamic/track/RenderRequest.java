/*
 * Holds one playable render request: the session, the playable model, the container to render into
 * and the callbacks the engine reports to. It is passed to ManagerFactory.create. All fields are
 * final and set once in the constructor. The JSON load config and the callbacks are held by
 * reference, so changes the caller makes to them later are seen by the engine.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.core.page.listener.PageCallback;
import com.bytedance.sdk.openadsdk.flow.page.PlayableModel;
import com.bytedance.sdk.openadsdk.playable.manager.PlayableController;
import com.bytedance.sdk.openadsdk.reward.RewardListener;

import org.json.JSONObject;

/** What the playable engine renders: the playable, the container it renders into and the callbacks it reports to. */
public final class RenderRequest {
    /**
     * The session and reward listener are stored with the request but have no getter in this
     * class.
     */
    private final AdSession session;
    private final PlayableModel model;
    private final FrameLayout container;
    private final RewardListener rewardListener;
    private final PlayableController.RenderCallback renderCallback;
    /**
     * Held by reference: the engine reads the same JSONObject the caller passed in, including any
     * keys the caller adds after construction.
     */
    private final JSONObject loadConfig;
    private final PageCallback pageCallback;

    public RenderRequest(AdSession session, PlayableModel model, FrameLayout container, RewardListener rewardListener,
                         PlayableController.RenderCallback renderCallback, JSONObject loadConfig, PageCallback pageCallback) {
        this.session = session;
        this.model = model;
        this.container = container;
        this.rewardListener = rewardListener;
        this.renderCallback = renderCallback;
        this.loadConfig = loadConfig;
        this.pageCallback = pageCallback;
    }

    public PlayableModel getModel() {
        return model;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public PlayableController.RenderCallback getRenderCallback() {
        return renderCallback;
    }

    public JSONObject getLoadConfig() {
        return loadConfig;
    }

    public PageCallback getPageCallback() {
        return pageCallback;
    }
}
