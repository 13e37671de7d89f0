/*
 * Keeps at most two top-bar prerender entries, keyed by request id, ad id and creative id. show
 * runs the response's first material through a chain of checks, stores a pending CacheEntry, then
 * starts a UgenSplashController render whose callback moves that entry to success or failure.
 * Callers find an entry by material and either read its view or error, or add a callback that
 * fires once the render settles. The map is guarded by its own lock and each entry by its own
 * monitor; a failure on an unfinished entry rewrites the material's link result to a fallback.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.abx.link.AdLog;
import com.bytedance.sdk.openadsdk.abx.link.LinkResult;
import com.bytedance.sdk.openadsdk.abx.link.RenderManager;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorLevel;
import com.bytedance.sdk.openadsdk.core.AdSdkContext;
import com.bytedance.sdk.openadsdk.core.MainExecutor;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.core.model.TemplateInfo;
import com.bytedance.sdk.openadsdk.core.wx.render.UgenSplashController;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TopBarCache {

    // 缓存占位的状态
    private static final int STATE_PENDING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILED = 3;
    /**
     * RELEASED is terminal: once set, onSuccess, onFailure and release all return early, so a late
     * render callback cannot revive an evicted entry.
     */
    private static final int STATE_RELEASED = 4;

    private static final TopBarCache INSTANCE = new TopBarCache();

    /**
     * Insertion order is what put relies on to find the oldest entry, and every access goes
     * through synchronized(entries).
     */
    private final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();

    private TopBarCache() {
    }

    public static TopBarCache getInstance() {
        return INSTANCE;
    }

    /**
     * Each failed check logs and returns before anything is cached, so no entry exists for a
     * material that did not pass all checks, in order: material present, DSL enabled, dynamic link
     * result, valid template info, non-empty key, non-null context.
     */
    public void show(final AdResponse response) {
        final AdModel model = response == null ? null : response.getFirstMaterial();
        if (model == null) {
            logEvent("missing_material", null, null);
            return;
        }

        final String key = buildKey(model);
        if (!model.isDslEnabled()) {
            logEvent("disabled_by_dsl", key, model);
            return;
        }

        final LinkResult result = RenderManager.getResult(model);
        if (result == null || !result.isDynamic()) {
            logEvent("route_not_dynamic_link:" + (result == null ? "null" : result.getReason()), key, model);
            return;
        }

        final TemplateInfo tplInfo = model.getTemplateInfo();
        if (tplInfo == null || !tplInfo.isValid()) {
            logEvent("invalid_tpl_info", key, model);
            return;
        }

        if (TextUtils.isEmpty(key)) {
            logEvent("invalid_key", key, model);
            return;
        }

        if (AdSdkContext.getContext() == null) {
            logEvent("context_null", key, model);
            return;
        }

        // The entry is stored before rendering starts so callers can find it and queue callbacks
        // while it is still pending; the link result's level and total become waitCount and
        // timeoutSeconds, each clamped to zero or more by the constructor.
        final CacheEntry entry = new CacheEntry(key, response, model, result.getLevel(), result.getTotal());
        synchronized (entries) {
            put(key, entry);
        }

        final UgenSplashController controller = new UgenSplashController(
                AdSdkContext.getContext(),
                model,
                tplInfo.getTemplate(),
                tplInfo.getData()
        );
        // Attaching the controller lets a later release hand it to runOnMain.
        entry.setPreloadTask(controller);
        AdLog.logStart("topbar", "key=" + key);
        // The render callbacks may arrive on any thread, which is why the entry methods they call
        // take the entry's own lock.
        controller.render(new RenderCallback() {
            @Override
            public void onRenderSuccess(View view) {
                entry.onSuccess(view);
            }

            @Override
            public void onRenderFail(int code, String errorMsg) {
                entry.onFailure(code, errorMsg);
            }
        }, 0);
    }

    /**
     * 按素材移除并释放对应的缓存占位。
     */
    public void releaseMaterial(AdModel model) {
        // An empty key means the model is null or lacks one of the three ids, so there is nothing
        // to remove.
        String key = buildKey(model);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        removeByKey(key, "release_by_material");
    }

    /**
     * finish 只标记缓存占位已结束，之后的预渲染失败不再上报。
     * 不会触发任何下一次素材的加载。
     */
    public void finishFor(AdModel model) {
        // Only sets the finished flag; a later failure still changes state and notifies callbacks
        // but skips reportPrerenderFailed.
        CacheEntry entry = findEntry(model);
        if (entry != null) {
            entry.finish();
        }
    }

    /**
     * Returns null both for an invalid key and for a key with no stored entry.
     */
    public CacheEntry findEntry(AdModel model) {
        String key = buildKey(model);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (entries) {
            return entries.get(key);
        }
    }

    public void removeByKey(String key, String reason) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        CacheEntry entry;
        synchronized (entries) {
            // The entry is removed under the map lock but released outside it, so the entry's
            // monitor and the controller release are never taken while the map is locked.
            entry = entries.remove(key);
        }
        if (entry != null) {
            entry.release(reason);
        }
    }

    /**
     * Must be called with entries locked. An entry already under the same key is released first so
     * its controller is freed, and the re-put key becomes the newest.
     */
    private void put(String key, CacheEntry entry) {
        CacheEntry oldEntry = entries.remove(key);
        if (oldEntry != null) {
            oldEntry.release("override_same_key");
        }
        entries.put(key, entry);

        // 最多保留两个缓存占位，超出时淘汰最早加入的
        while (entries.size() > 2) {
            Map.Entry<String, CacheEntry> eldest = entries.entrySet().iterator().next();
            entries.remove(eldest.getKey());
            CacheEntry evicted = eldest.getValue();
            evicted.release("capacity_limit");
        }
    }

    private void logEvent(String action, String key, AdModel model) {
        describe(model);
    }

    /**
     * Example: reqId "r", adId "a", creativeId "c" gives "r#a#c". A null model or any empty part
     * gives "", which the methods here treat as no key.
     */
    public static String buildKey(AdModel model) {
        if (model == null || TextUtils.isEmpty(model.getReqId())
                || TextUtils.isEmpty(model.getAdId())
                || TextUtils.isEmpty(model.getCreativeId())) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(model.getReqId());
        builder.append("#").append(model.getAdId());
        builder.append("#").append(model.getCreativeId());
        return builder.toString();
    }

    /**
     * Builds a one-line summary of the material's ids and flags; a null model gives "null".
     */
    private static String describe(AdModel model) {
        if (model == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{reqId=").append(model.getReqId());
        builder.append(", adId=").append(model.getAdId());
        builder.append(", creativeId=").append(model.getCreativeId());
        builder.append(", slotType=").append(model.getSlotType());
        builder.append(", oneSlotMultiple=").append(model.getOneSlotMultiple());
        builder.append(", conversionLink=").append(model.getConversionLink());
        builder.append(", hasReportShow=").append(model.hasReportShow());
        builder.append(", hasShowCallback=").append(model.hasShowCallback());
        builder.append("}");
        return builder.toString();
    }

    /**
     * Controller release runs on the main thread: directly when already on the main looper,
     * otherwise posted to the main handler, in which case it happens after this method returns.
     */
    private static void runOnMain(final UgenSplashController controller) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            controller.release();
            return;
        }
        MainExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                controller.release();
            }
        });
    }

    /**
     * The response and material are held through weak references so the cache does not keep them
     * alive; if either has been collected, failure reporting is skipped.
     */
    public final class CacheEntry {

        private final String key;
        private final WeakReference<AdResponse> responseRef;
        private final WeakReference<AdModel> materialRef;
        /**
         * The gap between createTime and readyTime is the logged cost; Math.max keeps it from
         * going negative if the clock moves back.
         */
        private final long createTime;
        private long readyTime;
        /**
         * Callbacks are queued only while pending and are cleared when the entry settles or is
         * released.
         */
        private final List<RenderCallback> callbacks = new ArrayList<>();
        private int state = STATE_PENDING;
        /**
         * Affects only whether a failure is reported to the link result; state changes and
         * callbacks are unaffected.
         */
        private boolean finished;
        private View view;
        private PrerenderError error;
        private final int waitCount;
        private final int timeoutSeconds;
        private UgenSplashController preloadTask;

        CacheEntry(String key, AdResponse response, AdModel model, int waitCount, int timeoutSeconds) {
            this.key = key;
            this.responseRef = new WeakReference<>(response);
            this.materialRef = new WeakReference<>(model);
            this.createTime = System.currentTimeMillis();
            this.waitCount = Math.max(waitCount, 0);
            this.timeoutSeconds = Math.max(timeoutSeconds, 0);
        }

        public String getKey() {
            return key;
        }

        public boolean isReady() {
            synchronized (this) {
                return state == STATE_SUCCESS;
            }
        }

        public boolean isPending() {
            synchronized (this) {
                return state == STATE_PENDING;
            }
        }

        public boolean isFailed() {
            synchronized (this) {
                return state == STATE_FAILED;
            }
        }

        public synchronized int getState() {
            return state;
        }

        public synchronized View getView() {
            return view;
        }

        public synchronized PrerenderError getError() {
            return error;
        }

        synchronized void setPreloadTask(UgenSplashController preloadTask) {
            this.preloadTask = preloadTask;
        }

        public synchronized UgenSplashController getPreloadTask() {
            return preloadTask;
        }

        public long getCreatedAt() {
            return createTime;
        }

        /**
         * While pending, the callback is queued; otherwise it is invoked at once on the caller's
         * thread, outside the lock. A released entry, or one that succeeded with a null view,
         * delivers nothing.
         */
        public void addCallback(RenderCallback callback) {
            if (callback == null) {
                return;
            }

            int currentState;
            View currentView = null;
            PrerenderError currentError = null;

            synchronized (this) {
                currentState = state;
                if (currentState == STATE_PENDING) {
                    callbacks.add(callback);
                    return;
                }
                if (currentState == STATE_SUCCESS) {
                    currentView = view;
                }
                if (currentState == STATE_FAILED) {
                    currentError = error;
                }
            }

            if (currentView != null) {
                callback.onRenderSuccess(currentView);
            } else if (currentError != null) {
                callback.onRenderFail(currentError.getCode(), currentError.getMessage());
            }
        }

        public synchronized void removeCallback(RenderCallback callback) {
            callbacks.remove(callback);
        }

        /**
         * The callbacks are copied and cleared under the lock and invoked outside it, so each
         * queued callback fires once and can call back into the entry, for example removeCallback,
         * without blocking on this monitor.
         */
        void onSuccess(View successView) {
            List<RenderCallback> callbacksToInvoke;
            synchronized (this) {
                if (state == STATE_RELEASED) {
                    return;
                }
                this.view = successView;
                this.state = STATE_SUCCESS;
                this.readyTime = System.currentTimeMillis();
                callbacksToInvoke = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            long spent = Math.max(readyTime - createTime, 0);
            AdLog.logSuccess("topbar", "key=" + key + ", cost=" + spent + "ms");
            for (int i = 0; i < callbacksToInvoke.size(); i++) {
                callbacksToInvoke.get(i).onRenderSuccess(successView);
            }
        }

        /**
         * reportFailed is read inside the same lock that sets the state, so it reflects whether
         * finish had run before this failure was recorded.
         */
        void onFailure(int code, String message) {
            List<RenderCallback> callbacksToInvoke;
            boolean reportFailed;
            synchronized (this) {
                if (state == STATE_RELEASED) {
                    return;
                }
                this.error = new PrerenderError(code, message);
                this.state = STATE_FAILED;
                this.readyTime = System.currentTimeMillis();
                reportFailed = !finished;
                callbacksToInvoke = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            long spent = Math.max(readyTime - createTime, 0);
            AdLog.logFailure("topbar", "key=" + key + ", code=" + code + ", message=" + message + ", cost=" + spent + "ms");
            if (reportFailed) {
                reportPrerenderFailed();
            }
            for (int i = 0; i < callbacksToInvoke.size(); i++) {
                callbacksToInvoke.get(i).onRenderFail(code, message);
            }
        }

        /**
         * Calling this more than once has no further effect. The view and error are cleared, so
         * getView and getError return null afterwards; only an entry released while still pending
         * logs a cancel.
         */
        public void release(String reason) {
            boolean pending;
            UgenSplashController task;
            synchronized (this) {
                if (state == STATE_RELEASED) {
                    return;
                }
                pending = state == STATE_PENDING;
                state = STATE_RELEASED;
                callbacks.clear();
                view = null;
                error = null;
                task = preloadTask;
                preloadTask = null;
            }

            if (task != null) {
                TopBarCache.runOnMain(task);
            }

            if (pending) {
                AdLog.logCancel("topbar", "key=" + key + ", reason=" + reason);
            }
        }

        public void finish() {
            synchronized (this) {
                finished = true;
            }
            stateName(getState());
        }

        /**
         * Sets the response's render mode to 0, marks the material's top bar as not ready and
         * stores a fallback LinkResult carrying one FATAL error, using the render error's message
         * when one is recorded.
         */
        private void reportPrerenderFailed() {
            AdResponse response = responseRef.get();
            AdModel model = materialRef.get();
            if (response == null || model == null) {
                return;
            }

            response.setRenderMode(0);
            model.setTopBarReady(false);
            List<ErrorInfo> errorInfos = new ArrayList<>();
            errorInfos.add(new ErrorInfo(
                    ErrorLevel.FATAL,
                    "topbar_prerender_failed",
                    error == null ? "Dynamic Link TopBar prerender failed." : error.getMessage(),
                    null,
                    null
            ));
            int outWait = waitCount;
            int outTimeout = timeoutSeconds;
            if (outTimeout <= 0) {
                outTimeout = adCount(response);
            }
            RenderManager.setResult(model, LinkResult.fallback("topbar_prerender_failed", errorInfos, outWait, outTimeout));
        }

        /**
         * Returns 0 when the response or its ad list is null.
         */
        private int adCount(AdResponse response) {
            if (response == null || response.getAdList() == null) {
                return 0;
            }
            return response.getAdList().size();
        }

        /**
         * Unknown codes fall back to the number as text, for example 7 gives "7".
         */
        private String stateName(int state) {
            if (state == STATE_PENDING) {
                return "PENDING";
            }
            if (state == STATE_SUCCESS) {
                return "SUCCESS";
            }
            if (state == STATE_FAILED) {
                return "FAILED";
            }
            if (state == STATE_RELEASED) {
                return "RELEASED";
            }
            return String.valueOf(state);
        }
    }
}
