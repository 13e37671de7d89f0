/*
 * Mutable holder of playback and top-bar state, with no synchronization. Plain setters store
 * values as given. setPreviewSize and setSkippable zero the size or delay when their flag is off
 * and clamp negatives to 0. A set of distinct non-negative ids gives the indicator count, and the
 * newest first-seen id gives its position. Any active tag makes the bar hidden.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 播放态数据。
 */
public final class PlaybackState {
    private boolean previewing;
    private boolean playable;
    private boolean muted;
    private boolean skippable;
    private boolean finished;
    private boolean closeEnabled;
    private int renderWidth;
    private int renderHeight;
    private int position;
    private int duration;
    private int skipDelay;
    private String activePageId;
    private String sourceId;
    /**
     * Stays -1 until the first non-negative id arrives, and is reported as the indicator position.
     */
    private int lastSeenId = -1;

    /**
     * Its size is the indicator count.
     */
    private final Set<Integer> seenIds = new HashSet<>();
    private final Set<String> tags = new HashSet<>();
    private final List<Object> events = new ArrayList<>();

    /**
     * 重置预览尺寸。
     */
    public void clearPreview() {
        // Only the preview fields are reset; skip state and the other fields are kept.
        setPreviewSize(false, 0, 0);
    }

    /**
     * 重置预览尺寸与跳过状态。
     */
    public void resetAll() {
        // Fields other than preview size and skip state are left unchanged.
        setPreviewSize(false, 0, 0);
        setSkippable(false, 0);
    }

    public String getSourceId() {
        return sourceId;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getPlayable() {
        return playable;
    }

    public boolean getPreviewing() {
        return previewing;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public boolean getSkippable() {
        return skippable;
    }

    public int getSkipDelay() {
        return skipDelay;
    }

    public int getSeenCount() {
        return seenIds.size();
    }

    public boolean getCloseEnabled() {
        return closeEnabled;
    }

    public String getActivePageId() {
        return activePageId;
    }

    public boolean getFinished() {
        return finished;
    }

    public boolean isTagsEmpty() {
        return tags.isEmpty();
    }

    public void setSourceId(String id) {
        this.sourceId = id;
    }

    /**
     * 记录非负的 id，首次出现时更新最近一次的 id。
     */
    public void addSeenId(int id) {
        // Negative ids are ignored, and duplicates do not move lastSeenId. For example, adding 2,
        // 5 and 2 gives a count of 2 and a last id of 5.
        if (id < 0) {
            return;
        }
        if (seenIds.add(id)) {
            lastSeenId = id;
        }
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPreviewSize(boolean previewing, int width, int height) {
        this.previewing = previewing;
        // For example, (true, -3, 4) stores width 0 and height 4, while (false, 10, 10) stores 0
        // and 0.
        this.renderWidth = previewing ? Math.max(width, 0) : 0;
        this.renderHeight = previewing ? Math.max(height, 0) : 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSkippable(boolean skippable, int delay) {
        this.skippable = skippable;
        // The delay only survives while skippable; for example, (false, 7) stores 0 and (true, -2)
        // stores 0.
        this.skipDelay = skippable ? Math.max(delay, 0) : 0;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    /**
     * 动态标签输入。
     */
    public void setTag(String tag, boolean active) {
        // Null tags are ignored. Because a set is used, a tag added twice is removed by a single
        // false call.
        if (tag == null) {
            return;
        }
        if (active) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
    }

    public void setActivePageId(String activePageId) {
        this.activePageId = activePageId;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    // The top bar's names for the same state: the multi-ad scene is the preview (its index and ad
    // count are the render width and height), the next ad is the skip, a closing page is finished,
    // the indicator counts the seen ids, a tag hides the bar and the key is the active page id.
    public void setMultipleAds(boolean multiple, int index, int count) {
        // For example, (true, 2, 5) stores index 2 as the width and count 5 as the height, while
        // false zeroes both.
        setPreviewSize(multiple, index, count);
    }

    /**
     * When not ready, the stored delay becomes 0 whatever value is passed.
     */
    public void setNextAdReady(boolean ready, int delay) {
        setSkippable(ready, delay);
    }

    public void setClosable(boolean closable) {
        setCloseEnabled(closable);
    }

    public boolean isClosable() {
        return getCloseEnabled();
    }

    public boolean isMultipleAds() {
        return getPreviewing();
    }

    public int getCurrentAdIndex() {
        return getRenderWidth();
    }

    public int getAdCount() {
        return getRenderHeight();
    }

    public boolean isNextAdReady() {
        return getSkippable();
    }

    public int getNextAdDelay() {
        return getSkipDelay();
    }

    public boolean isClosing() {
        return getFinished();
    }

    public int getIndicatorCount() {
        return getSeenCount();
    }

    public int getIndicatorPosition() {
        // Returns -1 before any id has been seen.
        return lastSeenId;
    }

    /**
     * True while at least one tag is active.
     */
    public boolean isHidden() {
        return !isTagsEmpty();
    }

    /**
     * Mirrors the playable flag.
     */
    public boolean isNextAdEnabled() {
        return getPlayable();
    }

    public String getKey() {
        return getActivePageId();
    }

    public String getPageId() {
        return getActivePageId();
    }

    /** A finished page is released: its late callbacks are ignored. */
    public boolean isReleased() {
        return getFinished();
    }
}
