/*
 * Sends one event named category + "_" + name. For example, "reward" and "load_fail" give
 * "reward_load_fail". The ad type comes from the page context, or is null when there is no page.
 * The timestamp is taken when report is called.
 */
package com.bytedance.sdk.openadsdk.component.reward;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.component.reward.render.RewardRenderer;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

/** Sends a reward page's diagnostic event (category_name) with the page's state and the event's detail. */
public final class RewardReport {
    private RewardReport() {
    }

    public static void report(String category, String name, final String info, AdModel ad, RewardPageContext page,
                              final RewardRenderer renderer, final String detail) {
        AdEventReporter.report(System.currentTimeMillis(), ad, page == null ? null : page.adType, category + "_" + name,
                new EventDataProvider() {
                    @Override
                    public JSONObject getParams() {
                        // Builds the parameters when the reporter asks for them. has_video is
                        // false when there is no renderer, and otherwise it takes the renderer's
                        // answer at that moment.
                        return ParamUtils.json("info", info, "detail", detail,
                                "has_video", renderer != null && renderer.hasVideo());
                    }
                });
    }
}
