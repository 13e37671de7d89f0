/*
 * Holds, as an immutable value, what the top bar shows for one page. Changes are never made in
 * place: withRoute and withCloseState each build a new record that copies every other field.
 * Callers must keep the returned copy, because the record they called on stays as it was. The
 * public constructor always starts the skip and close flags at false, so only withCloseState can
 * set them.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import com.bytedance.sdk.openadsdk.core.model.MaterialInfo;

/**
 * What the top bar shows for the active page, taken from its playback state: hidden, close and
 * next-ad state, the multi-ad position and indicator, the route to the next page with its material,
 * and the skip/close decision last pushed to the view.
 */
public final class PrerenderRecord {
	private final boolean hidden;
	private final boolean closable;
	private final boolean closing;
	private final boolean nextAdEnabled;
	private final boolean multipleAds;
	private final int currentAdIndex;
	private final int adCount;
	private final boolean nextAdReady;
	private final int nextAdDelay;
	private final String routeUrl;
	private final String routeName;
	private final MaterialInfo materialInfo;
	private final String key;
	private final int indicatorCount;
	private final int indicatorPosition;
	private final boolean skipAvailable;
	private final boolean closeHidden;

	/**
	 * Passes false for skipAvailable and closeHidden. A new record therefore reports no skip and a
	 * visible close until withCloseState is applied.
	 */
	public PrerenderRecord(boolean hidden, boolean closable, boolean closing, boolean nextAdEnabled, boolean multipleAds,
			int currentAdIndex, int adCount, boolean nextAdReady, int nextAdDelay, String routeUrl, String routeName,
			MaterialInfo materialInfo, String key, int indicatorCount, int indicatorPosition) {
		this(hidden, closable, closing, nextAdEnabled, multipleAds, currentAdIndex, adCount, nextAdReady, nextAdDelay,
				routeUrl, routeName, materialInfo, key, indicatorCount, indicatorPosition, false, false);
	}

	/**
	 * Private, so the two close flags can only be set through the public constructor's defaults or
	 * through the copy methods.
	 */
	private PrerenderRecord(boolean hidden, boolean closable, boolean closing, boolean nextAdEnabled, boolean multipleAds,
			int currentAdIndex, int adCount, boolean nextAdReady, int nextAdDelay, String routeUrl, String routeName,
			MaterialInfo materialInfo, String key, int indicatorCount, int indicatorPosition, boolean skipAvailable,
			boolean closeHidden) {
		this.hidden = hidden;
		this.closable = closable;
		this.closing = closing;
		this.nextAdEnabled = nextAdEnabled;
		this.multipleAds = multipleAds;
		this.currentAdIndex = currentAdIndex;
		this.adCount = adCount;
		this.nextAdReady = nextAdReady;
		this.nextAdDelay = nextAdDelay;
		this.routeUrl = routeUrl;
		this.routeName = routeName;
		this.materialInfo = materialInfo;
		this.key = key;
		this.indicatorCount = indicatorCount;
		this.indicatorPosition = indicatorPosition;
		this.skipAvailable = skipAvailable;
		this.closeHidden = closeHidden;
	}

	/**
	 * Returns a copy where only routeUrl, routeName and materialInfo change. The close flags
	 * already set are kept, so calling withRoute after withCloseState does not lose them.
	 */
	public PrerenderRecord withRoute(String url, String name, MaterialInfo info) {
		return new PrerenderRecord(hidden, closable, closing, nextAdEnabled, multipleAds, currentAdIndex, adCount,
				nextAdReady, nextAdDelay, url, name, info, key, indicatorCount, indicatorPosition, skipAvailable, closeHidden);
	}

	/**
	 * Returns a copy where only the two close flags change. The route and its material are kept,
	 * so the two copy methods can be chained in either order.
	 */
	public PrerenderRecord withCloseState(boolean skipAvailable, boolean closeHidden) {
		return new PrerenderRecord(hidden, closable, closing, nextAdEnabled, multipleAds, currentAdIndex, adCount,
				nextAdReady, nextAdDelay, routeUrl, routeName, materialInfo, key, indicatorCount, indicatorPosition,
				skipAvailable, closeHidden);
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isClosable() {
		return closable;
	}

	public boolean isClosing() {
		return closing;
	}

	public boolean isNextAdEnabled() {
		return nextAdEnabled;
	}

	public boolean isMultipleAds() {
		return multipleAds;
	}

	public int getCurrentAdIndex() {
		return currentAdIndex;
	}

	public int getAdCount() {
		return adCount;
	}

	public boolean isNextAdReady() {
		return nextAdReady;
	}

	public int getNextAdDelay() {
		return nextAdDelay;
	}

	public MaterialInfo getMaterialInfo() {
		return materialInfo;
	}

	public int getIndicatorCount() {
		return indicatorCount;
	}

	public int getIndicatorPosition() {
		return indicatorPosition;
	}

	public boolean isSkipAvailable() {
		return skipAvailable;
	}

	public boolean isCloseHidden() {
		return closeHidden;
	}

	/** Whether the route leads to an end card (a page of type endcard or agg_endcard). */
	public boolean isEndcard() {
		// Matches on the suffix of the name. For example, "endcard" and "agg_endcard" give true,
		// "landing" gives false, and a null route name gives false.
		return routeName != null && routeName.endsWith("endcard");
	}

	/** The next-ad text of the route's material. */
	public String getNextAdTips() {
		// Null when the route has no material.
		return materialInfo == null ? null : materialInfo.getNextAdText();
	}

	/** The route material's wait-tips format (the key the top bar template uses), or null for the default. */
	public String getWaitTips() {
		// Null when there is no material. Because optString is given a null fallback, the result
		// is also null when the multi-ad scene has no "playable_wait_tips" key, so callers must
		// treat null as the default format.
		return materialInfo == null ? null : materialInfo.getMultiAdScene().optString("playable_wait_tips", null);
	}
}
