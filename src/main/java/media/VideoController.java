package media;

import com.bykv.vk.openvk.media.video.api.model.TextureHolder;
import com.bytedance.sdk.openadsdk.core.video.controller.StateListener;

import playback.Player;

/** Controls one video: its player, its position and state, and the play commands. */
public interface VideoController {
    Player getPlayer();

    long getBufferedPosition();

    /** The furthest position played, in percent of the source's duration. */
    int getPercent();

    long getCurrentPosition();

    long getPlayerDuration();

    boolean canHandleEvent(TextureHolder holder);

    void setStateListener(StateListener listener);

    VideoHost getVideoHost();

    int getPlayerState();

    boolean canPlay();

    boolean isPrepared();

    boolean isVideoCompleted();

    void onPlayStart();

    void onPlayComplete();

    void onPlayPause();

    void onPlayResume();

    void onResume();

    void setTotalDuration(long totalDuration);

    boolean setVolume(float volume);
}
