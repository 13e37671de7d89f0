/*
 * Sits between a VideoLayout that draws the player and its controls and a VideoPlayer that
 * decodes, and turns surface, gesture, seek, menu and full-screen callbacks into player calls and
 * layout updates. Surface callbacks set isSurfaceReady and hand the current SurfaceTexture or
 * SurfaceHolder to the player. Work that needs a surface is queued in pendingTasks and runs once
 * one appears. Playback position lives in currentPosition and maxPosition, and maxPosition drives
 * the played percent. Subclasses supply the start, complete, pause, resume and seek-mode
 * reactions, while the report helpers here snapshot player state into VideoEventModel builders and
 * mark isReported.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bykv.vk.openvk.media.video.api.model.PlayError;
import com.bykv.vk.openvk.media.video.api.model.TextureHolder;
import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.listener.AdVideoListener;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.video.layout.VideoLayout;
import com.bytedance.sdk.openadsdk.core.video.layout.VideoLayoutCallback;
import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayer;
import com.bytedance.sdk.openadsdk.core.widget.PlayMenuView;
import com.bytedance.sdk.openadsdk.event.VideoInfo;
import com.bytedance.sdk.openadsdk.event.log.AdEventLogger;
import com.bytedance.sdk.openadsdk.event.video.model.VideoEventModel;
import com.bytedance.sdk.openadsdk.event.video.report.VideoEventReporter;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.monitor.PageEventListener;
import com.bytedance.sdk.openadsdk.track.TrackSender;
import com.bytedance.sdk.openadsdk.track.TrackSettings;

import calc.PercentCalculator;
import media.VideoController;
import media.VideoHost;
import playback.Player;
import render.TextureRenderView;
import threads.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseVideoController implements VideoController, WeakHandler.Callback, VideoLayoutCallback {

    /**
     * The constructor appends this instance's hashCode, so log lines from two controllers carry
     * different tags.
     */
    protected String logTag = "TTAD.VideoController";
    protected AdVideoListener videoListener;
    @NonNull
    protected final Context context;
    @NonNull
    protected final AdModel adData;
    protected VideoPlayConfig mediaConfig;
    protected final ViewGroup container;

    /**
     * Held weakly so this controller does not keep the callback alive; once the referent is gone,
     * onFullScreenChange skips the notification.
     */
    protected WeakReference<FullScreenCallback> callbackRef;
    protected StateListener stateListener;

    protected VideoLayout videoManager;
    protected VideoPlayer mediaPlayer;
    /**
     * Milliseconds used by getPercent and onSeekProgress to convert between percent and position;
     * while it is zero, every seek drag maps to position 0.
     */
    protected long sourceDuration;

    protected final int maxPercent = 100;
    /**
     * Bound to the main looper and calling back into handleMessage, which is empty here; it is
     * used to post listener calls and resumePlayer's play request onto the main thread.
     */
    protected final WeakHandler mainHandler = new WeakHandler(Looper.getMainLooper(), this);
    protected long totalDuration;
    private long startOffset;
    /**
     * Last position set by setCurrentPosition or seekTo.
     */
    protected long currentPosition = 0;
    /**
     * Highest position seen so far; both setters only raise it, so seeking back from 40000 to
     * 10000 leaves it at 40000 and the percent does not drop.
     */
    protected long maxPosition = 0;

    protected boolean isLooping;

    /**
     * Tasks deferred until a surface exists; runOrQueue adds to it and runPendingTasks drains it.
     */
    protected final List<Runnable> pendingTasks = new ArrayList<>();
    protected boolean textureReady;
    /**
     * True between onTextureAvailable or onSurfaceCreated and the matching destroy callback;
     * runOrQueue and runPendingTasks both wait on it.
     */
    protected boolean isSurfaceReady = false;
    protected boolean preparedFlag = false;
    protected boolean completedFlag;
    protected boolean isReleased;
    private boolean controllable = true;
    protected boolean isVolumeOn = true;
    protected boolean pausedFlag = false;
    protected boolean wasInterrupted = false;

    /**
     * Divisor applied to player duration in listener calls and reports; setPlaybackSpeed keeps it
     * at least 1, so with scale 2 a 30000 ms video is reported as 15000.
     */
    private int timeScale = 1;
    protected boolean isFullScreen = false;
    /**
     * Set by the first startPlay only; onResume reports play events only after it is set.
     */
    protected AtomicBoolean startedFlag = new AtomicBoolean(false);
    protected boolean isAutoPlay = true;
    protected AtomicInteger textureCount = new AtomicInteger(0);
    /**
     * Makes reportPercentPlayed send its track at most once per controller.
     */
    private final AtomicBoolean isPercent30Reported = new AtomicBoolean(false);
    protected boolean isReported = false;
    protected SurfaceTexture surfaceTexture;
    protected SurfaceHolder surfaceHolder;
    /**
     * Goes through resumePlayer, so the play call always lands on the main thread ahead of other
     * queued messages.
     */
    protected Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            resumePlayer();
        }
    };
    /**
     * Written by onSeekProgress while the user drags and read by onSeekComplete when the drag
     * ends.
     */
    private long seekPosition;


    public BaseVideoController(Context context, @NonNull AdModel adModel, ViewGroup containerView) {
        this.adData = adModel;
        this.context = context;
        this.container = containerView;
        this.logTag += this.hashCode();
    }

    /**
     * Decides whether syncSurface reattaches the SurfaceTexture or the SurfaceHolder.
     */
    private boolean usesTexture() {
        return videoManager != null && videoManager.getRenderView() instanceof TextureRenderView;
    }

    // 重置进度与控制栏状态
    private void resetPlayer(){
        if (videoManager == null){
            return;
        }
        videoManager.setProgress(0);
        videoManager.setControlsVisible(false, false);
        videoManager.setTopBarVisible(false);
        videoManager.refreshPlayButton();
        videoManager.resetProgress();
    }

    public void setSourceDuration(long value) {
        this.sourceDuration = value;
    }

    @Override
    public Player getPlayer() {
        return mediaPlayer;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    @Override
    public final long getBufferedPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getBufferedPosition();
    }


    @Override
    public final int getPercent() {
        return PercentCalculator.compute(maxPosition, sourceDuration);
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public final long getPlayerDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }
    @Override
    public boolean canHandleEvent(TextureHolder holder) {
        return false;
    }

    /**
     * The holder must actually be a VideoPlayConfig, or the cast throws; the looping flag is
     * copied from it and the holder is tagged with the ad id as a string.
     */
    public void initWithConfig(TextureHolder holder) {
        mediaConfig = (VideoPlayConfig) holder;
        isLooping = mediaConfig.isLooping();
        holder.setId(String.valueOf(adData.getAdId()));
    }

    @Override
    public final void setStateListener(StateListener stateChangeListener) {
        this.stateListener = stateChangeListener;
    }

    public final long getTotalPosition() {
        return getCurrentPosition() + getBufferedPosition();
    }

    @Override
    public VideoHost getVideoHost() {
        return getVideoManager();
    }

    public int getTimeScale() {
        return timeScale;
    }

    /**
     * Reports STATE_IDLE when no player exists yet.
     */
    @Override
    public final int getPlayerState() {
        if (mediaPlayer == null) {
            return VideoPlayer.STATE_IDLE;
        }
        return mediaPlayer.getState();
    }

    @Override
    public boolean canPlay() {
        return true;
    }

    @Override
    public boolean isPrepared() {
        return preparedFlag;
    }

    @Override
    public final boolean isVideoCompleted() {
        return completedFlag;
    }

    public void setCurrentPosition(long position) {
        currentPosition = position;
        maxPosition = Math.max(maxPosition, position);
    }

    /**
     * Shows the loading indicator, then restarts the player at the new position with the current
     * looping flag instead of calling the player's own seekTo.
     */
    public final void seekTo(long position) {
        currentPosition = position;
        maxPosition = Math.max(maxPosition, position);
        if (videoManager != null) {
            videoManager.showLoading();
        }
        if (mediaPlayer != null) {
            mediaPlayer.start(true, currentPosition, isLooping);
        }
    }

    public void onAdEvent(AdEvent adEvent) {

    }

    /**
     * Needs videoManager to be non-null. The task runs at once only when both the layout and the
     * surface are ready; otherwise it waits until a surface callback drains the queue.
     */
    protected void runOrQueue(Runnable task) {
        if (videoManager.isReady() && isSurfaceReady) {
            task.run();
        } else {
            addPendingTask(task);
        }
    }

    /**
     * The layout decides from the mode value whether the progress and controls are reset before a
     * seek.
     */
    private boolean canApplyMode(int mode) {
        return videoManager.shouldReset(mode);
    }

    public boolean isControllable() {
        return controllable;
    }

    @Override
    public void onTextureReady(SurfaceTexture surface) {
        textureReady = true;
        textureCount.incrementAndGet();
    }

    @Override
    public void onSurfaceDestroyed(VideoHost host, SurfaceHolder holder) {
        isSurfaceReady = false;
        this.surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurfaceValid(false);
        }
    }

    @Override
    public void onSurfaceCreated(VideoHost host, SurfaceHolder holder) {
        isSurfaceReady = true;
        this.surfaceHolder = holder;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setSurfaceHolder(holder);
        runPendingTasks();
    }

    @Override
    public void onTextureDestroyed(VideoHost host, SurfaceTexture surface) {
        isSurfaceReady = false;
        if (mediaPlayer != null) {
            mediaPlayer.setSurfaceValid(false);
        }
        this.surfaceTexture = null;
        runPendingTasks();
    }

    @Override
    public abstract void onPlayStart();

    @Override
    public abstract void onPlayComplete();

    @Override
    public abstract void onPlayPause();

    @Override
    public abstract void onPlayResume();

    @Override
    public void onTextureAvailable(VideoHost host, SurfaceTexture surface) {

        isSurfaceReady = true;
        this.surfaceTexture = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurfaceTexture(surface);
            mediaPlayer.setSurfaceValid(isSurfaceReady);
        }
        runPendingTasks();
    }

    /**
     * Iterates over a copy so tasks may call addPendingTask without breaking the loop; clearing
     * afterwards also drops anything added during the run.
     */
    protected void runPendingTasks() {
        if (pendingTasks.isEmpty() || !isSurfaceReady) {
            return;
        }
        List<Runnable> list = new ArrayList<>(pendingTasks);
        for (Runnable r : list) {
            r.run();
        }
        pendingTasks.clear();
    }

    protected void addPendingTask(Runnable task) {
        pendingTasks.add(task);
    }

    public final void setPrepared(boolean value) {
        this.preparedFlag = value;
    }

    @Override
    public final void onViewAttach(VideoHost host, View playerView) {
        onFullScreenChange(host, playerView,false, false);
    }


    @Override
    public abstract void onViewAttachedToWindow(VideoHost host, View playerView);

    public void onViewBind(VideoHost host, View playerView, boolean animationEnabled) {

    }

    @Override
    public final void onViewAttached(VideoHost host, View playerView) {
        onViewBind(host, playerView, false);
    }

    @Override
    public final void onViewDisplay(VideoHost host, View playerView, boolean isVisible, boolean autoResume) {

        if (isVolumeOn) {
            onResume();
        }
        if (isVisible && !isVolumeOn && !isPlayerStopped()) {
            videoManager.setPlayState(!isPlayerPlaying(), false);
            videoManager.showControls(autoResume, true, false);
        }
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        if (playing) {
            videoManager.updateControls();
            videoManager.refreshPlayButton();
            return;
        }
        videoManager.updateControls();
    }
    /**
     * Values of zero or below become 1, which keeps the duration divisions in the report helpers
     * from dividing by zero.
     */
    public void setPlaybackSpeed(int value) {
        this.timeScale = Math.max(1, value);
    }


    public final boolean isPlayerPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }


    @Override
    public final void onViewTap(VideoHost host, View playerView) {
        if (isFullScreen) {
            setFullScreen(false);
            if (videoManager != null) {
                videoManager.exitFullScreen(container);
            }
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onSeekMode(true, 3);
        }
    }

    public abstract void onSeekMode(boolean showControls, int mode);

    @Override
    public final void onViewDoubleTap(VideoHost host, View playerView) {
        if (videoManager != null) {
            videoManager.onDoubleTap();
        }
        onSeekMode(true, 3);
    }


    @Override
    public final void onSeekProgress(VideoHost host, int percent, boolean isDragging) {
        if (context == null) {
            return;
        }
        long target = (long) (percent * sourceDuration * 1f / 100f);
        if (sourceDuration > 0) {
            seekPosition = (int) target;
        } else {
            seekPosition = 0;
        }
        if (videoManager != null) {
            videoManager.setSeekPosition(seekPosition);
        }
    }

    @Override
    public final void onSeekComplete(VideoHost host, int percent) {
        if (mediaPlayer == null) {
            return;
        }
        seekInternal(seekPosition, canApplyMode(percent));
    }

    private void seekInternal(long position, boolean reset) {
        if (mediaPlayer == null) {
            return;
        }
        if (reset) {
            resetPlayer();
        }
        mediaPlayer.seekTo(position);
    }

    @Override
    public final void onLoopingChanged(boolean looping, String reason) {
        isLooping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
            VideoEventReporter.reportLoopChange(videoManager, looping, reason);
        }
        if (videoListener != null) {
            if (ThreadUtils.isMainThread()) {
                videoListener.onLoopChanged(looping);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoListener.onLoopChanged(looping);
                    }
                });
            }
        }
    }

    protected void setFullScreen(boolean value) {
        this.isFullScreen = value;
    }


    public final void setCallback(FullScreenCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * The flag flips before the context checks, so it still toggles when the context is not an
     * Activity. Entering full screen picks reverse landscape when animate is true and plain
     * landscape otherwise. The callback hears the new state last.
     */
    public final void onFullScreenChange(VideoHost host, View playerView, boolean animate, boolean useRotatePortrait) {
        setFullScreen(!isFullScreen);
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        // 横屏
        if (isFullScreen) {
            setScreenOrientation(animate ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (videoManager != null) {
                videoManager.enterFullScreen(container);
                videoManager.setTopBarVisible(false);
            }
        } else {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (videoManager != null) {
                videoManager.exitFullScreen(container);
                videoManager.setTopBarVisible(false);
            }
        }
        FullScreenCallback cb = callbackRef != null ? callbackRef.get() : null;
        if (cb != null) {
            cb.onFullScreenChanged(isFullScreen);
        }
    }

    /**
     * 修改屏幕方向<p/>
     * <p/>
     * 区分横屏：0; SCREEN_ORIENTATION_LANDSCAPE  8; SCREEN_ORIENTATION_REVERSE_LANDSCAPE <p/>
     */
    public final void setScreenOrientation(int orientation) {
        // A failed orientation request is reported and the window flag is still updated; both
        // landscape values set FLAG_FULLSCREEN and any other value clears it.
        if (context == null) {
            return;
        }
        boolean isLandscapeOrientation = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, "", "", "", 511, "");
        }

        if (isLandscapeOrientation) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    @Override
    public final void onPlaybackEnd(VideoHost host, int status) {
        if (videoManager != null) {
            videoManager.updateControls();
        }
    }

    @Override
    public final void onResume() {
        if (mediaPlayer != null) {
            mediaPlayer.resume();
        }
        if (!isReleased && startedFlag.get()) {
            reportPlayEvent();
        }
    }

    @Override
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public boolean setVolume(float vol) {
        // Returns false when there is no player; otherwise it returns whatever the player reports.
        return mediaPlayer != null && mediaPlayer.setVolume(vol);
    }

    public final VideoLayout getVideoManager() {
        return videoManager;
    }

    public boolean isVolumeOn() {
        return isVolumeOn;
    }

    public boolean isLooping() {
        return isLooping;
    }

    public final void setControllable(boolean value) {
        this.controllable = value;
    }

    public void setVolumeOn(boolean isVolumeOn) {
        this.isVolumeOn = isVolumeOn;
        if (videoManager != null) {
            videoManager.setVolumeOn(isVolumeOn);
        }
    }

    @Override
    public final void onMenuAction(PlayMenuView.Action actionType, String actionInfo) {
        switch (actionType) {
            case MENU_PAUSE_OPER:
                onPlayPause();
                break;
            case WEB_LANDING_PAGE:
                onPlayPause();
                break;
            case MENU_BACK_OPER:
                onPlayComplete();
                pausedFlag = false;
                wasInterrupted = true;
                break;
            default:
                break;
        }
    }

    /**
     * Logs a page event built from the ad's source type and extra info.
     */
    protected final void reportLoad() {
        AdEventLogger.logEvent(PageEventListener.create(adData.getSourceType(), true, adData), 5, adData.getExtraInfo(), adData);
    }

    /**
     * Each report helper sets isReported and divides the player duration by timeScale before
     * sending.
     */
    protected final void reportProgress() {
        isReported = true;
        VideoEventModel.Builder builder = new VideoEventModel.Builder();
        builder.setCurrentPosition(getCurrentPosition());
        builder.setDuration(getPlayerDuration() / getTimeScale());
        builder.setBufferedPosition(getBufferedPosition());
        VideoEventReporter.reportProgress(getVideoManager(), builder);
    }

    protected final void reportPlay() {
        isReported = true;
        VideoEventReporter.reportPlay(adData, videoManager, mediaConfig);
    }

    protected final void reportPlayEvent() {
        isReported = true;
        VideoEventModel.Builder builder = new VideoEventModel.Builder();
        builder.setCurrentPosition(getCurrentPosition());
        builder.setDuration(getPlayerDuration() / getTimeScale());
        builder.setBufferedPosition(getBufferedPosition());
        builder.setTotalDuration(getTotalDuration());
        VideoEventReporter.reportPlayEvent(videoManager, builder);
    }

    /**
     * Besides the track report, it tells the listener about state 9, including whether a texture
     * was ever ready.
     */
    protected final void reportPlayTrack(VideoInfo videoInfo) {
        isReported = true;
        VideoEventModel.Builder builder = new VideoEventModel.Builder();
        builder.setCurrentPosition(getCurrentPosition());
        builder.setDuration(getPlayerDuration() / getTimeScale());
        builder.setBufferedPosition(getBufferedPosition());
        builder.setPlayerState(getPlayerState());
        builder.setTotalDuration(getTotalDuration());
        builder.setTextureReady(textureReady);
        VideoEventReporter.reportPlayTrack(videoManager, builder, videoInfo);
        if (videoListener != null) {
            videoListener.onStateChanged(9);
        }
    }

    /**
     * compareAndSet lets only the first call through, so repeated starts report nothing. The
     * listener gets the scaled duration, while the start event carries the raw player duration.
     */
    protected final void startPlay(VideoInfo videoInfo) {
        if (!startedFlag.compareAndSet(false, true)) {
            return;
        }
        isReported = true;
        if (videoListener != null) {
            videoListener.onStart(getPlayerDuration() / getTimeScale(), isLooping());
        }
        VideoEventModel.Builder builder = new VideoEventModel.Builder();
        builder.setControllable(isControllable());
        builder.setDuration(getPlayerDuration());
        builder.setPreloaded(mediaPlayer != null && mediaPlayer.isPreloaded());
        VideoEventReporter.reportStart(AdSdkContext.getContext(), videoManager, builder, videoInfo);
    }

    protected final void reportPlayError(PlayError error) {
        isReported = true;
        VideoEventModel.Builder builder = new VideoEventModel.Builder();
        builder.setBufferedPosition(getBufferedPosition());
        builder.setDuration(getPlayerDuration() / getTimeScale());
        builder.setCurrentPosition(getCurrentPosition());
        builder.setError(error);
        VideoEventReporter.reportError(getVideoManager(), builder);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Counts a missing player as stopped.
     */
    public final boolean isPlayerStopped() {
        return mediaPlayer == null || mediaPlayer.isStopped();
    }

    /**
     * Sends the track once progress passes 30 percent: 31000 of 100000 gives 0.31 and sends, while
     * 30000 gives 0.3 and does not. With a total of 0, positive progress yields Infinity and
     * sends, and zero progress yields NaN and does not.
     */
    protected void reportPercentPlayed(long progress, long total) {
        if (isPercent30Reported.get()) {
            return;
        }
        if (TrackSettings.getInstance().isEnabled()) {
            if (progress * 1.0 / total > 0.3) {
                isPercent30Reported.set(true);
                if (adData != null) {
                    TrackSender.getInstance().send("videoPercent30", adData);
                }
            }
        }
    }

    public boolean isPaused() {
        return pausedFlag;
    }

    public void setStartOffset(long offset) {
        this.startOffset = offset;
    }

    public void setAutoPlay(boolean value) {
        this.isAutoPlay = value;
    }

    protected void resumePlayer() {
        // postAtFrontOfQueue makes play run before other messages already waiting on the main
        // thread.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.play();
                }
            }
        });
    }
    /**
     * Reattaches the cached surface of whichever kind the layout renders with, and only when the
     * player holds a different one, so an unchanged surface is not set again.
     */
    protected  void syncSurface(){
        if (mediaPlayer == null){
            return;
        }
        if (usesTexture()){
            if (surfaceTexture != null && surfaceTexture != mediaPlayer.getSurfaceTexture()) {
                mediaPlayer.setSurfaceTexture(surfaceTexture);
            }
        }else {
            if (surfaceHolder != null && surfaceHolder != mediaPlayer.getSurfaceHolder()) {
                mediaPlayer.setSurfaceHolder(surfaceHolder);
            }
        }
    }
}
