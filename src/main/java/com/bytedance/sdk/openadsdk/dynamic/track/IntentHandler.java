package com.bytedance.sdk.openadsdk.dynamic.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The host activity's Intent and saved state, as the pages' reward tracker sees them. */
public final class IntentHandler {
    private final Activity activity;
    private final Intent intent;
    private final Bundle savedInstanceState;
    private final RewardPageTracker rewardTracker;

    public IntentHandler(Activity activity, Intent intent, Bundle savedInstanceState, RewardPageTracker rewardTracker) {
        this.activity = activity;
        this.intent = intent;
        this.savedInstanceState = savedInstanceState;
        this.rewardTracker = rewardTracker;
    }
}
