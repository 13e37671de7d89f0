/*
 * Drives one ad landing page, or an end-card page, shown in an Android WebView inside a container
 * with loading and error layers. bindAd sets the ad and callback, load builds the WebView once and
 * starts the page and a timeout, and the WebView client callbacks settle each attempt as success,
 * main-frame error or timeout. The pageLoaded and loadFinished flags let only the first of those
 * outcomes report. While the page runs, requests can be served from an offline resource cache,
 * with counters that are reported when the attempt ends and on destroy. Touches, JS bridge calls
 * and downloads are turned into click, show, hide and finish callbacks on the bound
 * LandingCallback.
 */
package com.bytedance.sdk.openadsdk.landingpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bykv.vk.openvk.preload.falconx.loader.ILoader;
import com.bykv.vk.openvk.preload.geckox.model.WebResourceResponseModel;
import com.bytedance.sdk.component.utils.WebViewUtils;
import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.component.webkit.WebViewConfigurator;
import com.bytedance.sdk.openadsdk.abx.link.ParamsBuilder;
import com.bytedance.sdk.openadsdk.common.LoadingView;
import com.bytedance.sdk.openadsdk.core.AdWebRenderer;
import com.bytedance.sdk.openadsdk.core.JsAdListener;
import com.bytedance.sdk.openadsdk.core.click.ClickHandler;
import com.bytedance.sdk.openadsdk.core.jsb.handler.JsClickHandler;
import com.bytedance.sdk.openadsdk.core.jsb.util.AdIdHelper;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdTypeUtils;
import com.bytedance.sdk.openadsdk.core.widget.ClickCallback;
import com.bytedance.sdk.openadsdk.core.widget.webview.AdWebChromeClient;
import com.bytedance.sdk.openadsdk.core.widget.webview.AdWebViewClient;
import com.bytedance.sdk.openadsdk.gecko.ResourceCacheManager;
import com.bytedance.sdk.openadsdk.interaction.InteractionTracker;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.report.WebViewTracker;
import com.bytedance.sdk.openadsdk.utils.UserAgentHelper;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 落地页控制器实现。
 * <p>
 * 该类负责创建容器、加载 WebView、处理离线包拦截、统计、点击上报以及对外事件回调。
 */
public final class LandingPageController implements LandingPageView {

    /**
     * 当前运行上下文。
     */
    private final Context context;
    /**
     * 容器创建工厂。
     */
    private final ContainerFactory containerFactory = new ContainerFactory();
    /**
     * 收口后的错误上报入口。
     */
    private final FailureReporter failureReporter = new FailureReporter();
    /**
     * 点击事件探测器。
     */
    private final ClickDetector clickDetector = new ClickDetector();
    /**
     * 当前绑定的广告对象。
     */
    private AdInfo ad;
    /**
     * 当前绑定的业务级回调。
     */
    private LandingCallback callback;
    /**
     * 当前落地页使用的容器。
     */
    private ContainerFactory.Container container;
    /**
     * 落地页承载 WebView。
     */
    private AdWebView webView;
    /**
     * JS 渲染桥接器。
     */
    private AdWebRenderer jsBridge;
    /**
     * WebViewClient，监听页面加载、错误以及资源拦截。
     */
    private AdWebViewClient webViewClient;
    /**
     * WebViewTracker 负责落地页事件和质量数据上报。
     */
    private WebViewTracker webTracker;
    /**
     * 统一触摸/点击处理器。
     */
    private ClickHandler clickHandler;
    /**
     * SDK 内部 InteractionTracker，用于原生层事件上报。
     */
    private InteractionTracker interactionTracker;
    /**
     * 容器内部加载动画。
     */
    private LoadingView loadingView;
    /**
     * Gecko 加载器实例。
     */
    private ILoader loader;
    /**
     * 当前广告命中的离线包标识。
     */
    private String geckoChannel;
    /**
     * 当前离线包资源数量。
     */
    private int cacheSize;
    /**
     * 离线包读取出错的资源数量。
     */
    private int errorCount;
    /**
     * 当前页面累计请求的资源数量。
     */
    private int requestCount;
    /**
     * 当前页面真正命中离线包的资源数量。
     */
    private int interceptCount;
    /**
     * 当前离线包缓存状态码。
     */
    private int cacheState;
    /**
     * 标记页面尝试加载的开始时间。
     */
    private long pageStartTime;
    /**
     * 是否已经通知过上层结束事件。
     */
    private boolean resultReported;
    /**
     * 标记是否已经开始加载。
     */
    private boolean loading;
    /**
     * 标记主文档是否已加载完成。
     */
    private boolean pageLoaded;
    /**
     * 标记主文档/超时流程是否已经结束。
     */
    private boolean loadFinished;
    /**
     * 记录该类是否添加了 Layout 监听
     */
    private boolean layoutListenerAdded;
    /**
     * 标记当前控制器是否已销毁，避免销毁后的异步回调误触发 UI 或回调。
     */
    private boolean destroyed;
    /**
     * 加载超时任务。
     */
    private Runnable timeoutTask;

    /**
     * 构造。
     *
     * @param context Android 上下文。
     */
    public LandingPageController(Context context) {
        // Only the context is stored here; the container and WebView wait until bindAd and load
        // because both need an ad.
        this.context = context;
    }

    /**
     * 绑定广告与回调，并重置加载状态。
     */
    @Override
    public void bindAd(AdInfo ad, LandingCallback callback) {
        // The pending timeout is cancelled first, while the old webView is still set, because
        // cancelTimeout needs it to remove the posted task.
        cancelTimeout();
        this.ad = ad;
        this.callback = callback;
        this.loading = false;
        this.pageLoaded = false;
        this.loadFinished = false;
        this.resultReported = false;
        // The ad key given to the click detector is the same key later passed to detectClick and
        // hasInteracted. A null ad gives a null key.
        clickDetector.setUrl(ad == null ? null : ad.getKey());
        this.pageStartTime = 0;
        // Clears the cache loader, channel and counters, and the layout-listener flag, so
        // statistics from an earlier ad do not carry over.
        resetState();
        // An existing container is kept, because ensureContainer builds one only when none exists.
        // A second ad bound to this controller therefore reuses the first container and WebView.
        ensureContainer();
        // Cleared last, so no work above runs as if the controller were live before the new ad is
        // fully in place.
        destroyed = false;
    }

    /**
     * 返回容器根视图，容器不可用时返回 WebView。
     */
    @Override
    public View getView() {
        // The container is built lazily here as well, so a host can call getView before load.
        // Before load and without a container this returns null, because the WebView does not
        // exist yet.
        ensureContainer();
        if (container == null) {
            return webView;
        }
        return container.getRootLayout();
    }

    /**
     * 开始加载落地页，只会执行一次。
     */
    @Override
    public void load() {
        // loading is set before the URL and WebView checks. A failed attempt therefore blocks
        // later load calls until reset or bindAd clears the flag.
        if (destroyed || loading) return;
        loading = true;
        String url = ad == null ? null : ad.getUrl();
        if (TextUtils.isEmpty(url)) {
            reportFailure(1003, "landing page url is empty", null);
            return;
        }
        createWebView();
        if (webView == null) {
            reportFailure(1002, "landing page webview is unavailable", null);
            return;
        }
        // The loading layer is raised and the timer is started before loadUrl, so the recorded
        // elapsed time covers the whole navigation.
        showLoading();
        loadFinished = false;
        pageLoaded = false;
        pageStartTime = SystemClock.elapsedRealtime();
        startTimeout();
        // The show report is sent once for each load attempt, with the cacheState that
        // createWebView worked out through loadCache.
        reportShow();
        // ad cannot be null here, because createWebView returns early on a null ad and the
        // null-webView branch above would already have returned.
        webView.loadUrl(ad.getUrl());
    }

    /**
     * 显示 WebView 与容器并恢复页面。
     */
    @Override
    public void show() {
        if (webView != null) {
            // INVISIBLE keeps the view in the layout, so the page keeps its size and scroll
            // position while hidden.
            webView.setVisibility(View.VISIBLE);
        }
        if (container != null && container.getRootLayout() != null) {
            container.getRootLayout().setVisibility(View.VISIBLE);
        }
        // Visibility is set before the WebView and bridge resume, so the page becomes visible and
        // active in the same call.
        onResume();
    }

    /**
     * 隐藏 WebView 与容器并暂停页面。
     */
    @Override
    public void hide() {
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        if (container != null && container.getRootLayout() != null) {
            container.getRootLayout().setVisibility(View.INVISIBLE);
        }
        // hide is the mirror of show. It also pauses the WebView, the bridge and the tracker.
        onPause();
    }

    /**
     * 页面恢复后恢复定时器与渲染桥接器的前台状态。
     */
    public void onResume() {
        if (webView != null) {
            webView.onResume();
            if (webView.getWebView() != null) {
                // resumeTimers acts on the JavaScript timers of every WebView in the process, not
                // only on this page.
                webView.getWebView().resumeTimers();
            }
        }
        if (jsBridge != null) {
            jsBridge.setResumed(true);
            // End-card ads also get a separate end-card resume flag on the bridge, so the page can
            // tell the end card's state apart from the general one.
            if (ad != null && ad.isEndcard()) {
                jsBridge.setEndcardResumed(true);
            }
        }
        if (webTracker != null) {
            webTracker.onResume();
        }
    }

    /**
     * Mirrors onResume for the WebView, the bridge and the tracker. Each part is null-checked,
     * because any of them may not exist before load or after destroy.
     */
    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        if (jsBridge != null) {
            jsBridge.setResumed(false);
            if (ad != null && ad.isEndcard()) {
                jsBridge.setEndcardResumed(false);
            }
        }
        if (webTracker != null) {
            webTracker.onPause();
        }
    }

    /**
     * Only forwards the back press to the tracker. Navigation and closing are left to the caller.
     */
    @Override
    public void onBackPress() {
        if (webTracker != null) {
            webTracker.onBackPressed();
        }
    }

    /**
     * 关闭页面时统一回收容器和 WebView 的所有资源。
     */
    @Override
    public void destroy() {
        // Set first, so a timeout that has already been posted or a late callback sees the
        // controller as destroyed.
        destroyed = true;
        cancelTimeout();
        // The hit report must run before resetState below clears the counters and the channel.
        reportCacheHit();
        if (loadingView != null) {
            loadingView.stop();
            loadingView = null;
        }
        if (webTracker != null) {
            if (webView != null) {
                // The tracker is released from the WebView before the WebView is destroyed, so it
                // can still reach the live view.
                webTracker.release(webView);
            }
            webTracker.destroy(true);
        }
        if (interactionTracker != null) {
            interactionTracker.release();
            interactionTracker = null;
        }
        if (jsBridge != null) {
            jsBridge.destroy();
            jsBridge = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Only the reference is dropped here. The views stay in whatever parent the host attached
        // them to.
        container = null;
        failureReporter.clear();
        // Runs before resetState, which sets loader to null. Otherwise the loader reference would
        // be lost first.
        ResourceCacheManager.getInstance().releaseLoader(loader);
        resetState();
        webTracker = null;
        webViewClient = null;
        clickHandler = null;
        callback = null;
        ad = null;
    }

    @Override
    public void setInteractive(boolean interactive) {
        if (webTracker != null) {
            // One flag drives both tracker states, so a non-interactive page is also reported as
            // not visible.
            webTracker.setInteractive(interactive);
            webTracker.setVisible(interactive);
        }
    }

    @Override
    public void setCurrentUrl(String url) {
        if (webTracker != null) {
            // An empty URL falls back to the WebView's current URL, or null when there is no
            // WebView.
            webTracker.setCurrentUrl(TextUtils.isEmpty(url) ? (webView == null ? null : webView.getUrl()) : url);
        }
    }

    @Override
    public void setListener(LandingCallback callback) {
        // Replaces only the callback. The ad and the load state stay as they are.
        this.callback = callback;
    }

    @Override
    public void reset() {
        // reset keeps the WebView and the container. After it, load may run again and will reuse
        // the same WebView, because createWebView returns early when one exists.
        cancelTimeout();
        onPause();
        loading = false;
        pageLoaded = false;
        loadFinished = false;
        resultReported = false;
        failureReporter.clear();
        // This also hides the error layer that reportFailure may have shown.
        clearError();
    }

    @Override
    public void clearError() {
        if (container != null) {
            container.getErrorLayout().setVisibility(View.GONE);
        }
    }

    /**
     * 延迟创建主 WebView。
     * <p>
     * 第一次调用 load 时再分配资源，<br>
     * 同时在这里为 WebView 绑定离线包 client、桥接器以及各类统计监听器。
     */
    private void createWebView() {
        // At most one WebView is created for each controller lifetime. A null context or ad leaves
        // webView null, and load then reports failure 1002.
        if (webView != null || context == null || ad == null) return;
        ensureContainer();
        // The WebView type and tag come from isEndcard: ENDCARD and landingpage_endcard for end
        // cards, LANDING_PAGE_DIRECT and landingpage_direct otherwise.
        webView = new AdWebView(context, true, getWebViewType(ad));
        webView.prepare();
        // The WebView stays hidden until show is called, even while it loads behind the loading
        // layer.
        webView.setVisibility(View.INVISIBLE);
        webView.setLandingPage(true);
        webView.setTag(getLandingType(ad));
        AdModel model = ad == null ? null : ad.getAdModel();
        if (model != null) {
            webView.setMaterialMeta(model);
        }
        // Must run before setupWebView, which copies cacheState into the tracker, and before any
        // request, so interceptResource has its channel and loader.
        loadCache(model);
        configureWebView(webView);
        // The bridge must exist before setupWebView, which returns early without it. In that case
        // no client, tracker or interaction tracker is created.
        setupJsBridge(webView);
        setupWebView(webView);
        bindDownloadListener(webView);
        bindTouchListener(webView);
        // Attached last, once it is fully configured. Without a container the WebView is never
        // added to any parent, and getView returns it bare.
        addWebViewToContainer(webView);
    }

    /**
     * 将 WebView 挂载到容器中，并监听其布局变化
     */
    private void addWebViewToContainer(final AdWebView webView) {
        if (container != null && container.getWebLayout() != null && webView != null) {
            // A view that still has a parent cannot be added to another ViewGroup, because addView
            // throws IllegalStateException. It is detached first.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            container.getWebLayout().addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (ad != null) ad.getKey();
                    Objects.toString(ad == null ? null : ad.describe());
                    describeView(v);
                    describeParent(v.getParent());
                    describeView(container == null ? null : container.getWebLayout());
                    describeView(container == null ? null : container.getRootLayout());
                }
            });
        }
    }

    /**
     * 创建容器
     */
    private void ensureContainer() {
        // This is a no-op once a container exists, and it needs both a context and an ad, because
        // the factory builds the layout per ad.
        if (container != null || context == null || ad == null) return;
        container = containerFactory.createLayout(context, ad);
        if (container == null) return;
        initLoadingView(container.getLoadingLayout());
        initLoadFailedView(container.getErrorLayout());
        // The loading and error layers are filled first, so the listener sees the complete tree.
        addLayoutListener();
    }

    /**
     * 绑定被添加到父View后，打印View的参数
     */
    private void addLayoutListener() {
        // The flag keeps a second listener off the same root when ensureContainer runs again.
        // resetState clears it together with the other per-ad state.
        if (layoutListenerAdded || container == null || container.getRootLayout() == null) return;
        layoutListenerAdded = true;
        container.getRootLayout().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (ad != null) ad.getKey();
                Objects.toString(ad == null ? null : ad.describe());
                describeView(v);
                describeView(container == null ? null : container.getWebLayout());
                describeView(container == null ? null : container.getLoadingLayout());
                describeView(container == null ? null : container.getErrorLayout());
                describeView(webView);
                describeParent(v.getParent());
            }
        });
    }

    /**
     * 绑定WebView下载事件监听，开始下载时上报下载事件
     */
    private void bindDownloadListener(AdWebView webView) {
        if (webView == null) return;
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // A download started by the page ends the landing session through a finish event
                // with reason download_start. Like other non-forced finish events, it reports only
                // once per load.
                reportLandingEvent("download_start");
            }
        });
    }

    /**
     * 创建 WebView 时同步构建渲染桥接器。
     */
    private void setupJsBridge(AdWebView webView) {
        // The bridge is built only with a model, a WebView and a context. Without a model no
        // bridge exists, and setupWebView does nothing.
        AdModel model = ad == null ? null : ad.getAdModel();
        if (webView == null || model == null || context == null) return;
        jsBridge = new AdWebRenderer();
        // Playable ads are given ad type 7 and all others 5. The click params from
        // buildClickParams carry the click scene and the position of the ad.
        jsBridge.setWebView(webView)
                .setAdModel(model)
                .setEventTag(AdIdHelper.getAdId(model))
                .setAdId(model.getAdId())
                .setLogExtra(model.getLogExtra())
                .setAdType(model.isPlayable() ? 7 : 5)
                .setClickHandler(new JsClickHandler(webView))
                .setRenderConfig(model.getRenderConfig())
                .setEventTag(getLandingType(ad))
                .setExtraParams(buildClickParams(ad))
                .setClickCallback(new ClickCallback() {
                    @Override
                    public void onClick() {
                        // A JS-reported click is first handled as a landing click, and then may
                        // end the session once through a non-forced finish event.
                        handleLandingClick();
                        reportLandingEvent("jsb_landing_click");
                    }
                });
        // Each JS request is forwarded to the LandingCallback with a source tag naming the
        // request, for example source=js_request_show for onShowRequested.
        jsBridge.setJsAdListener(new JsAdListener() {
            @Override
            public void onShowRequested() {
                if (callback != null) {
                    callback.onShow(ad, buildSourceParams("js_request_show"));
                }
            }

            @Override
            public void onHide() {
                if (callback != null) {
                    callback.onHide(ad, buildSourceParams("js_request_hide"));
                }
            }

            @Override
            public int getCountdownSeconds() {
                // No countdown is exposed to the page, so the bridge is always told zero seconds.
                return 0;
            }

            @Override
            public void onCountdownPaused() {
                if (callback != null) {
                    callback.onPause(ad, buildSourceParams("js_request_pause"));
                }
            }

            @Override
            public void onCountdownResumed() {
                if (callback != null) {
                    callback.onResume(ad, buildSourceParams("js_request_resume"));
                }
            }

            @Override
            public void onRenderFinished() {
                if (callback != null) {
                    callback.onPopupRenderFinish(ad, buildSourceParams("js_popup_render_finish"));
                }
            }
        });
    }

    /**
     * 配置 WebView 的 UA、缩放和渲染模式。
     */
    private void configureWebView(final AdWebView webView) {
        if (webView == null || webView.getWebView() == null || context == null) return;
        // The user agent is applied before the skip check below, so it is set even when the
        // remaining configuration is skipped.
        String ua = UserAgentHelper.buildUserAgent(webView.getWebView(), 8406);
        webView.setUserAgentString(ua);
        if (WebViewUtils.shouldSkipConfig()) {
            return;
        }
        WebViewConfigurator.create(context)
                .setHardwareLayer(false)
                .setZoomEnabled(false)
                .apply(webView.getWebView());
        // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading HTTP subresources.
        webView.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N onwards the WebView is drawn with a software layer.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setDisplayZoomControls(false);
    }

    /**
     * 配置 WebViewClient，统一处理页面加载完成、失败、缓存拦截以及上报。
     */
    private void setupWebView(AdWebView webView) {
        AdModel model = ad == null ? null : ad.getAdModel();
        // Any missing part leaves the page without a client, tracker or interaction tracker. Later
        // methods null-check webTracker for this reason.
        if (webView == null || webView.getWebView() == null || model == null || jsBridge == null || context == null) return;

        webTracker = new WebViewTracker(model, webView.getWebView()).setLandingPage(true);
        webTracker.setAdTag(getLandingType(ad));
        // cacheState is already set at this point, because createWebView runs loadCache before
        // this method.
        webTracker.setCacheState(cacheState);

        webViewClient = new AdWebViewClient(context, jsBridge, model.getAdId(), webTracker, true) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first finish of an attempt counts. Later finishes from redirects or
                // frames, or those arriving after an error or timeout has set the flags, are
                // ignored.
                if (loadFinished || pageLoaded) return;
                // The timeout is cancelled before the flags change, so a timeout that fires later
                // finds nothing to report.
                cancelTimeout();
                pageLoaded = true;
                hideLoading();
                reportLoadSuccess();
                reportCacheStats();
                // Reports in order: the load result and its elapsed time, then the cache
                // statistics, then the success callback with the finished URL.
                reportSuccess(url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String failingUrl = request == null || request.getUrl() == null ? null : request.getUrl().toString();
                boolean mainFrame = isMainFrameError(view, failingUrl, request != null && request.isForMainFrame());
                // HTTP errors count only from Android M onwards, only for the main document and
                // only for status 400 or higher. A 404 on an image, for example, is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request != null && mainFrame && errorResponse != null && errorResponse.getStatusCode() >= 400) {
                    handleError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), failingUrl, true);
                }
            }

            public void handlePageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // After a success, error or timeout, later page starts such as in-page navigations
                // are not reported, and the start time is kept.
                if (pageLoaded || loadFinished) {
                    return;
                }
                loadFinished = false;
                pageLoaded = false;
                // The start time is stamped again here, so the reported load cost runs from the
                // platform's page start rather than from the loadUrl call.
                pageStartTime = SystemClock.elapsedRealtime();
                if (callback != null) {
                    callback.onPageStarted(ad, buildResultParams("page_started", 0, null, url));
                }
            }

            public void handleReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The legacy callback does not say whether the main frame failed, so only a
                // failing URL equal to the WebView's current URL counts as main-frame.
                boolean mainFrame = isMainFrameError(view, failingUrl, false);
                // From Android M onwards, subresource errors on this legacy path are dropped here.
                // In every case handleError also returns early for non-main-frame errors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mainFrame) {
                    return;
                }
                handleError(view, errorCode, description, failingUrl, mainFrame);
            }

            public WebResourceResponse interceptUrlRequest(WebView view, String url) {
                // A cache hit is returned directly. On a miss the normal client logic decides.
                WebResourceResponse response = interceptResource(url);
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }

            public WebResourceResponse interceptWebRequest(WebView view, WebResourceRequest request) {
                if (request != null && request.getUrl() != null) {
                    // The request-based variant uses the request URL for the same cache lookup as
                    // the string-based one.
                    WebResourceResponse response = interceptResource(request.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            public void handleWebResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String failingUrl = request == null || request.getUrl() == null ? null : request.getUrl().toString();
                boolean mainFrame = isMainFrameError(view, failingUrl, request != null && request.isForMainFrame());
                // From Android M onwards the request says whether it is for the main frame. Only
                // main-frame errors end the attempt, with the platform error code and description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request != null && mainFrame && error != null) {
                    handleError(view, error.getErrorCode(), String.valueOf(error.getDescription()), failingUrl, true);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Each loaded resource is also passed to the CreativeInfoManager hook.
                CreativeInfoManager.onResourceLoaded("com.bytedance.sdk", view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overrides from here on first notify the BrandSafetyUtils or
                // CreativeInfoManager hooks, then delegate to the handle and intercept methods
                // above, which hold the actual logic.
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/nf/qza$6;->onPageStarted(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V");
                BrandSafetyUtils.onWebViewPageStarted("com.bytedance.sdk", view, url);
                handlePageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/nf/qza$6;->onReceivedError(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V");
                BrandSafetyUtils.onWebViewReceivedError("com.bytedance.sdk", view, errorCode, description, failingUrl);
                handleReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/nf/qza$6;->onReceivedError(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;Landroid/webkit/WebResourceError;)V");
                BrandSafetyUtils.onWebViewReceivedError("com.bytedance.sdk", view, request, error);
                handleWebResourceError(view, request, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/nf/qza$6;->shouldInterceptRequest(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Landroid/webkit/WebResourceResponse;");
                // Whatever CreativeInfoManager returns is what the WebView receives, with the
                // cache response, or null, passed in as the candidate.
                return CreativeInfoManager.onWebViewResponseWithHeaders("com.bytedance.sdk", view, request,
                        interceptWebRequest(view, request));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/nf/qza$6;->shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)Landroid/webkit/WebResourceResponse;");
                return CreativeInfoManager.onWebViewResponse("com.bytedance.sdk", view, url,
                        interceptUrlRequest(view, url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The decision is made by the base client. The hook only observes it, and the
                // result is returned unchanged.
                boolean shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
                BrandSafetyUtils.onShouldOverrideUrlLoading("com.bytedance.sdk", view, url,
                        shouldOverrideUrlLoading);
                return shouldOverrideUrlLoading;
            }
        };

        // The model and the tag are set after construction and before the client is installed, so
        // the first callback already has them.
        webViewClient.setAdModel(model);
        webViewClient.setEventTag(getLandingType(ad));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AdWebChromeClient(jsBridge, webTracker) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The base class runs first, so the bridge and the tracker see the progress before
                // the loading bar is updated.
                super.onProgressChanged(view, newProgress);
                if (loadingView != null) {
                    // 页面还没真正收尾前，进度条最多停在 99%，避免错误页或超时前就显示加载完成。
                    int progress = pageLoaded || newProgress < 100 ? newProgress : 99;
                    loadingView.setProgress(progress);
                }
            }
        });
        // The interaction tracker wraps the tracker created above and is given to the client, so
        // page and touch events go to the same tracker.
        interactionTracker = new InteractionTracker(webTracker);
        webViewClient.setInteractionTracker(interactionTracker);
        setScrollListener(webView);
    }

    /**
     * 绑定Web页面滚动监听，上报滑动距离事件
     */
    private void setScrollListener(AdWebView webView) {
        // View.OnScrollChangeListener exists only from Android M onwards, so scroll depth is not
        // reported on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || webView == null || webView.getWebView() == null) {
            return;
        }
        webView.getWebView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (webTracker != null) {
                    // Only the vertical offset is reported, for example scrollY=1200 after
                    // scrolling 1200 pixels down.
                    webTracker.onScroll(scrollY);
                }

            }
        });
    }

    /**
     * 绑定内置浏览器的触摸事件监听
     */
    private void bindTouchListener(final AdWebView webView) {
        if (webView == null) return;
        AdModel model = ad == null ? null : ad.getAdModel();
        // Listeners go on the inner platform WebView when it exists, and otherwise on the wrapper.
        View target = webView.getWebView() == null ? webView : webView.getWebView();
        if (model != null) {
            // The click handler is built only with a model. It is both the view's click listener
            // and fed every touch event below, so it sees the gesture that leads to performClick.
            clickHandler = new ClickHandler(model, getLandingType(ad), getClickScene());
            clickHandler.setExtraParams(buildClickParams(ad));
            clickHandler.setRootView(container == null ? target : container.getRootLayout());
            target.setOnClickListener(clickHandler);
        }
        // Without a context the slop is 0, so any movement between down and up may keep the
        // gesture from counting as a click.
        final int touchSlop = context == null ? 0 : ViewConfiguration.get(context).getScaledTouchSlop();
        View.OnTouchListener listener = new View.OnTouchListener() {
            public boolean handleTouch(View v, MotionEvent event) {
                if (clickHandler != null && event != null) {
                    clickHandler.onTouch(v, event);
                }
                if (webTracker != null && event != null) {
                    webTracker.onTouch(event);
                }
                if (interactionTracker != null && event != null) {
                    interactionTracker.onTouch();
                }
                // Only ACTION_UP on landing-preferred or end-card ads sends a forced finish event,
                // so each such touch-up calls onFinish again.
                if (isClickUp(ad, event)) {
                    reportPageEvent("touch_up", true);
                }
                // The detector gets the ad key, the action, raw screen coordinates, the wall-clock
                // time and the slop. A true result marks a gesture that counts as an interaction.
                boolean responded = event != null && clickDetector.detectClick(ad == null ? null : ad.getKey(), event.getActionMasked(), event.getRawX(), event.getRawY(), System.currentTimeMillis(), touchSlop);
                if (responded) {
                    onInteraction(v, event);
                }
                // Returning false lets the WebView still handle the event, so scrolling and taps
                // on the page keep working.
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/abx/nf/qza$9;->onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                CreativeInfoManager.onViewTouched("com.bytedance.sdk", v, event);
                // The CreativeInfoManager hook sees every touch first. The return value of
                // handleTouch decides whether the event is consumed.
                return handleTouch(v, event);
            }
        };
        if (webView.getWebView() != null) {
            webView.getWebView().setOnTouchListener(listener);
        } else {
            webView.setOnTouchListener(listener);
        }
    }

    /**
     * 收到第一次有效交互后，回调点击事件。
     */
    private void onInteraction(View v, MotionEvent event) {
        if (clickHandler != null && v != null) {
            // performClick fires the click listener set in bindTouchListener, so the click handler
            // reports the click. It runs only if a click handler was created.
            v.performClick();
        }
        // The detector state is reset after each counted interaction, so the next interaction is
        // judged from a fresh state.
        clickDetector.resetTouch();
        clickDetector.markDown();
        clickDetector.markUp();
        clickDetector.clearClicks();
        if (callback != null) {
            // The host gets onClick with reason native_first_interaction, the current URL, the
            // page type, the click scene and source=landing.
            callback.onClick(ad, buildLandingParams("native_first_interaction"));
        }
    }

    /**
     * JS 桥上报落地页点击时的处理：聚合广告在已有交互时回调点击，否则只记录信息。
     */
    private void handleLandingClick() {
        AdModel model = ad == null ? null : ad.getAdModel();
        // Read before the type check, so the aggregate branch can forward the click only after a
        // native interaction has been recorded for this ad key.
        boolean interacted = clickDetector.hasInteracted(ad != null ? ad.getKey() : null);
        if (AdTypeUtils.isAggregate(model)) {
            // For aggregate ads the click is recorded either way. The callback is invoked only
            // with a prior interaction and a non-null callback. Either way the method returns
            // without the non-aggregate path.
            recordClick("landing", "aggregate_callback");
            if (interacted) {
                if (callback != null) {
                    callback.onClick(ad, buildLandingParams("aggregate_landing_click"));
                    return;
                }
            }
            return;
        }
        recordLandingClick("landing", "webview_report_click");
    }

    /**
     * 判断当前事件是否为需要通知上层的抬起事件。
     */
    static boolean isClickUp(AdInfo ad, MotionEvent event) {
        // Static, so it can be checked without a controller instance. A null event is never a
        // click-up.
        return event != null && isClickAction(ad, event.getActionMasked());
    }

    /**
     * 只有落地页优先广告或 Endcard 的 ACTION_UP 才需要处理。
     */
    static boolean isClickAction(AdInfo ad, int actionMasked) {
        // Example: ACTION_UP on an end-card ad gives true. ACTION_DOWN on any ad, or any event
        // with a null ad, gives false.
        if (ad == null || actionMasked != MotionEvent.ACTION_UP) {
            return false;
        }
        return ad.isLandingPreferred() || ad.isEndcard();
    }

    /**
     * 收集聚合落地页点击的广告信息。
     */
    private void recordClick(String eventTag, String logModule) {
        // These gather the model, the key, the page type, the slot#ad#req description, the landing
        // tag and the click scene for the current ad.
        AdModel model = ad == null ? null : ad.getAdModel();
        String url = ad == null ? null : ad.getKey();
        String pageType = ad == null ? null : ad.getPageType();
        String adInfo = describeAd(model);
        String adTag = getLandingType(ad);
        int clickScene = getClickScene();
    }

    /**
     * 收集落地页点击的广告信息。
     */
    private void recordLandingClick(String eventTag, String logModule) {
        // Gathers the same fields as recordClick, for the non-aggregate path.
        AdModel model = ad == null ? null : ad.getAdModel();
        String url = ad == null ? null : ad.getKey();
        String pageType = ad == null ? null : ad.getPageType();
        String adInfo = describeAd(model);
        String adTag = getLandingType(ad);
        int clickScene = getClickScene();
    }

    /**
     * 启动加载超时检测
     */
    private void startTimeout() {
        // Any earlier task is removed first, so at most one timeout is pending at a time.
        cancelTimeout();
        long timeoutSeconds = getTimeoutSeconds();
        // A zero timeout from the config disables the check. A missing WebView also leaves no
        // timeout, since the task is posted on it.
        if (timeoutSeconds <= 0 || webView == null) {
            return;
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                onLoadTimeout();
            }
        };

        // The task runs on the WebView's handler. Example: a config value of 8 seconds posts it
        // 8000 ms after load.
        webView.postDelayed(timeoutTask, timeoutSeconds * 1000);
    }

    /**
     * 取消当前挂起的超时任务。
     */
    private void cancelTimeout() {
        // The field is cleared even when the WebView is gone. In that case a task that was already
        // posted may still run, and onLoadTimeout checks destroyed.
        if (timeoutTask == null) return;
        if (webView != null) {
            webView.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
    }

    /**
     * 回调加载失败并交给错误上报入口。
     */
    private void reportFailure(int errorCode, String message, String url) {
        // The error layer is shown whether or not a callback is set.
        if (container != null) {
            container.getErrorLayout().setVisibility(View.VISIBLE);
        }
        Map<String, Object> params = buildResultParams("fail", errorCode, message, url);
        if (callback != null) {
            // The host is notified with code, message and params such as result=fail, then the
            // failure reporter gets the same code and message. Both steps are skipped without a
            // callback.
            callback.onLoadFailed(ad, errorCode, message, params);
            failureReporter.report(ad, errorCode, message, callback);
        }
    }

    /**
     * 处理页面级错误。
     * <p>
     * 主文档出错时结束加载、隐藏加载视图，<br>
     * 再通过回调把错误原因返回给上层。
     */
    private void handleError(WebView view, int errorCode, String description,
                             String failingUrl, boolean mainFrame) {
        // Only the first main-frame error of an attempt is handled. An error after success, or
        // after an earlier error or timeout, which all set pageLoaded, is ignored.
        if (!mainFrame || pageLoaded) {
            return;
        }
        cancelTimeout();
        // Both flags are set, so a later onPageFinished and a timeout that fires later report
        // nothing for this attempt.
        loadFinished = true;
        pageLoaded = true;
        hideLoading();
        if (webTracker != null) {
            webTracker.onMainFrameError(view, failingUrl, true);
        }
        // Same order as on success: result with elapsed time, then cache statistics, then the
        // failure callback and the error layer.
        reportLoadFailure(errorCode, description, failingUrl);
        reportCacheStats();
        reportFailure(errorCode, description, failingUrl);
    }

    /**
     * 判断错误是否属于主文档加载失败。
     *
     * @param mainFrame 平台错误回调是否已经明确告诉我们“整页失败”。
     */
    private boolean isMainFrameError(WebView view, String failingUrl, boolean mainFrame) {
        if (mainFrame) {
            return true;
        }
        String currentUrl = view == null ? null : view.getUrl();
        return failingUrl != null && currentUrl != null && failingUrl.equals(currentUrl);
    }

    /**
     * 主文档加载完成时记录完成时间并回调成功。
     */
    private void reportSuccess(String url) {
        if (webTracker != null) {
            // The finish time uses wall-clock milliseconds, while load costs elsewhere use
            // elapsedRealtime.
            webTracker.setPageFinishTime(System.currentTimeMillis());
        }
        if (callback != null) {
            // The success params have errorCode 0, a null message and the URL that finished, which
            // may differ from the ad URL after redirects.
            callback.onLoadSuccess(ad, buildResultParams("success", 0, null, url));
        }
    }


    /**
     * 汇总离线包资源统计。
     * <p>
     * 这些统计依赖 {@link #interceptResource(String)} 在资源拦截过程中递增，<br>
     * 因此在页面成功或失败后统一上报。
     */
    private void reportCacheStats() {
        AdModel model = ad == null ? null : ad.getAdModel();
        // Statistics are sent only when the ad has an offline channel. Each attempt reports at
        // most once, because success, error and timeout are mutually exclusive.
        if (model == null || TextUtils.isEmpty(geckoChannel)) return;

        AdEventReporter.Gecko.reportStats(cacheSize, errorCount, interceptCount, requestCount, model, getLandingType(ad), 1);
    }

    /**
     * 上报页面失败结果。
     */
    private void reportLoadFailure(int errorCode, String description, String failingUrl) {
        // Only the success flag and the elapsed time reach the reporter, through reportResult.
        reportResult(false, errorCode, description, failingUrl);

    }

    /**
     * 结束当前加载等待动画。
     */
    private void hideLoading() {
        if (loadingView != null) {
            // The animation is stopped before the layer is hidden with GONE, so it does not keep
            // running off-screen.
            loadingView.stop();
        }
        if (container != null && container.getLoadingLayout() != null) {
            container.getLoadingLayout().setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载布局并启动加载动画。
     */
    private void showLoading() {
        if (container != null && container.getLoadingLayout() != null) {
            container.getLoadingLayout().setVisibility(View.VISIBLE);
            // bringToFront puts the loading layer above the web layer, which was added later and
            // would otherwise draw on top.
            container.getLoadingLayout().bringToFront();
        }
        if (loadingView != null) {
            loadingView.start();
        }
    }

    /**
     * 初始化加载中视图
     */
    private void initLoadingView(FrameLayout loadingLayout) {
        // A layout that already has children is left alone, so calling this again does not add a
        // second loading view.
        if (loadingLayout == null || loadingLayout.getChildCount() > 0) return;
        // A clickable layer consumes touches, so the page underneath cannot be tapped while it
        // loads.
        loadingLayout.setClickable(true);
        loadingLayout.setBackgroundColor(Color.parseColor("#2E2E2E"));

        loadingView = new LoadingView(context);
        loadingView.setAdModel(ad == null ? null : ad.getAdModel());
        loadingLayout.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The loading layer starts visible, so a new container shows loading until the first
        // outcome hides it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化加载失败提示
     */
    private void initLoadFailedView(FrameLayout loadFailedLayout) {
        // The same guard as the loading view: an error layer that is already filled is not
        // rebuilt.
        if (loadFailedLayout == null || loadFailedLayout.getChildCount() > 0) return;
        TextView textView = new TextView(context);
        textView.setText("Loading failed");
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        loadFailedLayout.addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layer starts hidden and is shown only by reportFailure. Being clickable, it blocks
        // touches to the page while shown.
        loadFailedLayout.setVisibility(View.GONE);
        loadFailedLayout.setClickable(true);
    }

    /**
     * 上报页面加载成功结果。
     */
    private void reportLoadSuccess() {
        // A success has no error code, description or URL.
        reportResult(true, 0, null, null);
    }

    /**
     * 上报加载结果及耗时
     */
    private void reportResult(boolean success, int errorCode, String description, String failingUrl) {
        AdModel model = ad == null ? null : ad.getAdModel();
        if (model == null) {
            return;
        }
        // Example: a start at 1000 ms and now at 3500 ms gives 2500. A start of 0, meaning no load
        // has started, gives 0. The max guards against a negative difference.
        long costMs = pageStartTime > 0 ? Math.max(SystemClock.elapsedRealtime() - pageStartTime, 0L) : 0L;
        AdEventReporter.reportLoadResult(model, getLandingType(ad), costMs, success);
    }

    /**
     * 上报落地页展示
     */
    private void reportShow() {
        AdModel model = ad == null ? null : ad.getAdModel();
        if (model != null) {
            // The cache state in this report is 2 when loadCache found resources in the channel,
            // and 0 otherwise.
            AdEventReporter.reportLandingShow(model, getLandingType(ad), cacheState);
        }
    }

    /**
     * 根据资源 URL 尝试从离线包中拦截当前请求。
     */
    private WebResourceResponse interceptResource(String url) {
        // Without an offline channel nothing is counted and the normal network path is used.
        if (TextUtils.isEmpty(geckoChannel) || TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // Every URL checked against the channel counts as a request, whether or not it hits.
            requestCount++;
            WebResourceResponseModel cache = ResourceCacheManager.getInstance().loadResource(loader, geckoChannel, url);
            if (cache != null && cache.getWebResourceResponse() != null) {
                // A hit is counted and its response is served instead of the network.
                interceptCount++;
                return cache.getWebResourceResponse();
            } else if (cache != null && cache.getMsg() == 2) {
                // A miss whose result has getMsg() equal to 2 is counted as a read error. Other
                // misses only add to requestCount.
                errorCount++;
            }
        } catch (Throwable t) {
            // Any failure in the lookup is reported and treated as a miss, so the page falls back
            // to the network.
            ErrorReporter.report(t, "", "", "", 772, "");
        }
        return null;
    }

    /**
     * 初始化 Gecko 离线包加载器并上报初始化耗时
     */
    private void loadCache(AdModel model) {
        if (model == null) return;
        // The start time measures how long creating the loader and counting the channel's
        // resources take.
        long start = SystemClock.elapsedRealtime();
        geckoChannel = model.getGeckoChannel();
        if (!TextUtils.isEmpty(geckoChannel)) {
            loader = ResourceCacheManager.getInstance().createLoader();
            // The resource count sets cacheState: 2 when the channel has resources, 0 when it is
            // empty.
            cacheSize = ResourceCacheManager.getInstance().getResourceCount(loader, geckoChannel);
            cacheState = cacheSize > 0 ? 2 : 0;
            AdEventReporter.Gecko.reportLoaderInit(SystemClock.elapsedRealtime() - start, model, getLandingType(ad), loader, geckoChannel);
        }
    }

    /**
     * 页面销毁时汇总Gecko命中情况
     */
    private void reportCacheHit() {
        AdModel model = ad == null ? null : ad.getAdModel();
        // Nothing is reported unless load had started with a channel. A controller destroyed
        // before load sends no hit report.
        if (model == null || TextUtils.isEmpty(geckoChannel) || !loading) return;
        AdEventReporter.Gecko.reportHit(interceptCount, requestCount, model);
    }

    /**
     * 清除离线包统计状态
     */
    private void resetState() {
        // The loader is only dropped here. destroy releases it through ResourceCacheManager before
        // calling this.
        loader = null;
        geckoChannel = null;
        cacheSize = 0;
        errorCount = 0;
        requestCount = 0;
        interceptCount = 0;
        cacheState = 0;
        // Clearing this lets a container built after destroy get its own layout listener.
        layoutListenerAdded = false;
    }

    /**
     * 获取当前页面超时时间
     */
    private long getTimeoutSeconds() {
        AdModel model = ad == null ? null : ad.getAdModel();
        if (model != null && model.getLandingPageConfig() != null) {
            // A configured value is used as is, with negatives raised to 0, which disables the
            // timeout. Without a config the default is 10 seconds.
            return Math.max(model.getLandingPageConfig().getTimeoutSeconds(), 0L);
        }
        return 10L;
    }

    /**
     * 加载超时的处理逻辑
     */
    private void onLoadTimeout() {
        // The task has already run, so only the field is cleared. Nothing needs to be removed.
        timeoutTask = null;
        // Does nothing if the controller was destroyed or the attempt already ended by success or
        // error.
        if (destroyed || pageLoaded || loadFinished) {
            return;
        }
        loadFinished = true;
        pageLoaded = true;
        hideLoading();
        String url = ad == null ? null : ad.getUrl();
        // A timeout is reported with code -1 and the ad's own URL, since there is no failing
        // request.
        reportLoadFailure(-1, "landing page loading timeout", url);
        reportCacheStats();
        reportFailure(-1, "landing page loading timeout", url);
    }

    private void reportLandingEvent(String reason) {
        // Non-forced, so only the first such event after bindAd or reset reaches onFinish.
        reportPageEvent(reason, false);
    }

    /**
     * 通知上层结束落地页，非强制时只通知一次
     */
    private void reportPageEvent(String reason, boolean force) {
        // Parsed as (!force && resultReported) || callback == null. A forced event fires again
        // after one was reported, and without a callback nothing is sent or marked.
        if (!force && resultReported || callback == null) {
            return;
        }
        // The flag is set even for forced events, so it also suppresses a later non-forced event
        // such as download_start.
        resultReported = true;
        Map<String, Object> params = new HashMap<>();
        params.put("reason", reason);
        params.put("url", webView == null ? null : webView.getUrl());
        params.put("runtimePageType", ad == null ? null : ad.getPageType());
        callback.onFinish(ad, params);
    }

    private String getLandingType(AdInfo adInfo) {
        // The tag is either landingpage_endcard or landingpage_direct. It is used by the WebView,
        // the tracker, the reports and the callback params.
        if (adInfo != null && adInfo.isEndcard()) {
            return "landingpage_endcard";
        }
        return "landingpage_direct";
    }

    private AdWebView.WebViewType getWebViewType(AdInfo adInfo) {
        // A null ad gets the direct landing type, the same as a non-end-card ad.
        if (adInfo == null) {
            return AdWebView.WebViewType.LANDING_PAGE_DIRECT;
        }
        if (adInfo.isEndcard()) {
            return AdWebView.WebViewType.ENDCARD;
        }
        return AdWebView.WebViewType.LANDING_PAGE_DIRECT;
    }

    private String describeAd(AdModel model) {
        // Example: slot 901, ad 42 and request r7 give 901#42#r7. A null model gives null.
        return model == null ? null : model.getSlotId() + "#" + model.getAdId() + "#" + model.getReqId();
    }

    /**
     * 计算当前点击应该落在 Endcard 还是 landing 维度。
     */
    private int getClickScene() {
        // Example: an end-card ad gives 2, any other ad or a null ad gives 1. The same value is
        // written as click_scence in the params.
        return ad != null && ad.isEndcard() ? 2 : 1;
    }

    /**
     * 构建带 source 字段的回调参数。
     */
    private Map<String, Object> buildSourceParams(String source) {
        Map<String, Object> params = new HashMap<>();
        // The resulting map has only the source entry, for example source=js_request_hide.
        params.put("source", source);
        return params;
    }

    /**
     * 构建注入 JS 桥 / ClickHandler 的点击参数。
     * <p>
     * 这类点击都需要补上当前点击场景和广告位置。
     */
    static Map<String, Object> buildClickParams(AdInfo ad) {
        Map<String, Object> params = new HashMap<>();
        // The click scene is written under the key click_scence, the same key as in the other
        // param builders.
        params.put("click_scence", ad != null && ad.isEndcard() ? 2 : 1);
        // The position passed on is the ad index plus one. For example index 0 gives 1, and a null
        // ad gives -1.
        return ParamsBuilder.build(params, ad == null ? -1 : ad.getIndex() + 1);
    }

    /**
     * 构建加载生命周期回调参数。
     * <p>
     * pageStarted、loadSuccess、loadFailed 都共用这里的基础字段。
     */
    private Map<String, Object> buildResultParams(String result, int errorCode,
                                                  String description, String failingUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        // errorCode is 0 for page_started and success. A failure uses the platform, HTTP or SDK
        // code, for example 1003 or -1.
        params.put("errorCode", errorCode);
        params.put("message", description);
        params.put("url", failingUrl);
        params.put("runtimePageType", ad == null ? null : ad.getPageType());
        // landingType holds ad.getType(), or 0 without an ad. It is separate from adTag, which
        // holds the landing tag string.
        params.put("landingType", ad == null ? 0 : ad.getType());
        params.put("adTag", getLandingType(ad));
        params.put("click_scence", ad != null && ad.isEndcard() ? 2 : 1);
        return params;
    }

    /**
     * 构建 LP / Endcard 点击回调参数。
     * <p>
     * 这里统一补上点击来源以及当前页面的运行时信息。
     */
    private Map<String, Object> buildLandingParams(String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("reason", reason);
        // The URL is the WebView's current one, so it reflects navigation within the page.
        params.put("url", webView == null ? null : webView.getUrl());
        params.put("runtimePageType", ad == null ? null : ad.getPageType());
        params.put("click_scence", getClickScene());
        // The source is always landing here, whatever the reason.
        params.put("source", "landing");
        return params;
    }

    private String describeView(View view) {
        // A null view is written as the literal text null.
        if (view == null) {
            return "null";
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT appear as their raw values, for example -1x-1 for a
        // full-size child.
        String lpDesc = lp == null ? "null" : lp.width + "x" + lp.height;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            lpDesc = lpDesc + ",margins=" + mlp.leftMargin + "," + mlp.topMargin + "," + mlp.rightMargin + "," + mlp.bottomMargin;
        }
        // Example output:
        // FrameLayout#-1[0,0-1080,1920,size=1080x1920,layout=-1x-1,margins=0,0,0,0,padding=0,0,0,0].
        // The -1 after the # is View.NO_ID.
        return view.getClass().getSimpleName() + "#" + view.getId()
                + "[" + view.getLeft() + "," + view.getTop() + "-" + view.getRight() + "," + view.getBottom()
                + ",size=" + view.getWidth() + "x" + view.getHeight()
                + ",layout=" + lpDesc
                + ",padding=" + view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + "," + view.getPaddingBottom()
                + "]";
    }

    private String describeParent(ViewParent parent) {
        // A parent that is a View is described in full. A parent that is not a View, such as the
        // window root, gives only its class name.
        if (parent instanceof View) {
            return describeView((View) parent);
        }
        return parent == null ? "null" : parent.getClass().getSimpleName();
    }
}
