package com.bytedance.sdk.openadsdk.sound;

import android.content.Context;
import android.media.AudioManager;

/** The page's sound, through the system's audio manager. */
public class SoundHelper {
    private final AudioManager audioManager;

    public SoundHelper(Context context) {
        this.audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
