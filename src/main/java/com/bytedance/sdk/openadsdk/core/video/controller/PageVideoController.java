/*
 * Plays one ad video at a time. play tears down any earlier player, builds the VideoLayout once
 * and makes a new VideoPlayer, whose events arrive as messages in handleMessage. The start of
 * playback is handed to runOrQueue, and onViewAttachedToWindow drains pending tasks with
 * runPendingTasks once isSurfaceReady holds. Every play-state change goes through onStateChanged,
 * which restarts or cancels the self-reposting progress task on mainHandler and informs the layout
 * and the state listener. After release, a later play builds a fresh layout, since release nulls
 * videoManager.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.media.video.api.model.PlayError;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.video.layout.VideoLayout;
import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayer;
import com.bytedance.sdk.openadsdk.event.VideoInfo;

import calc.PercentCalculator;
import media.VideoHost;
import videoplayer.api.VideoPlayerCallback;

/**
 * The video controller of an ad's page: it plays the ad's video in its container through a
 * VideoLayout and a VideoPlayer, starting once the layout's surface exists, and tells its player
 * callback of the first frame, the progress (every 200 ms while playing), the end and errors.
 */
public class PageVideoController extends BaseVideoController {
    /**
     * Delay between progress ticks; a 10 s video that plays through gets about 50 ticks.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;
    private VideoPlayerCallback playerCallback;
    private int bufferCount;
    /**
     * A single Runnable instance is kept so removeCallbacks can find it; a fresh method reference
     * at each post would not match, and ticks would pile up.
     */
    private final Runnable progressTask = this::onProgressTick;

    public PageVideoController(Context context, AdModel adModel, ViewGroup container) {
        super(context, adModel, container);
    }

    public void setPlayerCallback(VideoPlayerCallback callback) {
        playerCallback = callback;
    }

    /** Plays the config's video from its start in a new player. */
    public void play(VideoPlayConfig config) {
        // Releasing first stops the old player's ticks and drops any start still queued for it
        // before the new player is made.
        releasePlayer();
        initWithConfig(config);
        // The layout is made once and kept across plays; only release clears it. Index 0 puts it
        // beneath the container's other children.
        if (videoManager == null) {
            videoManager = new VideoLayout(context, adData, this);
            container.addView(videoManager, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The player posts its events to mainHandler, which is how handleMessage hears of them.
        mediaPlayer = new VideoPlayer(mainHandler, config.getUrl());
        isReleased = false;
        completedFlag = false;
        setPrepared(false);
        startedFlag.set(false);
        reportPlay();
        videoManager.showLoading();
        // Position 0 starts from the beginning; with isAutoPlay false the player prepares without
        // playing.
        runOrQueue(() -> {
            syncSurface();
            if (mediaPlayer != null) {
                mediaPlayer.start(isAutoPlay, 0, isLooping);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving after release find no player and are dropped.
        if (mediaPlayer == null) {
            return;
        }
        switch (msg.what) {
            case VideoPlayer.MSG_PREPARED:
                setPrepared(true);
                setSourceDuration(mediaPlayer.getDuration());
                setTotalDuration(mediaPlayer.getDuration());
                reportLoad();
                startPlay(new VideoInfo(mediaConfig.getUrl()));
                videoManager.setPlayState(mediaPlayer.isPlaying(), false);
                videoManager.updateControls();
                onStateChanged();
                break;
            case VideoPlayer.MSG_RENDER_START:
                if (playerCallback != null) {
                    playerCallback.onRenderStart();
                }
                break;
            case VideoPlayer.MSG_BUFFERING:
                bufferCount++;
                break;
            case VideoPlayer.MSG_COMPLETE:
                completedFlag = true;
                // Pinning the position to the full duration and the bar to maxPercent makes the
                // end show as complete, whatever the last tick read.
                setCurrentPosition(getPlayerDuration());
                videoManager.setProgress(maxPercent);
                reportPlayTrack(new VideoInfo(mediaConfig.getUrl()));
                // The player is now completed, not playing, so this cancels the progress ticks.
                onStateChanged();
                if (playerCallback != null) {
                    playerCallback.onComplete(getPlayerDuration(), maxPercent);
                }
                break;
            case VideoPlayer.MSG_ERROR:
                // arg1 and arg2 carry the platform player's what and extra codes.
                reportPlayError(new PlayError(msg.arg1, msg.arg2));
                onStateChanged();
                if (playerCallback != null) {
                    playerCallback.onError(getCurrentPosition(), getPercent());
                }
                break;
            default:
                break;
        }
    }

    private void onStateChanged() {
        // Cancelling first keeps exactly one tick chain alive; post, not postDelayed, gives an
        // immediate tick when playback begins.
        mainHandler.removeCallbacks(progressTask);
        if (isPlayerPlaying()) {
            mainHandler.post(progressTask);
        }
        if (videoManager != null) {
            videoManager.setPlayState(isPlayerPlaying(), false);
        }
        if (stateListener != null) {
            stateListener.onStateChanged(getPlayerState());
        }
    }

    private void onProgressTick() {
        // Returning without reposting ends the chain once playback stops.
        if (!isPlayerPlaying()) {
            return;
        }
        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        setCurrentPosition(position);
        videoManager.setProgress(PercentCalculator.compute(position, duration));
        reportPercentPlayed(position, duration);
        if (playerCallback != null) {
            playerCallback.onProgress(position, duration);
        }
        // Reposting itself keeps ticks coming every 200 ms while the video plays.
        mainHandler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
    }

    @Override
    public void onPlayStart() {
        if (mediaPlayer != null) {
            mediaPlayer.play();
            onStateChanged();
        }
    }

    @Override
    public void onPlayPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            pausedFlag = true;
            reportProgress();
            onStateChanged();
        }
    }

    @Override
    public void onPlayResume() {
        pausedFlag = false;
        onResume();
        onStateChanged();
    }

    @Override
    public void onPlayComplete() {
        if (mediaPlayer != null) {
            // Stopping sets the player's state to stopped, so onStateChanged cancels the ticks.
            mediaPlayer.stop();
            onStateChanged();
        }
    }

    @Override
    public void onViewAttachedToWindow(VideoHost host, View playerView) {
        // Queued work runs here only if the surface already exists; otherwise it keeps waiting.
        if (isSurfaceReady) {
            runPendingTasks();
        }
    }

    @Override
    public void onSeekMode(boolean showControls, int mode) {
        if (videoManager != null) {
            // Only the controls' visibility changes; mode is not used here.
            videoManager.setControlsVisible(showControls, true);
        }
    }

    /** 1 when the video played by itself, 2 when the user started it. */
    public int getPlayMode() {
        return isAutoPlay ? 1 : 2;
    }

    /** How often the video stopped to buffer. */
    public int getBufferCount() {
        return bufferCount;
    }

    /** Releases the player and removes the video's view. */
    public void release() {
        releasePlayer();
        isReleased = true;
        // The layout is removed from whatever parent holds it, which is the window's content view
        // after enterFullScreen.
        if (videoManager != null && videoManager.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoManager.getParent()).removeView(videoManager);
        }
        // Nulling makes the next play build and add a fresh layout.
        videoManager = null;
    }

    private void releasePlayer() {
        // Ticks and pending tasks are dropped before the player is released, so no tick or queued
        // start runs against the discarded player.
        mainHandler.removeCallbacks(progressTask);
        pendingTasks.clear();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
