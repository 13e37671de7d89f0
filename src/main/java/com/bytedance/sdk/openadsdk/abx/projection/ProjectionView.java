/*
 * The surface that ProjectionController drives. bindData hands over the record and countdown, then
 * individual setters push visibility, progress, next-ad and indicator state. setEventListener
 * attaches the top-bar callback, or detaches it with null, and refresh runs on release. The four
 * query methods default to ProjectionFlagsKt and report false unless overridden.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback;
import com.bytedance.sdk.openadsdk.abx.link.CountdownState;

public interface ProjectionView {
	void setNextAdEnabled(boolean enabled);

	default boolean isNextAdEnabled() {
		return ProjectionFlagsKt.isNextAdEnabled(this);
	}

	void setCloseHidden(boolean hidden);

	default boolean isCloseHidden() {
		return ProjectionFlagsKt.isCloseHidden(this);
	}

	void refresh();

	void setHidden(boolean hidden);

	void setIndicator(int count, int position);

	/**
	 * During a close delay the controller passes the elapsed share in tenths of a percent as
	 * progress; otherwise it passes the countdown's own progress value.
	 */
	void setProgress(int remaining, int duration, int progress);

	void bindData(PrerenderRecord record, CountdownState state);

	void setEventListener(TopBarCallback listener);

	void setRenderCallback(RenderCallback callback);

	void setNextAdTips(String tips);

	void setNextAdReady(boolean ready, int delay);

	void setMultipleAds(boolean multiple, int index, int count);

	default boolean isDisplayed() {
		return ProjectionFlagsKt.isDisplayed(this);
	}

	void setSkipAvailable(boolean available);

	default boolean isSkipAvailable() {
		return ProjectionFlagsKt.isSkipAvailable(this);
	}
}
