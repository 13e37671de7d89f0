package com.bytedance.sdk.openadsdk.utils;

import android.app.Activity;
import android.view.View;

/** Builds the page's force button: a call-to-action button put over the page's anchor view. */
public final class ForceButtonHelper {

    public interface Callback {
        /** The view the button goes into once it is on screen; null while there is none. */
        View getAnchorView();

        void onForceClick();
    }

    private ForceButtonHelper() {
    }

    public static ViewHelper create(Activity activity, Callback callback) {
        return new ViewHelper(activity, callback);
    }
}
