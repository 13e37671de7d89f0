/*
 * Interpolates a point between a keyframe's start and end values, writing every result into one
 * shared PointF, so a caller that keeps a returned point must copy it before the next evaluation.
 * getValue passes the same progress for both axes, while interpolateValue can take separate x and
 * y progress.
 */
package com.bytedance.adsdk.wt.tz.animation;

import android.graphics.PointF;

import com.bytedance.adsdk.anim.value.Keyframe;

import java.util.List;

public class PointKeyframeAnimation extends BaseKeyframeAnimation<PointF, PointF> {
    private final PointF reusablePoint = new PointF();

    public PointKeyframeAnimation(List<? extends Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        return interpolateValue(keyframe, keyframeProgress, keyframeProgress, keyframeProgress);
    }

    @Override
    protected PointF interpolateValue(Keyframe<PointF> keyframe, float keyframeProgress,
                                                   float interpolatedProgressX,  float interpolatedProgressY) {
        // Both ends are required because the blend below reads x and y from each.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        PointF startPoint = keyframe.startValue;
        PointF endPoint = keyframe.endValue;

        // A set value callback is not supported here.
        if (valueCallback != null) {
            keyframe.endFrame.floatValue();
            getLinearCurrentKeyframeProgress();
            getProgress();
            throw null;
        }

        // Linear per axis; for example, start (0,0), end (10,20), x progress 0.5 and y progress
        // 0.25 give (0+0.5*10, 0+0.25*20) = (5,5).
        reusablePoint.set(startPoint.x + interpolatedProgressX * (endPoint.x - startPoint.x),
                startPoint.y + interpolatedProgressY * (endPoint.y - startPoint.y));
        return reusablePoint;
    }
}
