package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** Loads the page of an ad of the given type ("rewarded_video" or "fullscreen_interstitial_ad"). */
public class PageLoader {
    private final AdModel adModel;
    private final String adType;
    private final Context context;
    private final Activity activity;

    public PageLoader(AdModel adModel, String adType, Context context, Activity activity) {
        this.adModel = adModel;
        this.adType = adType;
        this.context = context;
        this.activity = activity;
    }
}
