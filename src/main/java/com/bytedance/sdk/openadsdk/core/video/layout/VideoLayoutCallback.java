/*
 * Receives a video layout's events, each with the host view it came from. VideoLayout calls
 * onSurfaceCreated, onSurfaceDestroyed, onViewTap, onViewAttach, onViewAttachedToWindow,
 * onSeekProgress and onSeekComplete; VideoLayout calls none of the texture, display, double-tap,
 * looping, playback-end or menu methods.
 */
package com.bytedance.sdk.openadsdk.core.video.layout;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.widget.PlayMenuView;

import media.VideoHost;

/** Hears a video layout: its surface's life, its attachment and the user's taps, seeks and menu actions. */
public interface VideoLayoutCallback {
    void onTextureReady(SurfaceTexture surface);

    void onSurfaceCreated(VideoHost host, SurfaceHolder holder);

    void onSurfaceDestroyed(VideoHost host, SurfaceHolder holder);

    void onTextureAvailable(VideoHost host, SurfaceTexture surface);

    void onTextureDestroyed(VideoHost host, SurfaceTexture surface);

    void onViewAttach(VideoHost host, View playerView);

    void onViewAttached(VideoHost host, View playerView);

    void onViewAttachedToWindow(VideoHost host, View playerView);

    void onViewDisplay(VideoHost host, View playerView, boolean isVisible, boolean autoResume);

    void onViewTap(VideoHost host, View playerView);

    void onViewDoubleTap(VideoHost host, View playerView);

    /**
     * percent is the seek bar's 0 to 100 position; VideoLayout passes isDragging as true.
     */
    void onSeekProgress(VideoHost host, int percent, boolean isDragging);

    void onSeekComplete(VideoHost host, int percent);

    void onLoopingChanged(boolean looping, String reason);

    void onPlaybackEnd(VideoHost host, int status);

    void onMenuAction(PlayMenuView.Action action, String info);
}
