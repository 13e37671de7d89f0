package callback;

import com.bykv.vk.openvk.core.media.request.model.TrackHolder;

/** The result of sending a track. */
public interface TrackCallback {
    void onComplete(TrackHolder holder, int code);

    void onError(TrackHolder holder, int code, String message);
}
