package com.bytedance.sdk.openadsdk.landingpage;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells the user's first tap on a landing page (a down, then an up within the touch slop and
 * before a long press) and remembers that the page, by its key, was interacted with.
 */
final class ClickDetector {
    private String url;
    private boolean pressed;
    private float downX;
    private float downY;
    private long downTime;
    private boolean downMarked;
    private boolean upMarked;
    private int clicks;

    /** The page whose touches are watched; a new page starts with no interaction. */
    void setUrl(String url) {
        this.url = url;
        resetTouch();
        downMarked = false;
        upMarked = false;
        clearClicks();
    }

    /** True for a tap on the watched page before it was interacted with. */
    boolean detectClick(String key, int action, float x, float y, long time, int slop) {
        if (key == null || !key.equals(url) || hasInteracted(key)) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
            downX = x;
            downY = y;
            downTime = time;
            return false;
        }
        boolean inSlop = Math.abs(x - downX) <= slop && Math.abs(y - downY) <= slop;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_MOVE && !inSlop) {
            pressed = false;
        }
        if (action != MotionEvent.ACTION_UP || !pressed) {
            return false;
        }
        pressed = false;
        if (!inSlop || time - downTime >= ViewConfiguration.getLongPressTimeout()) {
            return false;
        }
        return ++clicks == 1;
    }

    void resetTouch() {
        pressed = false;
    }

    void markDown() {
        downMarked = true;
    }

    void markUp() {
        upMarked = true;
    }

    void clearClicks() {
        clicks = 0;
    }

    boolean hasInteracted(String key) {
        return key != null && key.equals(url) && downMarked && upMarked;
    }
}
