// Stand-in for the playable engine's end-card player interface (the playable engine is not
// rebuilt here): what an end card's web part tells the playable about its page and its show.
package com.bytedance.sdk.openadsdk.playable.api;

import org.json.JSONObject;

public interface EndcardPlayer {
    void setState(int state);

    void play();

    void pause();

    void stop();

    void finish();

    void setShown(boolean shown);

    void show();

    void onForceShow();

    void onPageStarted();

    void onPageFinished();

    void onRenderSuccess();

    void onRenderFail(int code, String message);

    void onError(JSONObject error);
}
