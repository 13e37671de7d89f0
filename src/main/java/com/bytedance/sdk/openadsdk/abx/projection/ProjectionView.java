package com.bytedance.sdk.openadsdk.abx.projection;

import com.bytedance.sdk.openadsdk.core.ui.render.RenderCallback;
import com.bytedance.sdk.openadsdk.abx.link.CountdownState;

public interface ProjectionView {
	void setNextAdEnabled(boolean enabled);

	boolean isNextAdEnabled();

	void setCloseHidden(boolean hidden);

	boolean isCloseHidden();

	void refresh();

	void setHidden(boolean hidden);

	void setIndicator(int count, int position);

	void setProgress(int remaining, int duration, int progress);

	void bindData(PrerenderRecord record, CountdownState state);

	void setEventListener(TopBarCallback listener);

	void setRenderCallback(RenderCallback callback);

	void setNextAdTips(String tips);

	void setNextAdReady(boolean ready, int delay);

	void setMultipleAds(boolean multiple, int index, int count);

	boolean isDisplayed();

	void setSkipAvailable(boolean available);

	boolean isSkipAvailable();
}
