/*
 * Immutable outcome of deciding whether an ad goes through the dynamic link runtime: a dynamic
 * flag, a reason string, a snapshot of validation errors, a level, a total and a delay. Instances
 * come only from the static factories. dynamicLink marks success with reason "dynamic_link",
 * fallback and degraded mark a non-dynamic outcome, and notDynamicLink is the plain non-dynamic
 * case. withDelay copies every field into a new instance, so a result can be shared without being
 * changed.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LinkResult {
	private final boolean dynamic;
	private final String reason;
	private final List<ErrorInfo> items;
	private final int level;
	private final int total;
	private final long delayMillis;

	private LinkResult(boolean dynamic, String reason, List<ErrorInfo> items, int level, int total) {
		this(dynamic, reason, items, level, total, 0L);
	}

	/**
	 * The error list is copied and wrapped as unmodifiable, so later changes to the caller's list
	 * do not show here, and null becomes an empty list. Negative level and delay are clamped to
	 * zero (level -3 is stored as 0), but total is kept as given.
	 */
	private LinkResult(boolean dynamic, String reason, List<ErrorInfo> items, int level, int total, long delayMillis) {
		this.dynamic = dynamic;
		this.reason = reason;
		this.items = items == null ? Collections.<ErrorInfo>emptyList() : Collections.unmodifiableList(new ArrayList<>(items));
		this.level = Math.max(level, 0);
		this.total = total;
		this.delayMillis = Math.max(delayMillis, 0L);
	}

	public static LinkResult dynamicLink(List<ErrorInfo> items, int total) {
		return dynamicLink(items, 0, total);
	}

	public static LinkResult dynamicLink(List<ErrorInfo> items, int level, int total) {
		return new LinkResult(true, "dynamic_link", items, level, total);
	}

	public static LinkResult degraded(List<ErrorInfo> items, int level, int total) {
		return fallback("degraded_to_one_to_one", items, level, total);
	}

	public static LinkResult fallback(String reason, List<ErrorInfo> items, int total) {
		return fallback(reason, items, 0, total);
	}

	public static LinkResult fallback(String reason, List<ErrorInfo> items, int level, int total) {
		return new LinkResult(false, reason, items, level, total);
	}

	public static LinkResult notDynamicLink() {
		return fallback("not_dynamic_link", null, 0);
	}

	public boolean isDynamic() {
		return this.dynamic;
	}

	public String getReason() {
		return this.reason;
	}

	public List<ErrorInfo> getItems() {
		return this.items;
	}

	public int getLevel() {
		return this.level;
	}

	public int getTotal() {
		return this.total;
	}

	public long getDelayMillis() {
		return this.delayMillis;
	}

	/**
	 * A negative delay is clamped to 0 by the constructor, so withDelay(-50) yields a delay of 0.
	 */
	public LinkResult withDelay(long delayMs) {
		return new LinkResult(this.dynamic, this.reason, this.items, this.level, this.total, delayMs);
	}

	// A non-dynamic result other than the plain "not_dynamic_link" one.
	public boolean isFallback() {
		// For example, degraded(...) has reason "degraded_to_one_to_one" and counts as a fallback,
		// while notDynamicLink() does not.
		return !this.dynamic && !"not_dynamic_link".equals(this.reason);
	}
}
