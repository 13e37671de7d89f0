/*
 * Static alpha setter for an AdView whose body leaves the view unchanged.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.dynamic.link.AdView;

/**
 * AdView 浮点值入口，当前为空实现。
 */
public final class FloatPropertySetter {

    public static void setViewAlpha(AdView view, float value) {
    }
}
