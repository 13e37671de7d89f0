// Stand-in for the playable engine's playable model (the engine can't be had here): it holds the
// page's ad and the load config built by PlayableModelFactory; the engine's loading steps have
// nothing to do here.
package com.bytedance.sdk.openadsdk.flow.page;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdUtils;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import org.json.JSONObject;

public final class PlayableModel {
    private final AdModel ad;
    private final JSONObject loadConfig;

    private PlayableModel(AdModel ad, JSONObject loadConfig) {
        this.ad = ad;
        this.loadConfig = loadConfig;
    }

    public static PlayableModel create(PageConfig page, JSONObject loadConfig) {
        return new PlayableModel(page == null ? null : page.getModel(), loadConfig);
    }

    public void initialize() {
    }

    public void prepare() {
    }

    public void fetch() {
    }

    public void bindViews() {
    }

    public boolean hasBackup() {
        return AdUtils.isBackupEnabled(ad);
    }

    public JSONObject getLoadConfig() {
        return loadConfig;
    }

    public AdModel getAdInfo() {
        return ad;
    }
}
