package com.bytedance.sdk.openadsdk.core.wx.listener;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdEventData;

import java.util.Map;

/** An event a template widget raised, e.g. a tap on skip or close. */
public interface AdEventListener {
    void onAdEvent(View view, String type, AdEventData adEventData, Map<String, Object> extra);
}
