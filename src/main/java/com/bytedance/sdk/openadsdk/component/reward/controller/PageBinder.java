package com.bytedance.sdk.openadsdk.component.reward.controller;

import com.bytedance.sdk.openadsdk.component.reward.render.RewardRenderer;

/** Binds the page's views to its renderer. */
public class PageBinder {
    /** Hears the page's dislike dialog show and go. */
    public interface Callback {
        void onDialogShow();

        void onDialogDismiss();
    }

    private RewardPageContext pageContext;
    private Callback callback;
    private RewardRenderer renderer;

    public PageBinder(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRenderer(RewardRenderer renderer) {
        this.renderer = renderer;
    }
}
