/*
 * Collects a video event's fields into one JSONObject for the video reporters. Each setter writes
 * a fixed key through put and returns the same builder for chaining. toJson hands out the live
 * object, not a copy, so a later put still changes JSON already handed out.
 */
package com.bytedance.sdk.openadsdk.event.video.model;

import com.bykv.vk.openvk.media.video.api.model.PlayError;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/** The data of a video event. */
public final class VideoEventModel {
    /**
     * Private: the class only serves as the namespace for Builder.
     */
    private VideoEventModel() {
    }

    /** Collects a video event's data as JSON. */
    public static final class Builder {
        private final JSONObject data = new JSONObject();

        public Builder put(String key, Object value) {
            try {
                // JSONObject.put throws for, e.g., a NaN or infinite Double or a null key; the
                // error is reported with code 0, the key is left out, and chaining goes on.
                data.put(key, value);
            } catch (JSONException e) {
                ErrorReporter.report(e, "", "", "", 0, "");
            }
            return this;
        }

        public Builder setCurrentPosition(long position) {
            return put("current_position", position);
        }

        public Builder setDuration(long duration) {
            return put("duration", duration);
        }

        public Builder setBufferedPosition(long position) {
            return put("buffered_position", position);
        }

        public Builder setTotalDuration(long duration) {
            return put("total_duration", duration);
        }

        public Builder setPlayerState(int state) {
            return put("player_state", state);
        }

        public Builder setTextureReady(boolean ready) {
            return put("texture_ready", ready);
        }

        public Builder setControllable(boolean controllable) {
            return put("controllable", controllable);
        }

        public Builder setPreloaded(boolean preloaded) {
            return put("preloaded", preloaded);
        }

        public Builder setError(PlayError error) {
            // String.valueOf stores a null error as the string "null" rather than leaving the key
            // out.
            return put("error", String.valueOf(error));
        }

        public JSONObject toJson() {
            return data;
        }
    }
}
