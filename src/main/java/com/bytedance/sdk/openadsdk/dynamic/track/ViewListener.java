package com.bytedance.sdk.openadsdk.dynamic.track;

import android.view.View;

import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

/** Creates, hands out and releases the view that holds a prerendered page. */
public interface ViewListener {
    void onCreateView(AdSession session, PageConfig config);

    View getView();

    void release();
}
