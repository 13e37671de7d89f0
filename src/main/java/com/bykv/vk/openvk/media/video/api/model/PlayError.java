package com.bykv.vk.openvk.media.video.api.model;

/** A player error: the platform's what and extra codes. */
public final class PlayError {
    private final int what;
    private final int extra;

    public PlayError(int what, int extra) {
        this.what = what;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return what + "/" + extra;
    }
}
