package com.bytedance.sdk.openadsdk.core.video.controller;

import com.bykv.vk.openvk.media.video.api.model.TextureHolder;

/** What to play: the video's URL or cached file, and whether it loops. */
public class VideoPlayConfig extends TextureHolder {
    private final String url;
    private final boolean looping;

    public VideoPlayConfig(String url, boolean looping) {
        this.url = url;
        this.looping = looping;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLooping() {
        return looping;
    }
}
