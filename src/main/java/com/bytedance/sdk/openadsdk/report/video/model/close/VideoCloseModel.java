/*
 * A mutable holder filled through setters; toJson turns it into report data, and any field never
 * set goes out as 0.
 */
package com.bytedance.sdk.openadsdk.report.video.model.close;

import com.bytedance.sdk.openadsdk.utils.ParamUtils;

import org.json.JSONObject;

/** The data of a video-close report: where and how the video stopped. */
public class VideoCloseModel {
    private long currentPosition;
    private long totalDuration;
    private long playTime;
    private int closeType;
    private int bufferCount;
    private int playState;

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /** How it closed; 3 is a skip. */
    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public void setBufferCount(int bufferCount) {
        this.bufferCount = bufferCount;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public JSONObject toJson() {
        // Each call builds a new object from the current fields, so later setters do not change
        // JSON returned earlier; every field is a primitive, so no key is dropped for a null
        // value.
        return ParamUtils.json("current_position", currentPosition, "total_duration", totalDuration,
                "play_time", playTime, "close_type", closeType, "buffer_count", bufferCount, "play_state", playState);
    }
}
