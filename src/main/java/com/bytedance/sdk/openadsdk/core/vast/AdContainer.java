package com.bytedance.sdk.openadsdk.core.vast;

import com.bytedance.sdk.openadsdk.core.vast.error.AdErrorCode;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

/**
 * The tracker of an ad's video: it keeps the play position (where a later show resumes) and sends
 * the VAST error and mute pings, to the tracking URLs of the ad's "vast" data when it has them.
 */
public class AdContainer {
    private final JSONObject vast;
    private long currentPosition;
    private long lastPosition;

    public AdContainer(JSONObject vast) {
        this.vast = vast;
    }

    public void setCurrentPosition(long position) {
        currentPosition = position;
    }

    public void setLastPosition(long position) {
        lastPosition = position;
    }

    public void reportError(AdErrorCode code) {
        ping("error", code.getCode());
    }

    public void onMute(long position) {
        ping("mute", position);
    }

    public void onUnmute(long position) {
        ping("unmute", position);
    }

    private void ping(final String event, final long value) {
        if (vast == null) {
            return;
        }
        AdEventReporter.report(System.currentTimeMillis(), null, "vast", event, new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                return ParamUtils.json("url", vast.optString(event + "_url", null), "value", value,
                        "current_position", currentPosition, "last_position", lastPosition);
            }
        });
    }
}
