/*
 * Creates the button at construction and registers for global layouts on the activity's decor
 * view; each layout asks the callback for the anchor until it gets an attached ViewGroup. The
 * first such layout adds the button with FrameLayout params at the bottom end, unregisters, and
 * tells the show listener if one is set.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import ad.sdk.R;

/**
 * The force button: once the anchor view is a laid-out container in the window, the button goes
 * into its bottom end corner and the show listener is told, once; a click goes to the callback.
 */
public class ViewHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ForceButtonHelper.Callback callback;
    private final Button button;
    private final View decorView;
    private ShowListener showListener;
    private boolean shown;

    ViewHelper(Activity activity, final ForceButtonHelper.Callback callback) {
        this.callback = callback;
        this.button = new Button(activity);
        button.setText(R.string.tt_force_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click is forwarded; the helper does not count or limit them.
                callback.onForceClick();
            }
        });
        this.decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onGlobalLayout() {
        View anchor = callback.getAnchorView();
        // A null anchor, one that is not a container, or one not yet in the window waits for the
        // next layout pass.
        if (shown || !(anchor instanceof ViewGroup) || !anchor.isAttachedToWindow()) {
            return;
        }
        // Marked and unregistered before addView, so the layout that addView causes cannot add the
        // button a second time.
        shown = true;
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ((ViewGroup) anchor).addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // A listener set after this point is never told.
        if (showListener != null) {
            showListener.onShow();
        }
    }
}
