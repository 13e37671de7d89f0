package com.bytedance.sdk.openadsdk.dynamic.track;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** The host activity, its Intent and the show's ad, for the pages' resources. */
public final class ResourceHandler {
    private final Activity activity;
    private final Intent intent;
    private final AdModel ad;

    public ResourceHandler(Activity activity, Intent intent, AdModel ad) {
        this.activity = activity;
        this.intent = intent;
        this.ad = ad;
    }
}
