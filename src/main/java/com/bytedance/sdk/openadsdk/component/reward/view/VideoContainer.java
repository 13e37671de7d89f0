package com.bytedance.sdk.openadsdk.component.reward.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;

/** The page's video area: the frame the video plays in, with its countdown; it also anchors the force button. */
public class VideoContainer {
    protected final RewardPageContext pageContext;
    private final FrameLayout videoFrame;
    public final CountdownView countdown;

    public VideoContainer(RewardPageContext pageContext) {
        this.pageContext = pageContext;
        this.videoFrame = new FrameLayout(pageContext.activity);
        this.countdown = new CountdownView(pageContext.activity);
        videoFrame.addView(countdown, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
    }

    public View getAnchorView() {
        return videoFrame;
    }

    public FrameLayout getVideoFrame() {
        return videoFrame;
    }

    public void onShow() {
        videoFrame.setVisibility(View.VISIBLE);
    }

    /** The video is over (its end card is next): the countdown stops. */
    public void refresh() {
        countdown.stop();
    }

    public void updateCountdown(int currentSecond) {
        countdown.update((int) (pageContext.videoController.getDuration() / 1000) - currentSecond);
    }
}
