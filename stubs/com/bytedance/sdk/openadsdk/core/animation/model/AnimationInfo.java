// Stand-in for the template ("ugen") engine's animation of a widget, which is not rebuilt here:
// the native end card stand-in animates nothing, so it hands over no animation.
package com.bytedance.sdk.openadsdk.core.animation.model;

public final class AnimationInfo {
}
