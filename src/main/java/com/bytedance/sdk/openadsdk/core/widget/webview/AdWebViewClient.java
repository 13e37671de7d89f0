package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.sdk.openadsdk.core.AdWebRenderer;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.interaction.InteractionTracker;
import com.bytedance.sdk.openadsdk.listener.EndcardClickListener;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.report.WebViewTracker;

/**
 * The web view client of an ad page: hands the page's script-bridge URLs to the renderer, opens
 * the app links the page clicks through to (a click), and lets the WebView load web URLs.
 */
public class AdWebViewClient extends WebViewClient {
    private final Context context;
    private final AdWebRenderer renderer;
    private final String adId;
    private AdModel adModel;
    private String eventTag;
    private EndcardClickListener clickListener;
    private final WebViewTracker tracker;
    private InteractionTracker interactionTracker;

    /** The tracker is the landing page's web tracker (null for an end card); the flag tells a landing page from an end card. */
    public AdWebViewClient(Context context, AdWebRenderer renderer, String adId, WebViewTracker tracker, boolean landingPage) {
        this.context = context;
        this.renderer = renderer;
        this.adId = adId;
        this.tracker = tracker;
    }

    /** The landing page's interaction tracker, kept with its client. */
    public void setInteractionTracker(InteractionTracker interactionTracker) {
        this.interactionTracker = interactionTracker;
    }

    /** The tracker follows the page's URL as it finishes loading (after redirects). */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (tracker != null) {
            tracker.setCurrentUrl(url);
        }
    }

    public void setAdModel(AdModel adModel) {
        this.adModel = adModel;
    }

    public void setEventTag(String eventTag) {
        this.eventTag = eventTag;
    }

    public void setClickListener(EndcardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (renderer != null && renderer.handleMessage(uri)) {
            return true;
        }
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ErrorReporter.report(e, "", "", "", 0, adId);
            return true;
        }
        AdEventReporter.sendEvent(eventTag, "open_url_app", adModel);
        if (clickListener != null) {
            clickListener.onClick();
        }
        return true;
    }
}
