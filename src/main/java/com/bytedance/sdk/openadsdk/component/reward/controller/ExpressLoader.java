package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.component.reward.view.ExpressView;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.utils.ScreenUtils;

/**
 * Builds, prerenders and activates the page's template (express) view; pages of one ad share it.
 * A prerender waits for the view to be built with its material; an activation needs a built view.
 */
public class ExpressLoader {
    /** The result of a prerender: success, or its error code and message. */
    public interface Callback {
        void onResult(boolean success, int code, String message);
    }

    private RewardPageContext pageContext;
    private Callback pending;
    private boolean ready;
    private boolean activated;

    public ExpressLoader(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** Serves the given page from now on. */
    public void attach(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    public boolean isInitialized() {
        return pageContext.expressContainer.getExpressView() != null;
    }

    /** Prerenders for the page: the callback hears when the view is built (at once if it is). */
    public void prerender(String pageId, Callback callback) {
        pending = callback;
        if (ready) {
            finish(true, 0, null);
        }
    }

    /** Builds the template view at the container's size (dp) in the page's root view. */
    public void initExpressView(float[] sizeDp) {
        if (sizeDp == null || sizeDp[0] <= 0 || sizeDp[1] <= 0) {
            finish(false, 1, "no container size");
            return;
        }
        ExpressView view = new ExpressView(pageContext.activity);
        pageContext.rootView.addView(view, new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(pageContext.activity, (int) sizeDp[0]), ScreenUtils.dpToPx(pageContext.activity, (int) sizeDp[1])));
        pageContext.expressContainer.setExpressView(view);
        updateMaterialData(pageContext.adModel);
    }

    /** Binds the material to the built view, which makes it ready. */
    public void updateMaterialData(AdModel ad) {
        pageContext.adModel = ad;
        ready = isInitialized();
        if (ready) {
            finish(true, 0, null);
        }
    }

    private void finish(boolean success, int code, String message) {
        Callback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResult(success, code, message);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isActivated() {
        return activated;
    }

    /** Activates the built view; false when it is not built yet. */
    public boolean activate() {
        activated = ready;
        return activated;
    }

    public void deactivate() {
        activated = false;
    }

    public void notifyShow() {
        pageContext.expressContainer.notifyShow();
    }
}
