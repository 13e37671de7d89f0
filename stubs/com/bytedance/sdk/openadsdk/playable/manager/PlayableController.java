// Stand-in for the playable engine's controller (the engine that loads and runs a playable can't
// be had here): it renders a plain View showing the playable's URL into the given container,
// reports the load (a playable without a URL fails, and its backup shows when the ad has one),
// reports the user's first touch, and, when the ad asks for the user-idle popup, asks for it every
// IDLE_MS without a touch while it runs.
package com.bytedance.sdk.openadsdk.playable.manager;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.AdWebRenderer;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdUtils;
import com.bytedance.sdk.openadsdk.core.page.listener.PageCallback;

public class PlayableController {

    public interface RenderCallback {
        void onResult(int code, int detail, boolean backupShown);
    }

    public interface LoadingCallback {
        void onLoadingDone(int code);
    }

    public interface BackupCallback {
        void onBackupShow();
    }

    public static final long IDLE_MS = 5000L;
    public static final int LOAD_FAILED = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdWebRenderer renderer = new AdWebRenderer();
    private final FrameLayout container;
    private final String url;
    private final AdModel ad;
    private final PageCallback pageCallback;
    private TextView view;
    private LoadingCallback loadingCallback;
    private BackupCallback backupCallback;
    private boolean loaded;
    private boolean started;
    private boolean interacted;
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            renderer.requestPopup();
            handler.postDelayed(this, IDLE_MS);
        }
    };

    public PlayableController(FrameLayout container, String url, AdModel ad, PageCallback pageCallback) {
        this.container = container;
        this.url = url;
        this.ad = ad;
        this.pageCallback = pageCallback;
    }

    /** Renders the playable's view and reports the result on the main thread. */
    public void load(final RenderCallback renderCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.isEmpty()) {
                    boolean backup = AdUtils.isBackupEnabled(ad);
                    if (backup && backupCallback != null) {
                        backupCallback.onBackupShow();
                    }
                    renderCallback.onResult(LOAD_FAILED, 0, backup);
                    if (loadingCallback != null) {
                        loadingCallback.onLoadingDone(LOAD_FAILED);
                    }
                    return;
                }
                view = new TextView(container.getContext());
                view.setText(url);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        onUserTouch();
                        return false;
                    }
                });
                container.addView(view, new FrameLayout.LayoutParams(-1, -1));
                loaded = true;
                if (loadingCallback != null) {
                    loadingCallback.onLoadingDone(0);
                }
            }
        });
    }

    private void onUserTouch() {
        if (!interacted && pageCallback != null) {
            interacted = true;
            pageCallback.onHappenInteraction(true);
        }
        if (started) {
            armIdleCheck();
        }
    }

    private void armIdleCheck() {
        handler.removeCallbacks(idleCheck);
        if (ad != null && ad.isUserIdleAskPopup()) {
            handler.postDelayed(idleCheck, IDLE_MS);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void start() {
        started = true;
        armIdleCheck();
    }

    public void resume() {
        if (started) {
            armIdleCheck();
        }
    }

    public void pause() {
        handler.removeCallbacks(idleCheck);
    }

    public void setFocused(boolean focused) {
        if (focused) {
            resume();
        } else {
            pause();
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (view != null) {
            container.removeView(view);
        }
        started = false;
    }

    public AdWebRenderer getRenderer() {
        return renderer;
    }

    public void setLoadingCallback(LoadingCallback callback) {
        loadingCallback = callback;
    }

    public void setBackupCallback(BackupCallback callback) {
        backupCallback = callback;
    }
}
