package com.bytedance.sdk.openadsdk.flow.material;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdResponse;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import java.util.List;

import org.json.JSONObject;

/** Binds a page to its material: the linked material at the page's materialBinding.index, else the ad itself. */
public class MaterialBinder {

    /** The material's ids, for logs. */
    public static String describe(AdModel ad) {
        return ad == null ? "material=null" : "material=" + ad.getAdId() + "#" + ad.getCreativeId();
    }

    /** Readies the ad before its flow is built. */
    public static void prepare(AdModel ad) {
        if (ad != null) {
            ad.prepare();
        }
    }

    /** The ad's linked materials (the ads of its response); null when the ad has none. */
    public List<AdModel> listMaterials(AdModel ad) {
        AdResponse response = ad == null ? null : ad.getAdResponse();
        return response == null ? null : response.getAdList();
    }

    public AdModel bindMaterial(PageConfig page, AdModel ad) {
        return resolveBoundMaterial(page, ad);
    }

    /** Null when the index is not a position of the linked materials. */
    public AdModel resolveBoundMaterial(PageConfig page, AdModel ad) {
        JSONObject raw = page == null ? null : page.getRaw();
        JSONObject binding = raw == null ? null : raw.optJSONObject("materialBinding");
        if (binding == null || !binding.has("index")) {
            return ad;
        }
        int index = binding.optInt("index", -1);
        List<AdModel> materials = listMaterials(ad);
        return materials == null || index < 0 || index >= materials.size() ? null : materials.get(index);
    }
}
