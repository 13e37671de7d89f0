/*
 * Sends one event under the ad's event tag, or under a null tag when the ad is null. The label
 * joins the outcome and the reason, for example "reward_verify_success:2" or
 * "reward_verify_fail:2".
 */
package com.bytedance.sdk.openadsdk.component.reward;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** Reports the reward verification of a show. */
public final class RewardVerifyReporter {
    private RewardVerifyReporter() {
    }

    public static void report(AdModel ad, boolean verified, int reason) {
        AdEventReporter.sendEvent(ad == null ? null : ad.getEventTag(), verified ? "reward_verify_success:" + reason : "reward_verify_fail:" + reason, ad);
    }
}
