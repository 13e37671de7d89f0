package com.bytedance.sdk.openadsdk.dynamic.track;

/** Once the engine has shown the playable's backup, the backup stays: a later successful render is not shown. */
final class BackupPolicy {
    private boolean locked;

    void reset() {
        locked = false;
    }

    void markShown() {
        locked = true;
    }

    boolean isLocked() {
        return locked;
    }

    boolean isReadyToShow() {
        return !locked;
    }
}
