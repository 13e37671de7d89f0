// Stand-in for the playable engine's end-card player (the playable engine is not rebuilt here):
// it logs each step it is told (play, pause, stop, finish, show, page and render results, errors)
// under its scene, ad type and ad, and whether the end card is shown.
package com.bytedance.sdk.openadsdk.playable;

import android.util.Log;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.playable.api.EndcardPlayer;

import org.json.JSONObject;

public class PlayableAdImpl implements EndcardPlayer {
    private final String tag;
    private boolean shown;

    public PlayableAdImpl(int scene, String adType, AdModel adModel) {
        tag = "EndcardPlayer/" + scene + "/" + adType + "/" + (adModel == null ? "" : adModel.getAdId());
    }

    private void step(String next) {
        Log.i(tag, next + (shown ? " (shown)" : ""));
    }

    @Override
    public void setState(int state) {
        step("state " + state);
    }

    @Override
    public void play() {
        step("playing");
    }

    @Override
    public void pause() {
        step("paused");
    }

    @Override
    public void stop() {
        step("stopped");
    }

    @Override
    public void finish() {
        step("finished");
    }

    @Override
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public void show() {
        step("show");
    }

    @Override
    public void onForceShow() {
        step("force show");
    }

    @Override
    public void onPageStarted() {
        step("page started");
    }

    @Override
    public void onPageFinished() {
        step("page finished");
    }

    @Override
    public void onRenderSuccess() {
        step("rendered");
    }

    @Override
    public void onRenderFail(int code, String message) {
        step("render failed " + code + " " + message);
    }

    @Override
    public void onError(JSONObject error) {
        step("error " + error);
    }
}
