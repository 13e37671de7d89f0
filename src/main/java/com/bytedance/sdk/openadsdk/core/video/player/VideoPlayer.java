/*
 * Wraps one AndroidMediaPlayer for one URL and keeps its own state code beside a separate prepared
 * flag. start begins asynchronous preparation. Requests to play or seek made before preparation
 * are remembered in playWhenPrepared and startPosition, and the prepared listener carries them
 * out. Platform callbacks become messages on the given handler, and failures of platform calls are
 * reported to ErrorReporter instead of thrown. stop clears prepared, so a later start prepares the
 * source again.
 */
package com.bytedance.sdk.openadsdk.core.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.bykv.vk.openvk.tz.tz.wt.playback.AndroidMediaPlayer;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.io.File;

import playback.Player;

/**
 * The device's player of one video, over the platform player. It posts its events to the
 * controller's handler: MSG_PREPARED, MSG_RENDER_START, MSG_BUFFERING, MSG_COMPLETE and MSG_ERROR
 * (with the platform's what and extra as arg1 and arg2).
 */
public class VideoPlayer implements Player {
    /**
     * State codes that getState returns.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PREPARING = 6;
    /**
     * Message what codes sent to the handler; PageVideoController switches on them.
     */
    public static final int MSG_PREPARED = 301;
    public static final int MSG_RENDER_START = 302;
    public static final int MSG_BUFFERING = 303;
    public static final int MSG_COMPLETE = 304;
    public static final int MSG_ERROR = 305;

    private final AndroidMediaPlayer player = new AndroidMediaPlayer();
    private final Handler handler;
    private final String url;
    private int state = STATE_IDLE;
    /**
     * Kept apart from state: true only from the prepared callback until stop, and it gates
     * seeking, position and duration.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    private long startPosition;
    /**
     * Latest buffering percentage from the platform, 0 to 100, used by getBufferedPosition.
     */
    private int bufferedPercent;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;

    public VideoPlayer(Handler handler, String url) {
        this.handler = handler;
        this.url = url;
        player.setOnPreparedListener(p -> {
            prepared = true;
            // MSG_PREPARED is sent before any deferred seek and play run.
            handler.sendEmptyMessage(MSG_PREPARED);
            if (playWhenPrepared) {
                seekTo(startPosition);
                play();
            }
        });
        player.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                handler.sendEmptyMessage(what == MediaPlayer.MEDIA_INFO_BUFFERING_START ? MSG_BUFFERING : MSG_RENDER_START);
            }
            // Returning false leaves the info unhandled for the platform.
            return false;
        });
        player.setOnBufferingUpdateListener((p, percent) -> bufferedPercent = percent);
        player.setOnCompletionListener(p -> {
            state = STATE_COMPLETED;
            handler.sendEmptyMessage(MSG_COMPLETE);
        });
        player.setOnErrorListener((p, what, extra) -> {
            state = STATE_ERROR;
            handler.obtainMessage(MSG_ERROR, what, extra).sendToTarget();
            // Returning true marks the error handled, so the platform does not also call the
            // completion listener.
            return true;
        });
    }

    /** Plays (when play is set) from the position, preparing the video first when it is not yet. */
    public void start(boolean play, long position, boolean looping) {
        // Looping, play intent and position are stored on every call, even while a preparation is
        // in flight.
        player.setLooping(looping);
        playWhenPrepared = play;
        startPosition = position;
        if (prepared) {
            seekTo(position);
            if (play) {
                play();
            }
            return;
        }
        // A second start during preparation only updates the stored intent and position, which the
        // prepared listener then uses.
        if (state == STATE_PREPARING) {
            return;
        }
        state = STATE_PREPARING;
        try {
            // reset clears any earlier source so the same platform player can be prepared again
            // after stop.
            player.reset();
            player.setDataSourcePath(url);
            player.prepareAsync();
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 0, "");
            state = STATE_ERROR;
            // A failed setup reaches the handler like a playback error, with the unknown-error
            // code and extra 0.
            handler.obtainMessage(MSG_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0).sendToTarget();
        }
    }

    /** Plays the prepared video; before it is prepared, playing waits for it. */
    public void play() {
        if (!prepared) {
            // The play intent is recorded; the prepared listener then seeks to startPosition and
            // plays.
            playWhenPrepared = true;
            return;
        }
        try {
            player.start();
            state = STATE_PLAYING;
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 0, "");
        }
    }

    public void resume() {
        // Only a paused player resumes; playing, stopped or completed ones are left as they are.
        if (state == STATE_PAUSED) {
            play();
        }
    }

    public void pause() {
        // Clearing the intent keeps an in-flight preparation from starting playback after a pause.
        playWhenPrepared = false;
        if (state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    public void stop() {
        playWhenPrepared = false;
        // Only a prepared player is stopped on the platform; either way the state ends as stopped.
        if (prepared && state != STATE_STOPPED) {
            player.stop();
            prepared = false;
        }
        state = STATE_STOPPED;
    }

    public void release() {
        stop();
        try {
            // stop runs first so playback halts before the platform player is freed.
            player.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 0, "");
        }
    }

    public void seekTo(long position) {
        try {
            if (prepared) {
                // SEEK_CLOSEST lands on the nearest frame rather than a sync frame; before
                // preparation the seek is ignored, though start keeps the position.
                player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 0, "");
        }
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /** Any volume above 0 plays the sound, 0 mutes it. */
    public boolean setVolume(float volume) {
        try {
            // Zero or a negative volume mutes; false comes back only if the platform call throws.
            player.setMuted(volume <= 0f);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    /** A video played from a file on the device (cached ahead) is preloaded. */
    public boolean isPreloaded() {
        // True for a path to an existing file on the device; an http URL is not a file and gives
        // false.
        return url != null && new File(url).isFile();
    }

    public long getCurrentPosition() {
        try {
            // 0 before preparation, after stop, or if the platform call throws.
            return prepared ? player.getCurrentPosition() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return prepared ? player.getDuration() : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    public long getBufferedPosition() {
        // Example: a 60000 ms duration with 25 percent buffered gives 15000 ms; before preparation
        // the duration is 0, so this is 0.
        return getDuration() * bufferedPercent / 100;
    }

    /** Without a valid surface the video has no display; it keeps playing its sound. */
    public void setSurfaceValid(boolean valid) {
        // true changes nothing; only false detaches the display.
        if (!valid) {
            setDisplay(null);
        }
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        setDisplay(holder);
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
        // The texture is handed over as a sink that supplies it; null removes the sink.
        player.setTextureSink(texture == null ? null : () -> texture);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    private void setDisplay(SurfaceHolder holder) {
        try {
            // A platform failure is reported rather than thrown, so surface changes do not throw
            // to the caller.
            player.setDisplay(holder);
        } catch (Throwable t) {
            ErrorReporter.report(t, "", "", "", 0, "");
        }
    }
}
