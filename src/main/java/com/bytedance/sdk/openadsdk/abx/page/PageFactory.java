/*
 * Builds a Page from a PageConfig within an AdSession. createPage first binds the config's
 * material from the flow model, then creates a PageRequest for the session's host. It fills that
 * request with projections, the endcard flag and, for landing types, a landing page, writing the
 * flag and landing page back onto the config as well. The page class is then chosen by the
 * config's type. The endcard decision compares the position of the page's material with the flow's
 * material list.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.flow.landingpage.LandingPages;
import com.bytedance.sdk.openadsdk.flow.material.MaterialBinder;
import com.bytedance.sdk.openadsdk.flow.projection.ProjectionResolver;
import com.bytedance.sdk.openadsdk.flow.projection.ProjectionResult;
import com.bytedance.sdk.openadsdk.landingpage.AdInfo;

import java.util.List;

import org.json.JSONObject;

public final class PageFactory {

    /**
     * Null when the no-argument constructor is used; prepareMaterial then does nothing, and
     * getMaterials hands a null model to the binder.
     */
    private final FlowConfig flowConfig;
    private final ProjectionResolver projectionResolver = new ProjectionResolver();
    private final MaterialBinder materialBinder = new MaterialBinder();

    public PageFactory() {
        this(null);
    }

    public PageFactory(FlowConfig targetConfig) {
        flowConfig = targetConfig;
    }

    /**
     * Reached only from prepareMaterial after flowConfig was checked. An explicit
     * materialBinding.index binds that material; otherwise the first listed material is used, or
     * null when the list is null or empty.
     */
    private AdModel findMaterial(PageConfig targetPageConfig) {
        AdModel flowModel = flowConfig.getModel();
        if (hasMaterialIndex(targetPageConfig)) {
            return materialBinder.bindMaterial(targetPageConfig, flowModel);
        }
        List<AdModel> list = materialBinder.listMaterials(flowModel);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    private boolean hasMaterialIndex(PageConfig targetPageConfig) {
        JSONObject targetExtras = targetPageConfig == null ? null : targetPageConfig.getExtras();
        JSONObject materialBinding = targetExtras == null ? null : targetExtras.optJSONObject("materialBinding");
        return materialBinding != null && materialBinding.has("index");
    }

    private void applyProjections(PageConfig targetPageConfig, PageRequest targetPageRequest) {
        if (targetPageRequest == null) {
            return;
        }
        ProjectionResult projection = projectionResolver.resolve(flowConfig, targetPageConfig);
        targetPageRequest.setPrimaryProjection(projection.getPrimary());
        targetPageRequest.setSecondaryProjection(projection.getSecondary());
    }

    /**
     * A null config and agg_endcard pages always allow it. With three materials, index 1 gives 1
     * >= 2, so false; index 2 gives true; an unknown index (-1) or an empty list gives true.
     */
    private boolean shouldShowEndcard(PageConfig targetPageConfig) {
        if (targetPageConfig == null) {
            return true;
        }
        if ("agg_endcard".equals(targetPageConfig.getType())) {
            return true;
        }
        // False only when a later material follows this page's material.
        List<AdModel> list = getMaterials();
        int materialIndex = indexOfMaterial(targetPageConfig, list);
        int listSize = list == null ? 0 : list.size();
        return materialIndex < 0 || listSize <= 0 || materialIndex >= listSize - 1;
    }

    /**
     * agg_endcard pages always re-resolve their model, reset the config and prepare the model;
     * other types are bound only when they have no model yet, so a model already set is kept.
     */
    private void prepareMaterial(PageConfig targetPageConfig) {
        if (targetPageConfig == null) {
            return;
        }
        if (flowConfig == null) {
            return;
        }
        if ("agg_endcard".equals(targetPageConfig.getType())) {
            AdModel resolvedModel = findMaterial(targetPageConfig);
            targetPageConfig.setModel(resolvedModel);
            targetPageConfig.reset();
            if (resolvedModel != null) {
                resolvedModel.prepare();
            }
            return;
        }
        if (targetPageConfig.getModel() == null) {
            AdModel resolvedModel = materialBinder.bindMaterial(targetPageConfig, flowConfig.getModel());
            targetPageConfig.setModel(resolvedModel);
        }
    }

    /**
     * Writes the same flag to request and config; BasePage later copies the request's flag into
     * the presenter's config.
     */
    private void applyEndcardFlag(PageConfig targetPageConfig, PageRequest targetPageRequest) {
        if (targetPageRequest == null) {
            return;
        }
        boolean allowEndcard = shouldShowEndcard(targetPageConfig);
        targetPageRequest.setShouldShowEndcard(allowEndcard);
        if (targetPageConfig != null) {
            targetPageConfig.setEndcardFlag(allowEndcard);
        }
    }

    /**
     * Only landing types get one; its URL comes from the model that prepareMaterial bound, and the
     * same AdInfo is set on both config and request.
     */
    private void attachLandingPage(PageConfig targetPageConfig, PageRequest targetPageRequest) {
        if (targetPageConfig == null || targetPageRequest == null) {
            return;
        }
        if (!LandingPages.isLandingType(targetPageConfig.getType())) {
            return;
        }
        AdInfo targetLandingPage = AdInfo.create(targetPageConfig, targetPageRequest, "landingpage", LandingPages.resolveUrl(targetPageConfig.getModel()));
        targetPageConfig.setLandingPage(targetLandingPage);
        targetPageRequest.setLandingPage(targetLandingPage);
    }

    /**
     * Material is resolved before the request is built, and the later steps fill in that request;
     * an unknown or null type throws UnsupportedPageException only after all of this preparation
     * has run.
     */
    public Page createPage(PageConfig targetPageConfig, AdSession targetSession) {
        prepareMaterial(targetPageConfig);
        AdView host = targetSession == null ? null : targetSession.getHost();
        PageRequest targetPageRequest = PageRequest.create(targetPageConfig, host);
        applyProjections(targetPageConfig, targetPageRequest);
        applyEndcardFlag(targetPageConfig, targetPageRequest);
        attachLandingPage(targetPageConfig, targetPageRequest);
        String type = targetPageConfig == null ? null : targetPageConfig.getType();
        if ("ad".equals(type)) {
            return new AdPage(targetSession, targetPageRequest);
        }
        // endcard and agg_endcard both map to EndcardHost, and playable and pure_playable both map
        // to PlayablePage.
        if ("endcard".equals(type)) {
            return new EndcardHost(targetSession, targetPageRequest);
        }
        if ("playable".equals(type) || "pure_playable".equals(type)) {
            return new PlayablePage(targetSession, targetPageRequest);
        }
        if ("landingpage".equals(type)) {
            return new LandingPage(targetSession, targetPageRequest);
        }
        if ("agg_endcard".equals(type)) {
            return new EndcardHost(targetSession, targetPageRequest);
        }
        throw new UnsupportedPageException(type);
    }

    private List<AdModel> getMaterials() {
        AdModel model = flowConfig == null ? null : flowConfig.getModel();
        return materialBinder.listMaterials(model);
    }

    /**
     * A non-negative binding index wins; otherwise the config's model is searched for in the list.
     */
    private int indexOfMaterial(PageConfig targetPageConfig, List<AdModel> list) {
        int materialIndex = getMaterialIndex(targetPageConfig);
        if (materialIndex >= 0) {
            return materialIndex;
        }
        AdModel model = targetPageConfig == null ? null : targetPageConfig.getModel();
        return indexOfMaterialList(model, list);
    }

    /**
     * Returns -1 when the binding or its index is missing; an index that optInt cannot read as an
     * int also gives -1.
     */
    private int getMaterialIndex(PageConfig targetPageConfig) {
        JSONObject targetExtras = targetPageConfig == null ? null : targetPageConfig.getExtras();
        JSONObject materialBinding = targetExtras == null ? null : targetExtras.optJSONObject("materialBinding");
        if (materialBinding == null || !materialBinding.has("index")) {
            return -1;
        }
        return materialBinding.optInt("index", -1);
    }

    /**
     * Matches by reference (==), so a model that is equal but a distinct object gives -1.
     */
    private int indexOfMaterialList(AdModel model, List<AdModel> list) {
        if (model == null || list == null) {
            return -1;
        }
        int i = 0;
        while (i < list.size()) {
            if (list.get(i) == model) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
