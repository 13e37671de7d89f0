/*
 * Stores one listener of each of the seven event kinds and lets subclasses fire events through
 * protected notify methods. A subclass calls a notify method when its engine raises an event. That
 * method checks for a listener, calls it with this player, and catches any Throwable, which it
 * passes to ErrorReporter. Error and info events return the listener's boolean. That result is
 * false when no listener is set or the listener threw. The looping flag is only stored here.
 */
package com.bykv.vk.openvk.tz.tz.wt.playback;

import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

public abstract class AbstractMediaPlayer implements MediaPlayer {
  /**
   * Each field holds at most one listener; a later setter call replaces the earlier one, and
   * passing null removes it.
   */
  private MediaPlayer.OnPreparedListener preparedListener;
  private MediaPlayer.OnCompletionListener completionListener;
  private MediaPlayer.OnBufferingUpdateListener bufferingListener;
  private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
  private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
  private MediaPlayer.OnErrorListener errorListener;
  private MediaPlayer.OnInfoListener infoListener;
  /**
   * Written only by setLooping and starts false; subclasses read it directly because it is
   * protected.
   */
  protected boolean looping = false;

  @Override
  public final void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
    this.preparedListener = l;
  }

  @Override
  public final void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    this.completionListener = l;
  }

  @Override
  public final void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
    this.bufferingListener = l;
  }

  @Override
  public final void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
    this.seekCompleteListener = l;
  }

  @Override
  public final void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
    this.videoSizeListener = l;
  }

  @Override
  public final void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    this.errorListener = l;
  }

  @Override
  public final void setOnInfoListener(MediaPlayer.OnInfoListener l) {
    this.infoListener = l;
  }

  // Listener failures are reported and swallowed so they never reach the player.
  protected final void notifyPrepared() {
    try {
      if (this.preparedListener != null) {
        this.preparedListener.onPrepared(this);
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "","", "", 88,"");
    }

  }

  protected final void notifySeekComplete() {
    try {
      if (this.seekCompleteListener != null) {
        this.seekCompleteListener.onSeekComplete(this);
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "","", "", 106,"");
    }

  }

  protected final void notifyCompletion() {
    try {
      if (this.completionListener != null) {
        this.completionListener.onCompletion(this);
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "","", "", 79, "");
    }

  }

  /**
   * The percent value is forwarded as given, with no range check.
   */
  protected final void notifyBufferingUpdate(int percent) {
    try {
      if (this.bufferingListener != null) {
        this.bufferingListener.onBufferingUpdate(this, percent);
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "","", "", 97,"");
    }

  }

  /**
   * All four values are forwarded unchanged; a zero sarDen is not checked.
   */
  protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
    try {
      if (this.videoSizeListener != null) {
        this.videoSizeListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "","", "", 118,"");
    }

  }

  /**
   * Returns true only if a listener exists and returns true from onError.
   */
  protected final boolean notifyError(int what, int extra) {
    boolean handled = false;

    try {
      if (this.errorListener != null) {
        // If onError throws, the assignment never happens, so handled stays false and the caller
        // sees the error as unhandled.
        handled = this.errorListener.onError(this, what, extra);
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "","", "", 126, "");
    }

    return handled;
  }

  /**
   * Works the same way as notifyError: false with no listener or after a throw.
   */
  protected final boolean notifyInfo(int what, int extra) {
    boolean handled = false;

    try {
      if (this.infoListener != null) {
        handled = this.infoListener.onInfo(this, what, extra);
      }
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "","", "", 135, "");
    }

    return handled;
  }

  /**
   * Unlike the setters this is not final, and it leaves looping untouched. Afterwards every notify
   * method does nothing, and notifyError and notifyInfo return false.
   */
  public void clearListeners() {
    this.completionListener = null;
    this.bufferingListener = null;
    this.preparedListener = null;
    this.seekCompleteListener = null;
    this.videoSizeListener = null;
    this.errorListener = null;
    this.infoListener = null;
  }

  @Override
  public void setLooping(boolean looping) {
    // Only records the flag; no code in this class acts on it.
    this.looping = looping;
  }
}
