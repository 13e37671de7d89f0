package com.bytedance.sdk.openadsdk.core.wx.widget;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.adsdk.ugeno.component.UgenView;

/** The top bar's countdown widget: a text the SDK sets. */
public class CountdownTextView extends UgenView<TextView> {
    public CountdownTextView(Context context) {
        super(new TextView(context));
    }

    public void setText(String text) {
        getView().setText(text);
    }
}
