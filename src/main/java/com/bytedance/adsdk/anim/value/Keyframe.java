package com.bytedance.adsdk.anim.value;

import android.view.animation.Interpolator;

/** One keyframe: the value moves from startValue to endValue between startFrame and endFrame. */
public class Keyframe<T> {
    public final T startValue;
    public final T endValue;
    public final Interpolator interpolator;
    public final float startFrame;
    /** Null on a last keyframe that holds its value to the end. */
    public final Float endFrame;

    public Keyframe(T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
