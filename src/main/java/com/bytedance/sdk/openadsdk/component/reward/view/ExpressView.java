package com.bytedance.sdk.openadsdk.component.reward.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.stats.AdShowTime;

/** The template-rendered (express) view of an ad; it records when it is shown. */
public class ExpressView extends FrameLayout {
    private final AdShowTime adShowTime = new AdShowTime();

    public ExpressView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adShowTime.record(System.currentTimeMillis(), 1.0f);
    }

    public AdShowTime getAdShowTime() {
        return adShowTime;
    }
}
