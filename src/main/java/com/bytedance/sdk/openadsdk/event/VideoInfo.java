package com.bytedance.sdk.openadsdk.event;

/** The video a report is about: its URL or cached file. */
public final class VideoInfo {
    private final String url;

    public VideoInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
