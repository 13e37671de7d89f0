/*
 * Sends one Request over HttpURLConnection, either on the caller's thread through execute() or on
 * the Dispatcher's workers through enqueue(); both paths end in send(). cancel() may come from any
 * thread. The volatile flag and the volatile connection let it stop a send before the connection
 * opens or abort one in progress.
 */
package com.bytedance.sdk.component.net.core;

import com.bytedance.sdk.component.request.UrlMatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** One request sent once over HttpURLConnection, now or on the dispatcher; cancel aborts it. */
public final class Call {
    private final Dispatcher dispatcher;
    private final Request request;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    Call(Dispatcher dispatcher, Request request) {
        this.dispatcher = dispatcher;
        this.request = request;
    }

    public Request request() {
        return request;
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            // Disconnecting makes a blocked connect or read in send() fail with an IOException,
            // which send() then reports as Canceled.
            c.disconnect();
        }
    }

    public UrlMatcher execute() throws IOException {
        dispatcher.executed(this);
        try {
            return send();
        } finally {
            // This runs even when send() throws, so a failed call does not stay in the running
            // list.
            dispatcher.finished(this);
        }
    }

    public void enqueue(Callback callback) {
        dispatcher.enqueue(this, callback);
    }

    UrlMatcher send() throws IOException {
        if (canceled) {
            throw new IOException("Canceled");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
        // The connection is published before any I/O so that cancel() can disconnect it.
        connection = c;
        try {
            c.setConnectTimeout((int) request.timeoutMillis);
            c.setReadTimeout((int) request.timeoutMillis);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                c.setRequestProperty(header.getKey(), header.getValue());
            }
            // A non-null body makes the request a POST, sent as UTF-8; with no body the connection
            // keeps its default method, GET.
            if (request.body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream (a 404 page, for
            // example); lower codes use the input stream.
            String body = read(code >= 400 ? c.getErrorStream() : c.getInputStream());
            // A cancel that lands while the body is being read still discards the response.
            if (canceled) {
                throw new IOException("Canceled");
            }
            return new UrlMatcher(code, body);
        } catch (IOException e) {
            throw canceled ? new IOException("Canceled", e) : e;
        } finally {
            c.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
