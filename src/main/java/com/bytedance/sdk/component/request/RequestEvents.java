/*
 * Defines the listener an HttpClient carries for request start, success and failure, the event
 * that pairs a RequestInterceptor with a message, and a global on switch for these events.
 */
package com.bytedance.sdk.component.request;

import com.bytedance.sdk.openadsdk.net.RequestInterceptor;

/** Request events: the listener an HTTP client hands them to, and whether they are on. */
public final class RequestEvents {

    /**
     * The field is volatile, so a change made on one thread is seen by every thread.
     */
    private static volatile boolean enabled = true;

    private RequestEvents() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public interface Listener {
        void onStart(Event event);

        void onSuccess(Event event);

        void onFailure(Event event);
    }

    public static final class Event {
        public final RequestInterceptor interceptor;
        public final String message;

        public Event(RequestInterceptor interceptor, String message) {
            this.interceptor = interceptor;
            this.message = message;
        }
    }
}
