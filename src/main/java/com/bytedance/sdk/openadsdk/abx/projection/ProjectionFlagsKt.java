/*
 * Static counterparts of ProjectionView setters and queries, each taking the view as its first
 * argument. Every setter here has an empty body and every query returns false, regardless of the
 * view passed, null included. ProjectionView's default query methods delegate here, so an
 * implementation that does not override them reports false.
 */
package com.bytedance.sdk.openadsdk.abx.projection;

import com.bytedance.sdk.openadsdk.core.wx.listener.RenderCallback;

public final class ProjectionFlagsKt {
	public static void setNextAdEnabled(ProjectionView projectionView, boolean enabled) {
	}

	public static boolean isNextAdEnabled(ProjectionView projectionView) {
		return false;
	}

	public static void setCloseHidden(ProjectionView projectionView, boolean hidden) {
	}

	public static boolean isCloseHidden(ProjectionView projectionView) {
		return false;
	}

	public static void setHidden(ProjectionView projectionView, boolean hidden) {
	}

	public static void setIndicator(ProjectionView projectionView, int count, int position) {
	}

	public static void setProgress(ProjectionView projectionView, int remaining, int duration, int progress) {
	}

	public static void setRenderCallback(ProjectionView projectionView, RenderCallback callback) {
	}

	public static void setNextAdTips(ProjectionView projectionView, String tips) {
	}

	public static void setNextAdReady(ProjectionView projectionView, boolean ready, int delay) {
	}

	public static void setMultipleAds(ProjectionView projectionView, boolean multiple, int index, int count) {
	}

	/**
	 * Also reached through ProjectionView.isDisplayed when an implementation keeps the default.
	 */
	public static boolean isDisplayed(ProjectionView projectionView) {
		return false;
	}

	public static void setSkipAvailable(ProjectionView projectionView, boolean available) {
	}

	public static boolean isSkipAvailable(ProjectionView projectionView) {
		return false;
	}
}
