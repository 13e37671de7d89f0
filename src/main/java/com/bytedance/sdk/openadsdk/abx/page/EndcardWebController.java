/*
 * Builds and drives a WebView end card for an ad. render creates the web view on demand, wires a
 * renderer, a playable player, a page client and a download listener to it, then loads the
 * end-card URL, tagged for pre-render when asked. Load results come back two ways: the page
 * client's finish and error callbacks, and the renderer's onRenderResult. Which of the two reports
 * success to the host depends on whether the end card is a template or playable one. A forced show
 * that arrives before the page loads is held in pendingShow and replayed on the first load
 * success.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.sdk.component.utils.WebViewUtils;
import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.component.webkit.WebViewConfigurator;
import com.bytedance.sdk.openadsdk.abx.link.ParamsBuilder;
import com.bytedance.sdk.openadsdk.core.AdWebRenderer;
import com.bytedance.sdk.openadsdk.core.jsb.handler.JsClickHandler;
import com.bytedance.sdk.openadsdk.core.jsb.util.AdIdHelper;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.widget.ClickCallback;
import com.bytedance.sdk.openadsdk.core.widget.webview.AdWebChromeClient;
import com.bytedance.sdk.openadsdk.core.widget.webview.AdWebViewClient;
import com.bytedance.sdk.openadsdk.listener.CloseCallback;
import com.bytedance.sdk.openadsdk.listener.EndcardActionListener;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.playable.PlayableAdImpl;
import com.bytedance.sdk.openadsdk.playable.api.EndcardPlayer;
import com.bytedance.sdk.openadsdk.utils.UserAgentHelper;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class EndcardWebController implements EndcardComponent {

    private final EndcardHost host;
    private final EndcardListener listener;
    private AdWebView webView;
    private AdWebRenderer endcardRenderer;
    private EndcardPlayer endcardPlayer;
    private AdWebViewClient webViewClient;
    /**
     * Set by showEndcard so the player is shown at most once; cleared only by release.
     */
    private boolean endcardShown;
    /**
     * Guards finishEndcard so the player is finished at most once; reset only by release, not by
     * render.
     */
    private boolean closeRequested;
    /**
     * Set when a forced, enabled control event arrives before the page has loaded; consumed by
     * showPendingEndcard.
     */
    private boolean pendingShow;
    /**
     * Last value passed to render; it picks the URL and is passed along with load-url reports and
     * render failures.
     */
    private boolean preRender;
    /**
     * Set by either load path (page finished or renderer success); reset at the start of each
     * render.
     */
    private boolean pageLoaded;
    /**
     * Set on a main-frame load error so the later onPageFinished skips success handling; reset at
     * each render.
     */
    private boolean hasError;

    EndcardWebController(EndcardHost host, EndcardListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * Does nothing until bindEndcardAd has created a player; the state is set before play, in that
     * order.
     */
    void playEndcard() {
        if (endcardPlayer == null) {
            return;
        }
        endcardPlayer.setState(1);
        endcardPlayer.play();
    }

    void stopEndcard() {
        if (endcardPlayer != null) {
            endcardPlayer.stop();
        }
    }

    void pauseEndcard() {
        if (endcardPlayer != null) {
            endcardPlayer.pause();
        }
    }

    /**
     * closeRequested is set before the call, so repeated calls, even ones made from inside finish,
     * are ignored until release.
     */
    void finishEndcard() {
        if (endcardPlayer != null && !closeRequested) {
            closeRequested = true;
            endcardPlayer.finish();
        }
    }

    void stopWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Acts only when the given view is this controller's web view and it is VISIBLE. resumeTimers
     * on an Android WebView resumes timers for all WebViews in the process, not just this one.
     */
    void resumeWebView(View view) {
        if (webView != null && view == webView && webView.getVisibility() == View.VISIBLE) {
            webView.onResume();
            if (webView.getWebView() != null) {
                webView.getWebView().resumeTimers();
            }
        }
    }

    /**
     * Forwarded to the renderer; a no-op before bindEndcardAd has run or after release.
     */
    void setFocused(boolean focused) {
        if (endcardRenderer != null) {
            endcardRenderer.setFocused(focused);
        }
    }

    void setVisibleState(boolean visible) {
        if (endcardRenderer != null) {
            endcardRenderer.setVisible(visible);
        }
    }

    public void onVisible() {
        if (listener != null) {
            listener.onVisible("web", webView, "web_visible");
        }
    }

    void onPrerenderShow(boolean shown) {
        if (shown && endcardRenderer != null) {
            endcardRenderer.sendEvent("prerender_page_show", null);
        }
    }

    /**
     * Returns true only when a renderer existed to receive the close-click event; false means
     * nothing was sent.
     */
    boolean tryCloseEndcard() {
        if (endcardRenderer != null) {
            endcardRenderer.sendEvent("click_endcard_close", null);
            return true;
        }
        return false;
    }

    boolean isPageLoaded() {
        return pageLoaded;
    }

    boolean isOwnWebView(View view) {
        return webView != null && view == webView;
    }

    int getWebVisibility() {
        // -1 means no inner WebView exists; it matches none of the View visibility constants.
        return webView != null && webView.getWebView() != null ? webView.getWebView().getVisibility() : -1;
    }

    void setWebVisibility(int visibility) {
        if (webView != null && webView.getWebView() != null) {
            webView.getWebView().setVisibility(visibility);
        }
    }

    View getView() {
        return webView == null ? null : webView.getWebView();
    }

    void setMuted(boolean mute) {
        if (endcardRenderer == null) {
            return;
        }
        // Renderer failures are reported with code 195 and swallowed, so muting never throws to
        // the caller.
        try {
            endcardRenderer.setMuted(mute);
        } catch (Exception e) {
            ErrorReporter.report(e, "",
                    "", "", 195, "");
        }
    }

    void sendControlEvent(JSONObject event, boolean forceShow, boolean enable) {
        if (endcardRenderer == null) {
            return;
        }
        try {
            // The event is always sent first; the flag logic below only decides whether a show is
            // parked.
            endcardRenderer.sendEvent("endcard_control_event", event);
            // For example, forceShow=true and enable=true before loading parks the show; a later
            // load success then calls host.showEndcard(true, false). forceShow=true with
            // enable=false, or after loading, leaves pendingShow unchanged.
            if (forceShow && enable && !pageLoaded) {
                pendingShow = true;
                return;
            }
            // A non-forced event cancels any parked show.
            if (!forceShow) {
                pendingShow = false;
            }
        } catch (Exception e) {
            ErrorReporter.report(e, "",
                    "", "", 214, "");
        }
    }

    void showPendingEndcard() {
        if (!pendingShow) {
            return;
        }
        // The flag is cleared before calling the host, so a nested call cannot show the end card a
        // second time.
        pendingShow = false;
        host.showEndcard(true, false);
    }

    @Override
    public void render(boolean preRender) {
        this.preRender = preRender;
        // Reuses an existing web view; a new one is made only after release or on first use.
        createWebView();
        if (webView == null) {
            // Reported with code 1002 when no host context was available to build the web view.
            host.onRenderFailed(1002, "endcard webview is unavailable", this.preRender);
            return;
        }
        String initialUrl;
        // Per-load flags are reset before anything can fire page callbacks for the new load.
        pageLoaded = false;
        hasError = false;
        pendingShow = false;
        host.onRenderStart("web", webView, host.getStartTime());
        // The end card's visibility and focus follow whether the host is already showing it.
        host.setEndcardVisible(host.isShowingEndcard());
        if (host.isShowingEndcard()) {
            host.setEndcardActive(true);
            setFocused(true);
        }
        if (this.preRender) {
            // In pre-render mode the host appends is_pre_render=1 to the end-card URL.
            initialUrl = host.appendQueryParam(host.getEndcardUrl(), "is_pre_render", "1");
        } else {
            initialUrl = host.getEndcardUrl();
        }
        // Host preparation and the load-url report happen before the view is resumed and the URL
        // loaded.
        host.prepareRender();
        reportLoadUrl(initialUrl);
        webView.onResume();
        webView.loadUrl(initialUrl);
    }

    @Override
    public String getType() {
        return "web";
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRenderResult(boolean success, int error, String message) {
        // Render results are forwarded to the player only; they are dropped if no player exists.
        if (endcardPlayer == null) {
            return;
        }
        if (success) {
            endcardPlayer.onRenderSuccess();
        } else {
            endcardPlayer.onRenderFail(error, message);
        }
    }

    @Override
    public void onShow() {
        if (listener != null) {
            listener.onShown("web", webView, "web_shown");
        }
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onClosed("web", webView, -1L, "web_closed");
        }
    }

    @Override
    public void release() {
        // The renderer is destroyed before the web view it was bound to.
        releaseEndcardRenderer();
        if (webView != null) {
            webView.destroy();
            // Nulling the view makes the next render build a new one with a new renderer, player
            // and client.
            webView = null;
        }
        webViewClient = null;
        endcardPlayer = null;
        endcardShown = false;
        closeRequested = false;
    }

    void showEndcard(String source, boolean forceShow) {
        // Shows at most once per player lifetime; later calls return until release clears
        // endcardShown.
        if (endcardPlayer == null || endcardShown) {
            return;
        }
        endcardShown = true;
        // For a forced show, onForceShow runs before setShown and show.
        if (forceShow) {
            endcardPlayer.onForceShow();
        }
        endcardPlayer.setShown(true);
        endcardPlayer.show();
    }

    private void createWebView() {
        // Needs the host session's context. The new view starts INVISIBLE. bindEndcardAd must run
        // before bindWebViewClient, because the latter returns early while endcardRenderer is
        // null.
        if (webView == null && host.getSession() != null && host.getSession().getHost() != null
                && host.getSession().getHost().getHostContext() != null) {
            webView = new AdWebView(host.getSession().getHost().getHostContext(), true,
                    AdWebView.WebViewType.ENDCARD);
            webView.prepare();
            webView.setVisibility(View.INVISIBLE);
            applyWebSettings(webView);
            bindEndcardAd(webView);
            bindWebViewClient(webView);
            bindDownloadListener(webView);
        }
        // Either the WebView already exists or no context is available; nothing is created.
    }

    private void bindEndcardAd(AdWebView adWebView) {
        AdModel adModel = host.getAdModel();
        if (adWebView == null || adModel == null || host.getSession() == null
                || host.getSession().getHost() == null
                || host.getSession().getHost().getHostContext() == null) {
            return;
        }
        // A new player is created each time a web view is bound, replacing any earlier one.
        endcardPlayer = createEndcardAd(adModel);
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("click_scence", 2);
        // The map returned by ParamsBuilder.merge replaces the local one; host extras are merged
        // with click_scence=2.
        extendParams = ParamsBuilder.merge(extendParams, host.getExtraParams());
        endcardRenderer = new AdWebRenderer();
        endcardRenderer
                .setWebView(adWebView)
                .setAdModel(adModel)
                .setAdId(AdIdHelper.getAdId(adModel))
                .setCreativeId(adModel.getCreativeId())
                .setLogExtra(adModel.getLogExtra())
                .setAdType(adModel.isRewardVideo() ? 7 : 5)
                .setClickHandler(new JsClickHandler(adWebView))
                .setDownloadInfo(adModel.getDownloadInfo())
                .setEventTag("landingpage_endcard")
                .setExtraParams(extendParams)
                .setClickCallback(new ClickCallback() {
                    @Override
                    public void onClick() {
                        EndcardHost.EndcardClickTracker tracker = host.getClickTracker(host.getAdModel());
                        if (tracker != null) {
                            tracker.onClick();
                        }
                    }
                })
                .setActionListener(new EndcardActionListener() {
                    @Override
                    public void onRenderResult(boolean success, int code, String message) {
                        // A success marks the page loaded and replays a parked show even when the
                        // end card is neither template nor playable; only reporting to the host
                        // depends on isEndcardEnabled.
                        if (success) {
                            pageLoaded = true;
                            showPendingEndcard();
                        }
                        if (isEndcardEnabled()) {
                            if (success) {
                                host.onRenderSuccess("web", webView, host.getStartTime());
                            } else {
                                host.onRenderFailed(code, message, preRender);
                            }
                        }
                    }

                    @Override
                    public void onClose() {
                        host.close("js_close");
                    }
                });
        // Called once the builder chain is set, before the JS listener, close callback, render
        // extra and finish callback are attached.
        host.onRendererBound();
        endcardRenderer.setJsAdListener(host.getRendererListener());
        endcardRenderer.setCloseCallback(new EndcardCloseListener());
        endcardRenderer.setRenderExtra(host.getRenderExtra());
        endcardRenderer.setRendererCallback(new AdWebRenderer.AdRendererCallback() {
            @Override
            public void onRenderFinish() {
                host.sendEvent("endcard_overlay_render_finish", null);
            }
        });
    }

    private EndcardPlayer createEndcardAd(AdModel adModel) {
        EndcardPlayer endcardPlayer = null;
        if (adModel == null) {
            return endcardPlayer;
        }
        // Rewarded ads use "rewarded_video"; every other model uses "fullscreen_interstitial_ad".
        String adType = "fullscreen_interstitial_ad";
        if (adModel.isRewardVideo()) {
            adType = "rewarded_video";
        }
        endcardPlayer = new PlayableAdImpl(2, adType, adModel);
        return endcardPlayer;
    }

    private void bindDownloadListener(AdWebView adWebView) {
        if (adWebView == null) {
            return;
        }
        adWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                // A download start counts as a download and then a click on the host's tracker,
                // when one exists.
                EndcardHost.EndcardClickTracker clickTracker = host.getClickTracker(host.getAdModel());
                if (clickTracker != null) {
                    clickTracker.onDownload();
                    clickTracker.onClick();
                }
            }
        });
    }

    private void bindWebViewClient(AdWebView adWebView) {
        AdModel adModel = host.getAdModel();
        // Returns without a client if the renderer is missing, so it depends on bindEndcardAd
        // having run first.
        if (adWebView == null || adWebView.getWebView() == null || adModel == null || endcardRenderer == null
                || host.getSession() == null || host.getSession().getHost() == null
                || host.getSession().getHost().getHostContext() == null) {
            return;
        }
        webViewClient = new AdWebViewClient(host.getSession().getHost().getHostContext(), endcardRenderer,
                adModel.getCreativeId(), null, false) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once a main-frame error is recorded for this render, the finish callback does
                // nothing.
                if (EndcardWebController.this.hasError) {
                    return;
                }
                pageLoaded = true;
                if (endcardPlayer != null) {
                    endcardPlayer.onPageFinished();
                }
                reportPageFinished();
                showPendingEndcard();
                // Here success goes to the host only for non-template, non-playable end cards;
                // otherwise the renderer's onRenderResult reports it.
                if (!isEndcardEnabled()) {
                    host.onRenderSuccess("web", webView, host.getStartTime());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only main-frame HTTP errors on API 23+ count. For example, a 404 on the main
                // document calls handleLoadError(404, reason, url, true), while a 404 on an image
                // is ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || request == null || !request.isForMainFrame() || errorResponse == null) {
                    return;
                }
                int statusCode = errorResponse.getStatusCode();
                if (statusCode >= 400) {
                    handleLoadError(statusCode,
                            errorResponse.getReasonPhrase(),
                            request.getUrl() == null ? null : request.getUrl().toString(),
                            true);
                }
            }

            public void handlePageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (endcardPlayer != null) {
                    endcardPlayer.onPageStarted();
                }
            }

            public void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The legacy overload is acted on only below API 23; from 23 on the request-based
                // overload handles main-frame errors, so one failure is not reported twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                handleLoadError(errorCode, description, failingUrl, true);
            }

            public void handleReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource errors and pre-23 devices are ignored here; the description is
                // turned into a String because it is a CharSequence.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || request == null || !request.isForMainFrame() || error == null) {
                    return;
                }
                handleLoadError(error.getErrorCode(),
                        String.valueOf(error.getDescription()),
                        request.getUrl() == null ? null : request.getUrl().toString(),
                        true);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Each loaded resource URL is also passed to the creative-info tracker.
                CreativeInfoManager.onResourceLoaded("com.bytedance.sdk", view, url);
            }

            // Brand-safety hooks run first, then the handlers above.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/wwf/ze$1;->onPageStarted(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V");
                BrandSafetyUtils.onWebViewPageStarted("com.bytedance.sdk", view, url);
                handlePageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/wwf/ze$1;->onReceivedError(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V");
                BrandSafetyUtils.onWebViewReceivedError("com.bytedance.sdk", view, errorCode, description, failingUrl);
                handleReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/wwf/ze$1;->onReceivedError(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;Landroid/webkit/WebResourceError;)V");
                BrandSafetyUtils.onWebViewReceivedError("com.bytedance.sdk", view, request, error);
                handleReceivedResourceError(view, request, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
                // The response from super is passed through the creative-info manager, and its
                // return value is what the WebView uses.
                return CreativeInfoManager.onWebViewResponseWithHeaders("com.bytedance.sdk", view,
                        webResourceRequest, super.shouldInterceptRequest(view, webResourceRequest));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // super makes the override decision; the brand-safety hook only observes it.
                boolean shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
                BrandSafetyUtils.onShouldOverrideUrlLoading("com.bytedance.sdk", view, url,
                        shouldOverrideUrlLoading);
                return shouldOverrideUrlLoading;
            }
        };
        // Model, event tag and click listener are set on the client before it is attached to the
        // view.
        webViewClient.setAdModel(adModel);
        webViewClient.setEventTag(host.getEventTag(adModel));
        EndcardHost.EndcardClickTracker clickTracker = host.getClickTracker(adModel);
        if (clickTracker != null) {
            webViewClient.setClickListener(clickTracker.getClickListener());
        }
        adWebView.setWebViewClient(webViewClient);
        // The chrome client shares the same renderer as the page client.
        adWebView.setWebChromeClient(new AdWebChromeClient(endcardRenderer));
    }

    private void applyWebSettings(AdWebView adWebView) {
        if (adWebView == null || adWebView.getWebView() == null || host.getSession() == null
                || host.getSession().getHost() == null
                || host.getSession().getHost().getHostContext() == null) {
            return;
        }
        // The user agent is set before the skip check, so it applies even when the rest of the
        // configuration is skipped.
        adWebView.setUserAgentString(UserAgentHelper.buildUserAgent(adWebView.getWebView(), 8406));
        if (WebViewUtils.shouldSkipConfig()) {
            return;
        }
        WebViewConfigurator.create(host.getSession().getHost().getHostContext())
                .setHardwareLayer(false)
                .setZoomEnabled(false)
                .apply(adWebView.getWebView());
        // Mixed HTTP content is never allowed. On API 24+ the view also uses a software layer.
        adWebView.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        adWebView.setDisplayZoomControls(false);
    }

    private void releaseEndcardRenderer() {
        if (endcardRenderer != null) {
            endcardRenderer.destroy();
            endcardRenderer = null;
        }
    }

    /**
     * Only main-frame errors act, and every caller passes true. hasError is set first so a later
     * onPageFinished bails out; then the player, the listener and the host are told, in that
     * order.
     */
    private void handleLoadError(int errorCode, String description, String failingUrl, boolean mainFrame) {
        if (mainFrame) {
            hasError = true;
            notifyJsError(errorCode, description);
            reportMainFrameError(errorCode, description, failingUrl);
            host.onRenderFailed(errorCode, description, preRender);
        }
    }

    private boolean isEndcardEnabled() {
        // True for template end cards and for playable end cards as judged by AdModel.
        return host.isTemplateEndcard() || AdModel.isPlayableEndcard(host.getAdModel());
    }

    private void reportPageFinished() {
        if (listener != null) {
            listener.onPageFinished("web", webView, "web_page_finished");
        }
    }

    private void reportLoadUrl(String url) {
        if (listener != null) {
            listener.onLoadUrl("web", preRender, webView, url, "web_render_load_url");
        }
    }

    private void reportMainFrameError(int errorCode, String description, String url) {
        if (listener != null) {
            listener.onMainFrameError("web", webView, errorCode, description, url, "web_main_frame_error");
        }
    }

    private void notifyJsError(int code, String msg) {
        if (endcardPlayer == null) {
            return;
        }
        // If building the error object throws, the failure is reported with code 626 and the
        // player still gets onError(null).
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("code", code);
            errorObj.put("msg", msg);
            endcardPlayer.onError(errorObj);
        } catch (Throwable t) {
            ErrorReporter.report(t, "",
                    "", "", 626, "");
            endcardPlayer.onError(null);
        }
    }

    /**
     * Forwards the renderer's close callback to the click listener's onEndcardClose, only when
     * both the tracker and its listener exist.
     */
    private final class EndcardCloseListener implements CloseCallback {
        @Override
        public void onClose() {
            EndcardHost.EndcardClickTracker clickTracker = host.getClickTracker(host.getAdModel());
            if (clickTracker != null && clickTracker.getClickListener() != null) {
                clickTracker.getClickListener().onEndcardClose();
            }
        }
    }
}
