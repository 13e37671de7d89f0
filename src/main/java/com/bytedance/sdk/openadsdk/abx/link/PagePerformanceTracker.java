/*
 * Collects per-page lifecycle timestamps for a DSL-driven ad template and serializes them into one
 * JSON snapshot or a single dynamic_link_track event. Callers feed it preflight info, a show
 * start, per-page prerender, enter, render, show and finish stamps, and show and click stamps for
 * the skip and close slots. Page records are keyed by page id, with null normalized to "", and are
 * created on first touch. Most setters keep the first value written and ignore repeats. All public
 * methods synchronize on the tracker, and buildTrackEvent yields an event only on its first call.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DSL 页面性能统计收集器，负责在模板生命周期中累计各组件关键时间戳。<br>
 */
public final class PagePerformanceTracker {

    /**
     * Flipped on the first buildTrackEvent call, so each tracker produces at most one track event.
     */
    private final AtomicBoolean trackEventBuilt = new AtomicBoolean(false);
    /**
     * Insertion order is kept, but pagesToJson sorts by page index and then creation sequence, so
     * the output order does not depend on it.
     */
    private final Map<String, PageRecord> pageRecords = new LinkedHashMap<>();

    private PreflightInfo preflight;
    private TimestampBase showStart;
    /**
     * A creation counter stored as each record's sequence; it is used only as the tie-breaker when
     * sorting, and is not the page index.
     */
    private int pageIndexCounter = 0;
    private final ActionSlot skipSlot = new ActionSlot();
    private final ActionSlot closeSlot = new ActionSlot();

    /**
     * Immutable preflight summary. Construction replaces a null dsl with an empty object and
     * clamps negative numbers to 0; for example, a duration of -5 is stored as 0.
     */
    public static final class PreflightInfo {
        private final JSONObject dsl;
        private final int code;
        private final long duration;
        private final int pageCount;
        private final int materialCount;

        public PreflightInfo(JSONObject dsl, int code, long duration, int pageCount, int materialCount) {
            this.dsl = dsl != null ? dsl : new JSONObject();
            this.code = code;
            this.duration = Math.max(duration, 0L);
            this.pageCount = Math.max(pageCount, 0);
            this.materialCount = Math.max(materialCount, 0);
        }

        /**
         * Shortcut for a preflight with code 0.
         */
        public static PreflightInfo create(JSONObject dsl, long duration, int pageCount, int materialCount) {
            return new PreflightInfo(dsl, 0, duration, pageCount, materialCount);
        }
    }

    /**
     * The first non-null preflight wins. A null argument leaves the slot open for a later call.
     */
    public synchronized void setPreflight(PreflightInfo preflight) {
        if (this.preflight != null) {
            return;
        }
        if (preflight != null) {
            this.preflight = preflight;
        }
    }

    /**
     * Only the first show start is kept; later timestamps are ignored.
     */
    public synchronized void setShowStart(long timestamp) {
        if (showStart != null) {
            return;
        }
        showStart = new TimestampBase(timestamp);
    }

    /**
     * Page id, type and material index are refreshed from the page on every call, but the index
     * and prerender stamp are set only once. A null page is recorded under the "" key.
     */
    public synchronized void recordPrerender(PageConfig page, int index, long timestamp) {
        PageRecord record = getOrCreateRecord(page != null ? page.getPageId() : null);
        record.updateFromPage(page);
        if (record.pageIndex < 0) {
            record.pageIndex = index;
        }
        if (record.prerender == null) {
            record.prerender = new TimestampBase(timestamp);
        }
    }

    /**
     * The first enter wins. Its remaining skip seconds can still be overridden once by
     * setRemainSkipTime.
     */
    public synchronized void recordEnter(PageConfig page, int index, boolean fromPrerender,
                                         String previousPageId, int remainingSkipSeconds, long timestamp) {
        PageRecord record = getOrCreateRecord(page != null ? page.getPageId() : null);
        record.updateFromPage(page);
        if (record.pageIndex < 0) {
            record.pageIndex = index;
        }
        if (record.enter == null) {
            record.enter = new EnterTimestamp(
                    timestamp,
                    fromPrerender,
                    previousPageId,
                    remainingSkipSeconds
            );
        }
    }

    /**
     * Reuses the prerender timestamp as the render start, replacing any earlier render start.
     * Unknown or not-prerendered pages are skipped, and get() is used so no record is created.
     */
    public synchronized void startRenderFromPrerender(String pageId) {
        PageRecord record = pageRecords.get(normalizePageId(pageId));
        if (record == null || record.prerender == null) {
            return;
        }
        record.renderStart = new TimestampBase(record.prerender.timestamp);
    }

    /**
     * Keeps the first render start. A later startRenderFromPrerender can still overwrite it.
     */
    public synchronized void markRenderStart(String pageId, long timestamp) {
        PageRecord record = getOrCreateRecord(pageId);
        if (record.renderStart == null) {
            record.renderStart = new TimestampBase(timestamp);
        }
    }

    /**
     * renderResolved is shared with markRenderSuccess, so the first outcome wins. For example,
     * success at 100 followed by failure at 120 exports only render_success.
     */
    public synchronized void markRenderFailed(String pageId, long timestamp, int code, String message) {
        PageRecord record = getOrCreateRecord(pageId);
        if (record.renderResolved) {
            return;
        }
        record.renderFailed = new RenderFailedTimestamp(timestamp, code, message);
        record.renderResolved = true;
    }

    public synchronized void markRenderSuccess(String pageId, long timestamp) {
        PageRecord record = getOrCreateRecord(pageId);
        if (record.renderResolved) {
            return;
        }
        record.renderSuccess = new TimestampBase(timestamp);
        record.renderResolved = true;
    }

    /**
     * Returns true only for the first stamp. After a matching clearShowStamp, the page can be
     * marked again.
     */
    public synchronized boolean tryMarkShow(String pageId, long timestamp) {
        PageRecord record = getOrCreateRecord(pageId);
        if (record.showStamp != null) {
            return false;
        }
        record.showStamp = new TimestampBase(timestamp);
        return true;
    }

    /**
     * The stamp is cleared only when the timestamp matches the stored one, so a clear carrying a
     * different timestamp leaves a newer stamp in place.
     */
    public synchronized void clearShowStamp(String pageId, long timestamp) {
        PageRecord record = pageRecords.get(normalizePageId(pageId));
        if (record == null || record.showStamp == null) {
            return;
        }
        if (record.showStamp.timestamp == timestamp) {
            record.showStamp = null;
        }
    }

    /**
     * Only the "skip" and "close" slot names are recognized; anything else, including null, is
     * ignored. The first click per slot is kept.
     */
    public synchronized void markClick(String slot, String pageId, long timestamp) {
        ActionSlot actionSlot = findActionSlot(slot);
        if (actionSlot == null || actionSlot.click != null) {
            return;
        }
        actionSlot.click = new PageIdTimestamp(timestamp, pageId);
    }

    public synchronized void markShow(String slot, String pageId, long timestamp) {
        ActionSlot actionSlot = findActionSlot(slot);
        if (actionSlot == null || actionSlot.show != null) {
            return;
        }
        actionSlot.show = new PageIdTimestamp(timestamp, pageId);
    }

    /**
     * The first finish stamp per page wins.
     */
    public synchronized void markFinish(String pageId, long timestamp) {
        PageRecord record = getOrCreateRecord(pageId);
        if (record.finish != null) {
            return;
        }
        record.finish = new TimestampBase(timestamp);
    }

    /**
     * Works only after an enter was recorded, and only once. The value given to recordEnter does
     * not count as set, so enter with 5, then set 3, then set 1 ends at 3.
     */
    public synchronized void setRemainSkipTime(String pageId, int remainingSkipSeconds) {
        PageRecord record = pageRecords.get(normalizePageId(pageId));
        if (record == null || record.enter == null || record.enter.remainSkipSet) {
            return;
        }
        record.enter.remainSkipTime = remainingSkipSeconds;
        record.enter.remainSkipSet = true;
    }

    /**
     * Overwrites on every call. Once the value is non-negative, updateFromPage stops re-parsing it
     * from page data.
     */
    public synchronized void setMaterialIndex(String pageId, int materialIndex) {
        PageRecord record = getOrCreateRecord(pageId);
        record.materialIndex = materialIndex;
    }

    /**
     * Later calls return null even with a different pageId, while buildPageJson can still be
     * called directly for snapshots.
     */
    public synchronized TrackEvent buildTrackEvent(String pageId) {
        if (!trackEventBuilt.compareAndSet(false, true)) {
            return null;
        }
        TrackEvent event = new TrackEvent();
        event.setName("dynamic_link_track");
        event.setData(buildPageJson(pageId));
        return event;
    }

    /**
     * Missing show start and preflight are exported as ts 0 and an all-zero preflight, so the JSON
     * shape under pag_json_data stays fixed.
     */
    public synchronized JSONObject buildPageJson(String pageId) {
        JSONObject json = new JSONObject();
        JSONObject trackObj = new JSONObject();
        putSafe(json, "pag_json_data", trackObj);
        putSafe(trackObj, "show_start", timestampToJson(showStart != null ? showStart : new TimestampBase(0)));
        putSafe(trackObj, "preflight", preflightToJson(
                preflight != null ? preflight : PreflightInfo.create(new JSONObject(), 0L, 0, 0)
        ));
        putSafe(trackObj, "pages", pagesToJson());
        putSafe(trackObj, "skip", actionToJson(skipSlot));
        putSafe(trackObj, "close", actionToJson(closeSlot));
        return json;
    }

    /**
     * Unindexed records, with a negative pageIndex, sort last as Integer.MAX_VALUE, and ties fall
     * back to creation order. For example, A(-1, seq 0), B(2, seq 1) and C(2, seq 2) sort as B, C,
     * A. Both compared values are non-negative, so the subtraction cannot overflow.
     */
    private JSONArray pagesToJson() {
        List<PageRecord> records = new ArrayList<>(pageRecords.values());
        Collections.sort(records, new Comparator<PageRecord>() {
            @Override
            public int compare(PageRecord o1, PageRecord o2) {
                int index1 = o1.pageIndex < 0 ? Integer.MAX_VALUE : o1.pageIndex;
                int index2 = o2.pageIndex < 0 ? Integer.MAX_VALUE : o2.pageIndex;
                if (index1 != index2) {
                    return index1 - index2;
                }
                return o1.sequence - o2.sequence;
            }
        });
        JSONArray array = new JSONArray();
        for (PageRecord record : records) {
            array.put(record.toJson());
        }
        return array;
    }

    /**
     * New records take the next sequence number, so creation order survives the sort's tie-break.
     */
    private PageRecord getOrCreateRecord(String pageId) {
        String key = normalizePageId(pageId);
        PageRecord record = pageRecords.get(key);
        if (record == null) {
            record = new PageRecord(key, pageIndexCounter++);
            pageRecords.put(key, record);
        }
        return record;
    }

    private ActionSlot findActionSlot(String slot) {
        if ("skip".equals(slot)) {
            return skipSlot;
        }
        if ("close".equals(slot)) {
            return closeSlot;
        }
        return null;
    }

    /**
     * A pageIndex or materialIndex of -1 means unset, and pageType defaults to "unknown" until a
     * page supplies one.
     */
    private static final class PageRecord {

        private final int sequence;
        private String pageId;
        private String pageType;
        private int pageIndex;
        private int materialIndex;
        private EnterTimestamp enter;
        private TimestampBase prerender;
        private TimestampBase renderStart;
        private TimestampBase renderSuccess;
        private RenderFailedTimestamp renderFailed;
        private TimestampBase showStamp;
        private TimestampBase finish;
        private boolean renderResolved;

        PageRecord(String pageId, int sequence) {
            this.pageIndex = -1;
            this.materialIndex = -1;
            this.pageType = "unknown";
            this.pageId = pageId != null ? pageId : "";
            this.sequence = sequence;
        }

        /**
         * Non-null id and type from the page overwrite stored values. The material index is parsed
         * only while it is still unset.
         */
        private void updateFromPage(PageConfig page) {
            if (page == null) {
                return;
            }
            if (page.getPageId() != null) {
                pageId = page.getPageId();
            }
            if (page.getPageType() != null) {
                pageType = page.getPageType();
            }
            if (materialIndex < 0) {
                materialIndex = parseMaterialIndex(page);
            }
        }

        /**
         * Reads data.materialBinding.index and returns -1 when any level is missing. For example,
         * {"materialBinding":{"index":2}} yields 2.
         */
        private static int parseMaterialIndex(PageConfig page) {
            JSONObject data = page.getData();
            if (data == null) {
                return -1;
            }
            JSONObject binding = data.optJSONObject("materialBinding");
            if (binding == null) {
                return -1;
            }
            return binding.optInt("index", -1);
        }

        /**
         * Unset stamps are written as JSONObject.NULL so every key is always present. The show
         * stamp is exported as first_visible.
         */
        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            putSafe(json, "page_id", pageId != null ? pageId : "");
            putSafe(json, "page_index", pageIndex);
            putSafe(json, "page_type", pageType != null ? pageType : "unknown");
            putSafe(json, "material_index", materialIndex);
            putSafe(json, "enter", enter != null ? enter.toJson() : JSONObject.NULL);
            putSafe(json, "prerender", prerender != null ? timestampToJson(prerender) : JSONObject.NULL);
            putSafe(json, "render_start", renderStart != null ? timestampToJson(renderStart) : JSONObject.NULL);
            putSafe(json, "render_success", renderSuccess != null ? timestampToJson(renderSuccess) : JSONObject.NULL);
            putSafe(json, "render_failed", renderFailed != null ? renderFailed.toJson() : JSONObject.NULL);
            putSafe(json, "first_visible", showStamp != null ? timestampToJson(showStamp) : JSONObject.NULL);
            putSafe(json, "finish", finish != null ? timestampToJson(finish) : JSONObject.NULL);
            return json;
        }
    }

    /**
     * Holds the first show and first click for one of the two slots, each with the page id it
     * happened on.
     */
    private static final class ActionSlot {
        private PageIdTimestamp show;
        private PageIdTimestamp click;
    }

    /**
     * Wraps a timestamp. Subclasses start from timestampToJson and add their own fields.
     */
    private static class TimestampBase {
        private final long timestamp;

        TimestampBase(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    private static final class PageIdTimestamp extends TimestampBase {

        private final String pageId;

        PageIdTimestamp(long timestamp, String pageId) {
            super(timestamp);
            this.pageId = pageId;
        }

        private JSONObject toJson() {
            JSONObject json = timestampToJson(this);
            putSafe(json, "page_id", pageId != null ? pageId : "");
            return json;
        }
    }

    private static final class EnterTimestamp extends TimestampBase {

        private final boolean fromPrerender;
        private final String previousPageId;
        /**
         * Mutable, unlike the other enter fields, so setRemainSkipTime can replace it once;
         * remainSkipSet records that replacement.
         */
        private int remainSkipTime;
        private boolean remainSkipSet;

        EnterTimestamp(long timestamp, boolean fromPrerender, String previousPageId, int remainSkipTime) {
            super(timestamp);
            this.fromPrerender = fromPrerender;
            this.previousPageId = previousPageId;
            this.remainSkipTime = remainSkipTime;
        }

        private JSONObject toJson() {
            JSONObject json = timestampToJson(this);
            putSafe(json, "from_prerender", fromPrerender);
            putSafe(json, "previous_page_id", previousPageId != null ? previousPageId : JSONObject.NULL);
            putSafe(json, "remain_skip_time", remainSkipTime);
            return json;
        }
    }

    private static final class RenderFailedTimestamp extends TimestampBase {

        private final int code;
        private final String message;

        RenderFailedTimestamp(long timestamp, int code, String message) {
            super(timestamp);
            this.code = code;
            this.message = message;
        }

        private JSONObject toJson() {
            JSONObject json = timestampToJson(this);
            putSafe(json, "code", code);
            putSafe(json, "message", message != null ? message : "");
            return json;
        }
    }

    /**
     * Every stamp serializes its time under the single key ts.
     */
    private static JSONObject timestampToJson(TimestampBase base) {
        JSONObject json = new JSONObject();
        putSafe(json, "ts", base.timestamp);
        return json;
    }

    private static JSONObject actionToJson(ActionSlot slot) {
        JSONObject json = new JSONObject();
        putSafe(json, "show", slot.show != null ? slot.show.toJson() : JSONObject.NULL);
        putSafe(json, "click", slot.click != null ? slot.click.toJson() : JSONObject.NULL);
        return json;
    }

    private static JSONObject preflightToJson(PreflightInfo preflight) {
        JSONObject json = new JSONObject();
        putSafe(json, "dsl", preflight.dsl);
        putSafe(json, "code", preflight.code);
        putSafe(json, "duration", preflight.duration);
        putSafe(json, "page_count", preflight.pageCount);
        putSafe(json, "material_count", preflight.materialCount);
        return json;
    }

    /**
     * A failing JSONObject.put is reported instead of thrown, so one bad field does not abort the
     * whole snapshot; that key is simply left out.
     */
    private static void putSafe(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 237, "");
        }
    }

    /**
     * Maps null to "", so null ids and "" share one record.
     */
    private static String normalizePageId(String pageId) {
        return pageId != null ? pageId : "";
    }
}
