package com.bytedance.sdk.openadsdk.activity.single;

/** The state of a dialog over the ad page; while it is not 0 the page keeps its layout as it is. */
public class PageBehavior {
    public int state;
}
