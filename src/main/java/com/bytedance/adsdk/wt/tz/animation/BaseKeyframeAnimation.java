package com.bytedance.adsdk.wt.tz.animation;

import com.bytedance.adsdk.anim.value.Keyframe;

import java.util.List;

/**
 * A value animated over keyframes. The progress runs from 0 to 1 across the frames of all
 * keyframes; the current keyframe is the one whose frames hold the current frame.
 *
 * @param <K> the keyframes' value type
 * @param <A> the animated value's type
 */
public abstract class BaseKeyframeAnimation<K, A> {
    private final List<? extends Keyframe<K>> keyframes;
    private float progress = 0f;
    /** A value callback is not supported by these animations; it is never set. */
    protected Object valueCallback;

    public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
    }

    public float getProgress() {
        return progress;
    }

    public A getValue() {
        return getValue(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    private float currentFrame() {
        Keyframe<K> last = keyframes.get(keyframes.size() - 1);
        float first = keyframes.get(0).startFrame;
        float end = last.endFrame == null ? last.startFrame : last.endFrame;
        return first + progress * (end - first);
    }

    Keyframe<K> getCurrentKeyframe() {
        float frame = currentFrame();
        for (Keyframe<K> keyframe : keyframes) {
            if (keyframe.endFrame != null && frame < keyframe.endFrame) {
                return keyframe;
            }
        }
        return keyframes.get(keyframes.size() - 1);
    }

    /** The progress through the current keyframe, 0 to 1, before its interpolator. */
    float getLinearCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.endFrame == null) {
            return 0f;
        }
        if (keyframe.endFrame <= keyframe.startFrame) {
            return 1f;
        }
        float linear = (currentFrame() - keyframe.startFrame) / (keyframe.endFrame - keyframe.startFrame);
        return Math.max(0f, Math.min(1f, linear));
    }

    /** The progress through the current keyframe after its interpolator. */
    float getInterpolatedCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        float linear = getLinearCurrentKeyframeProgress();
        return keyframe.interpolator == null ? linear : keyframe.interpolator.getInterpolation(linear);
    }

    abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);

    protected A interpolateValue(Keyframe<K> keyframe, float keyframeProgress,
                                 float interpolatedProgressX, float interpolatedProgressY) {
        throw new UnsupportedOperationException("split dimensions not supported");
    }
}
