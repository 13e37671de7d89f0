package com.bytedance.sdk.openadsdk.abx.projection;

import android.view.View;

import com.bytedance.sdk.openadsdk.core.model.AdEventData;

import java.util.Map;

/** Hears the top bar's widget events (skip, close, sound, next ad) and answers its state. */
public interface TopBarCallback {
	void onEvent(View view, String event, AdEventData data, Map<String, Object> extra);

	boolean isClosable();

	boolean isEnabled();

	boolean isMuted();

	boolean isVisible();
}
