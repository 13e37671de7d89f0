package com.bytedance.sdk.openadsdk.activity.single;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** The base of the SDK's full-screen ad activities: the listener key of the show and the back handling. */
public abstract class TTBaseActivity extends Activity {
    /** The key the host registered the show's listeners under (ListenerRegistry). */
    protected String listenerKey;
    private OnBackInvokedCallback backCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 33) {
            backCallback = this::handleBackInvoked;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        }
    }

    @Override
    protected void onDestroy() {
        if (backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            backCallback = null;
        }
        super.onDestroy();
    }

    /** A dynamic page handles back itself. */
    protected boolean isDynamicPage() {
        return false;
    }

    /** Back, as the system reports it on API 33 and later. */
    protected void handleBackInvoked() {
        onBackPressed();
    }
}
