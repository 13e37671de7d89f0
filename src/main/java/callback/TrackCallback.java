package callback;

import com.bykv.vk.openvk.core.media.request.model.TextureHolder;

/** The result of sending a track. */
public interface TrackCallback {
    void onComplete(TextureHolder holder, int code);

    void onError(TextureHolder holder, int code, String message);
}
