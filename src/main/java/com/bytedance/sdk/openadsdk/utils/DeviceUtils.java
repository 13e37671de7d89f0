/*
 * Reads the media stream's volume through the SDK-wide context, so callers need not pass one.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.media.AudioManager;

import com.bytedance.sdk.openadsdk.core.AdSdkContext;

/** The device's state. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The media volume; 0 when muted or unknown. */
    public static int getCurrentVolume() {
        Context context = AdSdkContext.getContext();
        AudioManager audio = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With no context or no audio service the result is 0, the same as a silent stream.
        return audio == null ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
