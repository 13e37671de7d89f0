/*
 * Provides the shared base for HTTP requests whose concrete call is supplied by a subclass through
 * executeCall or enqueueCall. The base runs that call either synchronously or asynchronously. For
 * each interceptor, it reports start, success and failure events to the client's request listener.
 * Subclasses copy the stored headers, timeout and excluded keys into a Request.Builder with
 * applyHeaders and applyConfig. The random tag set in the constructor lets cancel find this
 * request's calls in the client's dispatcher, and the prepared, successSent and errorSent flags
 * keep events from being sent again.
 */
package com.bytedance.sdk.component.request.base;

import android.text.TextUtils;

import com.bytedance.sdk.component.net.core.Call;
import com.bytedance.sdk.component.net.core.Dispatcher;
import com.bytedance.sdk.component.net.core.HttpClient;
import com.bytedance.sdk.component.net.core.Request;
import com.bytedance.sdk.component.request.RequestEvents;
import com.bytedance.sdk.component.request.UrlMatcher;
import com.bytedance.sdk.component.request.callback.RequestCallback;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;
import com.bytedance.sdk.openadsdk.net.RequestInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Holds per-request state that subclasses read when building and running the call.
 */
public abstract class BaseRequest {
    protected final Map<String, String> headers = new HashMap<>();
    protected HttpClient client = null;
    protected String tag = null;
    protected ArrayList<RequestInterceptor> interceptors = new ArrayList<>();
    protected boolean cancelled = false;
    protected boolean prepared;
    String name = null;
    protected String body = null;
    int retryCount = 0;
    /**
     * The default of 30 * 1000 gives 30000 ms; it reaches the builder only through applyConfig.
     */
    private long timeoutMillis = 30 * 1000;
    private List<String> excludedKeys;
    private String errorMessage = null;
    private boolean errorSent = false;
    private boolean successSent = false;

    /**
     * If tag creation throws, the error is reported and tag stays null, so cancel then does
     * nothing.
     */
    public BaseRequest(HttpClient client) {
        this.client = client;
        try {
            setTag(UUID.randomUUID().toString());
        } catch (Throwable e) {
            ErrorReporter.report(e, "","","", 113,"");
        }
    }

    /**
     * Entries are copied one by one, so a later key replaces an earlier value; a null map is
     * ignored.
     */
    public void putHeaders(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                this.headers.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 同步执行请求，并根据结果通知监听者
     */
    public final UrlMatcher execute() {
        // Skipping prepare when prepared is true means no start event is sent for this run.
        if (!prepared) {
            prepare();
        }
        UrlMatcher response = null;
        try {
            response = executeCall();
            // A null response counts as a failure, just like an unsuccessful one.
            if (response != null && response.isSuccessful()) {
                notifySuccess();
            } else {
                notifyFailure();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "","","",191,"");
            // If executeCall threw, response is still null and is returned as null after the
            // failure is reported.
            notifyFailure();
        }
        return response;
    }

    public abstract UrlMatcher executeCall();

    protected void notifySuccess() {
        dispatchSuccess("");
    }

    public String getBody() {
        return body;
    }

    /**
     * errorSent makes failure reporting one-shot; dispatchFailure itself has no such guard.
     */
    protected void notifyFailure() {
        if (errorSent) {
            return;
        } else {
            dispatchFailure("");
        }
    }

    /**
     * The prepared argument overwrites the flag each time, so the last call decides whether
     * execute or enqueue will send the start event.
     */
    public void addInterceptor(RequestInterceptor interceptor, boolean prepared) {
        if (interceptor == null) return;
        // Rebuilds the list if setInterceptors left it null.
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        interceptors.add(interceptor);

        this.prepared = prepared;
    }


    public void setName(String name) {
        this.name = name;
    }

    protected void prepare() {
        dispatchStart("");
    }

    public void setBody(String body) {
        this.body = body;
    }


    /**
     * Sends one success event per interceptor; with no interceptors, nothing is sent and
     * successSent stays false.
     */
    protected void dispatchSuccess(String message) {
        if (interceptors == null || interceptors.isEmpty()) return;
        if (successSent) {
            return;
        }
        try {
            /* 只调用一次 */
            if (null == client) {
                return;
            }
            RequestEvents.Listener listener = client.getRequestListener();
            if (null == listener) {
                return;
            }
            for (RequestInterceptor interceptor : this.interceptors) {
                listener.onSuccess(new RequestEvents.Event(interceptor, message));
                // The flag is set only after a listener call returns, so if the first onSuccess
                // throws, a later call can try again.
                successSent = true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "","","",351,"");
        }
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Exceptions from the listener are reported and swallowed, so failure reporting never breaks
     * the caller.
     */
    protected void dispatchFailure(String message) {
        if (interceptors == null || interceptors.isEmpty()) return;
        try {
            if (null == client) {
                return;
            }
            RequestEvents.Listener listener = client.getRequestListener();
            if (null == listener) {
                return;
            }
            for (RequestInterceptor interceptor : this.interceptors) {
                listener.onFailure(new RequestEvents.Event(interceptor, message));
                errorSent = true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "","","",381,"");
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Locking the dispatcher keeps the running and queued lists stable while matching calls are
     * cancelled by tag.
     */
    public void cancel() {
        if (tag == null || client == null) return;
        Dispatcher queue = client.dispatcher();
        synchronized (queue) {
            for (Call call : queue.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : queue.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    public String getTag() {
        return tag;
    }


    /**
     * Passing null disables all event dispatch until addInterceptor creates a new list.
     */
    public void setInterceptors(ArrayList<RequestInterceptor> interceptors, boolean prepared) {
        this.interceptors = interceptors;
        this.prepared = prepared;
    }

    public void setExcludedKeys(List<String> excludedKeys) {
        this.excludedKeys = excludedKeys;
    }

    /**
     * Converts to milliseconds, for example (5, SECONDS) gives 5000.
     */
    public void setTimeoutMillis(long timeout, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(timeout);
    }

    protected void dispatchStart(String message) {
        if (interceptors == null || interceptors.isEmpty()) return;
        try {
            if (null == client) {
                return;
            }
            RequestEvents.Listener listener = client.getRequestListener();
            if (null == listener) {
                return;
            }
            for (RequestInterceptor interceptor : this.interceptors) {
                listener.onStart(new RequestEvents.Event(interceptor, message));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "","","",323,"");
        }
    }

    /**
     * When RequestEvents is disabled, the builder is left untouched, so the timeout and excluded
     * keys are ignored.
     */
    protected void applyConfig(Request.Builder builder) {
        if (RequestEvents.isEnabled()) {
            if (excludedKeys != null && !excludedKeys.isEmpty()) {
                builder.excludedKeys(excludedKeys);
            }
            builder.timeout(timeoutMillis);
        }
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Listener events are sent before the caller's callback runs, and a null callback is allowed.
     */
    public final void enqueue(final RequestCallback callback) {
        if (!prepared) {
            prepare();
        }
        this.enqueueCall(new RequestCallback() {

            @Override
            public void onResponse(BaseRequest request, UrlMatcher response) {
                if (response != null && response.isSuccessful()) {
                    notifySuccess();
                } else {
                    notifyFailure();
                }
                if (callback != null) {
                    callback.onResponse(request, response);
                }
            }

            @Override
            public void onFailure(BaseRequest request, IOException e) {
                notifyFailure();
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

        });
    }

    public abstract void enqueueCall(RequestCallback callback);

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Entries with a null or empty key are skipped, and a null value is sent as an empty string.
     */
    protected void applyHeaders(Request.Builder builder) {
        if (builder == null) return;
        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    builder.header(key, value);
                }
            }
        }
    }
}
