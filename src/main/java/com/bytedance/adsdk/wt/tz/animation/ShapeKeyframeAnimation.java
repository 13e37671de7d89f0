/*
 * Picks a keyframe's shape without blending: the end shape is returned only when progress is
 * exactly 1 and an end value exists, otherwise the start shape.
 */
package com.bytedance.adsdk.wt.tz.animation;

import com.bytedance.adsdk.anim.model.ShapeData;
import com.bytedance.adsdk.anim.value.Keyframe;

import java.util.List;

public class ShapeKeyframeAnimation extends BaseKeyframeAnimation<ShapeData, ShapeData> {

    public ShapeKeyframeAnimation(List<? extends Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    ShapeData getValue(Keyframe<ShapeData> keyframe, float keyframeProgress) {
        // A set value callback is not supported here.
        if (valueCallback != null) {
            Float endFrame = keyframe.endFrame;
            if (endFrame != null) {
                endFrame.floatValue();
            }
            getInterpolatedCurrentKeyframeProgress();
            getProgress();
            throw null;
        }
        // Progress 0.99 still yields the start shape; progress 1 with a null end value falls back
        // to the start value, which may itself be null.
        if (keyframeProgress == 1f && keyframe.endValue != null) {
            return keyframe.endValue;
        }
        return keyframe.startValue;
    }
}
