/*
 * An HTTP request that Call reads field by field: its URL, headers, optional POST body and
 * timeout, plus a tag and a list of excluded keys that it carries for callers. Requests are made
 * only through Builder, which starts with a timeout of 30 seconds.
 */
package com.bytedance.sdk.component.net.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An HTTP request: URL, headers, optional body (sent as POST), tag and timeout. */
public final class Request {
    final String url;
    final Map<String, String> headers;
    final String body;
    final Object tag;
    final long timeoutMillis;
    final List<String> excludedKeys;

    Request(Builder builder) {
        url = builder.url;
        // The headers are copied in order, so changing the builder after build() leaves this
        // request's headers unchanged.
        headers = new LinkedHashMap<>(builder.headers);
        body = builder.body;
        tag = builder.tag;
        timeoutMillis = builder.timeoutMillis;
        excludedKeys = builder.excludedKeys;
    }

    public Object tag() {
        return tag;
    }

    public static final class Builder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;
        private Object tag;
        private long timeoutMillis = 30 * 1000;
        private List<String> excludedKeys;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            // Setting the same name again replaces its value; each name keeps the position where
            // it was first added.
            headers.put(name, value);
            return this;
        }

        public Builder post(String body) {
            this.body = body;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Call uses this value as both the connect timeout and the read timeout.
         */
        public Builder timeout(long millis) {
            this.timeoutMillis = millis;
            return this;
        }

        public Builder excludedKeys(List<String> keys) {
            this.excludedKeys = keys;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
