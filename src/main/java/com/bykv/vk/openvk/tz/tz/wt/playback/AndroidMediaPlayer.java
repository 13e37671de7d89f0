/*
 * Adapts the platform MediaPlayer to the AbstractMediaPlayer contract. The constructor routes each
 * platform callback to the matching notify method of the base class, and the other methods forward
 * to the one wrapped player. Data can come from a path, a file descriptor or a
 * MediaSource.DataSource, which is bridged to the platform's MediaDataSource. The class owns only
 * the Surface it builds for a texture sink, and release() frees it after the player.
 */
package com.bykv.vk.openvk.tz.tz.wt.playback;

import android.media.MediaDataSource;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bykv.vk.openvk.component.video.media.render.TextureHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/** The player over the platform's android.media.MediaPlayer; its events reach the listeners of AbstractMediaPlayer. */
public class AndroidMediaPlayer extends AbstractMediaPlayer {
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private Surface textureSurface;

    public AndroidMediaPlayer() {
        // The listeners are set once, at construction, so platform events keep flowing to the base
        // class until release() clears its listeners.
        player.setOnPreparedListener(mp -> notifyPrepared());
        player.setOnCompletionListener(mp -> notifyCompletion());
        player.setOnBufferingUpdateListener((mp, percent) -> notifyBufferingUpdate(percent));
        player.setOnSeekCompleteListener(mp -> notifySeekComplete());
        player.setOnVideoSizeChangedListener((mp, width, height) -> notifyVideoSizeChanged(width, height, 1, 1));
        player.setOnErrorListener((mp, what, extra) -> notifyError(what, extra));
        player.setOnInfoListener((mp, what, extra) -> notifyInfo(what, extra));
    }

    @Override
    public void setDataSourcePath(String path) throws Throwable {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(final MediaSource.DataSource source) throws Throwable {
        // Wraps the app's source in the platform MediaDataSource, whose readAt and getSize use the
        // same -1 conventions (end of data, unknown size) as DataSource, so each call passes
        // through unchanged.
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return source.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return source.getSize();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        });
    }

    @Override
    public void setFileDescriptorSource(FileDescriptor descriptor) throws Throwable {
        player.setDataSource(descriptor);
    }

    @Override
    public void setTextureSink(TextureHolder holder) {
        // The old Surface is released only after the player points at the new one, or at null when
        // the holder is null, so the player never draws into a released Surface; for example, a
        // swap from sink A to sink B attaches B first and then frees A.
        Surface old = textureSurface;
        textureSurface = holder == null ? null : new Surface(holder.getSurfaceTexture());
        player.setSurface(textureSurface);
        if (old != null) {
            old.release();
        }
    }

    @Override
    public void setSurface(Surface surface) throws Throwable {
        // A Surface given here belongs to the caller and is not kept in textureSurface, so
        // release() does not free it.
        player.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) throws Throwable {
        player.setDisplay(holder);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) throws Throwable {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() throws Throwable {
        player.prepareAsync();
    }

    @Override
    public void prepare() throws Throwable {
        player.prepare();
    }

    @Override
    public void setAudioStreamMuted(boolean muted) throws Throwable {
        setMuted(muted);
    }

    @Override
    public void setMuted(boolean muted) throws Throwable {
        // Muting sets both channels to 0 and unmuting sets both to full volume 1, so any earlier
        // per-channel level is lost.
        float volume = muted ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    @Override
    public void start() throws Throwable {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() throws Throwable {
        player.reset();
    }

    @Override
    public void release() throws Throwable {
        // Listeners are cleared before the player is released so that no event reaches them from a
        // released player; the texture Surface is freed last and set to null so a second release
        // skips it.
        clearListeners();
        player.release();
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
    }

    @Override
    public void seekTo(long position, int mode) throws Throwable {
        player.seekTo(position, mode);
    }

    @Override
    public long getCurrentPosition() throws Throwable {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() throws Throwable {
        return player.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public PlaybackParams getPlaybackParams() {
        return player.getPlaybackParams();
    }

    @Override
    public void setLooping(boolean looping) {
        // The base class keeps its own looping flag, so it is updated along with the platform
        // player.
        super.setLooping(looping);
        player.setLooping(looping);
    }
}
