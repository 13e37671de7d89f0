package com.bytedance.sdk.openadsdk.sound;

import android.content.Context;
import android.media.AudioManager;

/** The page's sound, through the system's audio manager: its media volume and the page's mute. */
public class SoundHelper {
    private final AudioManager audioManager;
    private int volume;
    private boolean muted;

    public SoundHelper(Context context) {
        this.audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        refresh();
    }

    /** Reads the media volume again. */
    public void refresh() {
        volume = audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setMute(boolean muted) {
        this.muted = muted;
    }

    /** With raise set, an unmuted page at volume 0 gets an audible volume (a third of the maximum). */
    public void updateVolume(boolean mute, boolean raise) {
        setMute(mute);
        refresh();
        if (!muted && raise && volume == 0 && audioManager != null) {
            volume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }
}
