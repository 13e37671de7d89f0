package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.view.View;

import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** The page's bar: its sound state and its call to action, which the force button also triggers. */
public class BarHandler {
    private final RewardPageContext pageContext;
    private boolean muted;
    private boolean paused;
    private int visibility = View.VISIBLE;

    public BarHandler(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** The force button was clicked: an ad click through the bar. */
    public void onForceButtonClick() {
        pageContext.clickCount++;
        AdEventReporter.sendEvent("force_button_tracker", "click", pageContext.adModel);
    }

    public void updateMuteState(boolean muted) {
        this.muted = muted;
    }

    public void setMute(boolean muted) {
        updateMuteState(muted);
    }

    /** The bar's animations stop while paused (e.g. behind the dislike dialog). */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
