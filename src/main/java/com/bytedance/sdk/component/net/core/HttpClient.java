package com.bytedance.sdk.component.net.core;

import com.bytedance.sdk.component.request.RequestEvents;

/** The HTTP client requests go through: its dispatcher and the listener of request events. */
public class HttpClient {
    private final Dispatcher dispatcher = new Dispatcher();
    private final RequestEvents.Listener requestListener;

    public HttpClient(RequestEvents.Listener requestListener) {
        this.requestListener = requestListener;
    }

    public Dispatcher dispatcher() {
        return dispatcher;
    }

    public RequestEvents.Listener getRequestListener() {
        return requestListener;
    }

    public Call newCall(Request request) {
        return new Call(dispatcher, request);
    }
}
