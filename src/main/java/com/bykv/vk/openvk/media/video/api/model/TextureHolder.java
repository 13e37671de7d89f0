package com.bykv.vk.openvk.media.video.api.model;

/** A play request; the controller tags it with the id of the ad it plays. */
public class TextureHolder {
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ad " + id;
    }
}
