package com.bytedance.sdk.openadsdk.core.wx.widget;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.adsdk.ugeno.component.UgenView;

/** The top bar's next-ad widget: a text the SDK sets. */
public class NextAdView extends UgenView<TextView> {
    public NextAdView(Context context) {
        super(new TextView(context));
    }

    public void setText(String text) {
        getView().setText(text);
    }
}
