// Stand-in for the template ("ugen") loader (the template engine and its template download are not
// rebuilt here): the template comes with the ad, so loading checks it; rendering hands on to the
// SDK's RenderHelper (the ugen engine stand-in) on the main thread. A widget whose event is
// "close" closes; the host's data is bound under "host" before the render runs.
package com.bytedance.sdk.openadsdk.core.ugen.loader;

import android.app.Activity;
import android.view.View;

import com.bytedance.adsdk.ugeno.component.UgenView;
import com.bytedance.sdk.openadsdk.core.model.AdEventData;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.TemplateInfo;
import com.bytedance.sdk.openadsdk.core.ugen.callback.UgenCloseListener;
import com.bytedance.sdk.openadsdk.core.ugen.callback.UgenRenderCallback;
import com.bytedance.sdk.openadsdk.core.wx.listener.AdEventListener;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderListener;
import com.bytedance.sdk.openadsdk.core.wx.render.RenderHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UgenTemplateLoader {
    public static final int LOAD_FAILED = 1005;

    private final Activity activity;
    private final AdModel adModel;
    private final TemplateInfo template;
    private final String scene;
    private final UgenRenderCallback callback;
    private UgenCloseListener closeListener;
    private RenderHelper helper;

    public UgenTemplateLoader(Activity activity, AdModel adModel, TemplateInfo template, String scene, UgenRenderCallback callback) {
        this.activity = activity;
        this.adModel = adModel;
        this.template = template;
        this.scene = scene;
        this.callback = callback;
    }

    public void setCloseListener(UgenCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void load() {
        callback.onLoadStart(scene);
        if (template == null || !template.isValid()) {
            callback.onLoadFail(LOAD_FAILED, "template_invalid", scene);
            return;
        }
        callback.onLoadSuccess(scene);
        callback.onRenderStart();
        helper = new RenderHelper(activity, adModel, template.getTemplate(), template.getData());
        helper.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdEvent(View view, String type, AdEventData data, Map<String, Object> extra) {
                if ("close".equals(type) && closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        helper.setRenderListener(new RenderListener() {
            @Override
            public void onRenderError(int code, String msg) {
                callback.onRenderFail(code, msg);
            }

            @Override
            public void onRenderSuccess(UgenView<View> widget) {
                callback.onRenderSuccess(widget);
            }
        });
        helper.render();
    }

    public void bindHostData(JSONObject hostData) {
        if (helper == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(helper.getJsonData().toString());
            helper.updateJsonData(data.put("host", hostData), null);
        } catch (JSONException ignored) {
            // the data came from JSON text, so it parses
        }
    }
}
