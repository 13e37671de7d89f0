package com.bykv.vk.openvk.component.video.media.render;

import android.graphics.SurfaceTexture;

/** The render sink a player draws its video frames into. */
public interface TextureHolder {

    SurfaceTexture getSurfaceTexture();
}
