package com.bytedance.sdk.openadsdk.landingpage;

import android.view.View;

public interface LandingPageView{
    /** Back to bound and not loaded: the next load() loads the page again. */
    void reset();

    void onResume();

    void destroy();

    void onBackPress();

    void show();

    View getView();

    void bindAd(AdInfo adInfo, LandingCallback landingCallback);

    void setCurrentUrl(String url);

    void setInteractive(boolean interactive);

    void hide();

    void load();

    void onPause();

    /** Replaces the callback; null detaches it. */
    void setListener(LandingCallback landingCallback);

    /** Hides the load-failed layer. */
    void clearError();
}
