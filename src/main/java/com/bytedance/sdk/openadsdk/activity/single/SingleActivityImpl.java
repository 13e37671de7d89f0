package com.bytedance.sdk.openadsdk.activity.single;

/** A single activity that counts down: whether the page may go on (close, skip) yet. */
public class SingleActivityImpl extends SingleActivityBase {
    public boolean allowed;
}
