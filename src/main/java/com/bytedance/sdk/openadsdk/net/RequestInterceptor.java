package com.bytedance.sdk.openadsdk.net;

/**
 * One step a request passes on its way out; the request-event listeners hear start, success and
 * failure once for each interceptor of a request.
 */
public interface RequestInterceptor {
}
