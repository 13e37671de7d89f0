package com.bytedance.sdk.openadsdk.component.reward.controller;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.component.reward.render.RewardRenderer;
import com.bytedance.sdk.openadsdk.core.video.controller.PageVideoController;
import com.bytedance.sdk.openadsdk.core.video.controller.VideoPlayConfig;
import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayer;
import com.bytedance.sdk.openadsdk.core.video.player.listener.PlayerStateListener;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.report.VideoProgressTracker;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

import playback.Player;
import videoplayer.api.VideoPlayerCallback;

/**
 * Plays the page's video: in the frame its renderer bound, through a page video controller. A
 * start that shows no first frame within 10 s times out. It keeps the quartiles reached and how
 * long the video played.
 */
public class VideoController {
    private static final long START_TIMEOUT_MS = 10_000;
    private final RewardPageContext pageContext;
    private final VideoProgressTracker progressTracker = new VideoProgressTracker();
    private final Runnable timeoutTask = () -> {
        if (VideoController.this.callback != null) {
            VideoController.this.callback.onTimeout();
        }
    };
    private PageVideoController player;
    private RewardRenderer renderer;
    private VideoPlayerCallback callback;
    private PlayerStateListener stateListener;
    private long playTime;
    private long lastPosition;

    public VideoController(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** The video plays in the frame of the renderer bound last. */
    public void bindRenderer(RewardRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Starts the video; a later show (again) resumes a video that is already playing or paused
     * instead, unless restart is set.
     */
    public void startPlay(boolean restart, VideoPlayConfig config, boolean again) {
        if (again && !restart && player != null && !player.isPlayerStopped()) {
            resume();
            return;
        }
        ViewGroup frame = renderer == null || renderer.getVideoFrame() == null
                ? pageContext.videoContainer.getVideoFrame() : renderer.getVideoFrame();
        if (player == null) {
            player = new PageVideoController(pageContext.activity, pageContext.adModel, frame);
            setPlayerCallback(callback);
            setStateListener(stateListener);
        }
        player.play(config);
        cancelTimeout();
        pageContext.handler.postDelayed(timeoutTask, START_TIMEOUT_MS);
    }

    public void cancelTimeout() {
        pageContext.handler.removeCallbacks(timeoutTask);
    }

    public void setPlayerCallback(VideoPlayerCallback callback) {
        this.callback = callback;
        if (player != null) {
            player.setPlayerCallback(callback);
        }
    }

    public void setStateListener(PlayerStateListener listener) {
        stateListener = listener;
        if (player != null) {
            player.setStateListener(listener == null ? null : listener::onStateChanged);
        }
    }

    /** Shows or hides the page's view of that name (its tag), e.g. "skip". */
    public void setViewVisible(String name, boolean visible) {
        View view = pageContext.rootView.findViewWithTag(name);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isCompleted() {
        return player != null && player.isVideoCompleted();
    }

    public boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    public boolean isPlaying() {
        return player != null && player.isPlayerPlaying();
    }

    public boolean canResume() {
        return player != null && player.isPaused() && !isCompleted();
    }

    public void resume() {
        if (canResume()) {
            player.onPlayResume();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.onPlayPause();
        }
    }

    /** After the host comes back to a completed video, keeps it at its end instead of playing it again. */
    public void restoreState() {
        if (isPlaying()) {
            player.onPlayComplete();
        }
    }

    public void setMute(boolean mute, String source) {
        if (player != null) {
            player.setVolumeOn(!mute);
            player.setVolume(mute ? 0f : 1f);
        }
    }

    public void stopPlayback() {
        cancelTimeout();
        if (player != null) {
            player.onPlayComplete();
        }
    }

    /** Stops the video (e.g. on "skip"); with report set, it also reports the stop. */
    public void stop(String reason, boolean report) {
        if (report) {
            reportPlayState(isPrepared() ? 0 : 1, getPlayState());
        }
        stopPlayback();
    }

    public void release() {
        stopPlayback();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** A progress tick the page accepted: counts the time played and the quartiles reached. */
    public void updateProgress(long currentMs, long durationMs) {
        playTime += Math.max(0L, currentMs - lastPosition);
        lastPosition = currentMs;
        progressTracker.update(currentMs, durationMs);
    }

    /** Sends the play state the video ended in (with 1 when it never prepared). */
    public void reportPlayState(final int unprepared, final int playState) {
        AdEventReporter.report(System.currentTimeMillis(), pageContext.adModel, pageContext.adType, "play_state",
                new EventDataProvider() {
                    @Override
                    public JSONObject getParams() {
                        return ParamUtils.json("unprepared", unprepared, "play_state", playState,
                                "position", getCurrentPosition());
                    }
                });
    }

    /** Reports a click on the ad at the video's position. */
    public void onAdClick() {
        AdEventReporter.report(System.currentTimeMillis(), pageContext.adModel, pageContext.adType, "click",
                new EventDataProvider() {
                    @Override
                    public JSONObject getParams() {
                        return ParamUtils.putAll(ParamUtils.json("position", getCurrentPosition(), "percent", getPlayPercent()),
                                pageContext.buildReportParams());
                    }
                });
    }

    public VideoProgressTracker getProgressTracker() {
        return progressTracker;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getPlayPercent() {
        return player == null ? 0 : player.getPercent();
    }

    public long getDuration() {
        return player == null ? 0 : player.getPlayerDuration();
    }

    public long getTotalDuration() {
        return player == null ? 0 : player.getTotalDuration();
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getPlayMode() {
        return player == null ? 1 : player.getPlayMode();
    }

    public int getBufferCount() {
        return player == null ? 0 : player.getBufferCount();
    }

    public int getPlayState() {
        return player == null ? VideoPlayer.STATE_IDLE : player.getPlayerState();
    }

    public Player getPlayer() {
        return player == null ? null : player.getPlayer();
    }
}
