/*
 * Builds a template's view tree through the ugen engine, reports it to the render listener, and
 * passes the widgets' events on to the ad-event listener. The caller sets the listeners, then
 * calls render(), which posts one task to the main looper. That task reads the render listener
 * when it runs, inflates the template with the data current at that moment, and reports either the
 * root widget or RENDER_FAILED. updateJsonData rebinds an already rendered widget instead of
 * rendering again. release() cancels a render still queued and drops both listeners, so later
 * events are ignored.
 */
package com.bytedance.sdk.openadsdk.core.wx.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.adsdk.ugeno.component.UgenEngine;
import com.bytedance.adsdk.ugeno.component.UgenView;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.wx.listener.AdEventListener;
import com.bytedance.sdk.openadsdk.core.wx.listener.RenderListener;
import com.bytedance.sdk.openadsdk.core.wx.widget.CountdownTextView;
import com.bytedance.sdk.openadsdk.core.wx.widget.IndicatorTextView;
import com.bytedance.sdk.openadsdk.core.wx.widget.NextAdView;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.Map;

import org.json.JSONObject;

/**
 * Renders a template with its data through the ugen engine on the main thread, hands the widget
 * tree to the render listener and the widgets' events to the ad-event listener.
 */
public class RenderHelper {
    /**
     * Error code sent both to the error reporter and to the render listener when inflation throws.
     */
    static final int RENDER_FAILED = 3001;

    static {
        // Runs once, when the class loads, so any template inflated here can use the type names
        // "CountdownText", "IndicatorView" and "NextAd"; each factory builds its widget with the
        // context the engine passes in.
        UgenEngine.register("CountdownText", new UgenEngine.WidgetFactory() {
            @Override
            public UgenView<? extends View> create(Context context) {
                return new CountdownTextView(context);
            }
        });
        UgenEngine.register("IndicatorView", new UgenEngine.WidgetFactory() {
            @Override
            public UgenView<? extends View> create(Context context) {
                return new IndicatorTextView(context);
            }
        });
        UgenEngine.register("NextAd", new UgenEngine.WidgetFactory() {
            @Override
            public UgenView<? extends View> create(Context context) {
                return new NextAdView(context);
            }
        });
    }

    private final Context context;
    private final JSONObject template;
    private JSONObject jsonData;
    /**
     * Bound to the main looper, so render() may be called from any thread while inflation still
     * runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout;
    /**
     * Volatile so that a listener set or cleared on another thread is seen by the main-thread task
     * that reads it.
     */
    private volatile AdEventListener adEventListener;
    private volatile RenderListener renderListener;

    private final Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            // Read once into a local, so a release() during inflation can't null it before the
            // success or error call; with no listener set, the render is skipped.
            RenderListener listener = renderListener;
            if (listener == null) {
                return;
            }
            UgenView<View> root;
            try {
                root = UgenEngine.inflate(context, template, jsonData, new UgenEngine.EventListener() {
                    @Override
                    public void onEvent(View view, String event, Map<String, Object> extra) {
                        // Read on each event, so events raised after release() are dropped; the
                        // ad-event data passed on is always null, only the view, event name and
                        // extra map come from the engine.
                        AdEventListener eventListener = adEventListener;
                        if (eventListener != null) {
                            eventListener.onAdEvent(view, event, null, extra);
                        }
                    }
                });
            } catch (Throwable e) {
                // Catching Throwable turns any failure inside inflation into a reported
                // RENDER_FAILED, with the exception's message, instead of an exception thrown on
                // the main thread.
                ErrorReporter.report(e, "", "", "", RENDER_FAILED, "");
                listener.onRenderError(RENDER_FAILED, "ugen render failed: " + e.getMessage());
                return;
            }
            // Sits outside the try, so an exception thrown by the listener's own success handler
            // is not reported as a render failure.
            listener.onRenderSuccess(root);
        }
    };

    public RenderHelper(Context context, AdModel ad, JSONObject template, JSONObject data) {
        this.context = context;
        this.template = template;
        this.jsonData = data;
    }

    /** The caller's time limit in ms; the caller enforces it. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    /** Starts the render on the main thread; the result goes to the render listener. */
    public void render() {
        // Posting the same Runnable twice before it runs queues it twice, and each run inflates a
        // new tree and calls the listener again.
        mainHandler.post(renderTask);
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    /** Takes new data and shows it in the given widget. */
    public void updateJsonData(JSONObject data, UgenView widget) {
        // A render task that has not run yet inflates with this new data; with a null widget, only
        // the stored data changes.
        jsonData = data;
        if (widget != null) {
            widget.bind(data);
        }
    }

    public void release() {
        // Removes only a render still in the queue; a task already running keeps the listener it
        // read at its start.
        mainHandler.removeCallbacks(renderTask);
        renderListener = null;
        adEventListener = null;
    }
}
