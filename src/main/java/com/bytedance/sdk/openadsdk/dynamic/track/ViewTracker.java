package com.bytedance.sdk.openadsdk.dynamic.track;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.animation.model.AnimationInfo;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.settings.SettingsHolder;

/** Makes the native backup end card clickable: a click on the view it laid out goes to the callback. */
final class ViewTracker {

    interface ClickCallback {
        void onClick();
    }

    /** Whether a native end card may stand in for a landing page that failed (a settings switch). */
    static boolean isEnabled() {
        return SettingsHolder.getInstance().isEnabled("landingpage_endcard_backup");
    }

    void track(Activity activity, View root, View container, AdModel adModel, int renderType, int index, float x, float y,
               float width, float height, SparseArray<AnimationInfo> animations, final ClickCallback callback) {
        if (container == null || callback == null) {
            return;
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
    }
}
