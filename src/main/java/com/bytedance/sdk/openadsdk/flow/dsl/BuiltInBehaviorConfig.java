/*
 * Holds four boolean flags, each false until its setter runs; FlowConfig keeps one instance
 * through setBuiltInBehavior and hands it out through getBuiltInBehavior.
 */
package com.bytedance.sdk.openadsdk.flow.dsl;

/** Which top bar clicks and visibility bindings the runtime handles itself. */
public class BuiltInBehaviorConfig {
    /**
     * A false default, as for the other three flags, means the runtime leaves this click alone
     * unless the flow's config sets it.
     */
    private boolean soundClickBuiltIn;
    private boolean closeClickBuiltIn;
    private boolean bindPageVisibilityToCountdown;
    private boolean bindAdVisibilityToPlayback;

    public void setSoundClickBuiltIn(boolean soundClickBuiltIn) {
        this.soundClickBuiltIn = soundClickBuiltIn;
    }

    public boolean isSoundClickBuiltIn() {
        return soundClickBuiltIn;
    }

    public boolean isCloseClickBuiltIn() {
        return closeClickBuiltIn;
    }

    public void setCloseClickBuiltIn(boolean closeClickBuiltIn) {
        this.closeClickBuiltIn = closeClickBuiltIn;
    }

    public void setBindPageVisibilityToCountdown(boolean bindPageVisibilityToCountdown) {
        this.bindPageVisibilityToCountdown = bindPageVisibilityToCountdown;
    }

    public void setBindAdVisibilityToPlayback(boolean bindAdVisibilityToPlayback) {
        this.bindAdVisibilityToPlayback = bindAdVisibilityToPlayback;
    }
}
