// Stand-in for the landing page's quality report (sent to the ad server's event endpoint, which
// can't be had here): it follows the page (its URL, time in the foreground, deepest scroll, touches,
// main-frame error, load finish) and writes the summary to the log when the page is destroyed.
package com.bytedance.sdk.openadsdk.report;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

public class WebViewTracker {
    private final AdModel adModel;
    private WebView webView;
    private boolean landingPage;
    private String tag;
    private int cacheState;
    private long resumedAt;
    private long stayMs;
    private int maxScroll;
    private int touches;
    private int backPresses;
    private String url;
    private String errorUrl;
    private long finishTime;
    private boolean interactive;
    private boolean visible;

    public WebViewTracker(AdModel adModel, WebView webView) {
        this.adModel = adModel;
        this.webView = webView;
    }

    public WebViewTracker setLandingPage(boolean landingPage) {
        this.landingPage = landingPage;
        return this;
    }

    public void setAdTag(String tag) {
        this.tag = tag;
    }

    public void setCacheState(int cacheState) {
        this.cacheState = cacheState;
    }

    public void onResume() {
        if (resumedAt == 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public void onPause() {
        if (resumedAt > 0) {
            stayMs += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
    }

    public void onBackPressed() {
        backPresses++;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCurrentUrl(String url) {
        this.url = url;
    }

    public void onMainFrameError(WebView view, String failingUrl, boolean mainFrame) {
        errorUrl = failingUrl;
    }

    public void setPageFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void onScroll(int scrollY) {
        maxScroll = Math.max(maxScroll, scrollY);
    }

    public void onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touches++;
        }
    }

    /** The page's web view is going away. */
    public void release(AdWebView view) {
        webView = null;
    }

    public void destroy(boolean closed) {
        onPause();
        Log.i("WebViewTracker", tag + (landingPage ? " landing" : " web") + "_close ad=" + (adModel == null ? "" : adModel.getAdId())
                + " url=" + url + " stay=" + stayMs + "ms scroll=" + maxScroll + " touches=" + touches + " back=" + backPresses
                + " error=" + errorUrl + " finish=" + finishTime + " cache=" + cacheState + " interactive=" + interactive
                + " visible=" + visible + " closed=" + closed + " released=" + (webView == null));
    }
}
