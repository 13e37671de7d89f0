package com.bytedance.sdk.openadsdk.activity.single;

/** The activity that shows several ads one after another: the index of the ad it shows now. */
public class SingleActivityBase {
    public int showIndex;
}
