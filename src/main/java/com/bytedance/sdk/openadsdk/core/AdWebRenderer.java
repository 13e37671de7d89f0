package com.bytedance.sdk.openadsdk.core;

import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.openadsdk.core.jsb.handler.JsClickHandler;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.widget.ClickCallback;
import com.bytedance.sdk.openadsdk.listener.CloseCallback;
import com.bytedance.sdk.openadsdk.listener.EndcardActionListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's script bridge between a page's script (a playable's or a web page's) and the SDK: it
 * carries the SDK's events to the page's script (window.adBridge.onEvent), and the page's messages
 * (adbridge://<name>?<args>, by navigation or prompt()) to the SDK: renderResult, close,
 * closeEndcard, click, adInfo; and the user-idle popup requests a playable or a landing page makes
 * (showPopup, hidePopup, pauseCountdown, resumeCountdown, popupRenderFinish) to the SDK's JsAdListener.
 */
public class AdWebRenderer {
    /** Told when the page has finished rendering. */
    public interface AdRendererCallback {
        void onRenderFinish();
    }

    private JsAdListener jsAdListener;
    private boolean popupShowing;
    private AdWebView webView;
    private final JSONObject adInfo = new JSONObject();
    private JsClickHandler clickHandler;
    private ClickCallback clickCallback;
    private EndcardActionListener actionListener;
    private CloseCallback closeCallback;
    private AdRendererCallback rendererCallback;

    public void setJsAdListener(JsAdListener listener) {
        jsAdListener = listener;
    }

    /** An event for the playable; it keeps track of whether the SDK's popup shows. */
    public void dispatchEvent(String event, JSONObject params) {
        if ("popupDidShow".equals(event)) {
            popupShowing = true;
        } else if ("popupDidDismiss".equals(event)) {
            popupShowing = false;
        }
    }

    /** The playable asks for the user-idle popup; ignored while it shows or when nobody listens. */
    public void requestPopup() {
        if (jsAdListener != null && !popupShowing) {
            jsAdListener.onShowRequested();
        }
    }

    /** Sends an event to the page's script. */
    public void sendEvent(String event, JSONObject data) {
        dispatchEvent(event, data);
        WebView view = webView == null ? null : webView.getWebView();
        if (view != null) {
            view.evaluateJavascript("window.adBridge&&adBridge.onEvent(" + JSONObject.quote(event) + ","
                    + (data == null ? "{}" : data.toString()) + ")", null);
        }
    }

    public void setFocused(boolean focused) {
        sendEvent("focus_change", put(new JSONObject(), "focused", focused));
    }

    public void setVisible(boolean visible) {
        sendEvent("visible_change", put(new JSONObject(), "visible", visible));
    }

    public void setMuted(boolean muted) {
        sendEvent("volume_change", put(new JSONObject(), "mute", muted));
    }

    /** The page went to the foreground (true) or the background. */
    public void setResumed(boolean resumed) {
        sendEvent("resume_change", put(new JSONObject(), "resumed", resumed));
    }

    /** The page, shown as the ad's end card, went to the foreground (true) or the background. */
    public void setEndcardResumed(boolean resumed) {
        sendEvent("endcard_resume_change", put(new JSONObject(), "resumed", resumed));
    }

    /** A message from the page's script; false when the URI is not one. */
    public boolean handleMessage(Uri uri) {
        if (uri == null || !"adbridge".equals(uri.getScheme()) || uri.isOpaque()) {
            return false;
        }
        String name = uri.getHost();
        if ("renderResult".equals(name)) {
            boolean success = Boolean.parseBoolean(uri.getQueryParameter("success"));
            String code = uri.getQueryParameter("code");
            if (actionListener != null) {
                actionListener.onRenderResult(success, code == null ? 0 : Integer.parseInt(code), uri.getQueryParameter("msg"));
            }
            if (success && rendererCallback != null) {
                rendererCallback.onRenderFinish();
            }
        } else if ("close".equals(name) && actionListener != null) {
            actionListener.onClose();
        } else if ("closeEndcard".equals(name) && closeCallback != null) {
            closeCallback.onClose();
        } else if ("click".equals(name)) {
            if (clickHandler != null) {
                clickHandler.open(uri.getQueryParameter("url"));
            }
            if (clickCallback != null) {
                clickCallback.onClick();
            }
        } else if ("adInfo".equals(name)) {
            sendEvent("ad_info", adInfo);
        } else if ("showPopup".equals(name)) {
            requestPopup();
        } else if (jsAdListener != null && "hidePopup".equals(name)) {
            jsAdListener.onHide();
        } else if (jsAdListener != null && "pauseCountdown".equals(name)) {
            jsAdListener.onCountdownPaused();
        } else if (jsAdListener != null && "resumeCountdown".equals(name)) {
            jsAdListener.onCountdownResumed();
        } else if (jsAdListener != null && "popupRenderFinish".equals(name)) {
            jsAdListener.onRenderFinished();
        }
        return true;
    }

    public void destroy() {
        webView = null;
        actionListener = null;
        closeCallback = null;
        clickCallback = null;
        rendererCallback = null;
    }

    public AdWebRenderer setWebView(AdWebView webView) {
        this.webView = webView;
        return this;
    }

    /** The page's ad: its id, creative, log extra and download info go into the ad info (a later setter replaces each). */
    public AdWebRenderer setAdModel(AdModel adModel) {
        return setAdId(adModel.getAdId()).setCreativeId(adModel.getCreativeId())
                .setLogExtra(adModel.getLogExtra()).setDownloadInfo(adModel.getDownloadInfo());
    }

    public AdWebRenderer setAdId(String adId) {
        return info("ad_id", adId);
    }

    public AdWebRenderer setCreativeId(String creativeId) {
        return info("creative_id", creativeId);
    }

    public AdWebRenderer setLogExtra(String logExtra) {
        return info("log_extra", logExtra);
    }

    public AdWebRenderer setAdType(int adType) {
        return info("ad_type", adType);
    }

    public AdWebRenderer setEventTag(String eventTag) {
        return info("event_tag", eventTag);
    }

    public AdWebRenderer setDownloadInfo(JSONObject downloadInfo) {
        return info("download_info", downloadInfo);
    }

    public AdWebRenderer setExtraParams(Map<String, Object> extraParams) {
        return info("extra_params", extraParams == null ? null : new JSONObject(extraParams));
    }

    public AdWebRenderer setRenderExtra(JSONObject renderExtra) {
        return info("render_extra", renderExtra);
    }

    public AdWebRenderer setRenderConfig(JSONObject renderConfig) {
        return info("render_config", renderConfig);
    }

    public AdWebRenderer setClickHandler(JsClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        return this;
    }

    public AdWebRenderer setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public AdWebRenderer setActionListener(EndcardActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public AdWebRenderer setCloseCallback(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
        return this;
    }

    public AdWebRenderer setRendererCallback(AdRendererCallback rendererCallback) {
        this.rendererCallback = rendererCallback;
        return this;
    }

    private AdWebRenderer info(String key, Object value) {
        put(adInfo, key, value);
        return this;
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // only a non-finite number is refused, and none is put
        }
        return json;
    }
}
