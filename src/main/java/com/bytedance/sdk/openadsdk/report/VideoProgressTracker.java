/*
 * Keeps the highest playback percentage seen, starting at -1 before any update; each query
 * compares it with a fixed threshold.
 */
package com.bytedance.sdk.openadsdk.report;

/** The furthest point an ad's video reached: shown, started, its quartiles and its end. */
public class VideoProgressTracker {
    private int percent = -1;

    public void update(long currentMs, long durationMs) {
        if (durationMs > 0) {
            // Integer division truncates and max ignores seeks back: 7500 of 30000 ms gives 25
            // (first quartile), while 100 of 30000 gives 0, which is shown but not started.
            percent = (int) Math.max(percent, Math.min(100L, currentMs * 100L / durationMs));
        }
    }

    public boolean hasShow() {
        return percent >= 0;
    }

    public boolean isShowStart() {
        return percent > 0;
    }

    public boolean isFirstQuartile() {
        return percent >= 25;
    }

    public boolean isMid() {
        return percent >= 50;
    }

    public boolean isThirdQuartile() {
        return percent >= 75;
    }

    public boolean isFull() {
        return percent >= 100;
    }
}
