package com.bytedance.sdk.openadsdk.landingpage;

import android.view.View;

public interface LandingPageView{
    void reset();

    void onResume();

    void onDestroy();

    void onBackPressed();

    void show();

    View getView();

    void load(AdInfo adInfo, LandingCallback landingCallback);

    void loadUrl(String url);

    void setInteractive(boolean interactive);

    void hide();
}
