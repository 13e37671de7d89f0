/*
 * Holds the top-bar state of an ad playback and pushes it to an attached ProjectionView. Two
 * inputs feed it. updatePlayback rebuilds the PrerenderRecord wholesale from a PlaybackState,
 * while updateCountdown keeps the record's playback fields and swaps in a new CountdownState.
 * Route, overrides, pending key and the enabled flag adjust stored fields. Most mutators end in
 * refreshView, which rebinds the view; applyViewState then derives skip and close visibility
 * through computeDisplayState, writes them to the view, folds them back into the record and
 * notifies the StateListener. Without a view, state is stored but nothing is pushed or notified.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.MaterialInfo;
import com.bytedance.sdk.openadsdk.abx.link.CountdownState;
import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;

public final class ProjectionController {
	/**
	 * Replaced rather than mutated: every change builds a new PrerenderRecord.
	 */
	private PrerenderRecord record;
	/**
	 * Null means no countdown yet; applyViewState then stops after the playback fields and never
	 * reports skip or close state.
	 */
	private CountdownState countdownState;
	private ProjectionView view;
	/**
	 * Only consulted in the countdown_complete branch, where it decides between showing skip and
	 * hiding close.
	 */
	private boolean enabled = true;
	/**
	 * Null means no override; if either override field is non-null, computeDisplayState takes the
	 * control_override branch.
	 */
	private Boolean overrideCloseHidden;
	/**
	 * When it equals the current countdown key outside a close delay, the view's progress is
	 * zeroed.
	 */
	private String pendingKey;
	private boolean pendingFlag;
	private String lastStateKey;
	/**
	 * The route fields are kept so that every rebuilt record carries the latest route, even when
	 * setRoute ran before any record existed.
	 */
	private String routeUrl;
	private String routeName;
	private MaterialInfo materialInfo;
	private StateListener stateListener;
	private Boolean overrideSkipAvailable;
	private View hostView;

	/**
	 * The old view's listener is detached first so it stops sending events. Only bindData runs on
	 * the new view, so its skip, close and progress state is set at the next refresh.
	 */
	public void attachView(ProjectionView projectionView, TopBarCallback listener) {
		if (this.view != null) {
			this.view.setEventListener(null);
		}
		this.view = projectionView;
		if (this.view != null) {
			this.view.setEventListener(listener);
			this.view.bindData(this.record, this.countdownState);
		}
	}

	/**
	 * Clears the view and playback state, but enabled, the overrides and lastStateKey survive into
	 * the next use of this controller.
	 */
	public void release() {
		if (this.view != null) {
			this.view.setEventListener(null);
			this.view.refresh();
		}
		this.record = null;
		this.countdownState = null;
		this.view = null;
		this.stateListener = null;
		this.hostView = null;
		this.pendingFlag = false;
		this.routeUrl = null;
		this.routeName = null;
		this.materialInfo = null;
		this.pendingKey = null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		refreshView();
	}

	public void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}

	/**
	 * Playback fields are carried over from the existing record, or are zero and false without
	 * one. Hidden is ORed, so a countdown cannot unhide a hidden record. The route comes from the
	 * stored fields and the key from the new countdown.
	 */
	public void updateCountdown(CountdownState state) {
		if (state == null) {
			return;
		}
		boolean hidden = this.record != null && this.record.isHidden();
		boolean closable = this.record != null && this.record.isClosable();
		boolean closing = this.record != null && this.record.isClosing();
		boolean nextAdEnabled = this.record != null && this.record.isNextAdEnabled();
		boolean multipleAds = this.record != null && this.record.isMultipleAds();
		int adIndex = this.record == null ? 0 : this.record.getCurrentAdIndex();
		int adCount = this.record == null ? 0 : this.record.getAdCount();
		boolean nextAdReady = this.record != null && this.record.isNextAdReady();
		int nextAdDelay = this.record == null ? 0 : this.record.getNextAdDelay();
		int indicatorCount = this.record == null ? 0 : this.record.getIndicatorCount();
		int indicatorPosition = this.record == null ? 0 : this.record.getIndicatorPosition();
		this.countdownState = state;
		this.record = new PrerenderRecord(hidden || state.isHidden(), closable, closing, nextAdEnabled, multipleAds, adIndex, adCount, nextAdReady, nextAdDelay, this.routeUrl, this.routeName, this.materialInfo, state.getKey(), indicatorCount, indicatorPosition);
		refreshView();
	}

	/**
	 * The route is stored even without a record, so the next record built picks it up; a refresh
	 * happens only when a record exists.
	 */
	public void setRoute(String url, String name, MaterialInfo info) {
		this.routeUrl = url;
		this.routeName = name;
		this.materialInfo = info;
		if (this.record != null) {
			this.record = this.record.withRoute(url, name, info);
			refreshView();
		}
	}

	/**
	 * A null state drops the record but keeps countdownState, so progress and skip or close state
	 * are still driven by the countdown.
	 */
	public void updatePlayback(PlaybackState state) {
		if (state == null) {
			this.record = null;
			refreshView();
			return;
		}
		this.record = new PrerenderRecord(state.isHidden(), state.isClosable(), state.isClosing(), state.isNextAdEnabled(), state.isMultipleAds(), state.getCurrentAdIndex(), state.getAdCount(), state.isNextAdReady(), state.getNextAdDelay(), this.routeUrl, this.routeName, this.materialInfo, state.getKey(), state.getIndicatorCount(), state.getIndicatorPosition());
		refreshView();
	}

	/**
	 * This helper and the ones below change the caller's PlaybackState object itself, then rebuild
	 * the record from it.
	 */
	public void setClosable(PlaybackState state, boolean closable) {
		if (state == null) {
			return;
		}
		state.setClosable(closable);
		updatePlayback(state);
	}

	public void setMultipleAds(PlaybackState state, boolean multiple, int index, int count) {
		if (state == null) {
			return;
		}
		state.setMultipleAds(multiple, index, count);
		updatePlayback(state);
	}

	public void resetAll(PlaybackState state) {
		if (state == null) {
			return;
		}
		state.resetAll();
		updatePlayback(state);
	}

	public void clearPreview(PlaybackState state) {
		if (state == null) {
			return;
		}
		state.clearPreview();
		updatePlayback(state);
	}

	public void setNextAdReady(PlaybackState state, boolean ready, int delay) {
		if (state == null) {
			return;
		}
		state.setNextAdReady(ready, delay);
		updatePlayback(state);
	}

	/**
	 * Overrides apply only while a countdown exists and no closing is in progress. For example,
	 * setOverride(true, true) shows skip and forces close-hidden to false through the precedence
	 * rule.
	 */
	public void setOverride(boolean skipAvailable, boolean closeHidden) {
		this.overrideSkipAvailable = skipAvailable;
		this.overrideCloseHidden = closeHidden;
		refreshView();
	}

	public void clearOverride() {
		this.overrideSkipAvailable = null;
		this.overrideCloseHidden = null;
		refreshView();
	}

	public PrerenderRecord getRecord() {
		return this.record;
	}

	/**
	 * Clearing removes the key only when it matches, so a late clear for an older key leaves a
	 * newer pending key in place; a null key matches null.
	 */
	public void setPending(String key, boolean pending) {
		if (pending) {
			this.pendingKey = key;
		} else if (equalsNullable(this.pendingKey, key)) {
			this.pendingKey = null;
		}
		refreshView();
	}

	public void clearPending() {
		this.pendingKey = null;
		refreshView();
	}

	/**
	 * Branch order decides the outcome; closeHidden starts true. With duration 5000, remaining 0,
	 * canSkip true and enabled true, the result is countdown_complete with skip shown and close
	 * not hidden; with enabled false it is skip false and close hidden. A running close delay
	 * gives both false. A ready close delay gives skip false and keeps close hidden.
	 */
	private DisplayState computeDisplayState(boolean isClosing) {
		if (!isClosing && this.countdownState != null) {
			boolean skipAvailable;
			boolean closeHidden = true;
			String reason;
			if (this.overrideSkipAvailable != null || this.overrideCloseHidden != null) {
				skipAvailable = this.overrideSkipAvailable != null && this.overrideSkipAvailable;
				closeHidden = this.overrideCloseHidden != null && this.overrideCloseHidden;
				reason = "control_override";
			} else if (this.countdownState.isCloseDelayRunning()) {
				reason = "endcard_close_delay_running";
				skipAvailable = false;
				closeHidden = false;
			} else if (this.countdownState.isCloseDelayReady()) {
				reason = "endcard_close_delay_ready";
				skipAvailable = false;
			} else if (!hasCountdownProgress(this.countdownState)) {
				boolean canProceed = this.countdownState.canSkip() || this.countdownState.canClose();
				skipAvailable = canProceed && this.enabled;
				closeHidden = canProceed && !this.enabled;
				reason = "countdown_complete";
			} else {
				reason = "countdown_running";
				skipAvailable = false;
				closeHidden = false;
			}
			// Skip takes precedence when both flags end up set.
			return new DisplayState(skipAvailable, skipAvailable && closeHidden ? false : closeHidden, reason);
		}
		return new DisplayState(false, false, isClosing ? "closing" : "no_projection");
	}

	/**
	 * With no view attached nothing runs, so the record's flags and the listener are not updated
	 * either.
	 */
	private void refreshView() {
		ProjectionView projectionView = this.view;
		if (projectionView != null) {
			projectionView.bindData(this.record, this.countdownState);
			applyViewState();
		}
	}

	/**
	 * Only called from refreshView after a non-null view check; this.view is used without its own
	 * check. While closing, counters and next-ad state are zeroed, and shown skip or close
	 * controls suppress the next-ad prompts.
	 */
	private void applyViewState() {
		PrerenderRecord current = this.record;
		boolean closing = current != null && current.isClosing();
		DisplayState displayState = computeDisplayState(closing);
		boolean controlsShown = displayState.skipAvailable || displayState.closeHidden;
		if (this.record != null) {
			this.view.setHidden(this.record.isHidden() || closing);
			this.view.setNextAdEnabled(!closing && !controlsShown && this.record.isNextAdEnabled());
			this.view.setNextAdTips(this.record.getNextAdTips());
			this.view.setMultipleAds(!closing && this.record.isMultipleAds(), closing ? 0 : this.record.getCurrentAdIndex(), closing ? 0 : this.record.getAdCount());
			this.view.setNextAdReady(!closing && !controlsShown && this.record.isNextAdReady(), (closing || controlsShown) ? 0 : this.record.getNextAdDelay());
			this.view.setIndicator(closing ? 0 : this.record.getIndicatorCount(), closing ? 0 : this.record.getIndicatorPosition());
		}
		CountdownState state = this.countdownState;
		if (state == null) {
			return;
		}
		// Closing forces progress to zero and both flags to false, tells the listener so, and
		// skips logStateChange.
		if (closing) {
			this.view.setProgress(0, 0, 0);
			this.view.setSkipAvailable(false);
			this.view.setCloseHidden(false);
			updateRecordFlags(false, false);
			if (this.stateListener != null) {
				this.stateListener.onStateChanged(this.countdownState.getKey(), false, false);
			}
			return;
		}
		// Progress source by priority: the close-delay timer, then zeros for a matching pending
		// key, otherwise the normal countdown values.
		if (state.isCloseDelayRunning()) {
			this.view.setProgress(this.countdownState.getCloseDelayRemaining(), this.countdownState.getCloseDelayDuration(), calcPercent(this.countdownState.getCloseDelayDuration(), this.countdownState.getCloseDelayRemaining()));
		} else if (hasMatchingPending(this.countdownState)) {
			this.view.setProgress(0, 0, 0);
		} else {
			this.view.setProgress(this.countdownState.getRemaining(), this.countdownState.getDuration(), this.countdownState.getProgress());
		}
		boolean skipAvailable = displayState.skipAvailable;
		boolean closeHidden = displayState.closeHidden;
		this.view.setSkipAvailable(skipAvailable);
		this.view.setCloseHidden(closeHidden);
		logStateChange(skipAvailable, closeHidden, displayState.reason);
		updateRecordFlags(skipAvailable, closeHidden);
		if (this.stateListener != null) {
			this.stateListener.onStateChanged(this.countdownState.getKey(), skipAvailable, closeHidden);
		}
	}

	/**
	 * The record is rebuilt only when a flag actually changes, so a refresh with unchanged flags
	 * keeps the same instance.
	 */
	private void updateRecordFlags(boolean skipAvailable, boolean closeHidden) {
		if (this.record == null) {
			return;
		}
		if (this.record.isSkipAvailable() != skipAvailable || this.record.isCloseHidden() != closeHidden) {
			this.record = this.record.withCloseState(skipAvailable, closeHidden);
		}
	}

	/**
	 * The key joins the countdown key, both flags and the reason; a null countdown key becomes the
	 * text "null". Repeating the same state returns early.
	 */
	private void logStateChange(boolean skipAvailable, boolean closeHidden, String reason) {
		String stateKey = (this.countdownState == null ? null : this.countdownState.getKey()) + "|" + skipAvailable + "|" + closeHidden + "|" + reason;
		if (stateKey.equals(this.lastStateKey)) {
			return;
		}
		this.lastStateKey = stateKey;
	}

	// Elapsed share of the duration, in tenths of a percent.
	private int calcPercent(int duration, int remaining) {
		if (duration <= 0) {
			return 0;
		}
		// For example, duration 5000 and remaining 2000 give (3000 × 1000) / 5000 = 600, which is
		// 60.0%.
		return ((duration - remaining) * 1000) / duration;
	}

	/**
	 * False as soon as either value reaches zero, so a zero duration counts as a completed
	 * countdown.
	 */
	private boolean hasCountdownProgress(CountdownState state) {
		return state.getDuration() > 0 && state.getRemaining() > 0;
	}

	/**
	 * A pending key matters only outside both close-delay phases.
	 */
	private boolean hasMatchingPending(CountdownState state) {
		if (state != null && this.pendingKey != null && !state.isCloseDelayRunning() && !state.isCloseDelayReady()) {
			return equalsNullable(this.pendingKey, state.getKey());
		}
		return false;
	}

	/**
	 * Two nulls count as equal.
	 */
	private static boolean equalsNullable(String first, String second) {
		if (first == null) {
			return second == null;
		}
		return first.equals(second);
	}

	/**
	 * Result of computeDisplayState; reason is used only to build logStateChange's key.
	 */
	private static final class DisplayState {
		private final boolean skipAvailable;
		private final boolean closeHidden;
		private final String reason;

		private DisplayState(boolean skipAvailable, boolean closeHidden, String reason) {
			this.skipAvailable = skipAvailable;
			this.closeHidden = closeHidden;
			this.reason = reason;
		}
	}

	/**
	 * Called on each refresh that has a countdown and an attached view, even when the values have
	 * not changed.
	 */
	public interface StateListener {
		void onStateChanged(String key, boolean skipAvailable, boolean closeHidden);
	}
}
