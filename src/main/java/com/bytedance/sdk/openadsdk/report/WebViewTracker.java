/*
 * Collects a page's figures as the lifecycle, scroll, touch and load callbacks arrive, then
 * destroy gathers them into one map and sends it through report. Foreground time adds up over
 * resume and pause pairs on the elapsed-realtime clock, which sleep and wall-clock changes do not
 * disturb. The tag and landing-page flag set beforehand decide the event's tag and label.
 */
package com.bytedance.sdk.openadsdk.report;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bytedance.sdk.component.webkit.AdWebView;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The quality report of a landing (or web) page: it follows the page (its URL, time in the
 * foreground, deepest scroll, touches, back presses, main-frame error, load finish) and reports the
 * summary through AdEventReporter when the page is destroyed.
 */
public class WebViewTracker {
    private final AdModel adModel;
    private WebView webView;
    private boolean landingPage;
    private String tag;
    private int cacheState;
    /**
     * 0 means no foreground stretch is open; otherwise it holds the elapsed-realtime start of the
     * current stretch.
     */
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
        // A second onResume without an onPause keeps the first start, so the stretch is neither
        // restarted nor counted twice.
        if (resumedAt == 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public void onPause() {
        // Adds the stretch and clears the start, so a repeated pause adds nothing; resuming at
        // 10000 ms and pausing at 13500 ms adds 3500.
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
        // Later errors overwrite earlier ones, so only the last failing URL is reported.
        errorUrl = failingUrl;
    }

    public void setPageFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void onScroll(int scrollY) {
        // Scrolling back up does not lower the figure, so it keeps the deepest offset reached.
        maxScroll = Math.max(maxScroll, scrollY);
    }

    public void onTouch(MotionEvent event) {
        // Only the down action counts, so one tap with its moves and its up counts once.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touches++;
        }
    }

    /** The page's web view is going away. */
    public void release(AdWebView view) {
        // Dropping the reference is what destroy reports as released.
        webView = null;
    }

    /** The page closes: "landing_close" (or "web_close") with the page's figures. */
    public void destroy(boolean closed) {
        // Closes any open foreground stretch first, so stay_ms includes the time up to the close.
        onPause();
        Map<String, Object> figures = new LinkedHashMap<>();
        figures.put("url", url);
        figures.put("stay_ms", stayMs);
        figures.put("max_scroll", maxScroll);
        figures.put("touches", touches);
        figures.put("back", backPresses);
        figures.put("error_url", errorUrl);
        figures.put("finish_time", finishTime);
        figures.put("cache", cacheState);
        figures.put("interactive", interactive);
        figures.put("visible", visible);
        figures.put("closed", closed);
        figures.put("released", webView == null);
        report(landingPage ? "landing_close" : "web_close", figures);
    }

    /** Reports an event of this page under its ad and tag, with the given figures. */
    public void report(String label, Map<String, Object> figures) {
        // The JSON is built here from the figures as they are at this call, so later changes to
        // the tracker do not alter it.
        JSONObject params = new JSONObject(figures);
        // The event carries the wall-clock time of this call, not the times of the page events.
        AdEventReporter.report(System.currentTimeMillis(), adModel, tag, label, new EventDataProvider() {
            @Override
            public JSONObject getParams() {
                return params;
            }
        });
    }
}
