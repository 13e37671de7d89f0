package com.bytedance.sdk.openadsdk.abx.link;

/**
 * One snapshot of the countdown gate, in seconds: the flow's total and remaining time and the
 * elapsed share in per mille, whether it is paused, what the bound page allows, the end-card close
 * delay, the active page id and the bound page's type.
 */
public final class CountdownState {
    private final int duration;
    private final int remaining;
    private final int progress;
    private final boolean paused;
    private final boolean popupAvailable;
    private final boolean nextAdAvailable;
    private final boolean endcardVisible;
    private final boolean closeDelayRunning;
    private final boolean closeDelayReady;
    private final int closeDelayDuration;
    private final int closeDelayRemaining;
    private final String key;
    private final String scene;

    public CountdownState(int duration, int remaining, int progress, boolean paused, boolean popupAvailable,
            boolean nextAdAvailable, boolean endcardVisible, boolean closeDelayRunning, boolean closeDelayReady,
            int closeDelayDuration, int closeDelayRemaining, String key, String scene) {
        this.duration = duration;
        this.remaining = remaining;
        this.progress = progress;
        this.paused = paused;
        this.popupAvailable = popupAvailable;
        this.nextAdAvailable = nextAdAvailable;
        this.endcardVisible = endcardVisible;
        this.closeDelayRunning = closeDelayRunning;
        this.closeDelayReady = closeDelayReady;
        this.closeDelayDuration = closeDelayDuration;
        this.closeDelayRemaining = closeDelayRemaining;
        this.key = key;
        this.scene = scene;
    }

    public int getDuration() {
        return duration;
    }

    public int getRemaining() {
        return remaining;
    }

    /** Elapsed share of the duration, per mille. */
    public int getProgress() {
        return progress;
    }

    /** The top bar hides while the gate is paused. */
    public boolean isHidden() {
        return paused;
    }

    /** The page may go on to the next ad. */
    public boolean canSkip() {
        return nextAdAvailable;
    }

    /** The page's end card shows, so it may be closed. */
    public boolean canClose() {
        return endcardVisible;
    }

    public boolean isCloseDelayRunning() {
        return closeDelayRunning;
    }

    public boolean isCloseDelayReady() {
        return closeDelayReady;
    }

    public int getCloseDelayDuration() {
        return closeDelayDuration;
    }

    public int getCloseDelayRemaining() {
        return closeDelayRemaining;
    }

    /** The active page id. */
    public String getKey() {
        return key;
    }

    /** The bound page's type, e.g. "agg_endcard". */
    public String getScene() {
        return scene;
    }
}
