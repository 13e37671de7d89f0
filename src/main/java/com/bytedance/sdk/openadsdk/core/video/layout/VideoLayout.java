/*
 * Builds the whole player view in code: a full-size SurfaceView, a centered spinner, a hidden top
 * bar and a bottom row of controls. It does not drive playback itself. Surface creation and
 * destruction, taps, attachment, user seeks and the full-screen button are forwarded to its
 * VideoLayoutCallback. The controller pushes state back through setPlayState, setProgress,
 * showLoading and updateControls. enterFullScreen and exitFullScreen move this view between its
 * container and the window's content view.
 */
package com.bytedance.sdk.openadsdk.core.video.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

import media.VideoHost;

/**
 * The video player's view: the surface the video renders into, a loading indicator, a top bar
 * (back, shown in full screen) and the controls (play state, seek time, seek bar, sound, full
 * screen). Its surface, taps, seeks and full-screen button go to its callback, the controller.
 */
public class VideoLayout extends FrameLayout implements VideoHost, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {
    private final AdModel adModel;
    private final VideoLayoutCallback callback;
    private final SurfaceView renderView;
    private final ProgressBar loading;
    private final TextView topBar;
    private final LinearLayout controls;
    private final TextView playState;
    private final TextView seekTime;
    private final SeekBar seekBar;
    private final TextView sound;
    /**
     * Last play state given by setPlayState; refreshPlayButton reads it to label the button.
     */
    private boolean playing;

    public VideoLayout(Context context, AdModel adModel, VideoLayoutCallback callback) {
        super(context);
        this.adModel = adModel;
        this.callback = callback;
        renderView = new SurfaceView(context);
        // Registering this view as the holder's callback routes the surface's life to
        // surfaceCreated and surfaceDestroyed.
        renderView.getHolder().addCallback(this);
        // Both the render view and the top bar report through onViewTap with the tapped view, so
        // the callback tells them apart by that view.
        renderView.setOnClickListener(v -> callback.onViewTap(this, v));
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        addView(renderView, new LayoutParams(-1, -1, Gravity.CENTER));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(-2, -2, Gravity.CENTER));
        topBar = text(context, "Back");
        topBar.setVisibility(GONE);
        topBar.setOnClickListener(v -> callback.onViewTap(this, v));
        addView(topBar, new LayoutParams(-2, -2, Gravity.TOP));
        controls = new LinearLayout(context);
        playState = text(context, "Play");
        seekTime = text(context, "");
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        sound = text(context, "Sound on");
        TextView fullScreen = text(context, "Full screen");
        // The full-screen button reports through onViewAttach, not through a callback of its own.
        fullScreen.setOnClickListener(v -> callback.onViewAttach(this, v));
        controls.addView(playState);
        controls.addView(seekTime);
        // Width 0 with weight 1 gives the seek bar all the row's space left after the text
        // buttons.
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, -2, 1f));
        controls.addView(sound);
        controls.addView(fullScreen);
        addView(controls, new LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        // Padding is in pixels, not density-independent units.
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public View getRenderView() {
        return renderView;
    }

    /** Shown as in the seek bar, 0 to 100. */
    public void setProgress(int percent) {
        seekBar.setProgress(percent);
    }

    public void resetProgress() {
        seekBar.setProgress(0);
        seekTime.setText("");
    }

    public void setSeekPosition(long positionMs) {
        // Integer division drops the fraction: 5999 ms shows as "5s".
        seekTime.setText(positionMs / 1000 + "s");
    }

    public void setControlsVisible(boolean visible, boolean animate) {
        // The animate flag is not used; the change is immediate.
        controls.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showControls(boolean autoResume, boolean animate, boolean fullScreen) {
        // autoResume and fullScreen are not used; this only shows the controls.
        setControlsVisible(true, animate);
    }

    public void onDoubleTap() {
        showControls(false, true, false);
    }

    public void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void setPlayState(boolean playing, boolean animate) {
        this.playing = playing;
        refreshPlayButton();
    }

    public void refreshPlayButton() {
        playState.setText(playing ? "Pause" : "Play");
    }

    public void updateControls() {
        // Called once the video is prepared, so the spinner shown by showLoading goes away here.
        loading.setVisibility(GONE);
        refreshPlayButton();
    }

    public void setVolumeOn(boolean on) {
        sound.setText(on ? "Sound on" : "Muted");
    }

    /** Ready to play once it is on the screen. */
    public boolean isReady() {
        return isAttachedToWindow();
    }

    /** Seeking back to the start resets the progress and controls first. */
    public boolean shouldReset(int percent) {
        // Zero and any negative percent count as the start.
        return percent <= 0;
    }

    /** Moves the video from its container to the whole window's content. */
    public void enterFullScreen(ViewGroup container) {
        // The content view is found from the container's root, so the container must already be in
        // a window's hierarchy.
        ViewGroup content = container.getRootView().findViewById(android.R.id.content);
        // Moving only when the container is the current parent makes a second call a no-op.
        if (content != null && getParent() == container) {
            container.removeView(this);
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void exitFullScreen(ViewGroup container) {
        // A detached view has no parent and stays detached; a view already in the container is
        // left alone.
        if (getParent() instanceof ViewGroup && getParent() != container) {
            ((ViewGroup) getParent()).removeView(this);
            container.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view passes itself as both the host and the player view.
        callback.onViewAttachedToWindow(this, this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        callback.onSurfaceCreated(this, holder);
    }

    /**
     * Size and format changes are not forwarded.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        callback.onSurfaceDestroyed(this, holder);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are forwarded, so setProgress calls from the controller do not echo back
        // as seeks.
        if (fromUser) {
            callback.onSeekProgress(this, progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // The bar's progress when the touch ends is the final seek target, 0 to 100 by the bar's
        // default max.
        callback.onSeekComplete(this, bar.getProgress());
    }
}
