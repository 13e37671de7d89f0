package com.bytedance.sdk.openadsdk.abx.projection;

/** Why a top bar could not be rendered: an error code and its message. */
public final class PrerenderError {
	private final int code;
	private final String message;

	public PrerenderError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}
}
