/*
 * Shows a user-idle popup dialog for an ad over the session host's Activity and reports its
 * lifecycle to a PopupStateListener. prepare builds the PopupDialog once and attaches it to a
 * near-transparent holder FrameLayout added to the host's content container. show calls prepare
 * and then tryShow, and on failure retries through a main-looper Handler. While the dialog is
 * showing or its countdown is paused, the session countdown carries the "landingpage_popup" pause
 * reason; dismiss, close, countdown resume and release clear it. release also drops the dialog,
 * pending retries, the holder and the counters.
 */
package com.bytedance.sdk.openadsdk.landingpage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.component.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.abx.link.CountdownTickGate;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.flow.material.MaterialBinder;
import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.MaterialHelper;
import com.bytedance.sdk.openadsdk.core.page.listener.PageCallback;
import com.bytedance.sdk.openadsdk.core.widget.PopupDialog;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户闲置弹窗实现：
 * 在当前 Activity 上创建并展示弹窗，展示失败时延迟重试，
 * 并向监听器回传展示、关闭、停留、跳过等事件。
 */
public final class PopupHandlerImpl implements PopupHandler {

    /**
     * May be null; every use checks it before reaching the host Activity, the content container or
     * the countdown gate.
     */
    private final AdSession session;
    private final PopupStateListener listener;
    /**
     * Built at most once by prepare, which returns early while it is non-null; only release clears
     * it, so a later ad reuses the same dialog until then.
     */
    private PopupDialog dialog;
    private FrameLayout container;
    private Handler handler;
    /**
     * The latest AdInfo passed to prepare, recorded even when prepare returns early; listener
     * events report this rather than the ad the dialog was built for.
     */
    private AdInfo popupInfo;
    /**
     * Counts retries scheduled in the current show attempt; reset to 0 after a successful show,
     * when retries run out, and on release.
     */
    private int retryCount;

    public PopupHandlerImpl(AdSession session, PopupStateListener listener) {
        this.session = session;
        this.listener = listener;
    }

    /**
     * A true result means the dialog was shown now or a retry was scheduled; only false is final,
     * and in that case onShowFailed has already fired.
     */
    @Override
    public boolean show(AdInfo adInfo, Map<String, Object> params) {
        prepare(adInfo);
        boolean isShown = tryShow(adInfo, params);
        if (!isShown) {
            return retryShow(adInfo, params);
        }
        return isShown;
    }

    @Override
    public void onLandingPageOpened() {
        // Sets the "landingpage_popup" pause reason on the session countdown; onLandingPageClosed
        // clears the same key, so the two calls must stay paired.
        CountdownTickGate countdown = session == null ? null : session.getState();
        if (countdown != null) {
            countdown.setPauseReason("landingpage_popup", true);
        }
    }

    @Override
    public void onLandingPageClosed() {
        CountdownTickGate countdown = session == null ? null : session.getState();
        if (countdown != null) {
            countdown.setPauseReason("landingpage_popup", false);
        }
    }

    /**
     * Only hides the dialog; the arguments are ignored and, unlike the front-end stay path in
     * IdleDialogAdapter, no listener event is sent.
     */
    @Override
    public void onDialogStay(AdInfo adInfo, Map<String, Object> params) {
        if (dialog != null) {
            dialog.onHide();
        }
    }

    @Override
    public void release() {
        // Clears the pause reason first so the countdown is not left paused once the dialog is
        // gone.
        onLandingPageClosed();
        if (dialog != null) {
            dialog.release();
            dialog = null;
        }
        if (handler != null) {
            // A null token drops every pending retry runnable, so none can run prepare or show a
            // dialog after release.
            handler.removeCallbacksAndMessages(null);
        }
        // Forced removal detaches the holder even when it still has child views.
        removeContainer(true);
        popupInfo = null;
        retryCount = 0;
    }

    /**
     * 判断当前广告是否支持弹窗展示。
     */
    private boolean isSupportPopup(AdInfo adInfo) {
        // All three conditions must hold: the ad model's idle-popup flag, landing-page support
        // from MaterialHelper, and an ad not yet marked shown.
        AdModel material = adInfo == null ? null : adInfo.getAdModel();
        return material != null && material.isUserIdleAskPopup()
                && MaterialHelper.supportsLandingPage(material, true)
                && !adInfo.isShown();
    }

    /**
     * Created lazily on the main looper and cached; if creation throws, the error is reported and
     * null is returned, which makes retryShow report failure at once.
     */
    private Handler getHandler() {
        if (handler != null) {
            return handler;
        }

        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                handler = new Handler(mainLooper);
            }
        } catch (Throwable tr) {
            ErrorReporter.report(tr, "", "", "", 297, "");
            return null;
        }
        return handler;
    }

    private Activity getActivity() {
        // Only a host whose context is an Activity qualifies; any other context yields null, and
        // prepare then skips building the dialog.
        if (session == null || session.getHost() == null
                || !(session.getHost().getHostContext() instanceof Activity)) {
            return null;
        }
        return (Activity) session.getHost().getHostContext();
    }

    private int getRemainSeconds() {
        CountdownTickGate countdown = session == null ? null : session.getState();
        if (countdown == null) {
            return 0;
        }
        // Negative counts are clamped to 0; the dialog reads this value through its
        // getCountdownSeconds callback.
        return Math.max(countdown.getRemainSeconds(), 0);
    }

    /**
     * 重试展示弹窗，最多重试3次，每次间隔300ms。
     */
    private boolean retryShow(AdInfo adInfo, Map<String, Object> params) {
        Handler h = getHandler();

        // Trace: the first tryShow fails, so retryCount becomes 1 and a retry runs 300 ms later.
        // Further failures raise it to 2 and then 3, and the fourth failure finds 3, which is not
        // below 3, so it falls through. That makes four attempts in all before onShowFailed.
        if (h != null && retryCount < 3) {
            retryCount++;
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Each retry calls prepare again, so a dialog that could not be built earlier,
                    // for example because the Activity was finishing, is built now if conditions
                    // allow.
                    prepare(adInfo);
                    boolean isShown = tryShow(adInfo, params);
                    if (!isShown) {
                        retryShow(adInfo,params);
                    }
                }
            }, 300L);
            return true;
        }

        // Reset so the next show starts with a full budget of three retries.
        retryCount = 0;
        if (listener != null) {
            listener.onShowFailed(adInfo, buildParams("user_idle_dialog_show_fail"));
        }
        return false;
    }

    private boolean tryShow(AdInfo adInfo, Map<String, Object> params) {
        Activity activity = getActivity();
        boolean isShown = dialog != null && dialog.show(activity);
        if (isShown) {
            retryCount = 0;
            // The popup shows inside its holder, so the holder is no longer kept almost transparent.
            if (container != null) {
                container.setAlpha(1f);
            }
            // Non-forced removal detaches the holder only if it has no child views, then drops the
            // reference once the holder has no parent.
            removeContainer(false);
        }
        return isShown;
    }

    /**
     * 获取弹窗挂载用的透明容器。
     * 首次调用时创建，并加入页面内容视图。
     */
    private FrameLayout getContainer(Activity activity) {
        // Reuses the holder while it is still referenced; removeContainer nulls the field once the
        // holder is detached, and the next call builds a fresh one.
        if (this.container != null) {
            return this.container;
        }
        container = new FrameLayout(activity);
        container.setVisibility(View.VISIBLE);
        // The near-zero alpha keeps the holder almost invisible until tryShow succeeds and sets it
        // to 1; because it is not clickable, the holder itself does not consume touches.
        container.setAlpha(0.01f);
        container.setClickable(false);
        ViewGroup contentView = session == null || session.getHost() == null ? null : session.getHost().getContentContainer();
        if (contentView != null) {
            contentView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this.container;
    }

    private void removeContainer(boolean force) {
        if (this.container != null && this.container.getParent() instanceof ViewGroup
                && (force || this.container.getChildCount() == 0)) {
            ((ViewGroup) this.container.getParent()).removeView(this.container);
        }
        // Clears the field whenever the holder has no parent, whether it was just removed or never
        // attached.
        if (this.container != null && this.container.getParent() == null) {
            this.container = null;
        }
    }

    /**
     * 构建回调透传参数。
     */
    private Map<String, Object> buildParams(String sourceFrom) {
        // Returns a new map on each call with the single key "source"; the params passed to show
        // are not forwarded to the listener.
        Map<String, Object> params = new HashMap<>();
        params.put("source", sourceFrom);
        return params;
    }

    private String buildLogInfo(AdInfo adInfo) {
        AdModel material = adInfo == null ? null : adInfo.getAdModel();
        boolean supportPopup = material != null && material.isUserIdleAskPopup();
        return "supportPopup=" + supportPopup + ", " + MaterialBinder.describe(material);
    }

    private String buildMaterialInfo(AdModel material) {
        if (material == null) {
            return "material=null";
        }
        if (material.getIcon() == null) {
            return "title=" + material.getTitle() + ", icon=null";
        }
        return "title=" + material.getTitle()
                + ", iconUrl=" + material.getIcon().getUrl()
                + ", iconWidth=" + material.getIcon().getWidth()
                + ", iconHeight=" + material.getIcon().getHeight()
                + ", iconKey=" + material.getIcon().getKey();
    }

    private String identityHex(Object target) {
        return target == null ? null : Integer.toHexString(System.identityHashCode(target));
    }

    /**
     * 展示弹窗。
     */
    @Override
    public void prepare(final AdInfo adInfo) {
        this.popupInfo = adInfo;

        if (dialog != null || !isSupportPopup(adInfo)) {
            identityHex(adInfo == null ? null : adInfo.getAdModel());
            buildLogInfo(adInfo);
            return;
        }

        final Activity activity = getActivity();
        // No dialog is built for a missing or finishing Activity; tryShow then fails and show
        // retries.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 创建主线程Handler
        WeakHandler mainHandler=new WeakHandler(Looper.getMainLooper(), new WeakHandler.Callback() {
            @Override
            public void handleMessage(Message msg) {
            }
        });

        // 创建RewardPageContext
        RewardPageContext context = new RewardPageContext(
                activity,
                mainHandler,
                adInfo.getAdModel(),
                new IdleDialogAdapter(),
                2);

        // 创建弹窗实例
        identityHex(adInfo.getAdModel());
        buildMaterialInfo(adInfo.getAdModel());
        // The callbacks pair with the countdown pause reason: onShown and onCountdownPaused set
        // it, while onDismiss, onUserClose and onCountdownResumed clear it.
        dialog = new PopupDialog(context, new PopupDialog.Callback() {
            @Override
            public int getCountdownSeconds() {
                return getRemainSeconds();
            }

            @Override
            public void onDismiss() {
                onLandingPageClosed();
                if (listener != null) {
                    listener.onDialogDismiss(popupInfo, buildParams("user_idle_dialog"));
                }
            }

            @Override
            public void onShown() {
                // Marks the captured adInfo, the one the dialog was built for, whereas the
                // listener receives popupInfo.
                adInfo.markShown();
                onLandingPageOpened();
                if (listener != null) {
                    listener.onDialogShow(popupInfo, buildParams("user_idle_dialog"));
                }
            }

            @Override
            public void onUserClose() {
                onLandingPageClosed();
                if (listener != null) {
                    // A user close is reported as skip-next with source "user_idle_dialog_skip",
                    // not as a dismiss.
                    listener.onSkipNext(popupInfo, buildParams("user_idle_dialog_skip"));
                }
            }

            @Override
            public void onCountdownResumed() {
                onLandingPageClosed();
            }

            @Override
            public void onCountdownPaused() {
                onLandingPageOpened();
            }
        });

        FrameLayout container = getContainer(activity);
        if (container != null) {
            dialog.attach(container);
        }
    }



    /**
     * IdleDialog回调适配器。
     * 仅响应停留动作与 JSB 跳转下一个广告。
     */
    private final class IdleDialogAdapter implements PageCallback {

        @Override
        public void onShowEndCard() {
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
        }

        @Override
        public boolean onTimeUpdate(long progress, boolean timeout) {
            return false;
        }

        @Override
        public List<AdModel> getAdModels() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public void onInteractiveChanged(boolean interactive) {
        }

        @Override
        public void onVideoBusiness(boolean mute) {
        }

        @Override
        public void onPageStart() {
        }

        @Override
        public void onPageFinish() {
        }

        @Override
        public void onPagePause() {
        }

        @Override
        public void onPageResume() {
        }

        @Override
        public void onFrontEndClosed() {
        }

        @Override
        public void onCommonCallback(int eventType) {
        }

        @Override
        public void onLandingPageError() {
        }

        @Override
        public void onLandingPageFail() {
        }

        @Override
        public void onLandingPageTouch() {
        }

        @Override
        public void onHappenInteraction(boolean triggered) {
        }

        @Override
        public void onWebViewDownloadClick() {
        }

        @Override
        public void onPlayableLoadingDismiss() {
        }

        @Override
        public void onStayDynamicByFrontEnd() {
            // The front-end stay path notifies the listener first and then hides the dialog.
            if (listener != null) {
                listener.onStayCurrent(popupInfo, buildParams("user_idle_dialog_stay"));
            }
            if (dialog != null) {
                dialog.onHide();
            }
        }

        @Override
        public void onEvent(String eventName, JSONObject extra) {
            // Only "skipToNextAd" is acted on; any other event name is ignored, and the dialog is
            // not hidden here.
            if ("skipToNextAd".equals(eventName) && listener != null) {
                listener.onSkipNext(popupInfo, buildParams("user_idle_dialog_skip_jsb"));
            }
        }
    }

    /**
     * 弹窗状态监听器。
     */
    public interface PopupStateListener {

        /**
         * Each event's params hold only a "source": "user_idle_dialog" for dismiss and show,
         * "user_idle_dialog_show_fail" for failure, "user_idle_dialog_stay" for stay, and
         * "user_idle_dialog_skip" or "user_idle_dialog_skip_jsb" for skip.
         */
        void onDialogDismiss(AdInfo adInfo, Map<String, Object> params);

        void onDialogShow(AdInfo adInfo, Map<String, Object> params);

        void onShowFailed(AdInfo adInfo, Map<String, Object> params);

        void onStayCurrent(AdInfo adInfo, Map<String, Object> params);

        void onSkipNext(AdInfo adInfo, Map<String, Object> params);
    }

}
