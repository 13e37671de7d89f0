/*
 * Tracks the pages of a dynamic reward show and turns their state into show, skip, click and
 * link-track reports. registerPage keeps page contexts by page id. switchPage snapshots a page's
 * playback into a PageEvent, which reportSkip later reports and closePage clears. Link events
 * arriving through onEvent are routed by name to the page they name, or to the snapshotted page.
 * flush first flushes the EventTracker, then sends a material show for the root material, for
 * every registered page's material and for each material shown directly through trackDynamicView.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import android.view.View;

import com.bytedance.sdk.openadsdk.component.reward.controller.DynamicShowReporter;
import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.component.reward.controller.VideoController;
import com.bytedance.sdk.openadsdk.core.PageInfoHelper;
import com.bytedance.sdk.openadsdk.core.model.AdMaterial;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.vast.AdContainer;
import com.bytedance.sdk.openadsdk.dynamic.link.LinkEvent;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.monitor.report.ReportHelper;
import com.bytedance.sdk.openadsdk.monitor.show.ShowMonitor;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.report.VideoProgressTracker;
import com.bytedance.sdk.openadsdk.report.video.model.close.VideoCloseModel;
import com.bytedance.sdk.openadsdk.report.video.sender.VideoEventSender;
import com.bytedance.sdk.openadsdk.utils.ParamUtils;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class RewardPageTracker implements DynamicEventListener {

    /**
     * Material of the whole show: recordShow falls back to it when the page is unknown, and it is
     * the first choice for link-track reports.
     */
    private final AdModel rootMaterial;
    private final String rootTag;
    /**
     * Maps page id to context; null ids and contexts are never stored, and a repeated id replaces
     * the earlier context.
     */
    private final Map<String, RewardPageContext> pageStates = new HashMap<String, RewardPageContext>();
    /**
     * Materials shown through trackDynamicView, kept so flush can report them along with the rest.
     */
    private final List<AdModel> pendingMaterials = new ArrayList<AdModel>();
    private final EventTracker eventTracker = new EventTracker();
    /**
     * Snapshot from the last switchPage; it is null before any switch, after closePage, or when
     * the switched-to page was not ready.
     */
    private PageEvent currentPage;

    public RewardPageTracker() {
        this(null);
    }

    public RewardPageTracker(AdModel rootMaterial) {
        this.rootMaterial = rootMaterial;
        this.rootTag = rootMaterial == null ? null : rootMaterial.getEventTag();
    }

    /**
     * Returns the progress tracker of the page's video controller, or null when the context or the
     * controller is missing.
     */
    private VideoProgressTracker getPlayerInfo(RewardPageContext ctx) {
        if (ctx == null) {
            return null;
        }
        VideoController vc = ctx.videoController;
        if (vc != null) {
            return vc.getProgressTracker();
        }
        return null;
    }

    public void skipPage(String sourcePageId) {
        RewardPageContext ctx = pageStates.get(sourcePageId);
        // A page without a context, material or video controller is skipped without any report.
        if (!isPageReady(ctx)) {
            checkPageError(ctx);
            return;
        }
        AdModel material = ctx.adModel;
        describeMaterial(material);
        // The close report reads position, play time and buffer count before stop is called, and
        // updateShowState reads the position again after it.
        reportPlayerState(ctx);

        PageInfoHelper.onSkip(ctx.pageInfo);
        ctx.videoController.stop("skip", false);
        updateShowState(ctx);
    }

    public void closePage(String closePageId) {
        if (currentPage != null) {
            describeEvent(currentPage);
        }
        currentPage = null;
    }

    public void reportSkip(String eventPageId) {
        // Uses the values captured at the last switchPage rather than the live player, so duration
        // and percent are those at switch time.
        final PageEvent event = currentPage;
        if (event == null || event.material == null) {
            return;
        }
        describeEvent(event);
        // The page context is looked up now only to add its report params; a page missing from the
        // map adds none.
        final RewardPageContext page = pageStates.get(event.sourcePageId);

        AdEventReporter.report(System.currentTimeMillis(), event.material, event.tag, "skip", new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("duration", event.duration);
                    data.put("percent", event.percent);
                } catch (Throwable error) {
                    ErrorReporter.report(error, "", "", "", 132, "");
                }
                return ParamUtils.putAll(data, page == null ? null : page.buildReportParams());
            }

            @Override
            public JSONObject getExtraData() {
                if (event.ext == null) {
                    return null;
                }
                try {
                    // scene_type is put on the object built from ext's text, not on ext itself; if
                    // that fails, the error is reported and no extra data is sent.
                    JSONObject normalized = PangleNetworkBridge.jsonObjectInit(event.ext.toString());
                    normalized.put("scene_type", event.sceneType);
                    return normalized;
                } catch (Throwable error) {
                    ErrorReporter.report(error, "", "", "", 146, "");
                    return null;
                }
            }
        });

    }

    public void registerPage(String sourcePageId, RewardPageContext ctx) {
        if (sourcePageId == null) {
            return;
        }
        if (ctx == null) {
            return;
        }
        pageStates.put(sourcePageId, ctx);
        VideoProgressTracker playerInfo = getPlayerInfo(ctx);
        describePlayback(playerInfo);
        describeMaterial(ctx.adModel);
    }


    public void switchPage(String targetPageId) {
        RewardPageContext ctx = pageStates.get(targetPageId);
        // An unknown or unready page leaves currentPage null, which makes a later reportSkip do
        // nothing.
        PageEvent nextEvent = buildPageEvent(targetPageId, ctx);
        currentPage = nextEvent;
        describeEvent(nextEvent);
    }

    public boolean hasPage(String sourcePageId) {
        return sourcePageId != null && pageStates.containsKey(sourcePageId);
    }

    private void reportPlayerState(RewardPageContext ctx) {
        // The caller must have checked isPageReady, because the controller is used without a null
        // check; the close is sent with close type 3.
        VideoController vc = ctx.videoController;
        VideoCloseModel request = new VideoCloseModel();
        request.setCurrentPosition(vc.getCurrentPosition());
        request.setTotalDuration(vc.getTotalDuration());
        request.setPlayTime(vc.getPlayTime());
        request.setCloseType(3);
        request.setBufferCount(vc.getBufferCount());
        request.setPlayState(vc.getPlayState());
        VideoEventSender.sendVideoClose(vc.getPlayer(), request, vc.getProgressTracker());
    }

    /**
     * Immutable snapshot of one page's playback, taken at switch time.
     */
    private static final class PageEvent {

        private final String sourcePageId;
        private final AdModel material;
        private final String tag;
        private final long duration;
        private final int percent;
        private final JSONObject ext;
        private final int sceneType;

        private PageEvent(String sourcePageId, AdModel material, String tag, long duration, int percent, JSONObject ext, int sceneType) {
            this.sourcePageId = sourcePageId;
            this.material = material;
            this.tag = tag;
            this.duration = duration;
            this.percent = percent;
            this.ext = ext;
            this.sceneType = sceneType;
        }
    }

    // Readable summary of a material.
    private static String describeMaterial(AdModel material) {
        if (material == null) {
            return "null";
        }
        return "{key=" + buildMaterialKey(material) + ", tag=" + material.getEventTag() + ", hasReportShow="
                + material.hasReportShow() + "}";
    }

    // Readable summary of a page event.
    private static String describeEvent(PageEvent event) {
        if (event == null) {
            return "null";
        }
        return new StringBuilder("{sourcePageId=").append(event.sourcePageId).append(", duration=").append(event.duration)
                .append(", percent=").append(event.percent).append(", tag=").append(event.tag).append(", sceneType=")
                .append(event.sceneType).append(", hasExt=").append(event.ext != null).append(", material=")
                .append(describeMaterial(event.material)).append("}").toString();
    }

    /**
     * A material reachable from more than one source is passed to the show reporters once per
     * source.
     */
    private void reportAll() {
        reportMaterialShow(this.rootMaterial);

        for (RewardPageContext ctx : pageStates.values()) {
            reportMaterialShow(ctx == null ? null : ctx.adModel);
        }

        for (AdModel material : pendingMaterials) {
            reportMaterialShow(material);
        }
    }

    private void reportMaterialShow(AdModel material) {
        if (material == null) {
            return;
        }
        describeMaterial(material);
        ShowMonitor.check(material);
        ReportHelper.onMaterialShow(material);
    }

    public void recordShow(String sourcePageId, AdModel material, boolean isWhiteScreen, boolean needReport) {
        RewardPageContext ctx = pageStates.get(sourcePageId);
        // The given material wins, then the page's model, then the root material when the page is
        // unknown. For example, recordShow("p1", null, ...) uses p1's model if p1 is registered,
        // and the root material if it is not.
        AdModel targetMaterial = material == null
                ? (ctx == null ? rootMaterial : ctx.adModel)
                : material;

        String tag = resolveTag(targetMaterial, ctx);
        VideoProgressTracker playerInfo = getPlayerInfo(ctx);
        describePlayback(playerInfo);
        describeMaterial(material);
        describeMaterial(targetMaterial);

        eventTracker.recordShow(sourcePageId, targetMaterial, tag, playerInfo, isWhiteScreen, needReport,
                ctx == null ? null : ctx.buildReportParams());
    }

    private PageEvent buildPageEvent(String sourcePageId, RewardPageContext ctx) {
        if (!isPageReady(ctx)) {
            checkPageError(ctx);
            return null;
        }
        long playerDuration = ctx.videoController.getDuration();
        // Playable materials use the page context's elapsed time as their duration and others use
        // the player's duration; the scene type comes from ctx.type.
        long duration = ctx.adModel.isPlayable() ? ctx.getElapsedTime() : playerDuration;
        JSONObject ext = ParamUtils.buildVideoExtra(ctx.adModel, ctx.videoController.getPlayTime(), ctx.videoController.getPlayMode());
        return new PageEvent(
                sourcePageId,
                ctx.adModel,
                resolveTag(ctx.adModel, ctx),
                duration,
                ctx.videoController.getPlayPercent(),
                ext,
                ctx.type
        );
    }

    private void updateShowState(RewardPageContext ctx) {
        AdMaterial rawMaterial = ctx.adModel.getMaterial();
        AdContainer adContainer = rawMaterial == null ? null : rawMaterial.getTracker();
        if (adContainer == null) {
            return;
        }
        // The current and last positions on the material's tracker are both set to the same play
        // position; without a material or tracker nothing changes.
        long playPosition = ctx.videoController.getCurrentPosition();
        adContainer.setCurrentPosition(playPosition);
        adContainer.setLastPosition(playPosition);
    }

    public void setTracking(boolean tracking) {
        // Controls the flag that trackShow passes to the event tracker as needReport.
        eventTracker.setTracking(tracking);
    }

    public void flush() {
        eventTracker.flush();
        reportAll();
    }

    private void trackShow(String sourcePageId, RewardPageContext ctx) {
        if (ctx == null) {
            return;
        }
        VideoProgressTracker playerInfo = getPlayerInfo(ctx);
        describePlayback(playerInfo);
        describeMaterial(ctx.adModel);
        // needReport follows the event tracker's own tracking flag rather than a caller's choice.
        eventTracker.recordShow(sourcePageId, ctx.adModel, resolveTag(ctx.adModel, ctx), getPlayerInfo(ctx), false, eventTracker.isTracking(),
                ctx.buildReportParams());
    }

    public void trackDynamicView(View view, AdModel material, String tag, JSONObject data, JSONObject originalJson, int dynamic, String id, String type, String pageId) {
        if (material == null) {
            return;
        }
        // A material that already reports a show is not reported again.
        if (material.hasReportShow()) {
            return;
        }

        // For example, type "video" gives the tag dynamic_direct_video, which all three reporter
        // calls use.
        String customTag = "dynamic_direct_" + type;
        describeMaterial(material);

        DynamicShowReporter.reportShow(material, tag, data, originalJson, customTag);
        DynamicShowReporter.reportViewShow(view, material, -1, dynamic, customTag);
        DynamicShowReporter.markShown(material, customTag);
        // Kept for flush, which passes it through the show reporters once more.
        pendingMaterials.add(material);
        describeMaterial(material);
    }

    /**
     * Names the first missing piece in check order (context, then material, then video
     * controller), or returns null when the page is ready.
     */
    private String checkPageError(RewardPageContext ctx) {
        if (ctx == null) {
            return "context_missing";
        }
        if (ctx.adModel == null) {
            return "material_missing";
        }
        if (ctx.videoController == null) {
            return "video_player_manager_missing";
        }
        return null;
    }

    private String getPageId(JSONObject data) {
        if (data == null) {
            return null;
        }
        // An empty eventPageId counts as absent and falls back to activePageId; if both are
        // missing the result is null.
        String eventPageId = data.optString("eventPageId", null);
        if (eventPageId == null || eventPageId.length() == 0) {
            eventPageId = data.optString("activePageId", null);
        }
        return eventPageId;
    }

    private static String buildMaterialKey(AdModel material) {
        if (material == null) {
            return null;
        }
        // For example, ad id 7, creative id 9 and request id r1 give 7#9#r1.
        return material.getAdId() + "#" + material.getCreativeId() + "#" + material.getReqId();
    }

    @Override
    public void onEvent(LinkEvent event) {
        if (event == null) {
            return;
        }
        String eventPageId = getPageId(event.getData());
        // An event that names no page is the switched-to page's.
        if (eventPageId == null && currentPage != null) {
            eventPageId = currentPage.sourcePageId;
        }

        // A null page id finds nothing in the map, because registerPage never stores a null key.
        RewardPageContext ctx = findPageState(event.getName(), eventPageId);
        if ("dynamic_link_track".equals(event.getName())) {
            // Link-track events are handled even without a page context, because trackLinkEvent
            // can use the root material.
            trackLinkEvent(ctx, event.getData());
            return;
        }

        // Show and click events need both a page context and its listener.
        if (ctx == null || ctx.listener == null) {
            return;
        }
        if ("ad_show".equals(event.getName())) {
            // On a show the express loader is notified first, then the show is recorded, and then
            // the page listener's onPageStart runs.
            if (ctx.expressLoader != null) {
                ctx.expressLoader.notifyShow();
            }

            describeMaterial(ctx.adModel);
            VideoProgressTracker playerInfo = getPlayerInfo(ctx);
            describePlayback(playerInfo);
            describeMaterial(ctx.adModel);
            trackShow(eventPageId, ctx);
            ctx.listener.onPageStart();

            describeMaterial(ctx.adModel);
        } else if ("ad_click".equals(event.getName())) {
            if (ctx.videoController == null) {
                return;
            }
            // The context is marked clicked before the controller handles the click.
            ctx.markClicked();
            ctx.videoController.onAdClick();
        }
    }

    // Link-track events without a matching page fall back to any registered page.
    private RewardPageContext findPageState(String eventName, String eventPageId) {
        RewardPageContext ctx = pageStates.get(eventPageId);
        if (ctx != null) {
            return ctx;
        }
        if ("dynamic_link_track".equals(eventName)) {
            // HashMap iteration order is unspecified, so when several pages are registered, which
            // one is chosen cannot be predicted.
            for (RewardPageContext pageState : pageStates.values()) {
                if (pageState != null) {
                    return pageState;
                }
            }
        }
        return ctx;
    }

    // Forwards the event's pag_json_data as a dynamic_link_track event.
    private void trackLinkEvent(RewardPageContext ctx, JSONObject rawData) {
        // The root material and root tag take precedence; the page's model and ad type are used
        // only when the root values are null.
        AdModel material = rootMaterial;
        if (material == null) {
            material = ctx == null ? null : ctx.adModel;
        }
        String tag = rootTag;
        if (tag == null && ctx != null) {
            tag = ctx.adType;
        }

        if (material == null) {
            return;
        }

        JSONObject data = copyJson(rawData);
        JSONObject pagJsonData = data == null ? null : data.optJSONObject("pag_json_data");
        // Events without a pag_json_data object are not reported.
        if (pagJsonData == null) {
            return;
        }

        AdEventReporter.report(System.currentTimeMillis(), material, tag, "dynamic_link_track", new EventDataProvider() {
            @Override
            public JSONObject getExtraData() {
                return pagJsonData;
            }
        });
    }

    /**
     * Builds a JSON object from the source's text; on failure the error is reported and null is
     * returned, so trackLinkEvent reports nothing.
     */
    private JSONObject copyJson(JSONObject source) {
        if (source == null) {
            return null;
        }
        try {
            return PangleNetworkBridge.jsonObjectInit(source.toString());
        } catch (Throwable error) {
            ErrorReporter.report(error, "", "", "", 332, "");
            return null;
        }
    }

    private boolean isPageReady(RewardPageContext ctx) {
        return ctx != null && ctx.adModel != null && ctx.videoController != null;
    }

    /**
     * Precedence: the page's ad type, then the material's event tag, then the root tag; if all are
     * null the result is null.
     */
    private String resolveTag(AdModel material, RewardPageContext ctx) {
        if (ctx != null && ctx.adType != null) {
            return ctx.adType;
        }
        if (material != null && material.getEventTag() != null) {
            return material.getEventTag();
        }
        return rootTag;
    }

    // Readable summary of the video progress flags.
    private static String describePlayback(VideoProgressTracker playerInfo) {
        if (playerInfo == null) {
            return "null";
        }
        // The identity hash, in hex, tells tracker instances apart in the summary.
        return "{identity=" + Integer.toHexString(System.identityHashCode(playerInfo)) + ", hasShow=" + playerInfo.hasShow()
                + ", showStart=" + playerInfo.isShowStart() + ", firstQuartile=" + playerInfo.isFirstQuartile()
                + ", mid=" + playerInfo.isMid() + ", thirdQuartile=" + playerInfo.isThirdQuartile()
                + ", full=" + playerInfo.isFull() + "}";
    }
}
