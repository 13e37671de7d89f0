/*
 * Checks how keyframe animations turn a clamped 0..1 progress into a frame across the keyframes'
 * start and end frames, and read the value of the keyframe holding that frame. Points blend
 * between start and end values, after the keyframe's own interpolator reshapes the local fraction.
 * Shapes hold their start object until the keyframe's end. A point keyframe with no end value is
 * refused when the value is read.
 */
package com.bytedance.adsdk.wt.tz.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.PointF;

import com.bytedance.adsdk.anim.model.ShapeData;
import com.bytedance.adsdk.anim.value.Keyframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyframeAnimationTest {

    /**
     * Compares each coordinate within 1e-4, so float rounding in the blend cannot fail an
     * exact-looking expectation.
     */
    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 1e-4f);
        assertEquals(y, point.y, 1e-4f);
    }

    @Test
    public void pointIsInterpolatedInsideTheKeyframeHoldingTheFrame() {
        PointKeyframeAnimation animation = new PointKeyframeAnimation(List.of(
                new Keyframe<>(new PointF(0, 0), new PointF(10, 20), null, 0f, 10f),
                new Keyframe<>(new PointF(10, 20), new PointF(30, 20), null, 10f, 30f)));

        // Frame 7.5 lies in the first keyframe (0..10) at fraction 0.75, so (0,0)→(10,20) gives
        // (7.5, 15).
        animation.setProgress(0.25f); // frame 7.5 of 0..30
        assertPoint(7.5f, 15f, animation.getValue());
        // The fraction is (15-10)/20 = 0.25, so x goes 10 + 0.25·20 = 15 while y stays at 20.
        animation.setProgress(0.5f); // frame 15: a quarter into the second keyframe
        assertPoint(15f, 20f, animation.getValue());
        // Progress 1 lands on frame 30, the last keyframe's end, so its end value comes back
        // exactly.
        animation.setProgress(1f);
        assertPoint(30f, 20f, animation.getValue());
    }

    @Test
    public void shapeStepsToItsEndOnlyAtTheKeyframeEnd() {
        // The two shapes differ in point count and closedness, and assertSame checks which object
        // is returned, not an equal copy.
        ShapeData square = new ShapeData(List.of(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1)), true);
        ShapeData line = new ShapeData(List.of(new PointF(0, 0), new PointF(1, 1)), false);
        ShapeKeyframeAnimation animation = new ShapeKeyframeAnimation(
                List.of(new Keyframe<>(square, line, null, 0f, 12f)));

        // 0.9 is frame 10.8 of 12, still before the keyframe end, so the start shape itself is
        // expected rather than a blend.
        animation.setProgress(0.9f);
        assertSame(square, animation.getValue());
        animation.setProgress(1f);
        assertSame(line, animation.getValue());
    }

    @Test
    public void keyframeInterpolatorShapesTheProgressAndProgressIsClamped() {
        PointKeyframeAnimation animation = new PointKeyframeAnimation(List.of(
                new Keyframe<>(new PointF(0, 0), new PointF(100, 0), t -> t * t, 0f, 10f)));

        // Local fraction 0.5 goes through t*t to 0.25, so x is 0.25·100 = 25.
        animation.setProgress(0.5f);
        assertPoint(25f, 0f, animation.getValue());
        // -1 is clamped to 0, giving the start point.
        animation.setProgress(-1f);
        assertPoint(0f, 0f, animation.getValue());
        // 3 is clamped to 1; getProgress reports the clamped value, not the raw one.
        animation.setProgress(3f);
        assertEquals(1f, animation.getProgress(), 0f);
        assertPoint(100f, 0f, animation.getValue());
    }

    @Test
    public void pointKeyframeWithoutEndValueIsRefused() {
        PointKeyframeAnimation animation = new PointKeyframeAnimation(
                List.of(new Keyframe<PointF>(new PointF(1, 1), null, null, 0f, null)));

        // The refusal comes from getValue, so building the animation with such a keyframe does not
        // throw.
        assertThrows(IllegalStateException.class, animation::getValue);
    }
}
