package com.bytedance.sdk.openadsdk.core.wx.widget;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.adsdk.ugeno.component.UgenView;

/** The top bar's indicator widget: a text the SDK sets. */
public class IndicatorTextView extends UgenView<TextView> {
    public IndicatorTextView(Context context) {
        super(new TextView(context));
    }

    public void setText(String text) {
        getView().setText(text);
    }
}
