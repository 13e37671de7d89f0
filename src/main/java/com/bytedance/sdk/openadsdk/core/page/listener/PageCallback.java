package com.bytedance.sdk.openadsdk.core.page.listener;

import android.os.Bundle;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

import java.util.List;

import org.json.JSONObject;

/**
 * Listens to a reward or full-screen page and to the playable or popup shown on it: page
 * lifecycle, end card, landing page, interaction and the events its script sends.
 */
public interface PageCallback {
    boolean onTimeUpdate(long progress, boolean timeout);

    void onShowEndCard();

    void onFrontEndClosed();

    View getContentView();

    void onInteractiveChanged(boolean interactive);

    void onVideoBusiness(boolean mute);

    void onPageStart();

    void onPageResume();

    void onCommonCallback(int eventType);

    /** The user chose to stay on the current ad. */
    void onStayDynamicByFrontEnd();

    void onPagePause();

    void onLandingPageError();

    void onHappenInteraction(boolean triggered);

    void onLandingPageFail();

    void onLandingPageTouch();

    void onWebViewDownloadClick();

    void onPlayableLoadingDismiss();

    void onPageFinish();

    void onEvent(String eventName, JSONObject extra);

    List<AdModel> getAdModels();

    void onSaveInstanceState(Bundle bundle);
}
