package com.bytedance.sdk.openadsdk.component.reward.controller;

import com.bytedance.sdk.component.utils.WeakHandler;

/** Sizes the page's containers. */
public class LayoutHelper {
    private RewardPageContext pageContext;
    private WeakHandler handler;
    private final Runnable layoutTask = () -> pageContext.screenHelper.applyLayout(pageContext, false);

    public LayoutHelper(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** Lays the page out on the handler's next turn. */
    public void attach(WeakHandler handler) {
        reset();
        this.handler = handler;
        handler.post(layoutTask);
    }

    /** Drops a layout still waiting. */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacks(layoutTask);
        }
    }

    /** The size (dp) of the page's template container: the window's size for the page's orientation. */
    public float[] computeContainerSize(ScreenLayoutHelper screen) {
        return screen.getSizeFor(pageContext.orientation);
    }
}
