package videoplayer.api;

/** Hears a page's video: first frame, progress, start timeout, completion and error. */
public interface VideoPlayerCallback {
    void onRenderStart();

    void onProgress(long currentMs, long durationMs);

    void onTimeout();

    void onComplete(long totalPlayTime, int percent);

    void onError(long totalPlayTime, int percent);
}
