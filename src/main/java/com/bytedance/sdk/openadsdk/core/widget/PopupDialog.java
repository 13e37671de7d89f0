/*
 * Builds a full-screen translucent overlay with a message and two buttons inside a given container
 * and toggles its visibility; attach must run before show, and release removes it. Showing calls
 * the callback's onShown and then onCountdownPaused. Hiding through onHide calls
 * onCountdownResumed and then onDismiss. The skip button hides the overlay and calls only
 * onUserClose. The stay button also tells the page context's listener that the user stayed.
 */
package com.bytedance.sdk.openadsdk.core.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;

import ad.sdk.R;

/**
 * The user-idle popup over a page: it shows the seconds left, and offers to stay on the ad or to
 * skip to the next one. While it shows, the countdown is paused.
 */
public final class PopupDialog {

    public interface Callback {
        int getCountdownSeconds();

        void onShown();

        void onCountdownPaused();

        void onCountdownResumed();

        /** The user chose the next ad. */
        void onUserClose();

        void onDismiss();
    }

    private final RewardPageContext pageContext;
    private final Callback callback;
    private LinearLayout overlay;
    private TextView tips;

    public PopupDialog(RewardPageContext pageContext, Callback callback) {
        this.pageContext = pageContext;
        this.callback = callback;
    }

    /** Adds the popup, hidden, on top of the container. */
    public void attach(FrameLayout container) {
        overlay = new LinearLayout(container.getContext());
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        // Alpha 200 of 255 dims the page behind; being clickable, the overlay takes taps so the
        // views beneath do not get them.
        overlay.setBackgroundColor(Color.argb(200, 0, 0, 0));
        overlay.setClickable(true);
        overlay.setVisibility(View.GONE);
        tips = new TextView(container.getContext());
        tips.setTextColor(Color.WHITE);
        overlay.addView(tips);
        overlay.addView(button(R.string.tt_user_idle_dialog_stay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onHide runs first so the countdown resumes before the page listener is told.
                onHide();
                if (pageContext != null && pageContext.listener != null) {
                    pageContext.listener.onStayDynamicByFrontEnd();
                }
            }
        }));
        overlay.addView(button(R.string.tt_user_idle_dialog_skip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping hides the overlay without onHide, so the countdown is not resumed.
                if (isShowing()) {
                    overlay.setVisibility(View.GONE);
                    callback.onUserClose();
                }
            }
        }));
        container.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private Button button(int text, View.OnClickListener listener) {
        // Uses the overlay's context, so overlay must be set before this is called.
        Button button = new Button(overlay.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private boolean isShowing() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    /** False when the popup is not attached, already shows, or the activity is finishing. */
    public boolean show(Activity activity) {
        if (overlay == null || isShowing() || activity == null || activity.isFinishing()) {
            return false;
        }
        // The tips text is formatted with the seconds left at the moment of showing and is not
        // updated while the popup shows.
        tips.setText(activity.getString(R.string.tt_user_idle_dialog_tips, callback.getCountdownSeconds()));
        overlay.setVisibility(View.VISIBLE);
        // bringToFront keeps the popup above views added to the container after attach.
        overlay.bringToFront();
        callback.onShown();
        callback.onCountdownPaused();
        return true;
    }

    /** Hides the popup and resumes the countdown. */
    public void onHide() {
        // Returning when hidden means a second hide fires no callbacks.
        if (!isShowing()) {
            return;
        }
        overlay.setVisibility(View.GONE);
        callback.onCountdownResumed();
        callback.onDismiss();
    }

    public void release() {
        if (overlay != null && overlay.getParent() instanceof FrameLayout) {
            ((FrameLayout) overlay.getParent()).removeView(overlay);
        }
        // With overlay null, show returns false until attach runs again.
        overlay = null;
    }
}
