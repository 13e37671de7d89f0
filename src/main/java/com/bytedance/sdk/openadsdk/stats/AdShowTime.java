package com.bytedance.sdk.openadsdk.stats;

/** When an ad was shown and how much of it was visible (0..1). */
public class AdShowTime {
    private long showTime;
    private float visibleRatio;

    public void record(long showTime, float visibleRatio) {
        this.showTime = showTime;
        this.visibleRatio = visibleRatio;
    }
}
