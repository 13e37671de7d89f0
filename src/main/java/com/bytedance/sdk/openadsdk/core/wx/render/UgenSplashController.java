/*
 * Runs one template render of a splash overlay through RenderHelper and turns its outcome into a
 * single RenderCallback result, then keeps the rendered child widgets so their state can be
 * changed later. render() may schedule a RenderTimeoutTask, and the helper's error and success
 * callbacks race that task on the shared finished flag, so the callback gets at most one result.
 * After a successful render, bindViews looks up child widgets by id. setViewVisibility,
 * updateCountdown, updateIndicator and sendMultiAdScene then act on those widgets. Ad events from
 * the helper are passed on to the listener given to setListener, and release() cancels the timer
 * and drops every reference.
 */
package com.bytedance.sdk.openadsdk.core.wx.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.adsdk.ugeno.component.UgenView;
import com.bytedance.sdk.component.adexpress.thread.TimerExecutor;
import com.bytedance.sdk.openadsdk.core.model.AdEventData;
import com.bytedance.sdk.openadsdk.core.model.MaterialInfo;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.wx.widget.CountdownTextView;
import com.bytedance.sdk.openadsdk.core.wx.widget.NextAdView;
import com.bytedance.sdk.openadsdk.core.wx.widget.IndicatorTextView;
import com.bytedance.sdk.openadsdk.core.wx.listener.AdEventListener;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderListener;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Registers itself with the helper as its AdEventListener so that events can be passed on to an
 * outer listener that may be swapped or cleared at any time.
 */
public class UgenSplashController implements AdEventListener {

    /**
     * Widget references are filled by bindViews only after a successful render. Each stays null
     * when the template has no widget with that id, and release() clears them all.
     */
    protected UgenView countdownView;
    protected UgenView soundView;
    protected UgenView indicatorView;
    protected UgenView nextAdView;
    protected UgenView nextTipView;
    protected UgenView skipView;
    protected UgenView closeView;

    private AdEventListener listener;
    protected RenderHelper renderHelper;

    // Set once a render result (success, error or timeout) has been delivered
    private AtomicBoolean finished;

    /**
     * finished starts false and is never reset, so once a result has been delivered, any later
     * render result is ignored.
     */
    public UgenSplashController(Context context, AdModel ad, JSONObject data, JSONObject dynamicInput) {
        renderHelper = new RenderHelper(context, ad, data, dynamicInput);

        finished = new AtomicBoolean(false);
    }

    /**
     * cancel(false) does not interrupt a timeout task that is already running. Any Throwable is
     * reported instead of thrown, so the render callbacks and release() carry on past this call.
     */
    private void cancelTimeout() {
        try {
            if (this.timeoutFuture != null && !this.timeoutFuture.isCancelled()) {
                this.timeoutFuture.cancel(false);
                this.timeoutFuture = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "", "", "", 151, "");
        }
    }

    /**
     * Set only when render() receives a positive timeout, and cleared to null by cancelTimeout.
     */
    private ScheduledFuture<?> timeoutFuture;

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * The timeout is in milliseconds. A value of zero or less schedules no timer, so only the
     * helper can end the render.
     */
    public void render(RenderCallback callback, int timeout) {
        renderHelper.setTimeout(timeout);

        if (timeout > 0) {
            this.timeoutFuture = TimerExecutor.schedule(new RenderTimeoutTask(1, callback), timeout, TimeUnit.MILLISECONDS);
        }

        renderHelper.setAdEventListener(this);
        renderHelper.setRenderListener(new RenderListener() {
            @Override
            public void onRenderError(int code, String msg) {
                // The timer is cancelled before the flag check, so it is stopped even when a
                // result was already delivered.
                cancelTimeout();

                // Only the first of error, success or timeout wins. For example, if the 500 ms
                // timer fires first and success arrives later, success returns here and does
                // nothing.
                if (!finished.compareAndSet(false, true)) return;

                if (callback != null) {
                    callback.onRenderFail(code, msg);
                }
            }

            @Override
            public void onRenderSuccess(UgenView<View> widget) {
                cancelTimeout();

                if (!finished.compareAndSet(false, true)) return;

                View view = widget.getView();
                // A success without a view is reported as failure code 3000. finished is already
                // set, so the timeout task delivers nothing afterwards.
                if (view == null) {
                    if (callback != null) {
                        callback.onRenderFail(3000, "ugen widget view is null");
                    }
                    return;
                }

                // Old references are cleared before rebinding, so a widget id that is missing from
                // the new tree cannot leave a widget from an earlier tree in place.
                countdownView = null;
                indicatorView = null;
                nextAdView = null;
                nextTipView = null;
                soundView = null;
                closeView = null;
                skipView = null;

                bindViews(widget);

                if (callback != null) {
                    callback.onRenderSuccess(view);
                }
            }
        });
        // Both listeners are installed before render(), so any result the helper reports during
        // this call still reaches them. This must not be called after release(), because
        // renderHelper is then null.
        renderHelper.render();
    }

    protected void bindViews(UgenView<View> root) {
        if (root == null) return;
        countdownView = root.findWidget("CountdownText");
        indicatorView = root.findWidget("IndicatorView");
        nextAdView = root.findWidget("NextAd");
        skipView = root.findWidget("Skip");
        closeView = root.findWidget("Close");
        nextTipView = root.findWidget("NextTip");
        soundView = root.findWidget("SoundView");
    }

    /**
     * Ids that match none of the cases are ignored.
     */
    public void setViewVisibility(String widgetId, String visibility) {
        switch (widgetId) {
            case "CountdownText":
                applyVisibility(countdownView, visibility);
                break;
            case "IndicatorView":
                applyVisibility(indicatorView, visibility);
                break;
            case "NextAd":
                applyVisibility(nextAdView, visibility);
                break;
            case "NextTip":
                applyVisibility(nextTipView, visibility);
                break;
            case "Skip":
                applyVisibility(skipView, visibility);
                break;
            case "Close":
                applyVisibility(closeView, visibility);
                break;
            case "SoundView":
                applyVisibility(soundView, visibility);
                break;
        }
    }

    /**
     * "hidden" maps to GONE. Any string other than the three listed, including null, maps to
     * VISIBLE.
     */
    private void applyVisibility(UgenView view, String visibility) {
        int visibilityInt;
        if (TextUtils.equals("visible", visibility)) {
            visibilityInt = View.VISIBLE;
        } else if (TextUtils.equals("invisible", visibility)) {
            visibilityInt = View.INVISIBLE;
        } else if (TextUtils.equals("hidden", visibility)) {
            visibilityInt = View.GONE;
        } else {
            visibilityInt = View.VISIBLE;
        }
        if (view != null) {
            view.setVisibility(visibilityInt);
        }
    }

    /**
     * Shows the seconds remaining. For example, curSecond 2 and total 5 show "3". The text goes
     * negative once curSecond exceeds total.
     */
    public void updateCountdown(int curSecond, int total) {
        if (countdownView != null && countdownView instanceof CountdownTextView) {
            ((CountdownTextView) countdownView).setText(String.valueOf(total - curSecond));
        }
    }

    public void updateIndicator(String text) {
        if (indicatorView != null && indicatorView instanceof IndicatorTextView) {
            ((IndicatorTextView) indicatorView).setText(String.valueOf(text));
        }
    }

    /**
     * Acts only when the bound next-ad widget is a NextAdView. It writes multiAdScene into the
     * helper's JSON data and pushes that data to the widget, and any failure is reported rather
     * than thrown.
     */
    public void sendMultiAdScene(MaterialInfo materialInfo) {
        if (materialInfo == null || renderHelper == null || nextAdView == null || !(nextAdView instanceof NextAdView)) {
            return;
        }
        try {
            JSONObject jsonData = renderHelper.getJsonData();
            if (jsonData != null) {
                jsonData.put("multiAdScene", materialInfo.getMultiAdScene());
                renderHelper.updateJsonData(jsonData, nextAdView);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, "", "", "", 238, "");
        }
    }

    /**
     * Safe to call more than once, since each step checks for null or only assigns null.
     */
    public void release() {
        cancelTimeout();
        this.listener = null;
        countdownView = null;
        indicatorView = null;
        nextAdView = null;
        nextTipView = null;
        closeView = null;
        skipView = null;
        soundView = null;

        if (renderHelper != null) {
            renderHelper.release();
            renderHelper = null;
        }
    }

    @Override
    public void onAdEvent(View view, String type, AdEventData adEventData, Map<String, Object> extra) {
        if (this.listener != null) {
            this.listener.onAdEvent(view, type, adEventData, extra);
        }
    }


    /**
     * Only mode 1 does anything when run. Any other mode makes run() a no-op.
     */
    private class RenderTimeoutTask implements Runnable {
        RenderCallback callback;
        private int mode;

        public RenderTimeoutTask(int mode, RenderCallback callback) {
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (mode == 1) {
                // The render already produced a result, so this task only drops its callback
                // reference.
                if (!finished.compareAndSet(false, true)) {
                    callback = null;
                    return;
                }

                if (callback != null) {
                    // Reported with code 3006 only when the timeout wins the race on finished.
                    callback.onRenderFail(3006, "topbar render timeout");
                }

                callback = null;
            }
        }
    }
}
