/*
 * Declares a player contract that covers several areas: data sources (path, source object, file
 * descriptor), output targets (texture, surface, display holder), the prepare, start, stop, reset
 * and release lifecycle, seeking and position queries, and seven listener callbacks. Many methods
 * declare throws Throwable, so callers must catch Throwable around them. The methods that declare
 * nothing are stop, setTextureSink, getVideoHeight, getAudioSessionId, getPlaybackParams,
 * setLooping and the listener setters.
 */
package com.bykv.vk.openvk.tz.tz.wt.playback;

import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bykv.vk.openvk.component.video.media.render.TextureHolder;

import java.io.FileDescriptor;

public interface MediaPlayer {

    void setDataSourcePath(String path) throws Throwable;

    void setDataSource(MediaSource.DataSource source) throws Throwable;

    void setFileDescriptorSource(FileDescriptor descriptor) throws Throwable;

    void setTextureSink(TextureHolder holder);

    void setSurface(Surface surface) throws Throwable;

    void setDisplay(SurfaceHolder holder) throws Throwable;

    void setScreenOnWhilePlaying(boolean screenOn) throws Throwable;

    void prepareAsync() throws Throwable;

    void prepare() throws Throwable;

    void setAudioStreamMuted(boolean muted) throws Throwable;

    void setMuted(boolean muted) throws Throwable;

    void start() throws Throwable;

    void stop();

    void reset() throws Throwable;

    void release() throws Throwable;

    /**
     * Position, current position and duration all use long.
     */
    void seekTo(long position, int mode) throws Throwable;

    long getCurrentPosition() throws Throwable;

    long getDuration() throws Throwable;

    int getVideoHeight();

    int getAudioSessionId();

    PlaybackParams getPlaybackParams();

    /**
     * AbstractMediaPlayer keeps one listener per kind, so each setter replaces the earlier one.
     */
    void setOnInfoListener(MediaPlayer.OnInfoListener listener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void setLooping(boolean looping);

    public interface OnInfoListener {
        /**
         * AbstractMediaPlayer.notifyInfo returns this result to its caller.
         */
        boolean onInfo(MediaPlayer player, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        /**
         * In AbstractMediaPlayer, sarNum and sarDen arrive exactly as the subclass passed them.
         */
        void onVideoSizeChanged(MediaPlayer player, int width, int height, int sarNum, int sarDen);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer player, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer player);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer player);
    }

    public interface OnErrorListener {
        /**
         * AbstractMediaPlayer.notifyError returns this result, or false if the listener throws.
         */
        boolean onError(MediaPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer player);
    }
}
