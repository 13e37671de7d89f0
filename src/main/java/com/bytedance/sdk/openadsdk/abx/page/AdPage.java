/*
 * Page that prerenders an ad off-screen through a RewardExpressController presenter and reveals it
 * later. load resets the three flags, moves the presenter view into the host container hidden, and
 * asks the controller to prerender. show, which a load event also triggers, makes the view visible
 * and activates the controller once per load. releasePrerender ends a load by marking the page
 * destroyed and advancing the controller, and destroy runs it before the base teardown. Controller
 * calls are skipped when the presenter is of another type.
 */
package com.bytedance.sdk.openadsdk.abx.page;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.dynamic.track.EndcardPresenter;
import com.bytedance.sdk.openadsdk.dynamic.track.RewardExpressController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdPage extends BasePage implements PlayableControl {

    /**
     * Set by releasePrerender and cleared again by load; while set, the readiness queries report
     * false, show refuses and prerender results are dropped.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Lets show reveal the page only once per load; load clears it for the next round.
     */
    private final AtomicBoolean visible = new AtomicBoolean(false);
    /**
     * Marks a load in progress; show needs it, and releasePrerender only acts when it was set.
     */
    private final AtomicBoolean loadRequested = new AtomicBoolean(false);

    public AdPage(AdSession session, PageRequest request) {
        super(session, request);
    }

    private ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Moves the presenter's view, which BasePage attached during init, into the host's content
     * container; does nothing when the session, host, view or container is missing.
     */
    private void attachToContainer() {
        AdSession targetSession = getSession();
        View targetView = getCurrentView();
        if (targetSession == null || targetSession.getHost() == null || targetView == null) {
            return;
        }
        ViewGroup targetContainer = targetSession.getHost().getContentContainer();
        if (targetContainer == null) {
            return;
        }
        // The view is detached first because Android refuses to add a view that still has a
        // parent.
        Object parent = targetView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(targetView);
        }
        // Placed below the top-most child and kept hidden until shown.
        int targetIndex = Math.max(0, targetContainer.getChildCount() - 1);
        // With three children the index is 2, one below the former top child; an empty container
        // gives index 0.
        targetContainer.addView(targetView, targetIndex, createLayoutParams());
        targetView.setVisibility(View.INVISIBLE);
    }

    /**
     * False after a release or when the presenter is not a RewardExpressController; otherwise the
     * controller's own answer. isActivated follows the same guards.
     */
    public boolean isReadyToPlay() {
        EndcardPresenter activePresenter = getPlayer();
        boolean playable = false;
        if (!destroyed.get() && activePresenter instanceof RewardExpressController) {
            playable = ((RewardExpressController) activePresenter).isReadyToPlay();
        }
        return playable;
    }

    public boolean isActivated() {
        EndcardPresenter activePresenter = getPlayer();
        boolean activated = false;
        if (!destroyed.get() && activePresenter instanceof RewardExpressController) {
            activated = ((RewardExpressController) activePresenter).isActivated();
        }
        return activated;
    }

    @Override
    public void destroy() {
        // The prerender is released before super.destroy nulls the presenter, so nextGeneration
        // can still reach it.
        releasePrerender();
        super.destroy();
    }

    /**
     * Ends the current load by marking the page destroyed and moving the controller to its next
     * generation.
     */
    public void releasePrerender() {
        // Only the first call after a load gets past both checks; any further call returns at
        // once.
        if (!loadRequested.getAndSet(false)) {
            return;
        }
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        EndcardPresenter activePresenter = getPlayer();
        if (activePresenter instanceof RewardExpressController) {
            ((RewardExpressController) activePresenter).nextGeneration();
        }
    }

    @Override
    public void onLoadEvent(LoadEvent event) {
        super.onLoadEvent(event);
        // show only acts once a load was requested and not released, so a load event without a
        // prior load leaves the page hidden.
        show();
    }

    /**
     * Returns false without touching any state when the presenter is not a
     * RewardExpressController; otherwise it resets the flags, places the view hidden in the
     * container and asks the controller to prerender.
     */
    public boolean load(final PlayableControl.PrerenderCallback callback) {
        EndcardPresenter activePresenter = getPlayer();
        if (!(activePresenter instanceof RewardExpressController)) {
            return false;
        }
        destroyed.set(false);
        visible.set(false);
        loadRequested.set(true);
        attachToContainer();
        boolean requested = ((RewardExpressController) activePresenter).prerenderTarget(new PlayableControl.PrerenderCallback() {
            @Override
            public void onResult(boolean success, int errorCode, String message) {
                // Results arriving after the page was released are dropped.
                if (destroyed.get()) {
                    return;
                }
                if (callback != null) {
                    callback.onResult(success, errorCode, message);
                }
            }
        });
        // A refused prerender is rolled back at once: releasePrerender still sees loadRequested as
        // true, so it sets destroyed and calls nextGeneration.
        if (!requested) {
            releasePrerender();
            loadRequested.set(false);
        }
        return requested;
    }

    /**
     * Returns true only when activatePage does; returns false for every later call in the same
     * load, before a load, or after a release.
     */
    public boolean show() {
        boolean requested = false;
        if (!loadRequested.get()) {
            return false;
        }
        if (destroyed.get()) {
            return false;
        }
        if (!visible.compareAndSet(false, true)) {
            return false;
        }
        View targetView = getCurrentView();
        if (targetView != null) {
            targetView.setVisibility(View.VISIBLE);
        }
        EndcardPresenter activePresenter = getPlayer();
        if (activePresenter instanceof RewardExpressController) {
            requested = ((RewardExpressController) activePresenter).activatePage();
        }
        return requested;
    }
}
