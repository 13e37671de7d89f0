package com.bytedance.sdk.openadsdk.core.model;

import com.bykv.vk.openvk.core.media.request.model.TextureHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One ad (a material) as the ad server sends it. The getters read the ad's JSON:
 * id, landing_url, landing_type ("endcard_direct", "no_creative_direct", "one_to_n"), endcard_url,
 * playable_url (with playable_backup when a backup replaces a failed playable), native_type, sub_type, user_idle_ask_popup and multi_ad_config (its MaterialInfo,
 * which holds agg_endcard_url). The ads of one response are linked through their AdResponse.
 * Its request, creative and slot come from req_id, creative_id, slot_type, one_slot_multiple and
 * conversion_link; a dynamic-link ad carries dynamic_link_dsl and its top-bar template in tpl_info,
 * and its end card's templates in ugen_endcard and ugen_overlay (same shape as tpl_info).
 */
public class AdModel {
    final JSONObject json;
    private AdResponse adResponse;
    private boolean reportShow;
    private boolean showCallback;
    private boolean topBarReady;
    private int endCardType;
    private boolean endCardReady;
    private AdMaterial material;
    private long startShowTime;
    private long showDuration;
    private boolean rewardHandled;
    private boolean useDynamicLink = true;
    private int conversionScene;
    private int conversionState;
    private ConversionInfo conversionInfo;

    public AdModel(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public long getId() {
        return json.optLong("id");
    }

    /** The ad id ("id") as text; empty when the ad has none. */
    public String getAdId() {
        return json.optString("id", "");
    }

    public String getReqId() {
        return json.optString("req_id", "");
    }

    public String getSlotId() {
        return json.optString("slot_id", "");
    }

    public String getLogExtra() {
        return json.optString("log_extra", "");
    }

    /** The app the ad downloads ("app"); null for an ad without one. */
    public JSONObject getDownloadInfo() {
        return json.optJSONObject("app");
    }

    public boolean isRewardVideo() {
        return getAdSlot().getDurationSlotType() == 7;
    }

    /** An ad whose end card is its playable: the page reports its own render result. */
    public static boolean isPlayableEndcard(AdModel ad) {
        return AdUtils.isPlayable(ad);
    }

    /** The end card's template and the overlay's shown over it; null when the ad has none. */
    public TemplateInfo getUgenEndcardTemplate() {
        JSONObject template = json.optJSONObject("ugen_endcard");
        return template == null ? null : new TemplateInfo(template);
    }

    public TemplateInfo getUgenOverlayTemplate() {
        JSONObject template = json.optJSONObject("ugen_overlay");
        return template == null ? null : new TemplateInfo(template);
    }

    public String getCreativeId() {
        return json.optString("creative_id", "");
    }

    public int getSlotType() {
        return json.optInt("slot_type");
    }

    public boolean getOneSlotMultiple() {
        return json.optBoolean("one_slot_multiple");
    }

    public String getConversionLink() {
        return json.optString("conversion_link", null);
    }

    /** Whether the show was reported / the show callback ran (set by the host while it shows the ad). */
    public boolean hasReportShow() {
        return reportShow;
    }

    public void setHasReportShow(boolean reportShow) {
        this.reportShow = reportShow;
    }

    public boolean hasShowCallback() {
        return showCallback;
    }

    /** A dynamic-link ad carries its flow DSL. */
    public boolean isDslEnabled() {
        return json.optJSONObject("dynamic_link_dsl") != null;
    }

    /** The top-bar template; null when the ad has none. */
    public TemplateInfo getTemplateInfo() {
        JSONObject tplInfo = json.optJSONObject("tpl_info");
        return tplInfo == null ? null : new TemplateInfo(tplInfo);
    }

    public void setTopBarReady(boolean topBarReady) {
        this.topBarReady = topBarReady;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public String getPlayableUrl() {
        return json.optString("playable_url", "");
    }

    public boolean isPlayable() {
        return AdUtils.isPlayable(this);
    }

    public boolean isUserIdleAskPopup() {
        return json.optBoolean("user_idle_ask_popup");
    }

    /** The multi-ad config; null when the ad is not shown in a multi-ad scene. */
    public MaterialInfo getMultiAdScene() {
        return MaterialInfo.fromJson(json.optJSONObject("multi_ad_config"));
    }

    public MaterialInfo getMaterialInfo() {
        return getMultiAdScene();
    }

    public String getAggEndcardUrl() {
        JSONObject multiAdConfig = json.optJSONObject("multi_ad_config");
        return multiAdConfig == null ? null : multiAdConfig.optString("agg_endcard_url", null);
    }

    public String getLandingUrl() {
        return json.optString("landing_url", null);
    }

    public String getLandingType() {
        return json.optString("landing_type", null);
    }

    /** The URL of the ad's own end card (not the aggregate one). */
    public String getEndcardUrl() {
        return json.optString("endcard_url", null);
    }

    /** The slot the ad was requested for (its "ad_slot"). */
    public AdSlot getAdSlot() {
        return new AdSlot(json.optJSONObject("ad_slot"));
    }

    /** True for an express (template-rendered) ad. */
    public boolean isExpressAd() {
        return json.optBoolean("is_express");
    }

    public int getPageType() {
        return json.optInt("page_type");
    }

    /** 2 for a page rendered dynamically from its template. */
    public int getDynamicType() {
        return json.optInt("dynamic_type");
    }

    /** The page orientation: 1 portrait (the default), 2 landscape. */
    public int getOrientation() {
        return json.optInt("orientation", 1);
    }

    /** The creative's width / height; 0 (not given) or 100 fills the screen. */
    public float getAspectRatio() {
        return (float) json.optDouble("aspect_ratio", 0);
    }

    /** The tag the ad's events are reported under, from its slot type (7 is a rewarded video). */
    public String getEventTag() {
        return getAdSlot().getDurationSlotType() == 7 ? "rewarded_video" : "fullscreen_interstitial_ad";
    }

    public int getInteractionType() {
        return json.optInt("interaction_type");
    }

    /** The ad's video ("video_url": a URL or a cached file's path); null when it has none. */
    public String getVideoUrl() {
        String url = json.optString("video_url", "");
        return url.isEmpty() ? null : url;
    }

    /** Where the ad came from (its "source"), and the extra data ("ext") its events carry. */
    public int getSourceType() {
        return json.optInt("source");
    }

    public JSONObject getExtraInfo() {
        return json.optJSONObject("ext");
    }

    /** The ad's media material, whose tracker keeps the play position and sends the VAST pings. */
    public AdMaterial getMaterial() {
        if (material == null) {
            material = new AdMaterial(json.optJSONObject("vast"));
        }
        return material;
    }

    /** An ad with its own end card shows it after the video. */
    public boolean shouldShowEndCard() {
        return getEndcardUrl() != null;
    }

    public void setEndCardType(int endCardType) {
        this.endCardType = endCardType;
    }

    public boolean isEndCardReady() {
        return endCardReady;
    }

    public void setEndCardReady(boolean endCardReady) {
        this.endCardReady = endCardReady;
    }

    // DslValidator's diagnostics call these four. The model holds only the server's JSON, which is
    // never altered, and derives everything on read: there is no state, resource, list or cache to drop.
    public void resetState() {
    }

    public void releaseResources() {
    }

    public void clearMaterials() {
    }

    public void clearCache() {
    }

    // PageFactory calls it before an aggregate end card binds the ad; there is nothing to load ahead.
    public void prepare() {
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    /** The ad's icon; null when it has none. */
    public ImageInfo getIcon() {
        JSONObject icon = json.optJSONObject("icon");
        return icon == null ? null : new ImageInfo(icon);
    }

    /** How the ad's native end card is rendered (its template's render type). */
    public int getRenderType() {
        return json.optInt("render_type");
    }

    /** The render settings handed to the page's script; null when the ad has none. */
    public JSONObject getRenderConfig() {
        return json.optJSONObject("render_config");
    }

    /** The offline package (channel) its landing page's resources may be served from; null for none. */
    public String getGeckoChannel() {
        return json.optString("gecko_channel", null);
    }

    /** The landing page's settings ("landing_page_config"); null when the ad has none. */
    public LandingPageConfig getLandingPageConfig() {
        JSONObject config = json.optJSONObject("landing_page_config");
        return config == null ? null : new LandingPageConfig(config);
    }

    /** The ad's flow DSL ("dynamic_link_dsl"); null when it has none. */
    public JSONObject getDsl() {
        return json.optJSONObject("dynamic_link_dsl");
    }

    public void setHasShowCallback(boolean showCallback) {
        this.showCallback = showCallback;
    }

    /** When the host started showing the ad (elapsed-realtime ms), and how long it was shown. */
    public void setStartShowTime(long startShowTime) {
        this.startShowTime = startShowTime;
    }

    public long getShowStartTime() {
        return startShowTime;
    }

    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
    }

    public void setShowStarted(boolean showStarted) {
        if (!showStarted) {
            startShowTime = 0;
            showDuration = 0;
        }
    }

    public boolean isRewardHandled() {
        return rewardHandled;
    }

    public void setRewardHandled(boolean rewardHandled) {
        this.rewardHandled = rewardHandled;
    }

    /** False once the dynamic-link show failed and the ad goes to the classic player. */
    public void setUseDynamicLink(boolean useDynamicLink) {
        this.useDynamicLink = useDynamicLink;
    }


    /** The other ads of the ad's response. */
    public List<AdModel> getSubAds() {
        List<AdModel> subAds = new ArrayList<>();
        if (adResponse != null) {
            for (AdModel ad : adResponse.getAdList()) {
                if (ad != this) {
                    subAds.add(ad);
                }
            }
        }
        return subAds;
    }

    /** The conversion link's scene and state once the ad went to the classic player. */
    public void updateConversionState(int scene, int state) {
        conversionScene = scene;
        conversionState = state;
    }

    /** The ad's conversion link as the player takes it; null when it has none. */
    public ConversionInfo getConversionInfo() {
        if (conversionInfo == null && getConversionLink() != null) {
            conversionInfo = new ConversionInfo(getConversionLink());
        }
        return conversionInfo;
    }

    public static final class ConversionInfo {
        private String link;

        ConversionInfo(String link) {
            this.link = link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    public static TextureHolder createTrackHolder(AdModel ad) {
        TextureHolder holder = new TextureHolder();
        holder.put("ad_id", ad.getAdId());
        holder.put("req_id", ad.getReqId());
        return holder;
    }
}
