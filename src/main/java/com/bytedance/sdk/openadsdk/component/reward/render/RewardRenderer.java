package com.bytedance.sdk.openadsdk.component.reward.render;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;

/**
 * Renders the reward page's native views in its root view: the video frame, and a tap on the page
 * that counts as a click on the ad. A hidden page pauses its video.
 */
public class RewardRenderer {
    private final RewardPageContext pageContext;
    private FrameLayout videoFrame;

    public RewardRenderer(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    public boolean hasVideo() {
        return pageContext.adModel.getVideoUrl() != null;
    }

    /** Puts the video frame in the page; the video then plays there. */
    public void bindVideoAd(FrameLayout frame) {
        videoFrame = frame;
        if (frame != null && frame.getParent() == null) {
            pageContext.rootView.addView(frame, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public FrameLayout getVideoFrame() {
        return videoFrame;
    }

    public void bindAd() {
        pageContext.rootView.setOnClickListener(v -> {
            pageContext.markClicked();
            pageContext.videoController.onAdClick();
        });
    }

    public void onShow() {
        pageContext.isPaused = false;
        pageContext.rootView.setVisibility(ViewGroup.VISIBLE);
    }

    /** A hidden page pauses its video. */
    public void onHide() {
        onPause();
        pageContext.videoController.pause();
    }

    /** The page is paused (e.g. under a dialog); its presenter decides about the video. */
    public void onPause() {
        pageContext.isPaused = true;
    }

    public void destroy() {
        pageContext.videoController.release();
    }
}
