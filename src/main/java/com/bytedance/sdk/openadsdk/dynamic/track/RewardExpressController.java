package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.abx.page.PlayableControl;

/** The ad page's presenter (the video page), which AdPage prerenders hidden and shows later. */
public interface RewardExpressController extends EndcardPresenter {
    boolean isReadyToPlay();

    boolean isActivated();

    void nextGeneration();

    /** Starts prerendering; false when it was refused. */
    boolean prerenderTarget(PlayableControl.PrerenderCallback callback);

    boolean activatePage();
}
