package com.bytedance.sdk.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts an activity and tells the caller whether the start went through. */
public final class ActivityStarter {

    public interface StartCallback {
        void onSuccess();

        void onError(Throwable throwable);
    }

    private ActivityStarter() {
    }

    /** With newTaskOutsideActivity, a start from a non-activity context gets FLAG_ACTIVITY_NEW_TASK. */
    public static void start(Context context, Intent intent, StartCallback callback, boolean newTaskOutsideActivity) {
        try {
            if (newTaskOutsideActivity && !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable t) {
            if (callback != null) {
                callback.onError(t);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
