/*
 * Shows an endcard built from a ugen template. render checks that the host has an activity and an
 * ad model with an endcard template, then starts a UgenTemplateLoader. Its callbacks time the
 * load, report load and render outcomes, and pass failures back to the host with the prerender
 * flag that render stored. Once the main view renders, it is added to the host, and a second
 * loader starts for the overlay template if the model has one. That overlay view is only held
 * until tryShowOverlay adds it. onShow, onVisible and onClosed forward lifecycle events to the
 * listener, and onClosed measures the time since onVisible.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.adsdk.ugeno.component.UgenView;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.TemplateInfo;
import com.bytedance.sdk.openadsdk.core.ugen.callback.UgenCloseListener;
import com.bytedance.sdk.openadsdk.core.ugen.callback.UgenRenderCallback;
import com.bytedance.sdk.openadsdk.core.ugen.loader.UgenTemplateLoader;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/**
 * Renders the endcard from a ugen template, with an optional overlay template loaded after the
 * main one. Every failure goes to the host with the prerender flag given to render.
 */
final class UgenEndcardController implements EndcardComponent {

    /**
     * Supplies the activity, model, event tag and host data, and receives views, loading hides,
     * failures and close requests.
     */
    private final EndcardHost host;
    /**
     * May be null; every report helper checks it before calling.
     */
    private final EndcardListener listener;
    private UgenTemplateLoader linkLoader;
    private UgenTemplateLoader overlayLoader;
    private UgenView<View> ugenView;
    private UgenView<View> overlayView;
    /**
     * Flag from the latest render call; the asynchronous callbacks read it when they report
     * failures to the host.
     */
    private boolean preRender;
    /**
     * Set in onLoadStart; the main load reports subtract it from the current elapsed time to get
     * the load duration.
     */
    private long loadStartTime;
    /**
     * Stays 0 until onVisible runs; onClosed sends nothing while it is 0 or less.
     */
    private long visibleStartTime;
    /**
     * Holds the subContent of the last main-template load result, whether success or failure.
     */
    private String resultMessage;
    /**
     * Plays the same role as loadStartTime, but for the overlay load.
     */
    private long overlayStartTime;

    UgenEndcardController(EndcardHost host, EndcardListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public String getType() {
        return "ugen";
    }

    @Override
    public void render(boolean preRender) {
        // Stored before the checks so that the early failure below and the later callbacks use the
        // same flag.
        this.preRender = preRender;
        Activity activity = host.getActivity();
        AdModel adModel = host.getAdModel();
        // With no activity, model or endcard template, nothing is loaded and the host gets code
        // 1003 at once.
        if (activity == null || adModel == null || adModel.getUgenEndcardTemplate() == null) {
            host.onRenderFailed(1003, "endcard ugen is unavailable", preRender);
            return;
        }
        linkLoader = new UgenTemplateLoader(activity, adModel, adModel.getUgenEndcardTemplate(), "dynamic_link_endcard", new UgenRenderCallback() {
            @Override
            public void onLoadStart(String scene) {
                UgenEndcardController.this.loadStartTime = SystemClock.elapsedRealtime();
                UgenEndcardController.this.host.hideLoading();
            }

            @Override
            public void onLoadSuccess(String subContent) {
                UgenEndcardController.this.resultMessage = subContent;
                // The false marks the main template, where the overlay passes true. A 0 code with
                // a null sub-code marks success. For example, a start at 1000 ms and a success at
                // 1250 ms report 250 ms.
                AdEventReporter.reportUgenLoad(UgenEndcardController.this.host.getAdModel(), false, UgenEndcardController.this.host.getEventTag(UgenEndcardController.this.host.getAdModel()), "success", SystemClock.elapsedRealtime() - UgenEndcardController.this.loadStartTime, subContent, "endcard", 0, null);
                UgenEndcardController.this.host.hideLoading();
            }

            @Override
            public void onLoadFail(int errorCode, String subErrorCode, String subContent) {
                UgenEndcardController.this.resultMessage = subContent;
                AdEventReporter.reportUgenLoad(UgenEndcardController.this.host.getAdModel(), false, UgenEndcardController.this.host.getEventTag(UgenEndcardController.this.host.getAdModel()), "fail", SystemClock.elapsedRealtime() - UgenEndcardController.this.loadStartTime, subContent, "endcard", errorCode, subErrorCode);
                UgenEndcardController.this.host.hideLoading();
                // A load failure also ends the render, and the host gets the sub-error code as the
                // message.
                UgenEndcardController.this.host.onRenderFailed(errorCode, subErrorCode, UgenEndcardController.this.preRender);
            }

            @Override
            public void onRenderStart() {
                // No view exists yet, so the listener gets null.
                UgenEndcardController.this.reportRenderStart(null);
                UgenEndcardController.this.host.hideLoading();
            }

            @Override
            public void onRenderFail(int errorCode, String subErrorCode) {
                UgenEndcardController.this.reportRenderFail(null, errorCode, subErrorCode);
                UgenEndcardController.this.host.hideLoading();
                UgenEndcardController.this.host.onRenderFailed(errorCode, subErrorCode, UgenEndcardController.this.preRender);
            }

            @Override
            public void onRenderSuccess(UgenView<View> ugenView) {
                // A success with no view is treated as a failure with code 1004.
                if (ugenView == null || ugenView.getView() == null) {
                    UgenEndcardController.this.host.onRenderFailed(1004, "endcard ugen view is empty", UgenEndcardController.this.preRender);
                    return;
                }
                UgenEndcardController.this.host.hideLoading();
                // The main view is stored and the overlay load is started before success is
                // reported and before the view is added to the host.
                UgenEndcardController.this.host.onRenderReady();
                UgenEndcardController.this.ugenView = ugenView;
                UgenEndcardController.this.showOverlay();
                UgenEndcardController.this.reportRenderSuccess(ugenView.getView());
                UgenEndcardController.this.host.addEndcardView("ugen", ugenView.getView(), UgenEndcardController.this.createLayoutParams(ugenView));
            }
        });
        // When an overlay exists, the main close listener has type "normal" and does nothing.
        // Closing is then left to the overlay listener, which closes with "ugen_overlay_close".
        // Otherwise the host chooses the close type and closing uses "ugen_close".
        if (adModel.getUgenOverlayTemplate() != null) {
            linkLoader.setCloseListener(new UgenCloseListener() {
                @Override
                public String getType() {
                    return "normal";
                }

                @Override
                public void onClose() {
                }
            });
        } else {
            linkLoader.setCloseListener(new UgenCloseListener() {
                @Override
                public String getType() {
                    return UgenEndcardController.this.host.getCloseType();
                }

                @Override
                public void onClose() {
                    UgenEndcardController.this.host.close("ugen_close");
                }
            });
        }
        linkLoader.load();
        linkLoader.bindHostData(host.getHostData());
    }

    @Override
    public void onShow() {
        // Before a successful render, getUgenView returns null, so the listener may receive a null
        // view.
        reportShown(getUgenView());
    }

    @Override
    public void onVisible() {
        visibleStartTime = SystemClock.elapsedRealtime();
        reportVisible(getUgenView());
    }

    @Override
    public void handleClose(boolean fromRealDown, int force, String flag) {
    }

    @Override
    public void onClosed() {
        // With no prior onVisible there is no start time, so no closed event is sent. For example,
        // visible at 5000 ms and closed at 8000 ms report 3000 ms.
        if (visibleStartTime <= 0) {
            return;
        }
        View view = getUgenView();
        long duration = SystemClock.elapsedRealtime() - visibleStartTime;
        reportClosed(view, duration);
    }

    @Override
    public void release() {
        // Only drops references. After this, getUgenView returns null and tryShowOverlay returns
        // false.
        linkLoader = null;
        overlayLoader = null;
        ugenView = null;
        overlayView = null;
    }

    /**
     * Runs after the main view renders. It returns quietly when the model has no overlay template,
     * so the overlay is optional.
     */
    private void showOverlay() {
        final AdModel adModel = host.getAdModel();
        Activity activity = host.getActivity();
        final TemplateInfo data = (adModel == null) ? null : adModel.getUgenOverlayTemplate();
        if (activity == null || adModel == null || data == null) {
            return;
        }
        // The scene here is the host's event tag, not a fixed string. The overlay callbacks never
        // hide loading or report failures to the host; they only report loads and keep or clear
        // overlayView.
        this.overlayLoader = new UgenTemplateLoader(activity, adModel, data, host.getEventTag(adModel), new UgenRenderCallback() {
            @Override
            public void onLoadStart(String scene) {
                UgenEndcardController.this.overlayStartTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onLoadSuccess(String subContent) {
                AdEventReporter.reportUgenLoad(adModel, true, UgenEndcardController.this.host.getEventTag(adModel), "success", SystemClock.elapsedRealtime() - UgenEndcardController.this.overlayStartTime, subContent, "endcard", 0, null);
            }

            @Override
            public void onLoadFail(int errorCode, String subErrorCode, String subContent) {
                AdEventReporter.reportUgenLoad(adModel, true, UgenEndcardController.this.host.getEventTag(adModel), "fail", SystemClock.elapsedRealtime() - UgenEndcardController.this.overlayStartTime, subContent, "endcard", errorCode, subErrorCode);
            }

            @Override
            public void onRenderStart() {
            }

            @Override
            public void onRenderFail(int errorCode, String subErrorCode) {
                // Clearing the view makes tryShowOverlay return false after a failed overlay
                // render.
                UgenEndcardController.this.overlayView = null;
            }

            @Override
            public void onRenderSuccess(UgenView<View> ugenView) {
                UgenEndcardController.this.overlayView = ugenView;
            }
        });
        overlayLoader.setCloseListener(new UgenCloseListener() {
            @Override
            public String getType() {
                return "overlay";
            }

            @Override
            public void onClose() {
                UgenEndcardController.this.host.close("ugen_overlay_close");
            }
        });
        overlayLoader.load();
        overlayLoader.bindHostData(host.getHostData());
    }

    /**
     * Returns true only when the overlay view rendered; the view is then added to the host and the
     * finish event is sent. Otherwise it hides loading and returns false, for example before the
     * overlay render completes or after it fails.
     */
    boolean tryShowOverlay() {
        if (overlayView == null || overlayView.getView() == null) {
            host.hideLoading();
            return false;
        }
        host.addOverlayView(overlayView.getView(), createLayoutParams(overlayView));
        host.sendEvent("endcard_overlay_render_finish", null);
        return true;
    }

    /**
     * Null until the main render succeeds, and null again after release.
     */
    private View getUgenView() {
        return ugenView == null ? null : ugenView.getView();
    }

    private ViewGroup.LayoutParams createLayoutParams(UgenView<View> ugenView) {
        // A width or height that is unset or non-positive becomes MATCH_PARENT, so
        // the view fills its parent on that axis. For example, width 0 and height 480 give
        // MATCH_PARENT by 480.
        int width = (ugenView == null || ugenView.getWidth() <= 0) ? ViewGroup.LayoutParams.MATCH_PARENT : ugenView.getWidth();
        int height = (ugenView == null || ugenView.getHeight() <= 0) ? ViewGroup.LayoutParams.MATCH_PARENT : ugenView.getHeight();
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * Each report helper passes type "ugen" and a fixed event name, and does nothing when listener
     * is null.
     */
    private void reportRenderStart(View view) {
        if (listener != null) {
            listener.onRenderStart("ugen", preRender, view, null, "ugen_render_start");
        }
    }

    private void reportRenderSuccess(View view) {
        if (listener != null) {
            listener.onRenderSuccess("ugen", view, "ugen_render_success");
        }
    }

    private void reportRenderFail(View view, int code, String message) {
        if (listener != null) {
            listener.onRenderFail("ugen", view, code, message, null, "ugen_render_fail");
        }
    }

    private void reportShown(View view) {
        if (listener != null) {
            listener.onShown("ugen", view, "ugen_shown");
        }
    }

    private void reportVisible(View view) {
        if (listener != null) {
            listener.onVisible("ugen", view, "ugen_visible");
        }
    }

    /**
     * visibleMs is the elapsed time from onVisible to onClosed, in milliseconds.
     */
    private void reportClosed(View view, long visibleMs) {
        if (listener != null) {
            listener.onClosed("ugen", view, visibleMs, "ugen_closed");
        }
    }
}
